/*
 * Replaces a document's content with a byte array as a coroutine body. invokeSuspend resolves the
 * document's URI, opens it through the content resolver, writes all the bytes and closes the
 * stream. invoke builds a fresh copy through create and runs it once. Failures from opening,
 * writing or closing reach the caller unchanged, including checked IOException.
 */
package app.copy;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import storage.DocumentRef;

public final class UriBytesWriter extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final byte[] data;

    public final DocumentRef document;
    public final Context context;

    public UriBytesWriter(byte[] data, DocumentRef document, Context context, Continuation completion) {
        super(2, completion);
        this.data = data;
        this.document = document;
        this.context = context;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each run gets its own instance carrying the same data, document and context.
        return (Continuation<Unit>) (Continuation<?>) new UriBytesWriter(this.data, this.document, this.context, completion);
    }

    @Override
    public final java.lang.Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            Uri uri = this.document.uri();
            // Mode "wt" opens the target for writing and truncates it, so shorter data leaves none
            // of the old bytes behind.
            OutputStream output = this.context.getContentResolver().openOutputStream(uri, "wt");
            // The resolver can return null here, and that case becomes an IOException naming the
            // URI.
            if (output == null) {
                throw new IOException("Unable to open output stream for URI: " + uri);
            }
            try {
                output.write(this.data);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    // Closes the stream, attaching any close failure to the original error.
                    CloseableKt.closeFinally(output, th);
                }
            }
            // On success the stream is closed with no earlier error, so a failure during close is
            // thrown directly.
            CloseableKt.closeFinally(output, null);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Lets checked exceptions such as IOException leave invokeSuspend without a throws clause.
            throw rethrow(th);
        }
    }

    @Override
    public final java.lang.Object invoke(Object scope, Object completion) {
        // Runs a fresh copy once and always returns the same completion value, not the result of
        // invokeSuspend.
        UriBytesWriter writer = (UriBytesWriter) (Object) create(scope, (Continuation<?>) completion);
        writer.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
