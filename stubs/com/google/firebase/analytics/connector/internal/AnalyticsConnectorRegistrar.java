// Stand-in for Firebase's analytics connector registrar: its component factory makes the
// analytics connector for the container's Context.
package com.google.firebase.analytics.connector.internal;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

public final class AnalyticsConnectorRegistrar {
    public static final class Connector {
        public final Context context;

        Connector(Context context) {
            this.context = context;
        }
    }

    /**
     * Reads only the Context, whereas Firebase's factory also needs the FirebaseApp and a
     * Subscriber.
     */
    public static Object _lambda$getComponents$0(ComponentContainer container) {
        return new Connector(container.get(Context.class));
    }
}
