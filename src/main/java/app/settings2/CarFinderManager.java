/*
 * Coordinates the car-finder flow. UI requests are forwarded to a registered CarFinderCallback,
 * the parked position is fetched from the device API and stored in SettingsManager, and then the
 * front and possibly the rear camera snapshot are downloaded over HTTP from the device's stored IP
 * address. locate() is the entry point, and its success path calls downloadImage(true). When that
 * task finishes it either chains the rear download or finalizes the settings and notifies the
 * ImageCallback (mode 1) or the CarFinderCallback. The mode and retryCount fields are shared by
 * locate, its listener and the download task, so a new locate call changes which callback a
 * pending download will notify.
 */
package app.settings2;

import app.device.DeviceUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrabex.lamborghinieye.model.UserData;
import com.dorrabex.lamborghinieye.service.CarFinderService;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.calverel.HttpRequester;
import app.api.ApiClient;
import app.log.AppLogger;
import app.blackbox.BlackboxManager;
import app.util.StreamUtils;

public class CarFinderManager {
    private static CarFinderManager instance;
    private Context context;
    private CarFinderCallback callback;
    private ImageCallback imageCallback;
    /**
     * Counts consecutive failed userdata requests; it is reset on success and again after the
     * retries are used up.
     */
    private int retryCount = 0;
    /**
     * Selects which callback is told when downloads finish; each locate call sets it and the
     * asynchronous download task reads it later.
     */
    private int mode = 1;

    private final String tag = "CarFinderManager";

    /**
     * Created on the first call only; later calls return the same instance and ignore their
     * context argument.
     */
    public static CarFinderManager getInstance(Context context) {
        if (instance == null) {
            instance = new CarFinderManager(context);
        }

        return instance;
    }

    public CarFinderManager(Context context) {
        this.context = context;
    }

    public void setCallback(CarFinderCallback callback) {
        this.callback = callback;
    }

    public void setImageCallback(ImageCallback callback) {
        this.imageCallback = callback;
    }

    /**
     * Each forwarding method below calls the matching CarFinderCallback method if one is
     * registered and otherwise only logs, so calls made before setCallback are dropped rather than
     * queued.
     */
    public void startCarFinder() {
        if (this.callback != null) {
            this.callback.startCarFinder();
        } else {
            AppLogger.debugWithTag(tag, "startCarFinder::mCarFinderCallback is null");
        }
    }

    public void setFullScreen() {
        if (this.callback != null) {
            this.callback.setFullScreen();
        } else {
            AppLogger.debugWithTag(tag, "setFullScreen::mCarFinderCallback is null");
        }
    }

    public void setCarFinderStatus() {
        if (this.callback != null) {
            this.callback.setCarFinderStatus();
        } else {
            AppLogger.debugWithTag(tag, "setCarFinderStatus::mCarFinderCallback is null");
        }
    }

    public void requestImage() {
        if (this.callback != null) {
            this.callback.requestImage();
        } else {
            AppLogger.debugWithTag(tag, "getCarFinderImage::mCarFinderCallback is null");
        }
    }

    public void setMap(double latitude, double longitude) {
        if (this.callback != null) {
            this.callback.setMap(latitude, longitude);
        } else {
            AppLogger.debugWithTag(tag, "setMap::mCarFinderCallback is null");
        }
    }

    public void setAddress(double latitude, double longitude) {
        if (this.callback != null) {
            this.callback.setAddress(latitude, longitude);
        } else {
            AppLogger.debugWithTag(tag, "setAddress::mCarFinderCallback is null");
        }
    }

    /*
     * mode 1: the image callback is notified once the images are downloaded
     * other modes: the car finder callback is notified instead
     */
    public void locate(int mode) {
        // Stored before any request because the retry path and the download task read this field,
        // not the argument.
        this.mode = mode;
        // Only mode 1 sends the acknowledgement, with no listener, so its response is ignored.
        if(this.mode == 1) {
            ApiClient.getInstance(this.context)
                    .getApi()
                    .requestCarfindAck(null);
        }
        // Model id 10 stops after the acknowledgement: no position is fetched and no image is
        // downloaded, so neither callback is notified.
        if (BlackboxManager.getModelId() == 10) {
            return;
        }
        // A system GPS setting of 0 fetches the position from the device; any other value stores
        // "0" for both coordinates and goes straight to the image download.
        if (DeviceSettings.getInstance(this.context).getSystemGPS() == 0) {
            ApiClient.getInstance(this.context)
                    .getApi()
                    .requestCarfinderUserdata(
                            new HttpRequester.ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    retryCount = 0;
                                    UserData userData = new UserData(response, context);
                                    String latitude = userData.getLatitude();
                                    String longitude = userData.getLongitude();
                                    // For this model the raw coordinate strings pass through the N
                                    // and E normalizers; empty values are left as they are.
                                    if(BlackboxManager.getModelId() == 1094863412) {
                                        if (!TextUtils.isEmpty(latitude))
                                            latitude = DeviceUtils.normalizeDeviceCodeN(latitude);
                                        if (!TextUtils.isEmpty(longitude))
                                            longitude = DeviceUtils.normalizeDeviceCodeE(longitude);
                                    }
                                    AppLogger.debug("Lat: " + latitude + " - Long: " + longitude);
                                    getSettings().setCarFinderLat(latitude);
                                    getSettings().setCarFinderLng(longitude);
                                    // Starts with the front image; the rear image is chained from
                                    // the task's onPostExecute.
                                    downloadImage(true);
                                }

                                @Override
                                public void onError(String error) {
                                    // Retries with a 100 ms pause by calling locate again with the
                                    // stored mode, counting after each call. Errors with the
                                    // counter at 0, 1 and 2 retry, so the fourth error resets the
                                    // counter and gives up.
                                    if(retryCount < 3) {
                                        try {
                                            Thread.sleep(100);
                                            locate(mode);
                                            retryCount++;
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        retryCount = 0;
                                        // Mode 1 gets no failure notice here; its ImageCallback is
                                        // called only after a download.
                                        if (mode != 1 && callback != null) {
                                            callback.onImageUnavailable();
                                        }
                                    }
                                }
                            });
        } else {
            // Coordinates are stored as strings, so the placeholder is the text "0".
            getSettings().setCarFinderLat("0");
            getSettings().setCarFinderLng("0");
            downloadImage(true);
        }
    }

    public interface CarFinderCallback {
        void startCarFinder();

        void setFullScreen();

        void setCarFinderStatus();

        void requestImage();

        void setMap(double latitude, double longitude);

        void setAddress(double latitude, double longitude);

        void onImageUnavailable();
    }

    public interface ImageCallback {
        void onImageReady();
    }

    /**
     * Builds the snapshot URL from the stored device IP and a camera index, with carfind_cam_0.jpg
     * for the front and carfind_cam_1.jpg for the rear; each call starts a new AsyncTask.
     */
    private void downloadImage(boolean isFront) {
        String ipAddress = ApiClient.getInstance(context).getSettingsStore().getString("bb_ip_address");
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
        imageDownloadTask.execute("http://" + ipAddress + "/sd/carfind_cam_" + (isFront ? "0" : "1") + ".jpg");
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(this.context);
    }

    /**
     * Downloads one snapshot, stores it Base64-encoded in SettingsManager, and decides in
     * onPostExecute whether to chain the rear download. Its connection and stream fields let
     * onCancelled close them.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {

        InputStream stream;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            // Stays the result when the download throws or the URL matches neither camera, so
            // onPostExecute treats it as not front and finalizes.
            String message = "Something went wrong";
            try {
                url = new URL(strings[0]);
                AppLogger.debug("URL : " + url.toString());
                connection = (HttpURLConnection) url.openConnection();
                stream = new BufferedInputStream(connection.getInputStream(),
                        8192);
                String imagesBase64 = Base64.encodeToString(StreamUtils.readAllBytes(stream), Base64.DEFAULT);
                // The camera is recognized from the URL suffix built by downloadImage, and the
                // prefix of the result message tells onPostExecute which image arrived.
                if (strings[0].contains("0.jpg")) {
                    getSettings().setFrontImage(imagesBase64);
                    message = "front image downloaded";
                } else if (strings[0].contains("1.jpg")) {
                    getSettings().setRearImage(imagesBase64);
                    message = "rear image downloaded";
                }

                stream.close();
            } catch (FileNotFoundException e) {
                AppLogger.debug("FileNotFoundException : ");
                e.printStackTrace();
            } catch (IOException e) {
                AppLogger.debug("e : ");
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return message;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (connection != null) connection.disconnect();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.errorIf("IOException", true);
                }
            }
        }

        @Override
        protected void onPostExecute(String message) {
            AppLogger.debug("download message : " + message + ", isFront Only : " + CarFinderService.busy);
            // After a front image the rear is fetched unless CarFinderService.busy is set; a busy
            // service gets the front image only and has its stored rear image set to empty.
            if (message.startsWith("front") && !CarFinderService.busy) {
                downloadImage(false);
                return;
            } else {
                if (CarFinderService.busy) {
                    getSettings().setRearImage("");
                }

                // Reached after the rear download, a failed front download or a front-only run;
                // records the time, turns on parking mode and marks the data as downloaded before
                // notifying.
                getSettings().setCarFinderTime(System.currentTimeMillis());
                getSettings().setParkingMode(true);
                getSettings().setCarFinderDownloaded(true);

                // Mode 1 reports readiness to the ImageCallback; other modes call
                // onImageUnavailable on the CarFinderCallback even when images were stored.
                if (mode == 1) {
                    if (imageCallback != null) {
                        imageCallback.onImageReady();
                    }
                } else {
                    if (callback != null) {
                        callback.onImageUnavailable();
                    }
                }
            }
        }
    }
}
