/*
 * Lists the direct children of a tree document for a Flutter call. The uri is resolved as a
 * directory, a child-documents query runs with a five-column projection, and each row becomes a
 * DocumentRef built by resolver.createRef. The full list goes to listSuccess on the main
 * dispatcher, any exception goes to listFailure, and the cursor is closed in every case.
 */
package app.document

import android.database.Cursor
import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.DocumentRef

suspend fun listChildrenTask(scope: CoroutineScope, call: MethodCall, resolver: DocumentResolver, result: MethodChannel.Result) {
    var cursor: Cursor? = null
    try {
        val uriStr = call.argument<String>("uri") as String
        val parent = resolver.resolve(uriStr, isDirectory = true)

        val contentResolver = resolver.context.contentResolver
        // The children Uri uses the parent's own document id, so the query returns that folder's
        // entries and not those of the tree root.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parent.uri, DocumentsContract.getDocumentId(parent.uri))

        val results = ArrayList<DocumentRef>()
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )

        cursor = contentResolver.query(childrenUri, projection, null, null, null)

        // A null cursor makes this condition false, so the reply is an empty list rather than an
        // error.
        while (cursor?.moveToNext() == true) {
            // Columns are read by index, so these positions must match the order of the projection
            // array above.
            val docId = cursor.getString(0)
            val name = cursor.getString(1)
            val size = cursor.getLong(2)
            val mime = cursor.getString(3)
            val lastModified = cursor.getLong(4)

            // Each child Uri is built under the parent's tree Uri, so it stays a tree document Uri
            // that resolver can use.
            val docUri = DocumentsContract.buildDocumentUriUsingTree(parent.uri, docId)
            // A child counts as a directory only when its MIME type equals MIME_TYPE_DIR; any
            // other type, or null, is treated as a file.
            val isDir = DocumentsContract.Document.MIME_TYPE_DIR == mime

            results.add(
                resolver.createRef(
                    uri = docUri!!,
                    isDirectory = isDir,
                    name = name!!,
                    size = size,
                    lastModified = lastModified
                )
            )
        }
        scope.launch(Dispatchers.Main) { listSuccess(result, results) }
    } catch (exc: Exception) {
        scope.launch(Dispatchers.Main) { listFailure(result, exc) }
    } finally {
        // An error while closing is swallowed so it cannot override the reply already posted.
        try { cursor?.close() } catch (_: Exception) {}
    }
}
