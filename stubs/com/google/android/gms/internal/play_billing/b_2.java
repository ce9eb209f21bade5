// Stand-in for the billing service's remote calls, each answered through the callback.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.RemoteException;

import app.billing.BillingCallback;

public interface b_2 extends d_2 {
    void X(String packageName, Bundle extras, BillingCallback callback) throws RemoteException;

    void W(String packageName, Bundle extras, BillingCallback callback) throws RemoteException;

    void U(String packageName, Bundle extras, BillingCallback callback) throws RemoteException;
}
