// Stand-in for the measurement library's delayed runnable: a task that runs on a scheduler.
package app.apk;

public abstract class ScheduledTask implements Runnable {
    public final TaskScheduler scheduler;

    public ScheduledTask(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
