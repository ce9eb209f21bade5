/*
 * Renames a document for a Flutter call and picks the path by the isDir argument. Directories are
 * renamed in place through rename on the resolved ref. Files go through
 * DocumentsContract.renameDocument, which yields a new Uri that resolver.toRef wraps. Any failure
 * becomes an exception reported by renameFailure, and success replies are posted on the main
 * dispatcher.
 */
package app.document

import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun renameDocumentTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        val newName = call.argument<String>("newName") as String
        val target = resolver.resolve(uriStr, isDir)

        if (isDir) {
            val success = target.rename(newName)
            if (!success) throw Exception("Failed to rename to $newName")
            // The directory branch replies with the same target ref, since rename only returns a
            // success flag.
            scope.launch(Dispatchers.Main) { renameDirectorySuccess(result, resolver, target) }
        } else {
            // Exceptions from renameDocument are folded into null, so both a thrown error and a
            // null Uri produce the same message.
            val newUri = try { DocumentsContract.renameDocument(resolver.context.contentResolver, target.uri, newName) } catch (_: Exception) { null }
            if (newUri == null) throw Exception("Failed to rename to $newName")
            val renameResult = resolver.toRef(false, newUri)
            scope.launch(Dispatchers.Main) { renameSuccess(result, resolver, renameResult) }
        }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { renameFailure(result, exc) }
    }
}
