package app.copy;

import android.net.Uri;

import app.apk.ApkResources;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import java.io.Closeable;
import java.io.InputStreamReader;

/**
 * Saves the state of copyUriText between suspensions, and copyUriText resumes through invokeSuspend.
 */
public final class UriCharsContinuation extends ContinuationImpl {

    public InputStreamReader reader;

    public Uri uri;

    public Closeable stream;

    public char[] chars;

    public Ref.IntRef state;
    public Function2 callback;

    public Object result;

    public int label;

    public final ApkResources loader;

    public UriCharsContinuation(ApkResources apkResources, ContinuationImpl completion) {
        super(completion);
        this.loader = apkResources;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        // Read back by copyUriText as the outcome of the step it was waiting on.
        this.result = result;
        // Flag the continuation as resumed before re-entering the suspending copy.
        this.label |= Integer.MIN_VALUE;
        return this.loader.copyUriText(null, 0, 0, null, null, null, this);
    }
}
