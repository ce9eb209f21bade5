/*
 * Looks up one document from the uri and isDir arguments of a Flutter call through
 * resolver.resolve. It replies on the main dispatcher with findSuccess, or with findFailure for
 * any exception, including a missing argument.
 */
package app.document

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun findDocumentTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    try {
        val uriStr = call.argument<String>("uri") as String
        val isDir = call.argument<Boolean>("isDir") as Boolean
        val doc = resolver.resolve(uriStr, isDir)
        scope.launch(Dispatchers.Main) { findSuccess(result, doc) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { findFailure(result, exc) }
    }
}
