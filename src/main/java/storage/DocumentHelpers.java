/*
 * Static checks and queries on a DocumentRef. The scheme, the folder flag and the MIME type decide
 * whether it is a file:, a file, an image or a video, and flags reads COLUMN_FLAGS with a
 * one-column provider query.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
/**
 * Static helpers on a document and the app's Context.
 */
public final class DocumentHelpers {

    /** Whether the document is a plain file: uri. */
    public static boolean isFileUri(DocumentRef doc, Context context) {
        return "file".equals(doc.uri().getScheme());
    }

    /** The file of a file: uri. */
    public static File toFile(Uri uri) {
        // Uses the uri's path exactly as it is, so the result is only meaningful for file: uris.
        return new File(uri.getPath());
    }

    /** The provider's COLUMN_FLAGS of the document, 0 when it reports none. */
    public static int flags(DocumentRef doc, Context context) {
        String[] projection = {DocumentsContract.Document.COLUMN_FLAGS};
        try (Cursor cursor = context.getContentResolver().query(doc.uri(), projection, null, null, null)) {
            // try-with-resources accepts a null cursor and skips closing it, so a null cursor or
            // one with no row answers 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Whether the document is a file, not a folder. */
    public static boolean isFile(DocumentRef doc, Context context) {
        return !doc.isDirectory();
    }

    /** Whether the document is an image. */
    public static boolean isImage(DocumentRef doc, Context context) {
        String mimeType = doc.mimeType();
        // This is a prefix test: image/png and image/jpeg count as images, and a null type from
        // the provider does not.
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** Whether the document is a video. */
    public static boolean isVideo(DocumentRef doc, Context context) {
        String mimeType = doc.mimeType();
        return mimeType != null && mimeType.startsWith("video/");
    }
}
