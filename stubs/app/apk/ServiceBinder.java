// Stand-in for the measurement service's binder: the measurement it serves.
package app.apk;

public final class ServiceBinder {
    public final AppMeasurement measurement;

    public ServiceBinder(AppMeasurement measurement) {
        this.measurement = measurement;
    }
}
