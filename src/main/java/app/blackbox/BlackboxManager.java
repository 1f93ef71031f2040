package app.blackbox;

/**
 * The connected camera: its model (1279412529 "LBI1", driven through the SDK; 1094863412 "ABJ4",
 * over HTTP; 0 before any camera is known) and the app's connection state (0 idle, 1 connected,
 * 2 firmware update, 3 switching, 4 formatting).
 */
public class BlackboxManager {
    private static BlackboxManager instance;
    private static volatile int modelId = 0;
    private volatile int connectionState = 0;

    public static synchronized BlackboxManager getInstance() {
        if (instance == null) {
            instance = new BlackboxManager();
        }
        return instance;
    }

    public static int getModelId() {
        return modelId;
    }

    public static void setModelId(int id) {
        modelId = id;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int state) {
        connectionState = state;
    }
}
