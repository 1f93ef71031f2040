/*
 * Static logging entry points that take a tag and a message, or a message alone. All of the method
 * bodies are empty, so calling them produces no output.
 */
package app.device;

public abstract class LogUtil {

    public static void logTagged(String tag, String message) {
        // no-op
    }

    public static void logTaggedError(String tag, String message) {
        // no-op
    }

    public static void logTaggedEvent(String tag, String message) {
        // no-op
    }

    public static void logMessage(String message) {
        // no-op
    }

    public static void logTaggedDetail(String tag, String message) {
        // no-op
    }
}
