// Stand-in for the measurement library's consent types.
package app.apk;

public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
