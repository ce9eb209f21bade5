// Stand-in for the measurement library's app metadata: the app id, its consent settings and its
// instance id.
package app.apk;

public final class AppDescriptor {
    public final String appId;
    public final String consentSettings;
    private final String appInstanceId;

    public AppDescriptor(String appId, String consentSettings, String appInstanceId) {
        this.appId = appId;
        this.consentSettings = consentSettings;
        this.appInstanceId = appInstanceId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
