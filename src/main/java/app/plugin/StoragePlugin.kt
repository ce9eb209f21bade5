/*
 * Answers the document method channel. onMethodCall starts a coroutine on an IO scope for every
 * call. Seven document methods are handed to their task functions together with the scope,
 * resolver and Result. The other methods go through answer, whose value or exception is sent back
 * on Dispatchers.Main. doc turns a call's uri argument into a DocumentRef through the shared
 * DocumentResolver, and the NOT_IMPLEMENTED marker lets answer report an unknown method without
 * confusing it with a null result.
 */
package app.plugin

import android.content.Context
import android.net.Uri
import android.util.Size
import app.apk.ApkResources
import app.apk.ThumbnailLoader
import app.copy.BitmapDecoder
import app.copy.DecodedBitmap
import app.copy.UriBytesWriter
import app.copy.documentOpenTask
import app.copy.streamCopyTask
import app.document.DocumentResolver
import app.document.copyDocumentTask
import app.document.findDocumentTask
import app.document.listChildrenTask
import app.document.moveDocumentTask
import app.document.renameDocumentTask
import app.document.resolveChildTask
import app.document.resolveDocumentTask
import app.document.toMap
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.DocumentRef

/**
 * The Android side of the document channel: each call runs on a background scope and is routed
 * by its method name; the answer comes back on the main thread.
 */
class StoragePlugin(private val context: Context) : MethodChannel.MethodCallHandler {
    /**
     * The SupervisorJob keeps one failed call from cancelling the scope, so later calls still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val resolver = DocumentResolver(context)
    private val apk = ApkResources(0)

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        scope.launch {
            when (call.method) {
                "resolve" -> resolveDocumentTask(scope, call, resolver, result)
                "find" -> findDocumentTask(scope, call, resolver, result)
                "resolveChild" -> resolveChildTask(scope, call, resolver, result)
                "list" -> listChildrenTask(scope, call, resolver, result)
                "move" -> moveDocumentTask(scope, call, resolver, result)
                "copy" -> copyDocumentTask(scope, call, resolver, result)
                "rename" -> renameDocumentTask(scope, call, resolver, result)
                else -> {
                    // runCatching turns any exception from answer into an error reply whose code
                    // is the method name, including the failed cast of a missing argument.
                    val answer = runCatching { answer(call) }
                    withContext(Dispatchers.Main) {
                        // The marker is compared by identity. So "write", which returns null,
                        // still answers success(null), and only an unknown method answers
                        // notImplemented.
                        answer.fold({ if (it === NOT_IMPLEMENTED) result.notImplemented() else result.success(it) }, { result.error(call.method, it.message, null) })
                    }
                }
            }
        }
    }

    /**
     * The isDir default reads the call's own "isDir" argument, and is false when that is absent;
     * moveTo overrides it with true for the target folder.
     */
    private fun doc(call: MethodCall, key: String = "uri", isDir: Boolean = call.argument<Boolean>("isDir") ?: false): DocumentRef =
        resolver.resolve(call.argument<String>(key) as String, isDir)

    @Suppress("UNCHECKED_CAST")
    private suspend fun answer(call: MethodCall): Any? = when (call.method) {
        "moveTo" -> documentOpenTask(doc(call), doc(call, "targetUri", true), call.argument<String>("name") as String, context)?.toMap()
        "copyTo" -> streamCopyTask(context, Uri.parse(call.argument<String>("outputUri") as String), call.argument<Boolean>("deleteSource") as Boolean, doc(call)).toString()
        "thumbnail" -> {
            val size = Size(call.argument<Int>("width") as Int, call.argument<Int>("height") as Int)
            val format = ThumbnailLoader.findByName(call.argument<String>("format") as String)
            val decoder = BitmapDecoder(call.argument<Int>("quality") as Int, doc(call), null, context, size, format)
            // The decoder runs as a suspend block on Dispatchers.IO; a null bitmap makes the
            // answer null rather than a map.
            withContext(Dispatchers.IO, decoder as suspend CoroutineScope.() -> DecodedBitmap?)
                ?.let { mapOf("bytes" to it.bytes, "width" to it.width, "height" to it.height) }
        }
        "write" -> {
            val writer = UriBytesWriter(call.argument<ByteArray>("bytes") as ByteArray, doc(call), context, null)
            withContext(Dispatchers.IO, writer as suspend CoroutineScope.() -> Unit)
            null
        }
        "readBytes" -> ArrayList<ByteArray>().also { chunks ->
            apk.copyUriBytes(doc(call).uri, call.argument<Int>("chunkSize") as Int, call.argument<Int>("offset") as Int, context) { chunks.add(it) }
        }
        "readText" -> ArrayList<String>().also { chunks ->
            apk.copyUriText(doc(call).uri, call.argument<Int>("chunkSize") as Int, call.argument<Int>("offset") as Int, call.argument<String>("charset") as String, context) { chunks.add(it) }
        }
        "header" -> apk.readHeader(doc(call), context, call.argument<Int>("length") as Int).header
        "delete" -> ApkResources.deleteRecursively(doc(call), context)
        else -> NOT_IMPLEMENTED
    }

    private companion object {
        /**
         * A fresh object that no call can return, so identity with it marks an unhandled method.
         */
        val NOT_IMPLEMENTED = Any()
    }
}
