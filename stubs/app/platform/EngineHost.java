// Stand-in for the Flutter engine's binary messenger: keeps the message handler of each channel
// by the channel's name.
package app.platform;

import java.util.HashMap;
import java.util.Map;

public final class EngineHost {
    public final Map<String, Object> handlers = new HashMap<>();
}
