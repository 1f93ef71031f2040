/*
 * Defines the app's folders on external storage and creates directories on demand. On every call,
 * getInstance first sets the shared video extension from the last connected model and then returns
 * the singleton. The extension therefore follows the most recent model even when the instance
 * already exists.
 */
package app.settings2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageManager {
    private static StorageManager instance;
    private static final String rootDir = Environment.getExternalStorageDirectory().toString() + "/Lamborghini/";
    public static final String videosDir = rootDir + "Videos/";
    public static final String logDir = rootDir + "Log/";
    /**
     * Unknown model ids keep whatever value the previous call left.
     */
    private static String videoExtension = "avi";

    private Context context;

    private final String tag = getClass().getSimpleName();

    private StorageManager(Context context) {
        this.context = context;
    }

    public static StorageManager getInstance(Context context) {
        int model = SettingsManager.getInstance(context).getLastConnectedModel();
        if(model == 1279412529)
            videoExtension = "avi";
        else if(model == 1094863412)
            videoExtension = "MP4";


        if (instance == null) {
            instance = new StorageManager(context);
        }

        return instance;
    }

    /**
     * Creates missing parent folders too, and returns the absolute path whether or not the
     * directory now exists.
     */
    public String createDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }
}
