package app.copy;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the whole data array to the document's URI, then closes the stream.
 */
public final class UriBytesWriter extends P2.g_2
        implements V2.p_2 {

    public final byte[] data;

    public final L.a_2 uriSource;
    public final Context context;

    public UriBytesWriter(byte[] data, L.a_2 documentRef, Context context, N2.d_2 completion) {
        super(completion);
        this.data = data;
        this.uriSource = documentRef;
        this.context = context;
    }

    @Override
    public final N2.d_2 b(N2.d_2 completion, Object obj) {
        return new UriBytesWriter(this.data, this.uriSource, this.context, completion);
    }

    @Override
    public final java.lang.Object c(Object result) {
        try {
            a.a_2.I(result);
            byte[] data = this.data;
            Uri uri = this.uriSource.j();
            OutputStream openOutputStream = this.context.getContentResolver().openOutputStream(uri);
            // ContentResolver.openOutputStream can return null, so that case becomes an
            // IOException naming the URI.
            if (openOutputStream == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Unable to open output stream for URI: ");
                sb.append(uri);
                throw new IOException(sb.toString());
            }
            try {
                openOutputStream.write(data);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    // Closes the stream, attaching any close failure to the original error.
                    W0.a_2.d(openOutputStream, th);
                }
            }
            // On success the stream is closed with no error attached, so it is closed on both
            // paths.
            W0.a_2.d(openOutputStream, null);
            return L2.i.a;
        } catch (Throwable th) {
            // Lets checked exceptions such as IOException leave c without a throws clause.
            throw rethrow(th);
        }
    }

    @Override
    public final java.lang.Object g(Object obj, Object obj2) {
        // Runs a fresh copy once and always returns the same completion value, not the result of
        // c.
        UriBytesWriter writer = (UriBytesWriter) b((N2.d_2) obj2, obj);
        writer.c(L2.i.a);
        return L2.i.a;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
