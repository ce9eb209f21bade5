/*
 * Exercises the plugin's document calls (resolve, find, resolveChild, list, move, copy and rename)
 * against a temporary folder registered with StorageHost. The folder holds a.txt ("hello", 5
 * bytes) and sub/b.txt ("world!", 6 bytes). Each test sends a call through plugin.ask and compares
 * the answered name, isDir, size, lastModified or uri with what java.io.File reports for the same
 * path, or with StorageHost.uri for that path. The last test expects an error, not a value, when
 * isDir or newName is left out or the document does not exist.
 */
package app.document

import app.StorageHost
import app.StorageHost.ask
import app.StorageHost.uri
import app.plugin.StoragePlugin
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentChannelTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var plugin: StoragePlugin
    private lateinit var root: File

    @Before
    fun setUp() {
        root = folder.root
        File(root, "a.txt").writeText("hello")
        File(root, "sub").mkdir()
        File(root, "sub/b.txt").writeText("world!")
        StorageHost.register(root)
        plugin = StoragePlugin(StorageHost.context)
    }

    /**
     * The cast needs the call to answer a map, so the error test calls plugin.ask directly and
     * reads error instead.
     */
    private fun ask(method: String, vararg args: Pair<String, Any?>) = plugin.ask(method, *args).value as Map<*, *>

    /**
     * The order is name, isDir, size, lastModified; the copy test compares only the first three.
     */
    private fun fields(doc: Map<*, *>) = listOf(doc["name"], doc["isDir"], doc["size"], doc["lastModified"])

    @Test
    fun resolveFindAndResolveChildAnswerFilesAndFolders() {
        val file = File(root, "a.txt")
        val dir = File(root, "sub")
        // One set of expectations must hold for all three lookup calls, each given a file uri with
        // isDir false and a folder uri with isDir true.
        for (method in listOf("resolve", "find", "resolveChild")) {
            // a.txt holds "hello", so its size is 5 bytes; lastModified is read back from disk
            // rather than fixed.
            assertEquals(listOf("a.txt", false, 5L, file.lastModified()), fields(ask(method, "uri" to uri("a.txt"), "isDir" to false)))
            // File.length is unspecified for a directory, so the expected folder size comes from
            // the same call on the same folder instead of a fixed number.
            assertEquals(listOf("sub", true, dir.length(), dir.lastModified()), fields(ask(method, "uri" to uri("sub"), "isDir" to true)))
        }
        // A bare tree uri stands for the root folder.
        assertEquals(uri(), ask("resolve", "uri" to StorageHost.tree.toString(), "isDir" to true)["uri"])
    }

    @Test
    fun listAnswersEveryChildOnce() {
        // Lists the root through the bare tree uri; the assertion also fixes the order, with a.txt
        // before sub.
        val children = plugin.ask("list", "uri" to StorageHost.tree.toString()).value as List<*>
        assertEquals(listOf("a.txt" to false, "sub" to true), children.map { (it as Map<*, *>)["name"] to it["isDir"] })
    }

    @Test
    fun moveAndCopyLeaveTheFilesWhereAsked() {
        // A move names both the current parent and the new one; the answer carries the uri at the
        // new place, and the checks below confirm on disk that the file left the root with its
        // content.
        val moved = ask("move", "uri" to uri("a.txt"), "isDir" to false, "parentUri" to uri(), "newParentUri" to uri("sub"))
        assertEquals(uri("sub/a.txt"), moved["uri"])
        assertFalse(File(root, "a.txt").exists())
        assertEquals("hello", File(root, "sub/a.txt").readText())

        // A copy names only the new parent; take(3) leaves lastModified out of the comparison, and
        // "world!" gives the size 6.
        val copied = ask("copy", "uri" to uri("sub/b.txt"), "isDir" to false, "newParentUri" to uri())
        assertEquals(listOf("b.txt", false, 6L), fields(copied).take(3))
        assertEquals("world!", File(root, "b.txt").readText())
        assertTrue(File(root, "sub/b.txt").exists())
    }

    @Test
    fun renameAnswersTheNewNameOfAFileAndAFolder() {
        // Renaming a file answers the new name and keeps its content under that name.
        assertEquals("c.txt", ask("rename", "uri" to uri("a.txt"), "isDir" to false, "newName" to "c.txt")["name"])
        assertEquals("hello", File(root, "c.txt").readText())
        // Renaming a folder carries its children along, so sub/b.txt is then found as docs/b.txt,
        // and the answered uri is the renamed folder's.
        val renamed = ask("rename", "uri" to uri("sub"), "isDir" to true, "newName" to "docs")
        assertEquals(listOf("docs", uri("docs")), listOf(renamed["name"], renamed["uri"]))
        assertTrue(File(root, "docs/b.txt").exists())
        assertFalse(File(root, "sub").exists())
    }

    @Test
    fun aMissingArgumentOrDocumentAnswersAnError() {
        // resolve without isDir, rename without newName, and find on a file that does not exist
        // must each answer an error rather than a value.
        assertNotNull(plugin.ask("resolve", "uri" to uri("a.txt")).error)
        assertNotNull(plugin.ask("rename", "uri" to uri("a.txt"), "isDir" to false).error)
        assertNotNull(plugin.ask("find", "uri" to uri("none.txt"), "isDir" to false).error)
    }
}
