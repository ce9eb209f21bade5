// Stand-in for the measurement library's upload service: counts the uploads it starts.
package app.apk;

public final class UploadService {
    public final Uploader uploader = new Uploader();
    private final MeasurementLogger logger = new MeasurementLogger();

    public void checkActive() {
    }

    public MeasurementLogger logger() {
        return logger;
    }

    public static final class Uploader {
        public int uploads;

        public void upload() {
            uploads++;
        }
    }
}
