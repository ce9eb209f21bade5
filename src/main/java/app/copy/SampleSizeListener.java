/*
 * Downsamples images during decoding: once ImageDecoder has read the header, the listener picks an
 * integer sample size from the source and target sizes.
 */
package app.copy;

import android.graphics.ImageDecoder;
import android.util.Size;

import app.apk.ThumbnailLoader;

public final class SampleSizeListener implements ImageDecoder.OnHeaderDecodedListener {

    public final ThumbnailLoader helper;

    public final Size targetSize;

    public SampleSizeListener(ThumbnailLoader thumbnailLoader, Size size) {
        this.helper = thumbnailLoader;
        this.targetSize = size;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Size sourceSize = info.getSize();

        // Takes the smaller ratio so neither side drops below the target; for example, 4000x3000
        // decoded for 1000x1000 gives min(4, 3) = 3.
        int sampleSize = Math.min(sourceSize.getWidth() / targetSize.getWidth(), sourceSize.getHeight() / targetSize.getHeight());
        // A ratio of 0 or 1 leaves the decoder at full size.
        if (sampleSize > 1) {
            decoder.setTargetSampleSize(sampleSize);
        }
    }
}
