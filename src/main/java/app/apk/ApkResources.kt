/*
 * Bundles unrelated helpers behind one class whose integer kind selects behaviour. As a
 * FlagSource, readFlag uses kind to pick one stored value and cast it, and as a Flutter method
 * handler it answers every call with a null success. Instance suspend functions stream a content
 * URI's bytes or decoded text to a caller-supplied sink, or read a document header on the IO
 * dispatcher. Companion functions list the app's base and split APK paths, which listNativeLibs
 * and findNativeLibrary search for native libraries, alongside JSON-to-map conversion and
 * recursive document deletion.
 */
package app.apk

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.copy.ContentInfo
import app.copy.HeaderReader
import com.getkeepsafe.relinker.ReLinkerInstance
import com.google.android.gms.internal.measurement.K3
import com.google.android.gms.internal.measurement.M3
import com.google.android.gms.internal.measurement.W3
import com.google.android.gms.internal.measurement.Y3
import com.google.android.gms.internal.measurement.b4
import com.google.android.gms.internal.measurement.d4
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.i3_2
import com.google.android.gms.internal.measurement.r3
import com.google.android.gms.internal.measurement.s3
import com.google.android.gms.internal.measurement.t3
import com.google.android.gms.internal.measurement.u3
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.regex.Pattern
import java.util.zip.ZipFile
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import storage.DocumentHelpers
import storage.DocumentRef

class ApkResources(val kind: Int) : FlagSource, k.o_2, MethodChannel.MethodCallHandler {

    /**
     * Returns false for every feature, whatever kind holds.
     */
    override fun d(feature: k.i): Boolean {
        return false
    }

    /**
     * Ignores both arguments, so nothing is recorded here.
     */
    override fun b(feature: k.i, enabled: Boolean) {
    }

    /**
     * Whatever the kind, the channel receives success(null); the 0x19 branch only returns earlier
     * with the same reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0x19 -> {
                result.success(null)
                return
            }
        }
        result.success(null)
    }

    /**
     * Each branch calls get() on one holder object before reading a value with a(). Kinds above
     * 0xe, and negative kinds, fall to the else branch. The non-null casts throw if a() returns
     * null or a value of another type; only kind 0 allows null.
     */
    override fun readFlag(): Any? {
        when (kind) {
            0x0 -> {
                f3_2.n.get()
                return h3_2.j.a() as String?
            }
            0x1 -> {
                f3_2.n.get()
                return h3_2.R.a() as Long
            }
            0x2 -> {
                f3_2.n.get()
                // toInt keeps only the low 32 bits, so a stored Long beyond the Int range comes
                // back with a different value.
                return (h3_2.P.a() as Long).toInt()
            }
            0x3 -> {
                f3_2.n.get()
                return (h3_2.t.a() as Long).toInt()
            }
            0x4 -> {
                f3_2.n.get()
                return h3_2.c.a() as Boolean
            }
            0x5 -> {
                K3.n.get()
                return M3.a.a() as Boolean
            }
            0x6 -> {
                s3.n.get()
                return u3.b.a() as Boolean
            }
            0x7 -> {
                s3.n.get()
                return u3.c.a() as Boolean
            }
            0x8 -> {
                b4.n.get()
                return d4.a.a() as Boolean
            }
            0x9 -> {
                g3_2.n.get()
                return (i3_2.a.a() as Long).toInt()
            }
            0xa -> {
                r3.n.get()
                return t3.a.a() as Boolean
            }
            0xb -> {
                r3.n.get()
                return t3.b.a() as Boolean
            }
            0xc -> {
                W3.n.get()
                return Y3.g.a() as Boolean
            }
            0xd -> {
                W3.n.get()
                return Y3.e.a() as Boolean
            }
            0xe -> {
                W3.n.get()
                return Y3.d.a() as Boolean
            }
            else -> {
                W3.n.get()
                return Y3.a.a() as Boolean
            }
        }
    }

    suspend fun readHeader(docRef: DocumentRef, context: Context, headerLen: Int): ContentInfo {
        // The header read runs on the IO dispatcher, so callers on the main thread are not blocked
        // while it does I/O.
        return withContext(Dispatchers.IO) {
            HeaderReader(docRef, context, headerLen).readHeaderSuspending()
        }
    }

    /**
     * The sink runs on the caller's dispatcher, because no context switch happens here. Example:
     * with 10 readable bytes, skipBytes 2 and bufSize 4, the sink typically gets chunks of 4 and 4
     * bytes, though a stream may return shorter reads.
     */
    suspend fun copyUriBytes(uri: Uri, bufSize: Int, skipBytes: Int, context: Context, sink: suspend (ByteArray) -> Unit) {
        val inputStream = context.contentResolver.openInputStream(uri) ?: throw IOException("Unable to open input stream for URI: $uri")
        inputStream.use { input ->
            input.skip(skipBytes.toLong())

            val buffer = ByteArray(bufSize)
            var count: Int
            while (input.read(buffer).also { count = it } > 0) {
                // A fresh copy is passed on each pass, because buffer is overwritten by the next
                // read and the sink may keep the chunk.
                sink(buffer.copyOfRange(0, count))
            }
        }
    }

    /**
     * The loop stops when read returns -1 at end of stream, or 0, which happens when bufSize is 0,
     * so no text is emitted in that case.
     */
    suspend fun copyUriText(uri: Uri, bufSize: Int, skipChars: Int, charset: String, context: Context, sink: suspend (String) -> Unit) {
        val inputStream = context.contentResolver.openInputStream(uri) ?: throw IOException("Unable to open input stream for URI: $uri")
        inputStream.use { input ->
            // The offset is skipped on the raw byte stream, before decoding
            input.skip(skipChars.toLong())

            val buffer = CharArray(bufSize)
            // Charset.forName throws for an unknown or malformed name, after the stream is already
            // open; use still closes it.
            val reader = InputStreamReader(input, Charset.forName(charset))
            var count: Int
            while (reader.read(buffer).also { count = it } > 0) {
                sink(String(buffer, 0, count))
            }
        }
    }

    companion object {
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val info = context.applicationInfo
            return if (info.splitSourceDirs.isNullOrEmpty()) {
                arrayOf(info.sourceDir)
            } else {
                arrayOf(info.sourceDir, *info.splitSourceDirs!!)
            }
        }

        @JvmStatic
        fun listNativeLibs(context: Context, fileName: String): Array<String> {
            val fs = File.separatorChar
            // Matches a whole entry name of the form lib, one directory without separators, then
            // fileName. Example: the entry lib/arm64-v8a/libfoo.so with fileName libfoo.so
            // captures arm64-v8a.
            val pattern = Pattern.compile("lib$fs([^\\$fs]*)$fs$fileName")
            // A set removes duplicates when the same ABI appears in several APKs, so the result's
            // order is not fixed.
            val result = HashSet<String>()

            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (_: IOException) {
                    // An APK that cannot be opened is skipped rather than failing the whole
                    // listing.
                    continue
                }

                zipFile.use {
                    val entries = it.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        val m = pattern.matcher(entry.name)
                        if (m.matches()) {
                            result.add(m.group(1))
                        }
                    }
                }
            }

            return result.toTypedArray()
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                // Swallow the exception silently
            }
        }

        @JvmStatic
        fun parseJsonMap(json: String): LinkedHashMap<String, Any> {
            val result = LinkedHashMap<String, Any>()
            val jsonObject = JSONObject(json)
            val keys = jsonObject.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                result[key] = jsonObject.get(key)

                // Arrays become lists of their raw elements, so an object inside an array stays a
                // JSONObject. Example: {"a":[1,{"b":2}],"c":{"d":3}} gives a=[1, JSONObject] and
                // c={d=3}.
                if (jsonObject.get(key) is JSONArray) {
                    val arr = jsonObject.get(key) as JSONArray
                    val size = arr.length()
                    val list = mutableListOf<Any>()
                    for (i in 0 until size) {
                        list.add(arr.get(i))
                    }
                    result[key] = list
                }

                if (jsonObject.get(key) is JSONObject) {
                    // Nested objects are serialised and parsed again recursively, and the result
                    // replaces the raw value stored above.
                    result[key] = parseJsonMap(jsonObject.get(key).toString())
                }
            }

            return result
        }

        @JvmStatic
        fun deleteRecursively(docRef: DocumentRef, context: Context): Boolean {
            try {
                // Children are deleted first and their results ignored, so the returned value
                // reflects only this document's own delete.
                if (docRef.isDirectory) {
                    for (child in docRef.listChildren()) {
                        deleteRecursively(child, context)
                    }
                }

                if (DocumentHelpers.isFileUri(docRef, context)) {
                    return DocumentHelpers.toFile(docRef.uri).delete()
                }

                // Documents that are not file URIs are deleted only when the provider reports
                // FLAG_SUPPORTS_DELETE; otherwise the method falls through to false.
                val flags = DocumentHelpers.flags(docRef, context)
                if ((flags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0) {
                    return docRef.delete()
                }
            } catch (_: Exception) {
            }

            return false
        }

        @JvmStatic
        fun findNativeLibrary(
            context: Context,
            abis: Array<String>,
            fileName: String,
            instance: ReLinkerInstance
        ): NativeLibraryEntry? {
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                var retry = 0
                // Opening each APK is attempted up to five times before moving on to the next
                // path.
                while (retry < 5) {
                    try {
                        zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                        break
                    } catch (_: IOException) {
                    }
                    retry++
                }

                if (zipFile == null) continue

                retry = 0
                // Each pass tries the ABIs in array order, so an earlier ABI wins, and the base
                // APK is searched before splits. The passes all look up the same entries in the
                // same open archive.
                while (retry < 5) {
                    var i = 0
                    while (i < abis.size) {
                        val path = "lib${File.separatorChar}${abis[i]}${File.separatorChar}$fileName"
                        instance.log("Looking for %s in APK %s...", path, apkPath)

                        val entry = zipFile.getEntry(path)
                        if (entry != null) {
                            val result = NativeLibraryEntry(14)
                            // The archive is handed over still open inside the result, so closing
                            // it becomes the caller's job.
                            result.zipFile = zipFile
                            result.zipEntry = entry
                            return result
                        }
                        i++
                    }
                    retry++
                }

                // Reached only when no ABI matched in this APK, so the archive is closed before
                // trying the next path.
                try {
                    zipFile.close()
                } catch (_: IOException) {
                }
            }

            return null
        }
    }
}
