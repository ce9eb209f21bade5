/*
 * Produces a compressed thumbnail for a document as a coroutine body. invokeSuspend asks the
 * shared loader in ThumbnailHolder for a bitmap of the stored size, compresses it with the stored
 * quality and format, and wraps the bytes with the bitmap's width and height in a DecodedBitmap.
 * invoke builds a fresh copy through create and runs it once, returning that DecodedBitmap, or
 * null when the loader gives no bitmap.
 */
package app.copy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import app.apk.ThumbnailLoader;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import storage.DocumentRef;

public final class BitmapDecoder extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final DocumentRef document;
    public final Size size;
    public final Context context;
    public final int quality;
    public final ThumbFormat format;

    public BitmapDecoder(int quality, DocumentRef document, Continuation completion, Context context, Size size, ThumbFormat format) {
        // The 2 is the lambda's arity, matching Function2.
        super(2, completion);
        this.quality = quality;
        this.document = document;
        this.size = size;
        this.context = context;
        this.format = format;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // The value argument is ignored; only the completion differs from this instance.
        return (Continuation<Unit>) (Continuation<?>) new BitmapDecoder(
                this.quality,
                this.document,
                completion,
                this.context,
                this.size,
                this.format
        );
    }

    @Override
    public final java.lang.Object invokeSuspend(Object result) {
        // Throws any failure carried in the resume value before doing any work.
        ResultKt.throwOnFailure(result);

        Bitmap thumbnail = ThumbnailHolder.loader.getDocumentThumbnail(
                this.document,
                size,
                context
        );
        DecodedBitmap decodedBitmap = null;
        if (thumbnail != null) {
            byte[] byteArray = ThumbnailLoader.compressBitmap(thumbnail, quality, format).toByteArray();
            // Width and height are read here, before the bitmap is recycled below.
            decodedBitmap = new DecodedBitmap(
                    byteArray,
                    thumbnail.getWidth(),
                    thumbnail.getHeight()
            );

            // Frees the bitmap's pixels once they are no longer needed, since only the compressed
            // bytes are kept.
            thumbnail.recycle();
        }
        return decodedBitmap;
    }

    @Override
    public final java.lang.Object invoke(Object scope, Object completion) {

        // Unlike UriBytesWriter, this returns the result of invokeSuspend, so callers receive the
        // DecodedBitmap or null.
        return ((BitmapDecoder) (Object) create(scope, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
