// Stand-in for the Flutter engine's JNI bridge. The engine is not on this host: loadLibrary loads
// nothing, it only looks for libflutter.so in the app's native library folder and fails as the
// Android runtime does when the library is missing there.
package io.flutter.embedding.engine;

import android.content.Context;

import java.io.File;

public class FlutterJNI {
    public boolean loaded;

    public void loadLibrary(Context context) {
        if (!new File(context.getApplicationInfo().nativeLibraryDir, "libflutter.so").isFile()) {
            throw new UnsatisfiedLinkError("dlopen failed: library \"libflutter.so\" not found");
        }
        loaded = true;
    }

    /** The engine would read the display's refresh rate here; there is no engine to tell. */
    public void updateRefreshRate() {
    }
}
