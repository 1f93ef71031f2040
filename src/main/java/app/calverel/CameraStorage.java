/*
 * Single shared helper that resolves the app's external and internal files directories and creates
 * a Camera folder under each on first use. getInstance builds it once. createDir then adds a given
 * folder under both roots, and getCameraPath returns the internal one.
 */
package app.calverel;

import android.content.Context;

import java.io.File;

import app.log.AppLogger;

public class CameraStorage  {
    public final String TAG = CameraStorage.class.getSimpleName();
    private Context context;
    public static CameraStorage instance;

    private String publicRootPath;
    private String privateRootPath;


    private CameraStorage(Context context) {
        this.context = context;

        publicRootPath = context.getExternalFilesDir(null).getPath();
        privateRootPath = context.getFilesDir().getPath();

        createDir("/Camera/");

        AppLogger.debugIf("publicRootPath : " + publicRootPath, true);
        AppLogger.debugIf("privateRootPath : " + privateRootPath, true);
    }

    /**
     * The context from the first call is kept for as long as the instance lives; contexts passed
     * in later calls are ignored.
     */
    public static CameraStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CameraStorage(context);
        }

        return instance;
    }

    /**
     * dir is appended to each root as given, so it needs leading and trailing slashes like
     * "/Camera/". mkdir makes only the last path level, so a nested name such as "/a/b/" needs
     * "/a/" to be created first.
     */
    public void createDir(String dir) {
        AppLogger.debugIf("createDir > dir name : " + dir, true);

        // public storage
        String path = publicRootPath + dir;
        File directory = new File(path);
        if (!directory.exists()) {
            AppLogger.errorIf("create dir!", true);

            directory.mkdir();
        } else {
            AppLogger.errorIf("already exist!", true);
        }


        // private storage
        path = privateRootPath + dir;
        directory = new File(path);
        if (!directory.exists()) {
            AppLogger.errorIf("create privateDir!", true);

            directory.mkdir();
        } else {
            AppLogger.errorIf("privateDir already exist!", true);
        }
    }

    /**
     * Points at the internal copy only, and keeps the trailing slash so a file name can be
     * appended directly.
     */
    public String getCameraPath() {
        return privateRootPath + "/Camera/";
    }

}
