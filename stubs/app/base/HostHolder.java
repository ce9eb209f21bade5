// Stand-in for the measurement library's component base: the host it belongs to.
package app.base;

public final class HostHolder {
    public final Object target;

    public HostHolder(Object target) {
        this.target = target;
    }

    /** The stand-in has no worker thread of its own: the thread that runs a task counts as it. */
    public void verifyWorkerThread() {
    }
}
