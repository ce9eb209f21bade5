/*
 * Builds thumbnail bitmaps for documents. It tries the document provider's thumbnail, then the
 * content resolver's, then decodes the content itself as an image, a video frame or a PDF's first
 * page. Attempts that can throw turn the Throwable into a Kotlin Result failure, which is mapped
 * to null so the next fallback runs. Static helpers encode a bitmap, find a format by lowercase
 * name and shrink a bitmap by a whole-number factor. The class also serves as a FlagSource whose
 * kind picks readFlag's value, as a Firebase component factory, and, through its EngineHost
 * constructor, as owner of a deferred-component channel handler.
 */
package app.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Size;

import com.google.android.gms.internal.measurement.D3;
import com.google.android.gms.internal.measurement.F3;
import com.google.android.gms.internal.measurement.J3;
import com.google.android.gms.internal.measurement.L3;
import com.google.android.gms.internal.measurement.Q3;
import com.google.android.gms.internal.measurement.S3;
import com.google.android.gms.internal.measurement.W3;
import com.google.android.gms.internal.measurement.Y3;
import com.google.android.gms.internal.measurement.c4;
import com.google.android.gms.internal.measurement.e4;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.s3;
import com.google.android.gms.internal.measurement.u3;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import app.channels.ChannelCodec;
import app.channels.ChannelHub;
import app.copy.SampleSizeListener;
import app.copy.SwitchMapHolder;
import app.copy.ThumbFormat;
import app.handlers.ChannelHandler;
import app.platform.EngineHost;
import app.registry.ConfigStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import storage.DocumentHelpers;
import storage.DocumentRef;

public final class ThumbnailLoader implements FlagSource, ComponentFactory<Object> {
    /**
     * Picks the readFlag branch. Kinds 0 to 14 have their own cases, and every other value,
     * including the 26 set by the EngineHost constructor, reads the default flag.
     */
    public final int kind;

    public ThumbnailLoader(int kind) {
        this.kind = kind;
    }

    /**
     * Encodes the bitmap into a new in-memory stream. A null or unmapped format falls through to
     * JPEG at the given quality. PNG is always written at 100.
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int quality, ThumbFormat format) {
        Pair<Bitmap.CompressFormat, Integer> options;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The switch map turns the enum ordinal into a case number: 1 takes the WebP path and 2
        // takes PNG. A null format (-1) or any other number gives JPEG.
        int formatOrdinal = format == null ? -1 : SwitchMapHolder.$SwitchMap$app$copy$ThumbFormat[format.ordinal()];
        if (formatOrdinal != 1) {
            if (formatOrdinal == 2) {
                options = new Pair<>(Bitmap.CompressFormat.PNG, 100);
            } else {
                options = new Pair<>(Bitmap.CompressFormat.JPEG, quality);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the lossless WebP format is used with the quality inverted, so a
            // requested 80 is passed as 20.
            options = new Pair<>(Bitmap.CompressFormat.WEBP_LOSSLESS, 100 - quality);
        } else {
            // Older releases use plain WebP with the quality unchanged.
            options = new Pair<>(Bitmap.CompressFormat.WEBP, quality);
        }
        bitmap.compress(options.getFirst(), options.getSecond(), output);
        return output;
    }

    public static ThumbFormat findByName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        ThumbFormat[] values = ThumbFormat.values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            ThumbFormat format = values[i];
            // Locale.ROOT keeps lowercasing independent of the device locale. The input itself is
            // not lowercased, so only an all-lowercase name can match, and null is returned when
            // none does.
            String nameLower = format.name().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(nameLower, "toLowerCase(...)");
            if (!nameLower.equals(name)) {
                i++;
            } else {
                return format;
            }
        }
        return null;
    }

    public static Bitmap scaleToFit(Bitmap bitmap, Size target) {
        Size size = new Size(bitmap.getWidth(), bitmap.getHeight());
        // Integer division takes the smaller whole ratio, so neither side drops below the target.
        // For example, a 1000x600 bitmap with a 200x200 target gives min(5, 3) = 3 and becomes
        // 333x200.
        int factor = Math.min(size.getWidth() / target.getWidth(), size.getHeight() / target.getHeight());
        // A factor of 0 or 1, which happens when the bitmap is not at least twice the target on
        // both sides, keeps the original size, so bitmaps are never enlarged. Target sides must be
        // non-zero or the division throws.
        if (factor > 1) {
            size = new Size(size.getWidth() / factor, size.getHeight() / factor);
        }
        // Filtering is off, so the copy is sampled without bilinear smoothing.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), false);
        Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(...)");
        return scaled;
    }

    public static Bitmap renderPdfThumbnail(DocumentRef doc, Size size, Context context) {
        Object result;
        Intrinsics.checkNotNullParameter(doc, "doc");
        try {
            // A null descriptor from the resolver yields a null result without opening a renderer.
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(doc.uri(), "r");
            if (fd == null) {
                result = null;
            } else {
                Bitmap rendered;
                try {
                    // The page is closed before the renderer, on success and on error alike.
                    try (PdfRenderer renderer = new PdfRenderer(fd); PdfRenderer.Page page = renderer.openPage(0)) {
                        Intrinsics.checkNotNullExpressionValue(page, "openPage(...)");
                        // The bitmap matches the page's own width and height before scaleToFit
                        // shrinks it toward the requested size.
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                        // White background, PDF pages may be transparent
                        new Canvas(bitmap).drawColor(Color.WHITE);
                        // The null clip and transform fill the whole bitmap at page size.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        rendered = scaleToFit(bitmap, size);
                    }
                } catch (Throwable e) {
                    // On failure the descriptor is closed with the error attached. The error is
                    // then rethrown to the outer catch, which turns it into a failure.
                    CloseableKt.closeFinally(fd, e);
                    throw e;
                }
                CloseableKt.closeFinally(fd, null);
                result = rendered;
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // Any failure, such as a file that cannot be opened or rendered, becomes null for the
        // caller.
        if (result instanceof Result.Failure) {
            return null;
        }
        return (Bitmap) result;
    }

    public static Bitmap extractVideoThumbnail(DocumentRef doc, Size size, Context context) {
        Object result;
        Intrinsics.checkNotNullParameter(doc, "doc");
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, doc.uri());
                // Embedded artwork, when present, is preferred over a video frame and is shrunk
                // with scaleToFit.
                byte[] rawEmbeddedPicture = retriever.getEmbeddedPicture();
                if (rawEmbeddedPicture == null) {
                    result = null;
                } else {
                    Bitmap embedded = BitmapFactory.decodeByteArray(rawEmbeddedPicture, 0, rawEmbeddedPicture.length);
                    Intrinsics.checkNotNullExpressionValue(embedded, "decodeByteArray(...)");
                    result = scaleToFit(embedded, size);
                }
                if (result == null) {
                    // No embedded artwork: take a frame from the video itself
                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    // Missing width or height metadata falls back to the requested size, which
                    // makes that ratio 1. A non-numeric value throws, and the method then returns
                    // null.
                    int width = widthStr != null ? Integer.parseInt(widthStr) : size.getWidth();
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    int height = heightStr != null ? Integer.parseInt(heightStr) : size.getHeight();
                    Size videoDimensions = new Size(width, height);
                    // Uses the same whole-number shrink as scaleToFit. For example, a 1920x1080
                    // video with a 320x240 request gives min(6, 4) = 4 and asks for a 480x270
                    // frame.
                    int factor = Math.min(videoDimensions.getWidth() / size.getWidth(), videoDimensions.getHeight() / size.getHeight());
                    if (factor > 1) {
                        videoDimensions = new Size(videoDimensions.getWidth() / factor, videoDimensions.getHeight() / factor);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Time -1 leaves the choice of frame to the retriever, which returns it
                        // scaled to the computed size.
                        result = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, videoDimensions.getWidth(), videoDimensions.getHeight());
                    } else {
                        // Before API 28 a full-size frame is fetched and then shrunk with
                        // scaleToFit; a missing frame gives null.
                        Bitmap frame = retriever.getFrameAtTime();
                        if (frame == null) {
                            result = null;
                        } else {
                            result = scaleToFit(frame, size);
                        }
                    }
                }
            } finally {
                // Released on every path, including a source that cannot be read.
                retriever.release();
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        if (result instanceof Result.Failure) {
            return null;
        }
        return (Bitmap) result;
    }

    @Override
    public Object readFlag() {
        // Every branch calls get() on a static field and discards the result before reading the
        // flag. Kind 0 returns a String, and kinds 4, 6 to 8 and 10 to 14 return Booleans. The
        // rest return Long flags narrowed to int by a cast, so a value outside int range wraps:
        // 4294967297 becomes 1.
        switch (this.kind) {
            case 0:
                f3_2.n.get();
                return (String) h3_2.T.a();
            case 1:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.O.a()).longValue());
            case 2:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.u.a()).longValue());
            case 3:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.b0.a()).longValue());
            case 4:
                f3_2.n.get();
                return (Boolean) h3_2.A.a();
            case 5:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.z.a()).longValue());
            case 6:
                s3.n.get();
                return (Boolean) u3.a.a();
            case 7:
                D3.n.get();
                return (Boolean) F3.a.a();
            case 8:
                c4.n.get();
                return (Boolean) e4.a.a();
            case 9:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.j0.a()).longValue());
            case 10:
                J3.n.get();
                return (Boolean) L3.e.a();
            case 11:
                Q3.n.get();
                return (Boolean) S3.a.a();
            case 12:
                W3.n.get();
                return (Boolean) Y3.c.a();
            case 13:
                W3.n.get();
                return (Boolean) Y3.f.a();
            case 14:
                W3.n.get();
                return (Boolean) Y3.b.a();
            default:
                f3_2.n.get();
                return Integer.valueOf((int) ((Long) h3_2.a0.a()).longValue());
        }
    }

    @Override
    public Object create(ComponentContainer container) {
        // Delegates to the analytics connector registrar's component lambda; kind plays no part.
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(container);
    }

    public Bitmap getDocumentThumbnail(DocumentRef doc, Size size, Context context) {
        Object documentResult;
        Intrinsics.checkNotNullParameter(doc, "doc");
        Bitmap bitmap = null;
        try {
            // file: URIs skip the documents-provider request and go straight to the resolver's
            // thumbnail.
            if (!Intrinsics.areEqual(doc.uri().getScheme(), "file")) {
                // The requested size is passed as a Point hint, with no cancellation signal.
                documentResult = DocumentsContract.getDocumentThumbnail(context.getContentResolver(), doc.uri(), new Point(size.getWidth(), size.getHeight()), null);
            } else {
                documentResult = null;
            }
        } catch (Throwable e) {
            documentResult = ResultKt.createFailure(e);
        }
        Bitmap documentThumbnail;
        // A thrown error counts the same as no thumbnail: both fall through to the next source.
        if (documentResult instanceof Result.Failure) {
            documentThumbnail = null;
        } else {
            documentThumbnail = (Bitmap) documentResult;
        }
        if (documentThumbnail == null) {
            Object providerResult;
            try {
                // ContentResolver.loadThumbnail exists only from API 29, so older releases go
                // straight to decoding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    providerResult = context.getContentResolver().loadThumbnail(doc.uri(), size, null);
                } else {
                    providerResult = null;
                }
            } catch (Throwable e) {
                providerResult = ResultKt.createFailure(e);
            }
            Bitmap providerThumbnail = providerResult instanceof Result.Failure ? null : (Bitmap) providerResult;
            if (providerThumbnail == null) {
                // Neither the provider nor the system could supply one; decode the content ourselves
                if (!DocumentHelpers.isFile(doc, context)) {
                    // Content that DocumentHelpers does not report as a file gets no thumbnail.
                    return null;
                }
                if (DocumentHelpers.isImage(doc, context)) {
                    Object decoderResult;
                    try {
                        // From API 28 ImageDecoder is tried first, with a listener built from this
                        // loader and the requested size. Before API 28, or when this decode fails,
                        // the stream decode below runs.
                        decoderResult = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), doc.uri()), new SampleSizeListener(this, size)) : null;
                    } catch (Throwable e) {
                        decoderResult = ResultKt.createFailure(e);
                    }
                    Bitmap decoded = decoderResult instanceof Result.Failure ? null : (Bitmap) decoderResult;
                    if (decoded != null) {
                        return decoded;
                    }
                    Object streamResult;
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(doc.uri());
                        // A null stream from the resolver yields a null bitmap rather than a
                        // failure.
                        if (inputStream == null) {
                            streamResult = null;
                        } else {
                            Bitmap streamBitmap;
                            try {
                                streamBitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(inputStream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(inputStream, null);
                            // decodeStream returns null for data it cannot decode. Otherwise the
                            // full-size bitmap is shrunk with scaleToFit.
                            streamResult = streamBitmap != null ? scaleToFit(streamBitmap, size) : null;
                        }
                    } catch (Throwable e) {
                        streamResult = ResultKt.createFailure(e);
                    }
                    if (!(streamResult instanceof Result.Failure)) {
                        bitmap = (Bitmap) streamResult;
                    }
                    // The image branch returns here, so an image is never tried as a video or PDF.
                    return bitmap;
                } else if (DocumentHelpers.isVideo(doc, context)) {
                    bitmap = extractVideoThumbnail(doc, size, context);
                } else {
                    String mimeType = doc.mimeType();
                    // PDFs are recognised only by the exact application/pdf MIME type; any other
                    // type leaves the bitmap null.
                    if (Intrinsics.areEqual(mimeType, "application/pdf")) {
                        bitmap = renderPdfThumbnail(doc, size, context);
                    }
                }
                return bitmap;
            }
            return providerThumbnail;
        }
        return documentThumbnail;
    }

    public ThumbnailLoader(EngineHost engineHost) {
        this.kind = 26;
        ChannelHandler channelHandler = new ChannelHandler(1, this);
        ChannelHub channelHub = new ChannelHub(engineHost, "flutter/deferredcomponent", ChannelCodec.codec, null);
        channelHub.setMessageHandler(channelHandler);
        // ConfigStore.instance() is called only for its effect; the returned instance is
        // discarded.
        ConfigStore.instance();
    }
}
