/*
 * Callback the activity implements to hear that a cancellable progress timeout expired.
 */
package app.dialog;

public interface TimeoutListener {
    void onTimeout();
}
