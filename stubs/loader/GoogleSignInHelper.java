package loader;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the loader of the native library
 * behind the com.lannotix.wificam.core.jni classes. Under the JVM no such library exists, so it
 * loads nothing; the stand-in SDK (package sdk) does not go through those classes.
 */
public final class GoogleSignInHelper {
    private GoogleSignInHelper() {
    }

    public static void load() {
    }
}
