// Stand-in for the measurement library's host: the app Context, its clock and session state.
package app.apk;

import android.content.Context;

public final class MeasurementHost {
    public final Context appContext;
    /** The library's clock; the stand-in reads SystemClock, as the callers do. */
    public final Object clock = new Object();
    public SessionState sessionState;

    public MeasurementHost(Context appContext, SessionState sessionState) {
        this.appContext = appContext;
        this.sessionState = sessionState;
    }

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
