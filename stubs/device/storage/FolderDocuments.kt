// Stand-in for the device's document storage: a DocumentsProvider over one folder on disk, and the
// plain ContentProvider that the host registers in front of it, forwarding what the Storage Access
// Framework calls (the host hands the framework's query to DocumentsProvider's old query, which it
// does not support).
package device.storage

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission

class FolderDocumentsProvider : DocumentsProvider() {
    companion object {
        const val AUTHORITY = "device.storage.documents"
        const val ROOT_ID = "root"

        /** The folder whose files are the documents. */
        @JvmStatic
        lateinit var folder: File

        private val DOCUMENT_COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS,
        )
    }

    private fun fileOf(id: String) = File(folder, id.removePrefix(ROOT_ID))

    private fun idOf(file: File) = if (file == folder) ROOT_ID else "$ROOT_ID/" + file.relativeTo(folder).path

    private fun existing(id: String) = fileOf(id).also { if (!it.exists()) throw FileNotFoundException("No document $id") }

    private fun cursor(projection: Array<out String>?) = MatrixCursor(projection ?: DOCUMENT_COLUMNS)

    /** A file without its owner's write bit is read-only: it can be copied, not changed or deleted. */
    private fun addRow(cursor: MatrixCursor, file: File) {
        val writable = Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE)
        val flags = if (!writable) Document.FLAG_SUPPORTS_COPY else Document.FLAG_SUPPORTS_DELETE or
            Document.FLAG_SUPPORTS_RENAME or Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_COPY or
            Document.FLAG_SUPPORTS_MOVE or (if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else 0)
        val mimeType = if (file.isDirectory) Document.MIME_TYPE_DIR
            else URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        cursor.newRow()
            .add(Document.COLUMN_DOCUMENT_ID, idOf(file))
            .add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_SIZE, file.length())
            .add(Document.COLUMN_MIME_TYPE, mimeType)
            .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
            .add(Document.COLUMN_FLAGS, flags)
    }

    override fun onCreate() = true

    /**
     * Gives only the root id and document id columns, whereas Android's external storage provider
     * also fills each root's title, flags and available bytes.
     */
    override fun queryRoots(projection: Array<out String>?): Cursor =
        MatrixCursor(projection ?: arrayOf(Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID)).apply {
            newRow().add(Root.COLUMN_ROOT_ID, ROOT_ID).add(Root.COLUMN_DOCUMENT_ID, ROOT_ID)
        }

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor =
        existing(documentId).let { file -> cursor(projection).also { addRow(it, file) } }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        cursor(projection).also { cursor -> existing(parentDocumentId).listFiles()!!.sorted().forEach { addRow(cursor, it) } }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(existing(documentId), ParcelFileDescriptor.parseMode(mode))

    /**
     * A name that already exists makes this throw, whereas Android's external storage provider
     * picks a unique name instead.
     */
    override fun createDocument(parentDocumentId: String, mimeType: String?, displayName: String): String {
        val file = File(existing(parentDocumentId), displayName)
        val created = if (mimeType == Document.MIME_TYPE_DIR) file.mkdir() else file.createNewFile()
        if (!created) throw FileNotFoundException("Cannot create $displayName")
        return idOf(file)
    }

    override fun deleteDocument(documentId: String) {
        // A folder that still holds files fails to delete here and throws, whereas Android's
        // external storage provider deletes a folder's contents first.
        if (!existing(documentId).delete()) throw IllegalStateException("Cannot delete $documentId")
    }

    override fun renameDocument(documentId: String, displayName: String): String = moveTo(existing(documentId), File(fileOf(documentId).parentFile, displayName))

    override fun copyDocument(sourceDocumentId: String, targetParentDocumentId: String): String {
        val source = existing(sourceDocumentId)
        val target = File(existing(targetParentDocumentId), source.name)
        source.copyRecursively(target)
        return idOf(target)
    }

    override fun moveDocument(sourceDocumentId: String, sourceParentDocumentId: String, targetParentDocumentId: String): String {
        val source = existing(sourceDocumentId)
        return moveTo(source, File(existing(targetParentDocumentId), source.name))
    }

    private fun moveTo(source: File, target: File): String {
        if (target.exists() || !source.renameTo(target)) throw IllegalStateException("Cannot move ${source.name} to ${target.name}")
        return idOf(target)
    }

    override fun isChildDocument(parentDocumentId: String, documentId: String) = documentId.startsWith("$parentDocumentId/")
}

/** The provider that the host registers under the authority; it forwards to the documents. */
class FolderDocumentsFront : ContentProvider() {
    private val documents = FolderDocumentsProvider()

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        documents.attachInfo(context, info)
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        documents.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    override fun call(method: String, arg: String?, extras: Bundle?) = documents.call(method, arg, extras)

    override fun openFile(uri: Uri, mode: String) = documents.openFile(uri, mode)

    override fun openFile(uri: Uri, mode: String, signal: CancellationSignal?) = documents.openFile(uri, mode, signal)

    override fun openAssetFile(uri: Uri, mode: String) = documents.openAssetFile(uri, mode)

    override fun openAssetFile(uri: Uri, mode: String, signal: CancellationSignal?) = documents.openAssetFile(uri, mode, signal)

    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?) = documents.openTypedAssetFile(uri, mimeTypeFilter, opts)

    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?, signal: CancellationSignal?) =
        documents.openTypedAssetFile(uri, mimeTypeFilter, opts, signal)

    override fun getType(uri: Uri) = documents.getType(uri)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("insert")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("update")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete")
}
