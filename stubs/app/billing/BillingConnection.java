// Stand-in for the billing library's client. It binds no billing service, so every request is
// answered as unpaid (SERVICE_DISCONNECTED); only a test's own call may set a service.
package app.billing;

import android.content.Context;

import com.google.android.gms.internal.play_billing.d_2;

import app.listeners.ResultListener;
import app.logging.BillingReporter;

public final class BillingConnection {
    public final Object lock = new Object();
    public d_2 service;
    public final Context context;
    public final String clientVersion;
    public final long clientSessionId;
    public final BillingReporter reporter;
    public final int featureLevel;

    public BillingConnection(Context context, String clientVersion, long clientSessionId, BillingReporter reporter, int featureLevel) {
        this.context = context;
        this.clientVersion = clientVersion;
        this.clientSessionId = clientSessionId;
        this.reporter = reporter;
        this.featureLevel = featureLevel;
    }

    public void reportRequestFailure(ResultListener listener, int response, int code, Exception error) {
        report(listener, response, code, error);
    }

    public void reportCheckFailure(ResultListener listener, int response, int code, Exception error) {
        report(listener, response, code, error);
    }

    public void reportQueryFailure(ResultListener listener, int response, int code, Exception error) {
        report(listener, response, code, error);
    }

    /** Logs the failure's code, then gives the response to the listener. */
    private void report(ResultListener listener, int response, int code, Exception error) {
        reporter.log(code, error);
        listener.onResult(response);
    }
}
