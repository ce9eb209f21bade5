/*
 * Runs one of three jobs, picked by mode, on an owner whose type must match that mode or the cast
 * throws ClassCastException. Mode 0 records a session timestamp and then marks the session state.
 * Mode 1 starts an upload. Any other mode sends at most one pending trigger broadcast and then
 * reschedules.
 */
package app.apk;

import android.content.Intent;
import android.os.SystemClock;

import app.base.HostHolder;

public final class DelayedTask extends ScheduledTask {
    public final int mode;
    public final Object owner;

    public DelayedTask(Object owner, TaskScheduler scheduler, int mode) {
        super(scheduler);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            SessionSink sessionSink = (SessionSink) this.owner;
            sessionSink.holder.verifyWorkerThread();
            HostHolder hostHolder = sessionSink.holder;
            ((MeasurementHost) hostHolder.target).clock.getClass();
            sessionSink.record(false, false, SystemClock.elapsedRealtime());
            MeasurementHost measurementHost = (MeasurementHost) hostHolder.target;
            SessionState sessionState = measurementHost.sessionState;
            MeasurementHost.checkInitialized(sessionState);
            // getClass() here only forces a NullPointerException when the clock is null; the time
            // itself is read from SystemClock.
            measurementHost.clock.getClass();
            // This is a second clock reading taken after record(), so it can be slightly later
            // than the time passed to record().
            sessionState.markTime(SystemClock.elapsedRealtime());
        } else if (this.mode != 1) {
            AppMeasurement appMeasurement = (AppMeasurement) this.owner;
            appMeasurement.worker().checkOnWorker();
            // Removes one package per run. When the queue is empty nothing is sent, but
            // rescheduleTriggers still runs.
            String packageName = appMeasurement.pendingTriggerUris.pollFirst();
            if (packageName != null) {
                appMeasurement.clock().getClass();
                appMeasurement.lastTriggerBroadcastTime = SystemClock.elapsedRealtime();
                appMeasurement.logger().verbose.logWithValue(packageName, "Sending trigger URI notification to app");
                Intent intent = new Intent();
                intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                intent.setPackage(packageName);
                appMeasurement.host.appContext.sendBroadcast(intent);
            }
            appMeasurement.rescheduleTriggers();
        } else {
            UploadService uploadService = (UploadService) this.owner;
            uploadService.checkActive();
            uploadService.logger().verbose.log("Starting upload from DelayedRunnable");
            uploadService.uploader.upload();
        }
    }
}
