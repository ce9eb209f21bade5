/*
 * Thumbnail types: the encoding formats, one ThumbnailLoader shared through a static field, and an
 * encoded result carrying the bitmap's size.
 */
package app.copy

import app.apk.ThumbnailLoader

/** The formats a thumbnail is encoded in; SwitchMapHolder maps them by ordinal. */
enum class ThumbFormat { JPEG, PNG, WEBP }

object ThumbnailHolder {
    @JvmField
    val loader = ThumbnailLoader(0)
}

/** A thumbnail's encoded bytes and the size of the bitmap they were made from. */
class DecodedBitmap(val bytes: ByteArray, val width: Int, val height: Int)
