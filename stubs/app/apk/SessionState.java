// Stand-in for the measurement library's session state: the time it was last stamped.
package app.apk;

public final class SessionState {
    public long time;

    public void markTime(long time) {
        this.time = time;
    }
}
