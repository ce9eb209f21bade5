package app.copy;

import android.net.Uri;

import app.apk.ApkResources;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Saves the state of copyUriText between suspensions, and copyUriText resumes through c.
 */
public final class UriCharsContinuation extends P2.b_2 {

    public InputStreamReader reader;

    public Uri uri;

    public Closeable stream;

    public char[] chars;

    public W2.k_2 state;
    public V2.p_2 callback;

    public Object result;

    public int label;

    public final ApkResources loader;

    public UriCharsContinuation(ApkResources apkResources, P2.b_2 completion) {
        super(completion);
        this.loader = apkResources;
    }

    @Override
    public final java.lang.Object c(java.lang.Object result) throws IOException {
        // Read back by copyUriText as the outcome of the step it was waiting on.
        this.result = result;
        // Flag the continuation as resumed before re-entering the suspending copy.
        this.label |= Integer.MIN_VALUE;
        return this.loader.copyUriText(null, 0, 0, null, null, null, this);
    }
}
