// Stand-in for the Flutter engine's MethodChannel: the handler of a channel's calls and the
// answer it gives each call.
package io.flutter.plugin.common;

/**
 * This stub holds no channel. Flutter's class also sends calls and registers handlers.
 */
public final class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
