// Stand-in for the measurement library's measurement object: its host, worker, event store,
// stored bundles, consents and app metadata, and the queue of trigger uris to announce.
package app.apk;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class AppMeasurement {
    public final MeasurementHost host;
    public final TaskScheduler scheduler;
    public final EventStore store = new EventStore();
    public final Map<String, Bundle> bundles = new HashMap<>();
    public final Map<String, ConsentState> consents = new HashMap<>();
    public final Map<String, AppDescriptor> metadata = new HashMap<>();
    public final Deque<String> pendingTriggerUris = new ArrayDeque<>();
    public long lastTriggerBroadcastTime;
    private final MeasurementLogger logger = new MeasurementLogger();

    public AppMeasurement(MeasurementHost host, TaskScheduler scheduler) {
        this.host = host;
        this.scheduler = scheduler;
    }

    /** Everything the stand-in holds is there from its construction. */
    public void ensureStarted() {
    }

    public static void checkRegistered(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not registered");
        }
    }

    public Bundle loadBundle(String appId) {
        return bundles.get(appId);
    }

    /** The stored consent of the app; none stored grants nothing. */
    public ConsentState getConsent(String appId) {
        return consents.getOrDefault(appId, ConsentState.fromSettings(100, null));
    }

    public AppDescriptor loadAppMetadata(AppDescriptor app) {
        return metadata.get(app.appId);
    }

    public MeasurementLogger logger() {
        return logger;
    }

    public TaskScheduler worker() {
        return scheduler;
    }

    public Object clock() {
        return host.clock;
    }

    /** Schedules the next trigger announcement. */
    public void rescheduleTriggers() {
        scheduler.schedule(new DelayedTask(this, scheduler, 2));
    }
}
