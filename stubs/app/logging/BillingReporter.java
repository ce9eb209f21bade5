// Stand-in for the billing library's failure log: keeps the code of each failure it is told.
package app.logging;

import java.util.ArrayList;
import java.util.List;

public final class BillingReporter {
    public final List<Integer> codes = new ArrayList<>();

    public void log(int code, Exception error) {
        codes.add(code);
    }
}
