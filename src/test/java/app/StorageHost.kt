/*
 * Lets JVM tests drive StoragePlugin against a documents provider over a real folder. register
 * points FolderDocumentsProvider at the folder and makes FolderDocumentsFront known to
 * Robolectric's content resolver and package manager. uri builds document ids as ROOT_ID/path
 * under the tree, for example ROOT_ID/sub/b.txt. ask sends one call and pumps the main looper
 * until a reply arrives.
 */
package app

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import app.plugin.StoragePlugin
import device.storage.FolderDocumentsFront
import device.storage.FolderDocumentsProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part: the storage stand-in over a folder, and the plugin's calls answered on the main looper. */
object StorageHost {
    val context: Application get() = RuntimeEnvironment.getApplication()

    /** The tree uri of the folder's root. */
    val tree: Uri get() = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.ROOT_ID)

    fun register(folder: File) {
        FolderDocumentsProvider.folder = folder
        val info = ProviderInfo().apply {
            authority = FolderDocumentsProvider.AUTHORITY
            name = FolderDocumentsFront::class.java.name
            packageName = context.packageName
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        // Creating the provider through Robolectric attaches it with this info, so the content
        // resolver routes the authority to it.
        Robolectric.buildContentProvider(FolderDocumentsFront::class.java).create(info)
        val packageManager = shadowOf(context.packageManager)
        packageManager.addOrUpdateProvider(info)
        // The PROVIDER_INTERFACE intent filter lets package queries for documents providers find
        // FolderDocumentsFront, so its uris are recognised as document uris.
        packageManager.addIntentFilterForProvider(ComponentName(context, FolderDocumentsFront::class.java), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
    }

    /** The document uri of a path under the root ("" is the root). */
    fun uri(path: String = ""): String =
        DocumentsContract.buildDocumentUriUsingTree(tree, if (path.isEmpty()) FolderDocumentsProvider.ROOT_ID else "${FolderDocumentsProvider.ROOT_ID}/$path").toString()

    /** What a call answered: the value of a success, or the code and message of an error. */
    data class Answer(val value: Any?, val error: String? = null)

    fun StoragePlugin.ask(method: String, vararg args: Pair<String, Any?>): Answer {
        var answer: Answer? = null
        onMethodCall(MethodCall(method, mapOf(*args)), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = Answer(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = Answer(null, "$errorCode: $errorMessage") }
            override fun notImplemented() { answer = Answer(null, "not implemented") }
        })
        // A reply may be posted to Dispatchers.Main from another thread; idling the main looper
        // runs it, checked every 5 ms for up to 20 s.
        val deadline = System.currentTimeMillis() + 20_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // If there is still no reply at the deadline, the call fails with an IllegalStateException
        // naming the method.
        return answer ?: error("no answer to $method")
    }
}
