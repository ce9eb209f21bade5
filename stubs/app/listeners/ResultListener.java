// Stand-in for the billing library's response listener.
package app.listeners;

public interface ResultListener {
    void onResult(int responseCode);
}
