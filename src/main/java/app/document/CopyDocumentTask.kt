/*
 * Handles a copy request from a Flutter method call. It reads the document uri, the isDir flag and
 * the target parent uri, and has DocumentsContract copy the document under the new parent. It
 * wraps the returned Uri with resolver.toRef and reports success or failure through the Flutter
 * result on the main dispatcher.
 */
package app.document

import android.net.Uri
import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun copyDocumentTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        // A missing argument makes the non-null cast throw, and the catch below turns that into
        // copyFailure.
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        val newParentUriStr = call.argument<String>("newParentUri") as String

        // A null return from copyDocument is turned into an exception, so the caller always gets a
        // reply.
        val newUri = DocumentsContract.copyDocument(
            resolver.context.contentResolver,
            Uri.parse(uriStr),
            Uri.parse(newParentUriStr)
        ) ?: throw Exception("Failed to move document")

        val copiedResult = resolver.toRef(isDir, newUri)
        scope.launch(Dispatchers.Main) { copySuccess(result, resolver, copiedResult) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { copyFailure(result, exc) }
    }
}
