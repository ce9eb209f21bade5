/*
 * Creates a document named targetName in targetFolder from source through openDocument, then
 * deletes source recursively, with both steps on the IO dispatcher. The result is the new
 * document, or null when either step fails.
 */
package app.copy

import android.content.Context
import app.apk.ApkResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.DocumentRef

suspend fun documentOpenTask(source: DocumentRef, targetFolder: DocumentRef, targetName: String, context: Context): DocumentRef? {
    // The elvis return exits before any deletion, so source is left untouched when openDocument
    // yields null.
    val newFile = withContext(Dispatchers.IO) { openDocument(targetFolder, source, targetName, context) } ?: return null
    val success = withContext(Dispatchers.IO) { ApkResources.deleteRecursively(source, context) }
    // Remove the newly created document when the follow-up step fails.
    if (!success) {
        newFile.delete()
        return null
    }
    return newFile
}
