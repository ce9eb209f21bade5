// Stand-in for the billing service's interface as the billing library binds it. No billing
// service is bound on this host: only a test's own call may hand one in.
package com.google.android.gms.internal.play_billing;

public interface d_2 {
}
