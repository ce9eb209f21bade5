/*
 * Exercises bundled classes with one pattern: a task object built with an integer mode, either
 * DelayedTask or TaskRunner, is run against a target and its effect is asserted. The tests cover
 * measurement scheduling and consent, billing requests and their failure reports, Flutter engine
 * loading, the readFlag values, and the engine and component hooks.
 */
package app.apk

import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import app.StorageHost
import app.base.HostHolder
import app.billing.BillingCallback
import app.billing.BillingConnection
import app.billing.BillingResults
import app.handlers.ChannelHandler
import app.listeners.ResultListener
import app.loader.LoaderInit
import app.loader.LoaderPaths
import app.logging.BillingReporter
import app.platform.EngineHost
import app.tasks.LoaderTask
import com.google.android.gms.internal.measurement.M3
import com.google.android.gms.internal.measurement.Y3
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.play_billing.b_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRuntime
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BundledPartsTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context get() = StorageHost.context
    /**
     * Lazy, so the host is built inside a test once Robolectric's application exists, one per test
     * instance.
     */
    private val host by lazy { MeasurementHost(context, SessionState()) }

    @Test
    fun delayedTaskRecordsASessionStartsAnUploadOrAnnouncesATrigger() {
        val sink = SessionSink(HostHolder(host))
        // With mode 0, the sink records exactly the host session's time.
        DelayedTask(sink, TaskScheduler(), 0).run()
        assertEquals(listOf(host.sessionState.time), sink.recorded)

        val upload = UploadService()
        // Mode 1 makes the upload service run its uploader once.
        DelayedTask(upload, TaskScheduler(), 1).run()
        assertEquals(1, upload.uploader.uploads)

        val scheduler = TaskScheduler()
        val measurement = AppMeasurement(host, scheduler)
        measurement.pendingTriggerUris.add("app.receiver")
        // The first mode 2 run drains the pending trigger uri into one broadcast; the second run
        // finds the queue empty.
        DelayedTask(measurement, scheduler, 2).run()
        DelayedTask(measurement, scheduler, 2).run()
        // single fails unless exactly one broadcast was sent, addressed by package to the pending
        // receiver.
        val sent = shadowOf(context).broadcastIntents.single()
        assertEquals(listOf("com.google.android.gms.measurement.TRIGGERS_AVAILABLE", "app.receiver"), listOf(sent.action, sent.`package`))
        // The empty queue sent nothing but rescheduled all the same.
        assertEquals(2, scheduler.scheduled.size)
    }

    @Test
    fun taskRunnerAnswersStoreEntriesBundlesAndTheInstanceIdOnlyWithConsent() {
        val measurement = AppMeasurement(host, TaskScheduler())
        measurement.store.entries["key"] = listOf("event")
        measurement.bundles["app"] = Bundle().apply { putString("name", "value") }
        val binder = ServiceBinder(measurement)
        // Through the binder, mode 0 answers the store's entries for a key, and mode 1 answers the
        // app's bundle wrapped in a BundleWrapper.
        assertEquals(listOf("event"), TaskRunner(binder, 0, "key").call())
        val wrapped = TaskRunner(binder, 1, AppDescriptor("app", null, null)).call() as BundleWrapper
        assertEquals("value", wrapped.bundle.getString("name"))

        measurement.metadata["app"] = AppDescriptor("app", null, "instance-1")
        val granted = AppDescriptor("app", "ANALYTICS_STORAGE", null)
        // The instance id is set but no consent is stored, so the answer is null. After
        // ANALYTICS_STORAGE consent is stored, the same request answers instance-1, and asking
        // with AD_STORAGE is null again.
        assertNull(TaskRunner(measurement, 2, granted).call())
        measurement.consents["app"] = ConsentState.fromSettings(100, "ANALYTICS_STORAGE")
        assertEquals("instance-1", TaskRunner(measurement, 2, granted).call())
        assertNull(TaskRunner(measurement, 2, AppDescriptor("app", "AD_STORAGE", null)).call())
        // Two requests were denied, the first one and the AD_STORAGE one, and each logged a
        // verbose line.
        assertEquals(2, measurement.logger().verbose.lines.count { it.startsWith("Analytics storage consent denied") })
    }

    /**
     * Runs modes 3, 4 and 5 once each on a fresh connection, and returns the listener's response
     * codes paired with the reporter's codes.
     */
    private fun billing(service: b_2?): Pair<List<Int>, List<Int>> {
        val connection = BillingConnection(context, "7.0", 1L, BillingReporter(), 3)
        connection.service = service
        val responses = ArrayList<Int>()
        for (mode in 3..5) TaskRunner(connection, ResultListener { responses.add(it) }, mode).call()
        return responses to connection.reporter.codes
    }

    @Test
    fun billingRequestsReportTheirFailures() {
        val disconnected = BillingResults.SERVICE_DISCONNECTED
        // With no service, every request answers SERVICE_DISCONNECTED and reports the same code.
        assertEquals(listOf(disconnected, disconnected, disconnected) to listOf(119, 119, 119), billing(null))

        val throwing = object : b_2 {
            override fun X(packageName: String, extras: Bundle, callback: BillingCallback) = throw DeadObjectException()
            override fun W(packageName: String, extras: Bundle, callback: BillingCallback) = throw IllegalStateException()
            override fun U(packageName: String, extras: Bundle, callback: BillingCallback) = throw IllegalStateException()
        }
        val error = BillingResults.SERVICE_ERROR
        // The DeadObjectException is expected as SERVICE_DISCONNECTED and the
        // IllegalStateExceptions as SERVICE_ERROR; the reported codes differ per request even for
        // the same exception.
        assertEquals(listOf(disconnected, error, error) to listOf(69, 62, 70), billing(throwing))

        val kinds = ArrayList<Int>()
        val answering = object : b_2 {
            override fun X(packageName: String, extras: Bundle, callback: BillingCallback) { kinds.add(callback.kind) }
            override fun W(packageName: String, extras: Bundle, callback: BillingCallback) { kinds.add(callback.kind) }
            override fun U(packageName: String, extras: Bundle, callback: BillingCallback) { kinds.add(callback.kind) }
        }
        // A service that returns normally leaves the listener and reporter untouched, and each
        // request passes a callback of its own kind, in run order.
        assertEquals(emptyList<Int>() to emptyList<Int>(), billing(answering))
        assertEquals(listOf(BillingCallback.REQUEST, BillingCallback.CHECK, BillingCallback.QUERY), kinds)
    }

    @Test
    fun loaderTaskLoadsTheEngineOrExplainsWhyNot() {
        val nativeDir = folder.newFolder("native")
        context.applicationInfo.nativeLibraryDir = nativeDir.path
        val tasks = ArrayList<Runnable>()
        // The third argument collects queued Runnables instead of running them.
        val init = LoaderInit(FlutterJNI(), context.applicationInfo, { tasks.add(it) })
        // With the native directory empty, mode 9 fails with a message naming os.arch, the
        // directory's absolute path and its file list, here [].
        val missing = assertThrows(UnsupportedOperationException::class.java) { TaskRunner(init, 9, context).call() }
        assertTrue(missing.message!!.endsWith("App is using cpu architecture: ${System.getProperty("os.arch")}, and the native libraries directory (with path ${nativeDir.absolutePath}) contains the following files: []"))

        File(nativeDir, "libflutter.so").createNewFile()
        // Once libflutter.so exists, the same call answers the files and code cache paths and
        // queues exactly one LoaderTask, of mode 5.
        val paths = TaskRunner(init, 9, context).call() as LoaderPaths
        assertEquals(listOf(context.filesDir.path, context.codeCacheDir.path), listOf(paths.filesPath, paths.cachePath))
        assertEquals(5, (tasks.single() as LoaderTask).mode)

        val otherError = object : FlutterJNI() {
            override fun loadLibrary(context: android.content.Context) = throw UnsatisfiedLinkError("bad ELF")
        }
        // libflutter.so is still present at this point, so the link error from loadLibrary is
        // rethrown unchanged.
        val rethrown = assertThrows(UnsatisfiedLinkError::class.java) { TaskRunner(LoaderInit(otherError, context.applicationInfo, { }), 9, context).call() }
        assertEquals("bad ELF", rethrown.message)
    }

    @Test
    fun flagsAnswerTheValueOfTheirKind() {
        // Each kind picks a different source value; where that value is a Long, readFlag answers
        // it narrowed with toInt.
        assertEquals(h3_2.j.a(), ApkResources(0).readFlag())
        assertEquals((h3_2.P.a() as Long).toInt(), ApkResources(2).readFlag())
        assertEquals(M3.a.a(), ApkResources(5).readFlag())
        assertEquals(Y3.a.a(), ApkResources(0x19).readFlag())
        assertEquals(h3_2.T.a(), ThumbnailLoader(0).readFlag())
        assertEquals((h3_2.O.a() as Long).toInt(), ThumbnailLoader(1).readFlag())
        assertEquals((h3_2.a0.a() as Long).toInt(), ThumbnailLoader(EngineHost()).readFlag())
    }

    @Test
    fun engineChannelComponentsAndCallbacks() {
        val engine = EngineHost()
        val loader = ThumbnailLoader(engine)
        // Building a ThumbnailLoader on an engine registers a ChannelHandler under
        // flutter/deferredcomponent, owned by the loader and with mode 1.
        val handler = engine.handlers["flutter/deferredcomponent"] as ChannelHandler
        assertSame(loader, handler.owner)
        assertEquals(1, handler.mode)

        // The runtime's executor runs tasks inline, and the created connector keeps the Context
        // component.
        val connector = ThumbnailLoader(0).create(ComponentRuntime.builder { it.run() }.addComponent(Component.of(context, Context::class.java)).build()) as AnalyticsConnectorRegistrar.Connector
        assertSame(context, connector.context)

        val answers = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.add(errorCode) }
            override fun notImplemented() { answers.add("notImplemented") }
        }
        // Both instances answer success with null; an error would add its code, and notImplemented
        // would add its marker string.
        ApkResources(0x19).onMethodCall(MethodCall("any", null), result)
        ApkResources(0).onMethodCall(MethodCall("other", null), result)
        assertEquals(listOf(null, null), answers)
        assertFalse(ApkResources(0).d(k.i()))
    }
}
