// Stand-in for the measurement library's logger: keeps each line it is given.
package app.apk;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementLogger {
    public final Level verbose = new Level();

    public static final class Level {
        public final List<String> lines = new ArrayList<>();

        public void log(String message) {
            lines.add(message);
        }

        public void logWithValue(Object value, String message) {
            lines.add(message + ": " + value);
        }
    }
}
