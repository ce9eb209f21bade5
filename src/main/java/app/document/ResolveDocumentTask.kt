/*
 * Resolves a document from the uri and isDir arguments of a Flutter call. It replies on the main
 * dispatcher with resolveSuccess, or with resolveFailure for any exception.
 */
package app.document

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun resolveDocumentTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        val resolved = resolver.resolve(uriStr, isDir)
        // Unlike resolveChildSuccess, resolveSuccess also receives the resolver along with the
        // resolved ref.
        scope.launch(Dispatchers.Main) { resolveSuccess(result, resolver, resolved) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { resolveFailure(result, exc) }
    }
}
