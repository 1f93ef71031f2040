/*
 * Chooses the listing path by model id on each loadFiles call. The SDK path lists on a new thread
 * and posts the result through the main-thread handler. The HTTP path hands
 * DeviceSettings.listAllFiles a listener, and on a reply parseFileList builds each file's full URL
 * from the API base URL. Both paths hand the callback a list, which may be empty.
 */
package utr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.model.RemoteFileItem;
import app.preview.SdkSession;
import app.settings2.DeviceSettings;
import callback.FileListCallback;

import com.dorrabex.lamborghinieye.GlobalApp;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the videos on the camera's SD card: through the SDK for model 1279412529, over HTTP
 * (?filelist=ListAll) for the others. The callback gets the list on the main thread; a failure
 * gives an empty list.
 */
public class UtrManager {
    private final FileListCallback callback;
    /**
     * Bound to the main looper so the SDK thread can hand its result to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UtrManager(FileListCallback callback) {
        this.callback = callback;
    }

    public void loadFiles() {
        if (BlackboxManager.getModelId() == 1279412529) {
            // Each call starts its own thread, so overlapping calls each deliver their own list.
            new Thread(() -> {
                List<RemoteFileItem> items = new ArrayList<>();
                // If listing fails partway, the files already collected are still delivered.
                try {
                    for (ICatchFile file : SdkSession.getInstance().getFileControl().listFiles(ICatchFileType.ICH_TYPE_VIDEO)) {
                        // A path with no parent folder, such as "a.MP4", gets the folder name "".
                        File parent = new File(file.getFilePath()).getParentFile();
                        items.add(new RemoteFileItem(file, parent == null ? "" : parent.getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(() -> callback.onFileListLoaded(items));
            }).start();
            // Keeps the SDK model from also making the HTTP request.
            return;
        }
        Context context = GlobalApp.getAppContext();
        DeviceSettings.getInstance(context).listAllFiles(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Read at reply time, so it uses the camera address current when the list arrives.
                String baseUrl = ApiClient.getInstance(context).getApi().getBaseUrl();
                callback.onFileListLoaded(parseFileList(response, baseUrl));
            }

            @Override
            public void onError(String error) {
                AppLogger.error("file list : " + error);
                callback.onFileListLoaded(new ArrayList<RemoteFileItem>());
            }
        });
    }

    /**
     * The reply is {"files":[{"name", "folder", "size", "path"}]}, path relative to the camera's
     * address, e.g. "/sd/Driving/20240101_120000_F.MP4".
     */
    private static List<RemoteFileItem> parseFileList(String response, String baseUrl) {
        List<RemoteFileItem> items = new ArrayList<>();
        try {
            JSONArray files = new JSONObject(response).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                String url = baseUrl + entry.getString("path").replaceFirst("^/", "");
                // The entry's position in the reply serves as the file's id.
                ICatchFile file = new ICatchFile(i, ICatchFileType.ICH_TYPE_VIDEO, url,
                        entry.getString("name"), entry.getLong("size"));
                items.add(new RemoteFileItem(file, entry.getString("folder")));
            }
        } catch (JSONException e) {
            // Entries parsed before the bad one stay in the returned list.
            AppLogger.error("file list : " + e);
        }
        return items;
    }
}
