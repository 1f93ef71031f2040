package response;

/**
 * Parses the text replies of the native camera calls (com.lannotix.wificam.core.jni). A reply that
 * does not hold a value of the asked type throws, and each caller falls back to its own default.
 */
public final class FileDownloader {
    private FileDownloader() {
    }

    public static String parseString(String reply) throws Exception {
        if (reply == null) {
            throw new IllegalArgumentException("no reply");
        }
        return reply;
    }

    public static boolean parseBoolean(String reply) throws Exception {
        String value = parseString(reply).trim();
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException("not a boolean: " + value);
        }
        return Boolean.parseBoolean(value);
    }

    public static int parseInt(String reply) throws Exception {
        return Integer.parseInt(parseString(reply).trim());
    }
}
