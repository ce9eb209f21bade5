// Stand-in for Firebase's component container: what a component is made from, here the app's
// Context.
package app.registry;

import android.content.Context;

public final class ComponentRequest {
    public final Context context;

    public ComponentRequest(Context context) {
        this.context = context;
    }
}
