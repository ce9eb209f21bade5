// Stand-in for the measurement library's consent state: the consent types that are granted.
package app.apk;

import java.util.EnumSet;
import java.util.Set;

public final class ConsentState {
    public final int priority;
    public final Set<ConsentType> granted;

    public ConsentState(int priority, Set<ConsentType> granted) {
        this.priority = priority;
        this.granted = granted;
    }

    public boolean allows(ConsentType type) {
        return granted.contains(type);
    }

    /** Settings name the granted types, separated by commas; null or empty grants none. */
    public static ConsentState fromSettings(int priority, String settings) {
        Set<ConsentType> granted = EnumSet.noneOf(ConsentType.class);
        if (settings != null && !settings.isEmpty()) {
            for (String name : settings.split(",")) {
                granted.add(ConsentType.valueOf(name.trim()));
            }
        }
        return new ConsentState(priority, granted);
    }
}
