/*
 * Resolves a document from the uri and isDir arguments of a Flutter call. It replies with
 * resolveChildSuccess on the main dispatcher, or with resolveChildFailure for any exception.
 */
package app.document

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun resolveChildTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        // isDir goes to resolve exactly as given; nothing here checks it against the actual
        // document.
        val child = resolver.resolve(uriStr, isDir)
        scope.launch(Dispatchers.Main) { resolveChildSuccess(result, child) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { resolveChildFailure(result, exc) }
    }
}
