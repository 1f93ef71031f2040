package app.api;

import android.content.Context;

import app.calverel.CalverelApi;
import app.calverel.LiveViewerController;
import app.settings.SettingsStore;

/**
 * Hands out the camera's HTTP client, the settings store it fills, and the UDP live-view
 * controller, all made from the application context.
 */
public class ApiClient {
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public CalverelApi getApi() {
        return CalverelApi.getInstance(context);
    }

    public SettingsStore getSettingsStore() {
        return getApi().getSettingsStore();
    }

    public LiveViewerController getLiveViewerController() {
        return LiveViewerController.getInstance(context);
    }
}
