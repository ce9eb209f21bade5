// Stand-in for the Flutter engine's injector: one shared instance.
package app.registry;

public final class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore instance() {
        return INSTANCE;
    }
}
