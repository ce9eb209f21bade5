// Stand-in for the measurement library's parcelable bundle wrapper.
package app.apk;

import android.os.Bundle;

public final class BundleWrapper {
    public final Bundle bundle;

    public BundleWrapper(Bundle bundle) {
        this.bundle = bundle;
    }
}
