// Stand-in for Firebase's analytics connector registrar: its component factory makes the
// analytics connector for the request's Context.
package com.google.firebase.analytics.connector.internal;

import android.content.Context;

import app.registry.ComponentRequest;

public final class AnalyticsConnectorRegistrar {
    public static final class Connector {
        public final Context context;

        Connector(Context context) {
            this.context = context;
        }
    }

    public static Object _lambda$getComponents$0(ComponentRequest request) {
        return new Connector(request.context);
    }
}
