// Stand-in for the measurement library's worker: keeps the tasks scheduled on it, in order.
package app.apk;

import java.util.ArrayList;
import java.util.List;

public final class TaskScheduler {
    public final List<Runnable> scheduled = new ArrayList<>();

    public void schedule(Runnable task) {
        scheduled.add(task);
    }

    /** The stand-in has no worker thread of its own: the thread that runs a task counts as it. */
    public void checkOnWorker() {
    }
}
