// Stand-in for the services library's argument checks.
package app.common;

public final class ArgumentChecks {
    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }
}
