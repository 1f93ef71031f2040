package sdk;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the SDK's settings. The stand-in
 * camera needs none of them, so setting and applying them changes nothing.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void setParameters(int first, int second) {
    }

    public void applyParameters() {
    }
}
