// Stand-in for the measurement library's event store: entries kept by key.
package app.apk;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventStore {
    public final Map<String, List<String>> entries = new HashMap<>();

    public List<String> query(String key) {
        return entries.getOrDefault(key, Collections.emptyList());
    }
}
