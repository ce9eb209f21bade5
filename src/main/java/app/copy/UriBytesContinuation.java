package app.copy;

import android.net.Uri;

import app.apk.ApkResources;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Saves the state of copyUriBytes between suspensions, and copyUriBytes resumes through invokeSuspend.
 */
public final class UriBytesContinuation extends ContinuationImpl {

    public InputStream inputStream;

    public Uri uri;

    public Closeable stream;

    public byte[] buffer;

    public Ref.IntRef state;
    public Function2 callback;

    public Object result;

    public int label;

    public final ApkResources loader;

    public UriBytesContinuation(ApkResources apkResources, ContinuationImpl completion) {
        super(completion);
        this.loader = apkResources;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        // Read back by copyUriBytes as the outcome of the step it was waiting on.
        this.result = result;
        // Flag the continuation as resumed before re-entering the suspending copy.
        this.label |= Integer.MIN_VALUE;
        return this.loader.copyUriBytes(null, 0, 0, null, null, this);
    }
}
