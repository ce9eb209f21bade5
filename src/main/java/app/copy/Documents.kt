package app.copy

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.document.DocumentResolver
import java.io.IOException
import storage.DocumentRef

/**
 * Creates targetName in the folder with the source's MIME type and copies the source's bytes into
 * it. Null when the provider creates no document.
 */
fun openDocument(targetFolder: DocumentRef, source: DocumentRef, targetName: String, context: Context): DocumentRef? {
    val resolver = context.contentResolver
    // When the provider reports no MIME type for the source, the new document is created as
    // application/octet-stream.
    val newUri = DocumentsContract.createDocument(resolver, targetFolder.uri, source.mimeType ?: "application/octet-stream", targetName) ?: return null
    resolver.openOutputStream(newUri)?.use { out ->
        resolver.openInputStream(source.uri)?.use { input -> input.copyTo(out) }
    }
    // The created document is read back with isDir false, so its name, size and date come from the
    // provider's own query.
    return DocumentResolver(context).toRef(false, newUri)
}

/** The document uri of a tree uri: a bare tree uri gives its root document, a document uri itself. */
fun Uri.toDocumentUri(context: Context): Uri = DocumentsContract.buildDocumentUriUsingTree(
    this,
    if (DocumentsContract.isDocumentUri(context, this)) DocumentsContract.getDocumentId(this) else DocumentsContract.getTreeDocumentId(this)
)

/** The first bytes of a document. */
class ContentInfo(val header: ByteArray)

class HeaderReader(private val doc: DocumentRef, private val context: Context, private val headerLen: Int) {

    /** Reads the first headerLen bytes, all of a shorter document. */
    suspend fun readHeaderSuspending(): ContentInfo {
        val input = context.contentResolver.openInputStream(doc.uri) ?: throw IOException("Unable to open input stream for URI: ${doc.uri}")
        return input.use { ContentInfo(it.readNBytes(headerLen)) }
    }
}
