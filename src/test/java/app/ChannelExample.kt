/*
 * Turns the calls property into MethodCalls for StoragePlugin through StorageHost.ask, converting
 * the JSON arguments with argument and printing the answers with show. For example, header {"uri":
 * "doc:a.txt", "length": 3} sends a.txt's document uri with length 3 and prints header -> <3
 * bytes>.
 */
package app

import app.StorageHost.ask
import app.plugin.StoragePlugin
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The example, run by Robolectric as the Android host and left out of the test suite: registers the
 * storage stand-in over -Dfolder, sends the plugin each call of -Dcalls ("method {json arguments}",
 * separated by ";") and prints each answer. A string argument "doc:PATH" is the document uri of
 * PATH under the folder ("doc:" the folder itself); a "bytes" argument is sent as its UTF-8 bytes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChannelExample {
    private fun argument(key: String, value: Any): Any = when {
        // The "doc:" test comes first, so even a "bytes" value that starts with doc: becomes a
        // uri.
        value is String && value.startsWith("doc:") -> StorageHost.uri(value.removePrefix("doc:"))
        key == "bytes" -> value.toString().toByteArray()
        else -> value
    }

    private fun show(value: Any?): String = when (value) {
        is ByteArray -> "<${value.size} bytes>"
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
        else -> value.toString()
    }

    @Test
    fun run() {
        StorageHost.register(File(System.getProperty("folder")).absoluteFile)
        val plugin = StoragePlugin(StorageHost.context)
        for (call in System.getProperty("calls").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val method = call.substringBefore(" ")
            // substringAfter falls back to "{}", so a call with no space in it is sent with no
            // arguments.
            val json = JSONObject(call.substringAfter(" ", "{}"))
            val args = json.keys().asSequence().map { it to argument(it, json.get(it)) }.toList()
            val answer = plugin.ask(method, *args.toTypedArray())
            // An error prints as "error" followed by the code and message from Answer; a success
            // is printed through show.
            println("$method -> " + (answer.error?.let { "error $it" } ?: show(answer.value)))
        }
    }
}
