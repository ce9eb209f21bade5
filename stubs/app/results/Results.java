// Stand-in for the Flutter engine's resource setup at start; the engine has nothing to set up on
// this host.
package app.results;

import android.content.Context;

public final class Results {
    public static void initialize(Context context) {
    }
}
