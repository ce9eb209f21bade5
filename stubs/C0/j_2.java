// Stand-in for the native-library loader's log.
package C0;

import android.util.Log;

public class j_2 {
    public static void r(String format, Object... args) {
        Log.v("NativeLibraryLoader", String.format(format, args));
    }
}
