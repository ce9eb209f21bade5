/*
 * Checks the plugin's thumbnail call against a temporary folder registered with StorageHost. The
 * folder holds a 500x300 blue PNG, a text file, a clip and an empty subfolder. Every test goes
 * through thumbnail, which asks for a 200x100 box at quality 80 in a given format and reads the
 * answer as a map of bytes, width and height, or as null. The clip holds no real video: its size
 * and frame are registered with Robolectric's shadow metadata retriever under the same uri the
 * plugin is given. kind names the answered format from the leading signature bytes.
 */
package app.copy

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.StorageHost
import app.StorageHost.ask
import app.StorageHost.uri
import app.plugin.StoragePlugin
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Native graphics mode makes Bitmap.compress write real encoded bytes, which kind needs in order
 * to read their signature.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var plugin: StoragePlugin

    @Before
    fun setUp() {
        val image = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // PNG is lossless, so the file holds the full 500x300 blue picture, and the quality value
        // of 100 is ignored for this format.
        folder.newFile("image.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        folder.newFile("notes.txt").writeText("no picture")
        folder.newFile("clip.mpg").writeText("frames")
        File(folder.root, "sub").mkdir()
        StorageHost.register(folder.root)
        plugin = StoragePlugin(StorageHost.context)
    }

    /**
     * isDir defaults to false, and the cast is to a nullable map so the null-answer test can read
     * the result; the callers that expect a picture unwrap it with !!.
     */
    private fun thumbnail(path: String, format: String, isDir: Boolean = false) = plugin.ask(
        "thumbnail", "uri" to uri(path), "isDir" to isDir, "width" to 200, "height" to 100, "quality" to 80, "format" to format,
    ).value as Map<*, *>?

    private fun kind(bytes: ByteArray) = when {
        // JPEG data starts with the bytes FF D8, PNG has the letters PNG at offsets 1 to 3, and
        // WebP is a RIFF container with WEBP at offset 8; once the first two checks fail, the
        // array must hold at least 12 bytes or the String constructor throws.
        bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpeg"
        String(bytes, 1, 3) == "PNG" -> "png"
        String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WEBP" -> "webp"
        else -> "unknown"
    }

    @Test
    fun anImageAnswersItsThumbnailInTheFormatAsked() {
        for (format in listOf("jpeg", "png", "webp")) {
            // Under integer division 500/200 = 2 and 300/100 = 3, so the factor is 2 and the
            // expected answer is 250x150.
            val answer = thumbnail("image.png", format)!!
            // 500x300 toward 200x100 divides by the whole factor min(2, 3) = 2.
            assertEquals(listOf(format, 250, 150), listOf(kind(answer["bytes"] as ByteArray), answer["width"], answer["height"]))
        }
        // A format outside jpeg, png and webp, here gif, is expected to fall back to JPEG bytes.
        assertEquals("jpeg", kind(thumbnail("image.png", "gif")!!["bytes"] as ByteArray))
    }

    @Test
    fun aVideoAnswersAFrameAtTheWholeFactorOfItsSize() {
        // The shadow keys metadata and frames by data source, so the source is built from the same
        // uri string that the thumbnail call sends.
        val video = DataSource.toDataSource(StorageHost.context, Uri.parse(uri("clip.mpg")))
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        // 1920x1080 toward 200x100 divides by min(9, 10) = 9.
        ShadowMediaMetadataRetriever.addScaledFrame(video, -1, 213, 120, Bitmap.createBitmap(213, 120, Bitmap.Config.ARGB_8888))
        // Integer division gives 1920/9 = 213 and 1080/9 = 120, the size of the frame registered
        // above at time -1, and the answer must carry that size.
        val answer = thumbnail("clip.mpg", "png")!!
        assertEquals(listOf(213, 120), listOf(answer["width"], answer["height"]))
    }

    @Test
    fun aFolderOrATypeWithoutThumbnailAnswersNull() {
        // A folder asked with isDir true and a plain text file are both expected to answer null
        // rather than an error.
        assertNull(thumbnail("sub", "png", isDir = true))
        assertNull(thumbnail("notes.txt", "png"))
    }
}
