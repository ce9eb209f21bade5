/*
 * Checks ApkResources' view of the installed APKs by building real zip files and pointing the
 * Robolectric applicationInfo at them. base holds libfoo.so for arm64-v8a and x86, plus libbar.so
 * for x86. split holds libfoo.so for x86_64 and arm64-v8a. The tests cover the path order, the ABI
 * listing, the library lookup and the JSON parser.
 */
package app.apk

import app.StorageHost
import com.getkeepsafe.relinker.ReLinker
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApkResourcesTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context get() = StorageHost.context
    private lateinit var base: String
    private lateinit var split: String

    private fun apk(name: String, vararg entries: String): String {
        val file = folder.newFile(name)
        // Each entry is written empty, with only its name.
        ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.closeEntry() } }
        return file.path
    }

    @Before
    fun setUp() {
        base = apk("base.apk", "lib/arm64-v8a/libfoo.so", "lib/x86/libfoo.so", "lib/x86/libbar.so")
        split = apk("split.apk", "lib/x86_64/libfoo.so", "lib/arm64-v8a/libfoo.so")
        context.applicationInfo.sourceDir = base
        context.applicationInfo.splitSourceDirs = arrayOf(split)
    }

    @Test
    fun apkPathsAreTheBaseThenTheSplits() {
        assertArrayEquals(arrayOf(base, split), ApkResources.getApkPaths(context))
        context.applicationInfo.splitSourceDirs = null
        assertArrayEquals(arrayOf(base), ApkResources.getApkPaths(context))
    }

    @Test
    fun nativeLibsListEachAbiOnceAndSkipBrokenApks() {
        val broken = folder.newFile("broken.apk").apply { writeText("not a zip") }.path
        context.applicationInfo.splitSourceDirs = arrayOf(split, broken)
        // arm64-v8a is in both APKs and broken.apk cannot be opened, yet three ABIs come back,
        // each of them once.
        assertEquals(setOf("arm64-v8a", "x86", "x86_64"), ApkResources.listNativeLibs(context, "libfoo.so").toSet())
        assertEquals(3, ApkResources.listNativeLibs(context, "libfoo.so").size)
    }

    @Test
    fun findNativeLibraryAnswersTheFirstAbiPresentWithItsOpenApk() {
        // The expected answer is base's x86 entry, even though x86_64 comes first in the ABI list
        // and exists in split. So base is searched first, and split only when base has none.
        val found = ApkResources.findNativeLibrary(context, arrayOf("x86_64", "x86", "arm64-v8a"), "libfoo.so", ReLinker.log(null))!!
        // The returned ZipFile is still open, so each check closes it with use.
        found.zipFile.use { zip -> assertEquals(listOf(base, "lib/x86/libfoo.so"), listOf(zip.name, found.zipEntry!!.name)) }
        val inSplit = ApkResources.findNativeLibrary(context, arrayOf("x86_64"), "libfoo.so", ReLinker.log(null))!!
        inSplit.zipFile.use { zip -> assertEquals(split, zip.name) }
        assertNull(ApkResources.findNativeLibrary(context, arrayOf("arm64-v8a"), "libbaz.so", ReLinker.log(null)))
    }

    @Test
    fun parseJsonMapKeepsKeyOrderAndNests() {
        val map = ApkResources.parseJsonMap("""{"z": 1, "a": {"k": [1, {"x": 2}]}, "m": [true, "s"]}""")
        assertEquals(listOf("z", "a", "m"), map.keys.toList())
        // Numbers come back as Int, so the check expects 1 rather than 1L or 1.0.
        assertEquals(1, map["z"])
        assertEquals(listOf(true, "s"), map["m"])
        val nested = map["a"] as LinkedHashMap<*, *>
        assertEquals(1, (nested["k"] as List<*>)[0])
    }
}
