/*
 * Drives StoragePlugin's data calls through StorageHost.ask against a real folder. The storage
 * folder holds a.txt with "hello world" and sub/b.txt with "inner", and it is recreated with a
 * fresh plugin before every test. Each test checks the reply, then the files on disk.
 */
package app.copy

import app.StorageHost
import app.StorageHost.ask
import app.StorageHost.uri
import app.plugin.StoragePlugin
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentDataTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var plugin: StoragePlugin
    private lateinit var root: File

    @Before
    fun setUp() {
        root = File(folder.root, "storage")
        File(root, "sub").mkdirs()
        File(root, "a.txt").writeText("hello world")
        File(root, "sub/b.txt").writeText("inner")
        StorageHost.register(root)
        plugin = StoragePlugin(StorageHost.context)
    }

    @Test
    fun moveToCopiesIntoTheFolderAndDeletesTheSource() {
        val moved = plugin.ask("moveTo", "uri" to uri("a.txt"), "targetUri" to uri("sub"), "name" to "moved.txt").value as Map<*, *>
        // The new document's uri is the target folder's path plus the name, as StorageHost.uri
        // builds it.
        assertEquals(uri("sub/moved.txt"), moved["uri"])
        assertEquals("hello world", File(root, "sub/moved.txt").readText())
        assertFalse(File(root, "a.txt").exists())

        // A source that cannot be deleted: the new copy is removed and the answer is null.
        File(root, "sub/b.txt").setWritable(false)
        assertNull(plugin.ask("moveTo", "uri" to uri("sub/b.txt"), "targetUri" to uri(), "name" to "b2.txt").value)
        assertFalse(File(root, "b2.txt").exists())
        assertTrue(File(root, "sub/b.txt").exists())
    }

    @Test
    fun copyToWritesTheSameBytesAndWithTheFlagDeletesTheSource() {
        // The output starts out longer than the source, so the exact-text check shows that copyTo
        // truncates rather than overwriting in place.
        File(root, "out.txt").writeText("a much longer old content")
        val answer = plugin.ask("copyTo", "uri" to uri("a.txt"), "outputUri" to uri("out.txt"), "deleteSource" to false)
        assertEquals(uri("out.txt"), answer.value)
        assertEquals("hello world", File(root, "out.txt").readText())
        assertTrue(File(root, "a.txt").exists())

        plugin.ask("copyTo", "uri" to uri("sub/b.txt"), "outputUri" to uri("out.txt"), "deleteSource" to true)
        assertEquals("inner", File(root, "out.txt").readText())
        assertFalse(File(root, "sub/b.txt").exists())
    }

    @Test
    fun writeLeavesExactlyTheBytes() {
        assertNull(plugin.ask("write", "uri" to uri("a.txt"), "bytes" to "hi".toByteArray()).error)
        // Two bytes are written over eleven, so the old tail must be gone.
        assertEquals("hi", File(root, "a.txt").readText())
    }

    @Test
    fun readsBytesAndTextInChunksFromTheOffset() {
        val bytes = plugin.ask("readBytes", "uri" to uri("a.txt"), "chunkSize" to 4, "offset" to 2).value as List<*>
        // Offset 2 skips "he", which leaves the 9 bytes "llo world", cut into chunks of 4, 4 and a
        // final 1.
        assertEquals(listOf("llo ", "worl", "d"), bytes.map { String(it as ByteArray) })
        val text = plugin.ask("readText", "uri" to uri("a.txt"), "chunkSize" to 5, "offset" to 6, "charset" to "UTF-8").value
        // Offset 6 leaves "world", which is exactly one chunk of 5.
        assertEquals(listOf("world"), text)
        // Resolving a missing document throws, and the plugin turns that into an error reply
        // rather than failing the call.
        assertNotNull(plugin.ask("readBytes", "uri" to uri("none.txt"), "chunkSize" to 4, "offset" to 0).error)
    }

    @Test
    fun headerAnswersTheFirstBytes() {
        assertArrayEquals("hel".toByteArray(), plugin.ask("header", "uri" to uri("a.txt"), "length" to 3).value as ByteArray)
        // A length beyond the file's 5 bytes answers all of them, with no padding and no error.
        assertArrayEquals("inner".toByteArray(), plugin.ask("header", "uri" to uri("sub/b.txt"), "length" to 100).value as ByteArray)
    }

    @Test
    fun deleteRemovesFoldersWithTheirChildrenAndPlainFiles() {
        // Deleting a folder takes its children with it; isDir marks the uri as a folder.
        assertEquals(true, plugin.ask("delete", "uri" to uri("sub"), "isDir" to true).value)
        assertFalse(File(root, "sub").exists())

        val plain = folder.newFile("plain.bin")
        // A file: uri skips the provider: resolve keeps it as it is, and toRef reads its name,
        // size and date from the File.
        assertEquals(true, plugin.ask("delete", "uri" to plain.toURI().toString().replace("file:/", "file:///")).value)
        assertFalse(plain.exists())

        // A document whose provider does not offer deletion stays.
        File(root, "a.txt").setWritable(false)
        assertEquals(false, plugin.ask("delete", "uri" to uri("a.txt")).value)
        assertTrue(File(root, "a.txt").exists())
    }
}
