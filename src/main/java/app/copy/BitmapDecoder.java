package app.copy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import app.apk.ThumbnailLoader;

/**
 * Produces compressed thumbnail bytes for a document, or null when no thumbnail is returned.
 */
public final class BitmapDecoder extends P2.g_2
        implements V2.p_2 {

    public final L.a_2 uriSource;
    public final Size size;
    public final Context context;
    public final int quality;
    public final ThumbFormat format;

    public BitmapDecoder(int i, L.a_2 documentRef, N2.d_2 completion, Context context, Size size, ThumbFormat thumbFormat) {
        super(completion);
        this.quality = i;
        this.uriSource = documentRef;
        this.size = size;
        this.context = context;
        this.format = thumbFormat;
    }

    @Override
    public final N2.d_2 b(N2.d_2 completion, Object obj) {
        L.a_2 documentRef = this.uriSource;
        return new BitmapDecoder(
                this.quality,
                documentRef,
                completion,
                this.context,
                this.size,
                this.format
        );
    }

    @Override
    public final java.lang.Object c(Object result) {
        a.a_2.I(result);

        Bitmap thumbnail = ThumbnailHolder.loader.getDocumentThumbnail(
                this.uriSource,
                size,
                context
        );
        DecodedBitmap decodedBitmap = null;
        if (thumbnail != null) {
            // Width and height are read before recycle, because a recycled bitmap must not be
            // used.
            byte[] byteArray = ThumbnailLoader.compressBitmap(thumbnail, quality, format).toByteArray();
            decodedBitmap = new DecodedBitmap(
                    byteArray,
                    thumbnail.getWidth(),
                    thumbnail.getHeight()
            );

            // Frees the bitmap's pixels once the bytes and size have been copied out.
            thumbnail.recycle();
        }
        return decodedBitmap;
    }

    @Override
    public final Object g(Object obj, Object obj2) {

        // Unlike UriBytesWriter, this returns the result of c, so callers receive the
        // DecodedBitmap or null.
        return ((BitmapDecoder) b((N2.d_2) obj2, obj)).c(L2.i.a);
    }
}
