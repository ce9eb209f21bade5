/*
 * Turns the Dart side's uri strings into DocumentRef objects and sends DocumentRefs back as maps.
 * resolve normalises a string to a file: uri or a document uri and hands it to toRef. toRef reads
 * name, size and modification time either from the file system or from a one-row provider query.
 * createRef is the one place a DocumentRef is built, and DocumentRef.listChildren uses it too. The
 * success and failure helpers answer a MethodChannel.Result: a success carries the document's map,
 * and a failure uses the call's name as the error code and the exception's message.
 */
package app.document

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.copy.toDocumentUri
import io.flutter.plugin.common.MethodChannel
import java.io.FileNotFoundException
import storage.DocumentHelpers
import storage.DocumentRef

/** Turns the uris of the Dart side into documents, reading their metadata from the provider. */
class DocumentResolver(val context: Context) {

    /** A bare tree uri stands for its root folder; a file: uri is taken as it is. */
    fun resolve(uriStr: String, isDirectory: Boolean): DocumentRef {
        val uri = Uri.parse(uriStr)
        return toRef(isDirectory, if (uri.scheme == ContentResolver.SCHEME_FILE) uri else uri.toDocumentUri(context))
    }

    fun toRef(isDir: Boolean, uri: Uri): DocumentRef {
        // file: uris bypass the provider entirely, and a missing file raises FileNotFoundException
        // instead of yielding a zero size and date.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val file = DocumentHelpers.toFile(uri)
            if (!file.exists()) throw FileNotFoundException("No document at $uri")
            return createRef(uri, isDir, file.name, file.length(), file.lastModified())
        }
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )
        // Column indexes follow the projection's order: 0 name, 1 size, 2 last modified. The
        // return inside use leaves toRef directly, after use has closed the cursor; a null cursor
        // or one with no row falls through to the exception.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return createRef(uri, isDir, cursor.getString(0), cursor.getLong(1), cursor.getLong(2))
        }
        throw FileNotFoundException("No document at $uri")
    }

    fun createRef(uri: Uri, isDirectory: Boolean, name: String, size: Long, lastModified: Long): DocumentRef =
        DocumentRef(context, uri, isDirectory, name, size, lastModified)
}

/** A document as the Dart side reads it. */
fun DocumentRef.toMap(): Map<String, Any> =
    mapOf("uri" to uri.toString(), "name" to name, "isDir" to isDirectory, "size" to size, "lastModified" to lastModified)

/**
 * Every failure goes through here: the error code is the channel method's name, for example
 * "list", and no details are sent.
 */
private fun fail(result: MethodChannel.Result, call: String, exc: Exception) = result.error(call, exc.message, null)

fun findSuccess(result: MethodChannel.Result, doc: DocumentRef) = result.success(doc.toMap())
fun findFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "find", exc)

fun resolveSuccess(result: MethodChannel.Result, resolver: DocumentResolver, doc: DocumentRef) = result.success(doc.toMap())
fun resolveFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "resolve", exc)

fun resolveChildSuccess(result: MethodChannel.Result, doc: DocumentRef) = result.success(doc.toMap())
fun resolveChildFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "resolveChild", exc)

fun listSuccess(result: MethodChannel.Result, docs: List<DocumentRef>) = result.success(docs.map { it.toMap() })
fun listFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "list", exc)

fun moveSuccess(result: MethodChannel.Result, resolver: DocumentResolver, doc: DocumentRef) = result.success(doc.toMap())
fun moveFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "move", exc)

fun copySuccess(result: MethodChannel.Result, resolver: DocumentResolver, doc: DocumentRef) = result.success(doc.toMap())
fun copyFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "copy", exc)

fun renameSuccess(result: MethodChannel.Result, resolver: DocumentResolver, doc: DocumentRef) = result.success(doc.toMap())
fun renameDirectorySuccess(result: MethodChannel.Result, resolver: DocumentResolver, doc: DocumentRef) = result.success(doc.toMap())
fun renameFailure(result: MethodChannel.Result, exc: Exception) = fail(result, "rename", exc)
