// Stand-in for the billing library's request extras: the client's version and session id.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;

public final class q0_2 {
    public static void b(Bundle bundle, String clientVersion, long clientSessionId) {
        bundle.putString("clientVersion", clientVersion);
        bundle.putLong("clientSessionId", clientSessionId);
    }
}
