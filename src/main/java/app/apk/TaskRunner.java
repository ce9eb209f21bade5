/*
 * Performs one of six kinds of work, chosen by mode, on an owner and a target cast to the types
 * that mode expects. Modes 0 to 2 start measurement and then query the event store, wrap a loaded
 * bundle, or return the app instance id only when consent allows it. Modes 3 to 5 send a billing
 * request to the bound service and report any failure through the connection, returning null. Any
 * other mode loads the Flutter native library, queues a follow-up task and returns the files and
 * cache paths as LoaderPaths.
 */
package app.apk;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Trace;

import com.google.android.gms.common.internal.Preconditions;

import io.flutter.embedding.engine.FlutterJNI;

import app.billing.BillingCallback;
import app.billing.BillingConnection;
import app.billing.BillingResults;
import app.listeners.ResultListener;
import app.loader.LoaderInit;
import app.loader.LoaderPaths;
import app.logging.BillingReporter;
import app.results.Results;
import app.tasks.LoaderTask;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

public final class TaskRunner implements Callable
{
    /**
     * Selects the branch in call(). Any value other than 0 to 5 runs the Flutter loader branch.
     */
    public final int mode;
    public final Object target;
    public final Object owner;

    /**
     * Takes owner first. The billing constructor below takes the connection as target and the
     * listener as owner, in a different order.
     */
    public TaskRunner(Object owner, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                {
                    ServiceBinder binder = (ServiceBinder) this.owner;
                    // Measurement is started before its store is read. The store then passes
                    // checkRegistered before it is queried with the String target.
                    binder.measurement.ensureStarted();
                    EventStore store = binder.measurement.store;
                    AppMeasurement.checkRegistered(store);
                    return store.query((String) this.target);
                }
            case 1:
                {
                    ServiceBinder binder = (ServiceBinder) this.owner;
                    binder.measurement.ensureStarted();
                    // The target must be an AppDescriptor, and only its appId is read.
                    Bundle bundle = binder.measurement.loadBundle(((AppDescriptor) this.target).appId);
                    return new BundleWrapper(bundle);
                }
            case 2:
                {
                    String instanceId = null;
                    AppDescriptor app = (AppDescriptor) this.target;
                    String appId = app.appId;
                    // Throws on a null or empty appId before any consent lookup.
                    Preconditions.checkNotEmpty(appId);
                    AppMeasurement measurement = (AppMeasurement) this.owner;
                    ConsentState consent = measurement.getConsent(appId);
                    ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                    // Both the stored consent for this app and the consent settings carried by the
                    // descriptor must allow analytics storage. If either denies it, the id stays
                    // null and only a verbose message is logged.
                    if (consent.allows(analyticsStorage) && ConsentState.fromSettings(100, app.consentSettings).allows(analyticsStorage)) {
                        instanceId = measurement.loadAppMetadata(app).getAppInstanceId();
                    } else {
                        measurement.logger().verbose.log("Analytics storage consent denied. Returning null app instance id");
                    }
                    return instanceId;
                }
            case 3:
                {
                    // Modes 3, 4 and 5 share this shape. They differ only in the service method
                    // called, the failure reporter used, the code passed when the call throws (69,
                    // 62, 70) and the BillingCallback overload.
                    BillingConnection connection = (BillingConnection) this.target;
                    ResultListener listener = (ResultListener) this.owner;
                    try {
                        com.google.android.gms.internal.play_billing.d_2 service;
                        // The service reference is copied under the connection's lock, and the
                        // remote call is made on that copy after the lock is released, so the lock
                        // is not held during the call.
                        synchronized (connection.lock) {
                            service = connection.service;
                        }
                        // With no bound service, the failure is reported as SERVICE_DISCONNECTED
                        // with code 119 and nothing is sent.
                        if (service == null) {
                            connection.reportRequestFailure(listener, BillingResults.SERVICE_DISCONNECTED, 119, null);
                        } else {
                            String packageName = connection.context.getPackageName();
                            String clientVersion = connection.clientVersion;
                            long clientSessionId = connection.clientSessionId;
                            // A fresh Bundle is handed, together with clientVersion and
                            // clientSessionId, to a helper before the request is sent.
                            Bundle bundle = new Bundle();
                            com.google.android.gms.internal.play_billing.q0_2.b(bundle, clientVersion, clientSessionId);
                            BillingReporter reporter = connection.reporter;
                            int featureLevel = connection.featureLevel;
                            // The trailing '\0' picks the char overload of the BillingCallback
                            // constructor. Mode 4 passes a byte and mode 5 passes nothing, which
                            // picks other overloads.
                            BillingCallback callback = new BillingCallback(listener, reporter, featureLevel, '\0');
                            ((com.google.android.gms.internal.play_billing.b_2) service).X(packageName, bundle, callback);
                        }
                    } catch (DeadObjectException e) {
                        // DeadObjectException is caught before the general Exception, so a dead
                        // remote process is reported as SERVICE_DISCONNECTED while any other
                        // exception becomes SERVICE_ERROR.
                        connection.reportRequestFailure(listener, BillingResults.SERVICE_DISCONNECTED, 69, e);
                    } catch (Exception e) {
                        connection.reportRequestFailure(listener, BillingResults.SERVICE_ERROR, 69, e);
                    }
                    // The outcome goes to the listener; call() itself returns null.
                    return null;
                }
            case 4:
                {
                    BillingConnection connection = (BillingConnection) this.target;
                    ResultListener listener = (ResultListener) this.owner;
                    try {
                        com.google.android.gms.internal.play_billing.d_2 service;
                        synchronized (connection.lock) {
                            service = connection.service;
                        }
                        if (service == null) {
                            // Same flow as mode 3, with failures reported through
                            // reportCheckFailure.
                            connection.reportCheckFailure(listener, BillingResults.SERVICE_DISCONNECTED, 119, null);
                        } else {
                            String packageName = connection.context.getPackageName();
                            String clientVersion = connection.clientVersion;
                            long clientSessionId = connection.clientSessionId;
                            Bundle bundle = new Bundle();
                            com.google.android.gms.internal.play_billing.q0_2.b(bundle, clientVersion, clientSessionId);
                            BillingReporter reporter = connection.reporter;
                            int featureLevel = connection.featureLevel;
                            BillingCallback callback = new BillingCallback(listener, reporter, featureLevel, (byte) 0);
                            ((com.google.android.gms.internal.play_billing.b_2) service).W(packageName, bundle, callback);
                        }
                    } catch (DeadObjectException e) {
                        connection.reportCheckFailure(listener, BillingResults.SERVICE_DISCONNECTED, 62, e);
                    } catch (Exception e) {
                        connection.reportCheckFailure(listener, BillingResults.SERVICE_ERROR, 62, e);
                    }
                    return null;
                }
            case 5:
                {
                    BillingConnection connection = (BillingConnection) this.target;
                    ResultListener listener = (ResultListener) this.owner;
                    try {
                        com.google.android.gms.internal.play_billing.d_2 service;
                        synchronized (connection.lock) {
                            service = connection.service;
                        }
                        if (service == null) {
                            // Same flow as mode 3, with failures reported through
                            // reportQueryFailure.
                            connection.reportQueryFailure(listener, BillingResults.SERVICE_DISCONNECTED, 119, null);
                        } else {
                            String packageName = connection.context.getPackageName();
                            String clientVersion = connection.clientVersion;
                            long clientSessionId = connection.clientSessionId;
                            Bundle bundle = new Bundle();
                            com.google.android.gms.internal.play_billing.q0_2.b(bundle, clientVersion, clientSessionId);
                            BillingReporter reporter = connection.reporter;
                            int featureLevel = connection.featureLevel;
                            BillingCallback callback = new BillingCallback(listener, reporter, featureLevel);
                            ((com.google.android.gms.internal.play_billing.b_2) service).U(packageName, bundle, callback);
                        }
                    } catch (DeadObjectException e) {
                        connection.reportQueryFailure(listener, BillingResults.SERVICE_DISCONNECTED, 70, e);
                    } catch (Exception e) {
                        connection.reportQueryFailure(listener, BillingResults.SERVICE_ERROR, 70, e);
                    }
                    return null;
                }
            default:
                {
                    Context context = (Context) this.target;
                    LoaderInit loaderInit = (LoaderInit) this.owner;
                    // Every path out of the block below ends this trace section once: the catch
                    // ends it on failure, and the call after the try ends it on success.
                    Trace.beginSection("FlutterLoader initTask");
                    LoaderPaths paths;
                    try {
                        FlutterJNI flutterJNI = loaderInit.flutterJNI;
                        try {
                            flutterJNI.loadLibrary(context);
                        } catch (UnsatisfiedLinkError e) {
                            // Only the two messages for a missing libflutter.so are rewritten into
                            // an UnsupportedOperationException. The new exception names the CPU
                            // architecture and the native library directory and keeps the original
                            // error as cause. Any other link error is rethrown unchanged.
                            if (e.toString().contains("couldn't find \"libflutter.so\"") || e.toString().contains("dlopen failed: library \"libflutter.so\" not found")) {
                                String cpuName = System.getProperty("os.arch");
                                File file = new File(loaderInit.applicationInfo.nativeLibraryDir);
                                String[] fileList = file.list();
                                // file.list() returns null for a missing directory, but the
                                // listing is printed only when the directory exists.
                                throw new UnsupportedOperationException("Could not load libflutter.so this is possibly because the application is running on an architecture that Flutter Android does not support (e.g. x86) see https://docs.flutter.dev/deployment/android#what-are-the-supported-target-architectures for more detail.\nApp is using cpu architecture: " + cpuName + ", and the native libraries directory (with path " + file.getAbsolutePath() + ") " + (file.exists() ? "contains the following files: " + Arrays.toString(fileList) : "does not exist."), e);
                            }
                            throw e;
                        }
                        // Runs only after loadLibrary succeeded, since a failed load throws before
                        // this point.
                        flutterJNI.updateRefreshRate();
                        // LoaderTask 5 is queued with this runner and runs on the executor while
                        // path resolution continues here.
                        loaderInit.executor.execute(new LoaderTask(5, this));
                        File filesDir = context.getFilesDir();
                        // When getFilesDir() returns null, the path falls back to a files folder
                        // under the data directory.
                        if (filesDir == null) {
                            filesDir = new File(context.getDataDir().getPath(), "files");
                        }
                        String filesPath = filesDir.getPath();
                        File codeCacheDir = context.getCodeCacheDir();
                        // The assignment inside the condition tries getCacheDir() only when
                        // getCodeCacheDir() returned null. The data directory's cache folder is
                        // the last resort.
                        if (codeCacheDir == null && (codeCacheDir = context.getCacheDir()) == null) {
                            codeCacheDir = new File(context.getDataDir().getPath(), "cache");
                        }
                        String cachePath = codeCacheDir.getPath();
                        Results.initialize(context);
                        paths = new LoaderPaths(filesPath, cachePath);
                    } catch (Throwable error) {
                        // Close the trace section without losing the original failure
                        try {
                            Trace.endSection();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    Trace.endSection();
                    return paths;
                }
        }
    }

    /**
     * Builds billing modes 3 to 5: the connection becomes the target and the listener becomes the
     * owner.
     */
    public TaskRunner(BillingConnection client, Object listener, int mode) {
        this.mode = mode;
        this.target = client;
        this.owner = listener;
    }
}
