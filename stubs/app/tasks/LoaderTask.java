// Stand-in for the Flutter loader's follow-up task after the engine library has loaded; the
// engine's work there (warming its font manager) has no engine to run on this host.
package app.tasks;

public final class LoaderTask implements Runnable {
    public final int mode;
    public final Object owner;

    public LoaderTask(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
