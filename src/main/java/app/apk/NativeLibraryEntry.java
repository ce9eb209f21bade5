/*
 * Carries a found native library: a fixed kind, and the APK's ZipFile and entry, filled in after
 * construction.
 */
package app.apk;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A native library found in an APK: the archive, still open, and the library's entry in it.
 */
public final class NativeLibraryEntry {
    public final int kind;
    public ZipFile zipFile;
    public ZipEntry zipEntry;

    public NativeLibraryEntry(int kind) {
        this.kind = kind;
    }
}
