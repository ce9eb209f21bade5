// Stand-in for the measurement library's session recorder: keeps each session it records.
package app.apk;

import app.base.HostHolder;

import java.util.ArrayList;
import java.util.List;

public final class SessionSink {
    public final HostHolder holder;
    public final List<Long> recorded = new ArrayList<>();

    public SessionSink(HostHolder holder) {
        this.holder = holder;
    }

    public void record(boolean foreground, boolean userEngaged, long elapsedRealtime) {
        recorded.add(elapsedRealtime);
    }
}
