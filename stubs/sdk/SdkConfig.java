package sdk;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the SDK's settings. Parameters are
 * kept as set and take effect when applied.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private int pendingFirst;
    private int pendingSecond;
    private int appliedFirst;
    private int appliedSecond;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void setParameters(int first, int second) {
        pendingFirst = first;
        pendingSecond = second;
    }

    public void applyParameters() {
        appliedFirst = pendingFirst;
        appliedSecond = pendingSecond;
    }
}
