/*
 * Moves a document to a new parent for a Flutter call. DocumentsContract.moveDocument takes the
 * document uri, its current parent and the new parent. A null return becomes an exception, and the
 * new Uri is wrapped by resolver.toRef with the caller's isDir flag. Success goes to moveSuccess
 * and any exception to moveFailure, both on the main dispatcher.
 */
package app.document

import android.net.Uri
import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun moveDocumentTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        // The current parent is required because moveDocument takes the source parent explicitly.
        val parentUriStr = call.argument<String>("parentUri") as String
        val newParentUriStr = call.argument<String>("newParentUri") as String

        val newUri = DocumentsContract.moveDocument(
            resolver.context.contentResolver,
            Uri.parse(uriStr),
            Uri.parse(parentUriStr),
            Uri.parse(newParentUriStr)
        ) ?: throw Exception("Failed to move document")

        // The isDir flag is passed through from the caller rather than read back from the moved
        // document.
        val movedResult = resolver.toRef(isDir, newUri)
        scope.launch(Dispatchers.Main) { moveSuccess(result, resolver, movedResult) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { moveFailure(result, exc) }
    }
}
