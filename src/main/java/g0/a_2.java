package g0;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A native library found in an APK: the archive, still open, and the library's entry in it.
 */
public final class a_2 {
    public final int kind;
    public ZipFile n;
    public ZipEntry o;

    public a_2(int kind) {
        this.kind = kind;
    }
}
