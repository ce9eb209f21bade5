// Stand-in for the billing library's service callbacks; the constructor chosen gives the kind of
// request it answers.
package app.billing;

import app.listeners.ResultListener;
import app.logging.BillingReporter;

/**
 * Holds a listener, reporter and feature level; the constructor picks kind: an unused char
 * argument gives REQUEST, a byte gives CHECK, none gives QUERY.
 */
public final class BillingCallback {
    public static final int REQUEST = 0;
    public static final int CHECK = 1;
    public static final int QUERY = 2;

    public final ResultListener listener;
    public final BillingReporter reporter;
    public final int featureLevel;
    public final int kind;

    public BillingCallback(ResultListener listener, BillingReporter reporter, int featureLevel, char request) {
        this(listener, reporter, featureLevel, REQUEST);
    }

    public BillingCallback(ResultListener listener, BillingReporter reporter, int featureLevel, byte check) {
        this(listener, reporter, featureLevel, CHECK);
    }

    public BillingCallback(ResultListener listener, BillingReporter reporter, int featureLevel) {
        this(listener, reporter, featureLevel, QUERY);
    }

    private BillingCallback(ResultListener listener, BillingReporter reporter, int featureLevel, int kind) {
        this.listener = listener;
        this.reporter = reporter;
        this.featureLevel = featureLevel;
        this.kind = kind;
    }
}
