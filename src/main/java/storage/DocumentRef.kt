/*
 * Holds a document's uri and the metadata captured when it was resolved; only mimeType asks the
 * provider again, on every read. listChildren reads all the children with one query against the
 * tree's children uri and builds each one through DocumentResolver.createRef. delete and rename
 * act on the provider directly, and rename also updates uri and name.
 */
package storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.document.DocumentResolver

/**
 * One document of the Storage Access Framework (or a file: uri), with the metadata read when it
 * was resolved. Java callers read uri() and mimeType().
 */
class DocumentRef(
    val context: Context,
    @get:JvmName("uri") var uri: Uri,
    val isDirectory: Boolean,
    var name: String,
    val size: Long,
    val lastModified: Long,
) {
    /** The provider's MIME type of the document, null when it has none. */
    @get:JvmName("mimeType")
    val mimeType: String?
        get() = context.contentResolver.getType(uri)

    fun listChildren(): List<DocumentRef> {
        val resolver = DocumentResolver(context)
        // Both uris are derived from this ref's tree uri, so listChildren needs a document uri
        // built on a tree, as DocumentResolver.resolve produces.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri))
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )
        val children = ArrayList<DocumentRef>()
        // One query reads every child's metadata, as ListChildrenTask does.
        context.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 MIME type, 2 name, 3 size, 4
                // modified.
                val childUri = DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))
                val isDir = DocumentsContract.Document.MIME_TYPE_DIR == cursor.getString(1)
                children.add(resolver.createRef(childUri, isDir, cursor.getString(2), cursor.getLong(3), cursor.getLong(4)))
            }
        }
        return children
    }

    fun delete(): Boolean = DocumentsContract.deleteDocument(context.contentResolver, uri)

    /** Renames the document; on success this ref takes the new name and the uri that comes back. */
    fun rename(newName: String): Boolean {
        // The elvis return leaves uri and name unchanged when the provider hands back no uri.
        uri = DocumentsContract.renameDocument(context.contentResolver, uri, newName) ?: return false
        name = newName
        return true
    }
}
