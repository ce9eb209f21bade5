// Stand-in for the Flutter loader's state during its start: the engine bridge, the app's info
// (for its native library folder) and the executor of follow-up tasks.
package app.loader;

import android.content.pm.ApplicationInfo;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.Executor;

public final class LoaderInit {
    public final FlutterJNI flutterJNI;
    public final ApplicationInfo applicationInfo;
    public final Executor executor;

    public LoaderInit(FlutterJNI flutterJNI, ApplicationInfo applicationInfo, Executor executor) {
        this.flutterJNI = flutterJNI;
        this.applicationInfo = applicationInfo;
        this.executor = executor;
    }
}
