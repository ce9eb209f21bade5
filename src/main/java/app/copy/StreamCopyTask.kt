package app.copy

import android.content.Context
import app.apk.ApkResources
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.DocumentRef

suspend fun streamCopyTask(context: Context, output: Uri, useOutputUri: Boolean, source: DocumentRef): Uri {
    // Mode "wt" opens the file for writing and truncates it, so a shorter copy leaves no trailing
    // old bytes.
    context.contentResolver.openOutputStream(output, "wt")?.use { out ->
        context.contentResolver.openInputStream(source.uri)?.use { input ->
            input.copyTo(out)
        }
    }
    if (useOutputUri) {
        withContext(Dispatchers.IO) { ApkResources.deleteRecursively(source, context) }
    }
    return output.toDocumentUri(context)
}
