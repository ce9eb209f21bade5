// Stand-in for the billing library's response codes.
package app.billing;

public final class BillingResults {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int SERVICE_ERROR = 6;
}
