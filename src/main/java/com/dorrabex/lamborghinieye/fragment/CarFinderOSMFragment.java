/*
 * Shows a stored vehicle position on an osmdroid map, together with front and rear images decoded
 * from Base64 settings strings, and lets the user switch a mode between ON (0) and OFF (1). On
 * setup, initViews reads the blackbox connection state and loads the mode: from getDataStore() on
 * a LoadDataTask when connected, from settings otherwise. It then probes a fixed URL through
 * CheckConnectionTask, bounded by a 5-second CountDownTimer; the result code becomes
 * carFinderState, and loadCarFinderData and initMap then either show the map or a popup. Every
 * read of a position picks one of two sets, "downloaded" or "last", according to isDownloaded. The
 * carFinderCallback given to getConfigStore() lets that store push images and addresses back in
 * and start requests. A mode change is tracked by comparing selectedMode with savedMode and is
 * sent by requestDownload; orientation changes switch between a single full-screen image in
 * landscape and the full layout in portrait.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.LocationUtil;
import app.device.LogUtil;
import app.device.PermissionHelper;

import app.calverel.HttpRequester;

import app.locale.NetworkHelper;

import app.log.AppLogger;

import app.settings2.CarFinderManager.CarFinderCallback;

import app.ui.base.BaseMapFragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import org.osmdroid.util.GeoPoint;

import app.api.ApiClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Relies on members it does not declare here (mapView, context, fragmentStack, rootView,
 * getSettings, getConfigStore, getDataStore, getMainActivity and the progress helpers), which come
 * from its base class chain.
 */
public class CarFinderOSMFragment extends BaseMapFragment {

    /**
     * Receives resultConnected (1) or resultFailed (2) from the URL probe. checkConnection stores
     * this code directly in carFinderState, so the same two numbers also serve as the map states
     * tested in updateCarFinderState and setAddress.
     */
    public interface ConnectionCallback {
        void onResult(int resultCode);
    }
    private final String tag = this.getClass().getSimpleName();
    @BindView(com.dorrabex.lamborghinieye.R.id.iv_front_car)
    ImageView ivFront;
    @BindView(com.dorrabex.lamborghinieye.R.id.iv_rear_car)
    ImageView ivRear;
    @BindView(com.dorrabex.lamborghinieye.R.id.re_front)
    RelativeLayout reFront;
    @BindView(com.dorrabex.lamborghinieye.R.id.re_rear)
    RelativeLayout reRear;
    @BindView(com.dorrabex.lamborghinieye.R.id.tv_address)
    LamborghiniTextView tvAddress;
    @BindView(com.dorrabex.lamborghinieye.R.id.view_manual_car_finder)
    View viewManualCarFinder;
    @BindView(com.dorrabex.lamborghinieye.R.id.rdb_en_start)
    LamborghiniRadioButtonView rdbOn;
    @BindView(com.dorrabex.lamborghinieye.R.id.rdb_disable_start)
    LamborghiniRadioButtonView rdbOff;
    @BindView(com.dorrabex.lamborghinieye.R.id.tv_datetime)
    LamborghiniTextView tvDatetime;
    @BindView(com.dorrabex.lamborghinieye.R.id.btn_get_car_finder)
    LinearLayout btnGetCarFinder;
    @BindView(com.dorrabex.lamborghinieye.R.id.btn_get_car_finder_in_popup)
    LamborghiniTextView btnGetCarFinderInPopup;
    @BindView(com.dorrabex.lamborghinieye.R.id.btn_connect_in_popup)
    LamborghiniTextView btnConnectInPopup;
    @BindView(com.dorrabex.lamborghinieye.R.id.tv_error)
    LamborghiniTextView tvError;
    @BindView(com.dorrabex.lamborghinieye.R.id.scrollView)
    View scrollView;
    @BindView(com.dorrabex.lamborghinieye.R.id.rdg_start_car)
    RadioGroup rdgStatus;
    @BindView(com.dorrabex.lamborghinieye.R.id.title)
    LamborghiniTextView title;
    @BindView(com.dorrabex.lamborghinieye.R.id.pb_front)
    ProgressBar pbFront;
    @BindView(com.dorrabex.lamborghinieye.R.id.pb_rear)
    ProgressBar pbRear;
    @BindView(com.dorrabex.lamborghinieye.R.id.mapContainer)
    LinearLayout mapContainer;
    @BindView(com.dorrabex.lamborghinieye.R.id.pb_Map)
    ProgressBar pbMap;
    @BindView(com.dorrabex.lamborghinieye.R.id.ln_info)
    LinearLayout lnInfo;
    @BindView(com.dorrabex.lamborghinieye.R.id.ln_parent)
    LinearLayout lnParent;
    @BindView(com.dorrabex.lamborghinieye.R.id.frMap)
    FrameLayout frMap;
    @BindView(com.dorrabex.lamborghinieye.R.id.mv_divider)
    View mvDivider;
    @BindView(com.dorrabex.lamborghinieye.R.id.mv_divider_vertical)
    View mvDividerVertical;
    @BindView(com.dorrabex.lamborghinieye.R.id.ln_status)
    LinearLayout lnStatus;
    @BindView(com.dorrabex.lamborghinieye.R.id.tv_message)
    LamborghiniTextView tvMessage;
    @BindView(com.dorrabex.lamborghinieye.R.id.btn_OK)
    LamborghiniTextView btnOKInPopup;
    @BindView(com.dorrabex.lamborghinieye.R.id.btn_Manual)
    LamborghiniTextView btnManual;
    /**
     * Set by onConfigurationChanged and read by applyFullScreen and the callback's setFullScreen,
     * which pass the opposite value to the main activity.
     */
    public boolean landscape = false;
    /**
     * Chooses which image stays on screen in landscape; it is set by a tap on a loaded image.
     */
    public boolean showFront = true;
    /**
     * Holds the latest probe so the timeout timer and onDestroy can cancel it while it is still
     * running.
     */
    CheckConnectionTask checkConnectionTask;
    /**
     * Cached on the first landscape change; the pair and landscapeLayoutParams are rebuilt only
     * while one of them is still unset.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Captured in initViews before any landscape change, so that a return to portrait can restore
     * the original sizes of both image containers.
     */
    private ViewGroup.LayoutParams frontLayoutParams;
    private ViewGroup.LayoutParams rearLayoutParams;
    private ViewGroup.LayoutParams landscapeLayoutParams;
    /**
     * True only while the matching settings string was non-empty; image taps are ignored while
     * false.
     */
    private boolean frontImageLoaded = false;
    private boolean rearImageLoaded = false;
    private LoadDataTask loadDataTask;
    /**
     * savedMode is the last confirmed mode (from the data store, from settings or from a
     * successful request). selectedMode is what the radio group currently asks for. hasModeChanged
     * compares the two.
     */
    private int savedMode = 0;
    private int selectedMode; // 0 for ON, 1 for OFF
    /**
     * Position and time of the "downloaded" set; each read chooses between this set and the "last"
     * set according to isDownloaded.
     */
    private double downloadedLat;
    private double downloadedLng;
    private long downloadedTime;
    /**
     * Position and time of the "last" set, read from the Bak settings getters.
     */
    private double lastLat;
    private double lastLng;
    private long lastTime;
    /**
     * Read from settings in initListeners and showCarFinderMap; it chooses both the image strings
     * and the coordinate set.
     */
    private boolean isDownloaded;
    /**
     * Set when the chosen coordinate is above zero; setAddress then adds a leading "+".
     */
    private boolean hasLatitude;
    private boolean hasLongitude;
    /**
     * Once true, setContentVisibility stops re-evaluating the popup on return to portrait. It is
     * set by the OK button and by showCarFinderMap.
     */
    private boolean mapShown = false;
    /**
     * -1 while the probe is pending; afterwards it holds 1 (connected) or 2 (failed).
     */
    private int carFinderState = -1;
    /**
     * Together with carFinderState != -1, this is one of the two conditions dismissLoadingIfReady
     * waits for.
     */
    private boolean loadCompleted = false;
    private CountDownTimer connectionTimer;
    private CountDownTimer loadingPopupTimer;
    /**
     * Registered with getConfigStore() in initListeners; the store drives the fragment through
     * these methods.
     */
    private CarFinderCallback carFinderCallback = new CarFinderCallback() {
        @Override
        public void onImageUnavailable() {
            AppLogger.debug("oncarfinder completed");
            // Acts only while this fragment is on top of the stack. It then blocks the calling
            // thread for one second before telling the main activity.
            if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getMainActivity().onCarFinderCompleted();
            }
        }

        @Override
        public void startCarFinder() {
            AppLogger.debug("onStartCarFinder : ");
            // The reconnect runs inside the Wi-Fi request's callback, and only if this fragment is
            // still on top at that moment. The steps run in order: flag, prepareConnection, then
            // connect.
            NetworkHelper.getInstance().requestWifi(context, () -> {
                if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
                    getMainActivity().reconnectRequested = true;
                    getMainActivity().prepareConnection();
                    getMainActivity().connect();
                }
            });
        }

        @Override
        public void setAddress(double lat, double lng) {
            // Does nothing until the probe has reported connected (state 1), and nothing when
            // either coordinate is exactly 0. The pattern keeps up to six fraction digits:
            // 37.5665351 becomes "37.566535", and "+37.566535" when hasLatitude is set. A negative
            // value keeps the formatter's "-" because hasLatitude is then false.
            if (carFinderState == 1) {
                if (lat != 0 && lng != 0) {
                    DecimalFormat df = new DecimalFormat("###.######");
                    String Lat = df.format(lat);
                    String Lng = df.format(lng);
                    if (hasLatitude)
                        Lat = "+" + Lat;
                    if (hasLongitude)
                        Lng = "+" + Lng;
                    tvAddress.setVisibility(View.VISIBLE);
                    tvAddress.setText(Lat + ", " + Lng);
                }
            }
        }

        @Override
        public void setMap(double lat, double lng) {
        }

        @Override
        public void requestImage() {
            // Each image is read from getFrontImage/getRearImage when isDownloaded is set,
            // otherwise from the Bak getters. It is Base64-decoded and then decoded into a Bitmap.
            String strImageTop = null;
            String strImageRear = null;
            if (isDownloaded) {
                strImageTop = getSettings().getFrontImage();
            } else {
                strImageTop = getSettings().getFrontImageBak();
            }
            if (!TextUtils.isEmpty(strImageTop)) {
                byte[] decodedString = Base64.decode(strImageTop, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                // A byte array that does not decode to a bitmap leaves the previous image shown,
                // but the loaded flag below is still set, since it depends only on the string
                // being non-empty.
                if (decodedByte != null) {
                    ivFront.setImageBitmap(decodedByte);
                }
                frontImageLoaded = true;
                LogUtil.logTagged(tag, "Load front image success");
            } else {
                // Clearing the flag makes taps on this image do nothing; a fixed drawable is shown
                // instead.
                frontImageLoaded = false;
                ivFront.setImageResource(2131099698);
            }

            if (isDownloaded) {
                strImageRear = getSettings().getRearImage();
            } else {
                strImageRear = getSettings().getRearImageBak();
            }
            if (!TextUtils.isEmpty(strImageRear)) {
                byte[] decodedString = Base64.decode(strImageRear, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null) {
                    ivRear.setImageBitmap(decodedByte);
                }
                rearImageLoaded = true;
                LogUtil.logTagged(tag, "Load rear image success");
            } else {
                rearImageLoaded = false;
                ivRear.setImageResource(2131099698);
            }
        }

        @Override
        public void setCarFinderStatus() {
            // Installs onStatusChanged as the radio group's listener; calling it again replaces
            // the previous listener.
            rdgStatus.setOnCheckedChangeListener(this::onStatusChanged);
        }

        // OFF always sets mode 1. ON sets mode 0 only if the app is already exempt from battery
        // optimization. Otherwise it leaves selectedMode unchanged, tells the main activity to
        // skip the next resume and that a battery request is pending, and opens the system
        // request. The buttons are then redrawn from selectedMode: with mode 1 and no exemption,
        // tapping ON redraws OFF as checked. updateBatteryRadio can re-check ON later.
        private void onStatusChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case com.dorrabex.lamborghinieye.R.id.rdbOff:
                    selectedMode = 1;
                    break;
                case com.dorrabex.lamborghinieye.R.id.rdbOn: {
                    if (PermissionHelper.isBatteryOptimizationIgnored(getMainActivity())) {
                        selectedMode = 0;
                    } else {
                        getMainActivity().setIgnoreNextResume(true);
                        getMainActivity().setBatteryRequestPending(true);
                        PermissionHelper.requestIgnoreBatteryOptimization(getMainActivity());
                    }
                    break;
                }
            }
            updateModeButtons(selectedMode);
            // Publishes whether the choice now differs from savedMode through the main activity's
            // carFinderChanged flag.
            hasModeChanged();
        }

        @Override
        public void setFullScreen() {
            if (landscape)
                getMainActivity().setFullScreen(false);
            else
                getMainActivity().setFullScreen(true);
        }
    };
    public final int resultConnected = 1;
    public final int resultFailed = 2;

    /**
     * Reports true only when an active network exists and is connected; checkUrlWithTimeout uses
     * it to skip the HTTP probe entirely when this is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        LogUtil.logTagged("Utils", "checkNetwork " + isConnected);
        return isConnected;
    }

    private void initConfigStore() {
        // Asks the config store for images; the image strings are applied to the views in the
        // callback's requestImage.
        getConfigStore().requestImage();
    }

    private void setControlsEnabled(boolean enabled) {
        rdbOff.setEnabled(enabled);
        rdbOn.setEnabled(enabled);
        btnGetCarFinder.setEnabled(enabled);
    }

    /**
     * 0 checks ON and swaps the two text colors; 1 checks OFF with the colors the other way round;
     * any other value leaves both buttons untouched.
     */
    private void updateModeButtons(int store) {
        if (store == 0) {
            rdbOn.setChecked(true);
            rdbOn.setTextColor(getColor(2131099692));
            rdbOff.setTextColor(getColor(2131099697));
        } else if (store == 1) {
            rdbOff.setChecked(true);
            rdbOn.setTextColor(getColor(2131099697));
            rdbOff.setTextColor(getColor(2131099692));
        }
    }

    private void showMap(double lat, double lng) {
        mapView.getOverlays().clear();
        mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        mapView.setUseDataConnection(true);
        GeoPoint startPoint = new GeoPoint(lat, lng);
        org.osmdroid.api.IMapController mapController = mapView.getController();
        // Zoom 16 centered on the point. With both coordinates 0, the map still centers at 0,0;
        // callers decide separately whether the map is visible.
        mapController.setZoom(16.0);
        mapController.setCenter(startPoint);
        mapController.animateTo(startPoint);
        // Add a marker
        org.osmdroid.views.overlay.Marker marker = new org.osmdroid.views.overlay.Marker(mapView);
        marker.setPosition(startPoint);
        marker.setIcon(getResources().getDrawable(2131230841));
        // The anchor (0.5, 1.0) puts the bottom-center of the icon on the position, so a pin's tip
        // marks the spot.
        marker.setAnchor(0.5F, 1.0F);
        marker.setInfoWindow(null);
        mapView.getOverlays().add(marker);
        org.osmdroid.views.overlay.CopyrightOverlay overlay = new org.osmdroid.views.overlay.CopyrightOverlay(context);
        overlay.setAlignRight(true);
        mapView.getOverlays().add(overlay);
        mapView.invalidate();
    }

    /**
     * The four cases choose one of two messages and a button set. Without a connection the connect
     * button appears; with one, the get-car-finder button appears. The OK button, which reveals
     * the map, appears only when gps is true. No buttons are hidden here, so callers other than
     * updateMapState leave any earlier buttons visible.
     */
    private void showPopup(boolean connected, boolean gps) {
        viewManualCarFinder.setVisibility(View.VISIBLE);
        mapShown = false;
        if (!connected && !gps) {
            tvMessage.setText(context.getString(2131624180));
            btnConnectInPopup.setVisibility(View.VISIBLE);
        } else if (!connected) {
            tvMessage.setText(context.getString(2131624177));
            btnOKInPopup.setVisibility(View.VISIBLE);
            btnConnectInPopup.setVisibility(View.VISIBLE);
        } else if (!gps) {
            tvMessage.setText(context.getString(2131624180));
            btnGetCarFinderInPopup.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setText(context.getString(2131624177));
            btnOKInPopup.setVisibility(View.VISIBLE);
            btnGetCarFinderInPopup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while this fragment is on top. State 1 shows the map container, state 2 shows an
     * error or a popup, and -1 changes nothing.
     */
    private void updateCarFinderState(double lat, double lng) {
        if (carFinderState == 1) {
            if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
                mapContainer.setVisibility(View.VISIBLE);
                pbMap.setVisibility(View.GONE);
            }
        } else if (carFinderState == 2) {
            if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
                // show error
                if (lat != 0 || lng != 0) {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(getString(2131624092));
                } else {
                    showPopup((BlackboxManager.getInstance().getConnectionState() == 1) ? true : false, false);
                }
                pbMap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the map, popup and every popup button, then decides from the connection flag, whether
     * the position is 0,0 and its age against the latest connect time. Example: updateTime 1000
     * with connectTime 2000 counts as older and gives a popup that still offers OK; updateTime
     * 2000 shows the map directly.
     */
    private void updateMapState(boolean connected, double lat, double lng, long updateTime) {
        frMap.setVisibility(View.GONE);
        viewManualCarFinder.setVisibility(View.GONE);
        btnConnectInPopup.setVisibility(View.GONE);
        btnOKInPopup.setVisibility(View.GONE);
        btnGetCarFinderInPopup.setVisibility(View.GONE);
        // Both times come from settings, and only their order is compared.
        long connectTime = getSettings().getLatestConnectTime();

        if (!connected && lat == 0 && lng == 0) {
            LogUtil.logTagged(tag, "Not connected - No GPS data");
            showPopup(false, false);//show popup 1
        } else if (!connected && !(lat == 0 && lng == 0)) // khong co ket noi, so sanh thoi gian
        {
            if (updateTime < connectTime) {
                LogUtil.logTagged(tag, "Not connected - Time GPS < Time Connect. GPS data available >>> Lat: " + lat + " - Lng: " + lng);
                showPopup(false, true);//Show Popup 2
            } else {
                LogUtil.logTagged(tag, "Not connected - Time GPS >= Time Connect. GPS data available >>> Lat: " + lat + " - Lng: " + lng);
                frMap.setVisibility(View.VISIBLE);
            }
        } else if (connected && (lat == 0 && lng == 0)) {
            LogUtil.logTagged(tag, "Connected - No GPS data");
            showPopup(true, false);// show popup 3
        } else // connected
        {
            if (updateTime < connectTime) {
                LogUtil.logTagged(tag, "Connected - Time GPS < Time Connect. GPS data available >>> Lat: " + lat + " - Lng: " + lng);
                showPopup(true, true);//show popup 4
            } else {
                LogUtil.logTagged(tag, "Connected - Time GPS >= Time Connect. GPS data available >>> Lat: " + lat + " - Lng: " + lng);
                frMap.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each of the four coordinate strings is parsed in its own try, so a malformed one
     * (Double.valueOf throws NumberFormatException) or an empty one leaves that field at its
     * previous value, 0.0 at first, without stopping the others. When isFlavorA() holds, each
     * value is passed through DeviceUtils.toDecimalDegrees.
     */
    private void loadCarFinderData() {
        downloadedTime = getSettings().getCarFinderTime();
        lastTime = getSettings().getCarFinderTimeBak();

        try {
            String latStr = getSettings().getCarFinderLat();
            AppLogger.debug("lat : " + latStr);
            if (!TextUtils.isEmpty(latStr)) {
                downloadedLat = Double.valueOf(latStr);
                if (isFlavorA()) {
                    downloadedLat = DeviceUtils.toDecimalDegrees(downloadedLat);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(tag, "Can not get lat");
            e.printStackTrace();
        }
        try {
            String latStr = getSettings().getCarFinderLatBak();
            AppLogger.debug("latBack : " + latStr);
            if (!TextUtils.isEmpty(latStr)) {
                lastLat = Double.valueOf(latStr);
                if (isFlavorA()) {
                    lastLat = DeviceUtils.toDecimalDegrees(lastLat);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(tag, "Can not get latBack");
            e.printStackTrace();
        }

        try {
            String lngStr = getSettings().getCarFinderLng();
            AppLogger.debug("Lng : " + lngStr);
            if (!TextUtils.isEmpty(lngStr)) {
                downloadedLng = Double.valueOf(lngStr);
                if (isFlavorA()) {
                    downloadedLng = DeviceUtils.toDecimalDegrees(downloadedLng);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(tag, "Can not get Lng");
            e.printStackTrace();
        }
        try {
            String lngStr = getSettings().getCarFinderLngBak();
            AppLogger.debug("lngBack : " + lngStr);
            if (!TextUtils.isEmpty(lngStr)) {
                lastLng = Double.valueOf(lngStr);
                if (isFlavorA()) {
                    lastLng = DeviceUtils.toDecimalDegrees(lastLng);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(tag, "Can not get lngBack");
            e.printStackTrace();
        }

        // Uses the set chosen by isDownloaded. A time of 0 shows an empty string; any other value
        // is shown as "yyyy.MM.dd HH:mm:ss".
        try {
            String strTime = "";
            if (isDownloaded) {
                if (downloadedTime != 0) {
                    strTime = DeviceUtils.formatDate(downloadedTime, "yyyy.MM.dd' 'HH:mm:ss");
                }
                hasLatitude = downloadedLat > 0;
                hasLongitude = downloadedLng > 0;
                // Passes the chosen coordinates to the config store's setAddress. The address text
                // appears only once carFinderState is 1, which is why checkConnection calls this
                // method again after storing the probe result.
                saveLocation(downloadedLat, downloadedLng);
            } else {
                if (lastTime != 0) {
                    strTime = DeviceUtils.formatDate(lastTime, "yyyy.MM.dd' 'HH:mm:ss");
                }
                hasLatitude = lastLat > 0;
                hasLongitude = lastLng > 0;
                saveLocation(lastLat, lastLng);
            }
            tvDatetime.setText(strTime);

            // Lets the config store apply the current status after the data reload.
            refreshConfigStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshConfigStore() {
        getConfigStore().setCarFinderStatus();
    }

    private void saveLocation(double lat, double lng) {
        getConfigStore().setAddress(lat, lng);
    }

    /**
     * doInBackground runs the probe off the UI thread; onPostExecute hands the code to the
     * callback on the UI thread and stops the timeout timer.
     */
    class CheckConnectionTask extends AsyncTask<String, Void, Integer> {

        ConnectionCallback callback;

        CheckConnectionTask(ConnectionCallback _callback) {
            this.callback = _callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return checkUrl(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResultReady(result);
        }

        /**
         * Starts as failed, and only a 200 response turns it into connected. Example: a 404, a
         * malformed URL, or a connect or read exceeding its 3000 ms limit all return 2. The
         * finally block disconnects in every case.
         */
        private Integer checkUrl(String[] params) {
            int checkResult = resultFailed;
            HttpURLConnection urlc = null;
            try {
                URL url = new URL(params[0]);
                urlc = ((HttpURLConnection) url.openConnection());
                if (urlc != null) {
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(3000);
                    if (urlc.getResponseCode() == 200) {
                        urlc.disconnect();
                        checkResult = resultConnected;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
            return checkResult;
        }

        /**
         * The callback runs before the timer is cancelled. If the 5-second timer fired first, it
         * has already cancelled the running task, and a cancelled AsyncTask goes to onCancelled
         * instead of onPostExecute, so this method is not reached.
         */
        protected void onResultReady(Integer result) {
            if (callback != null) {
                callback.onResult(result);
            }
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Without an active network the callback gets resultFailed synchronously, before this method
     * returns. Otherwise any earlier timer is replaced, and a 5-second timer is started. It bounds
     * the whole probe, whose own 3-second connect and read limits could together exceed that.
     */
    public void checkUrlWithTimeout(Context context, String url, ConnectionCallback callback) {
        if (isNetworkConnected(context)) {
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer = null;
            }
            connectionTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onFinish() {
                    // The timeout reports failure and cancels a still-running task only when a
                    // callback was given.
                    if (callback != null) {
                        callback.onResult(resultFailed);
                        connectionTimer = null;
                        if (checkConnectionTask.getStatus() == AsyncTask.Status.RUNNING) {
                            checkConnectionTask.cancel(true);
                        }
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };

            connectionTimer.start();
            checkConnectionTask = new CheckConnectionTask(callback);
            checkConnectionTask.execute(url);
        } else {
            callback.onResult(resultFailed);
        }

    }

    /**
     * A running task is left alone, so no second load starts. A pending or finished task is
     * cancelled and replaced by a fresh one.
     */
    private void startLoadDataTask() {

        if (loadDataTask == null || loadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (loadDataTask != null) {
                if (!loadDataTask.isCancelled()) {
                    loadDataTask.cancel(true);
                }
                loadDataTask = null;
            }
            loadDataTask = new LoadDataTask();
            loadDataTask.execute();
        }
    }

    /**
     * Called from the probe callback and from LoadDataTask, so whichever of the two finishes last
     * closes the progress dialog.
     */
    private void dismissLoadingIfReady() {
        if (carFinderState != -1 && loadCompleted) {
            dismissProgressDialog();
        }
    }

    /**
     * Loads the saved mode from getDataStore() off the UI thread. A 15-second timer shows the main
     * activity's error if the task has not finished by then.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so dismissLoadingIfReady cannot close the dialog before this load ends.
            loadCompleted = false;
            showStatusMessage(context.getString(2131624171), false);
            LogUtil.logTagged(tag, "Start countdown 10s to dismiss loading popup");
            loadingPopupTimer = new CountDownTimer(15000, 1000) {
                @Override
                public void onFinish() {
                    dismissProgressDialog();
                    getMainActivity().showError();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    LogUtil.logTagged(tag, "Remaining time to dismiss popup: " + seconds);
                }
            };
            loadingPopupTimer.start();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // Waits half a second before reading. Any exception, including from the data
                // store, yields false.
                Thread.sleep(500);
                savedMode = getDataStore().getCarFinderStatus();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Marked complete and the timer cancelled before the dismiss check, so a finished load
            // never also triggers the timeout error.
            loadCompleted = true;
            if (loadingPopupTimer != null) {
                LogUtil.logTagged(tag, "Popup dismissed. Stop countdown timer");
                loadingPopupTimer.cancel();
            }
            dismissLoadingIfReady();
            if (!success) {
                // On failure the mode falls back to settings. updateControls(false) then disables
                // the radios and the button.
                loadSavedMode();
            }
            updateControls(success);
        }
    }

    /**
     * Sets both modes from settings, so hasModeChanged returns false afterwards. It also marks the
     * load complete, so dismissLoadingIfReady waits only for the probe.
     */
    private void loadSavedMode() {
        loadCompleted = true;
        selectedMode = getSettings().getCarFinderStatus();
        savedMode = selectedMode;
    }

    /**
     * Checks the radio for savedMode 0 or 1 (other values check neither), repaints the colors and
     * enables the controls only when isConnected is true.
     */
    private void updateControls(boolean isConnected) {

        switch (savedMode) {
            case 0: {
                rdbOn.setChecked(true);
                break;
            }
            case 1: {
                rdbOff.setChecked(true);
                break;
            }
        }
        updateModeButtons(savedMode);
        setControlsEnabled(isConnected);
    }

    private void promptLocationSettings() {
        // Prompts only when location services are off. The dialog is given a Thread whose body
        // hops to the UI thread before opening the settings screen.
        if (!LocationUtil.isLocationEnabled(getMainActivity())) {
            getMainActivity().dialogManager.showInfoDialog(getString(2131624091),
                    getString(2131624297),
                    new Thread(() -> {
                        openLocationSettingsOnUi();
                    }), false);
        }
    }

    private void openLocationSettingsOnUi() {
        getMainActivity().runOnUiThread(() -> {
            openLocationSettings();
        });
    }

    /**
     * Resetting carFinderState to -1 keeps the progress dialog up until the probe answers. The
     * callback then reloads the coordinates and redraws the map with the new state, in that order,
     * so setAddress and updateCarFinderState see the result.
     */
    private void checkConnection() {
        carFinderState = -1;
        showStatusMessage(context.getString(2131624171), false);
        String testUrl = "http://www.baidu.com";
        checkUrlWithTimeout(context, testUrl, new ConnectionCallback() {
            @Override
            public void onResult(int result) {
                carFinderState = result;
                dismissLoadingIfReady();
                //Check location setting
                promptLocationSettings();
                loadCarFinderData();
                initMap();
            }
        });
    }

    private void openLocationSettings() {
        // startActivity can throw, for example ActivityNotFoundException when no screen handles
        // the settings action; that is caught here.
        try {
            getMainActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VISIBLE restores the portrait layout and, unless mapShown, re-runs updateMapState, which may
     * hide the map again and show the popup. GONE hides everything except the image chosen by
     * isShowFront. Example: GONE with isShowFront false keeps only the rear container.
     */
    private void setContentVisibility(int visibility, boolean isShowFront) {
        title.setVisibility(visibility);
        lnInfo.setVisibility(visibility);
        frMap.setVisibility(visibility);
        lnStatus.setVisibility(visibility);
        mvDivider.setVisibility(visibility);
        mvDividerVertical.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (mapShown) { // If map already shown
                viewManualCarFinder.setVisibility(View.GONE);
            } else { // If map is not shown yet
                boolean connected = BlackboxManager.getInstance().getConnectionState() == 1;

                if (isDownloaded) {
                    LogUtil.logTagged(tag, "Load new Car Finder data");
                    updateMapState(connected, downloadedLat, downloadedLng, downloadedTime);
                } else {
                    LogUtil.logTagged(tag, "Load previous Car Finder data");
                    updateMapState(connected, lastLat, lastLng, lastTime);
                }
            }
        } else {
            viewManualCarFinder.setVisibility(View.GONE);
        }
        if (isShowFront) {
            if (visibility == View.VISIBLE) {
                reRear.setVisibility(View.VISIBLE);
                reFront.setVisibility(View.VISIBLE);
            } else {
                reRear.setVisibility(View.GONE);
                reFront.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                reRear.setVisibility(View.VISIBLE);
                reFront.setVisibility(View.VISIBLE);
            } else {
                reFront.setVisibility(View.GONE);
                reRear.setVisibility(View.VISIBLE);
            }
        }
        if (visibility == View.GONE)
            lnParent.setBackgroundColor(Color.WHITE);
        else
            lnParent.setBackgroundResource(2131230800);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing a null callback means no reconnect runs for this request.
        NetworkHelper.getInstance().requestWifi(context, null);

        // Stops every pending timer and task so none of them reaches views or the activity after
        // destruction. The probe task is cancelled only while it is running.
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer = null;
        }

        if (checkConnectionTask != null) {
            if (checkConnectionTask.getStatus() == AsyncTask.Status.RUNNING) {
                checkConnectionTask.cancel(true);
                checkConnectionTask = null;
            }
        }

        if (loadingPopupTimer != null) {
            loadingPopupTimer.cancel();
            loadingPopupTimer = null;
        }

        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }
    }

    /**
     * Mirrors the comparison into the main activity's carFinderChanged flag as well as returning
     * it.
     */
    public boolean hasModeChanged() {
        if (savedMode == selectedMode) {
            getMainActivity().carFinderChanged = false;
            return false;
        } else {
            getMainActivity().carFinderChanged = true;
            return true;
        }
    }

    /**
     * Writes the confirmed mode to settings; finishModeSelection calls it only after a successful
     * request.
     */
    private void persistMode() {
        getSettings().setCarFinderStatus(savedMode);
        LogUtil.logTagged(tag, "Update data car finder success");
    }

    /**
     * Sends selectedMode. Under isFlavorA() it is written through getDataStore() on an AsyncTask,
     * where a NullPointerException counts as failure. Otherwise the API call inverts the value: ON
     * (0) is sent as 1 and OFF (1) as 0. Both paths end in finishModeSelection.
     */
    public void requestDownload() {
        if (isFlavorA()) {
            AsyncTask<Void, Boolean, Boolean> task = new AsyncTask<Void, Boolean, Boolean>() {
                // Called from doInBackground and onPostExecute below; onRequestDone runs on the UI
                // thread and reports the result.
                protected Boolean runRequest(Void... params) {
                    boolean success = true;
                    try {
                        success = getDataStore().setCarFinderStatus(selectedMode);
                    } catch (NullPointerException ex) {
                        success = false;
                    }
                    return success;
                }

                protected void onRequestDone(Boolean result) {
                    super.onPostExecute(result);
                    finishModeSelection(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(2131624266), false);
                }

                @Override
                protected Boolean doInBackground(Void[] params) {
                    return runRequest(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onRequestDone(result);
                }
            };
            task.execute();
        } else {
            showStatusMessage(getContext().getResources().getString(2131624266), false);
            ApiClient.getInstance(getMainActivity()).getApi().setCarfind((selectedMode == 0) ? 1 : 0, new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    finishModeSelection(true);
                }

                @Override
                public void onError(String msg) {
                    finishModeSelection(false);
                }
            });
        }
    }

    /**
     * Clears the changed flag and the dialog on both outcomes. Only success copies selectedMode
     * into savedMode and settings. On failure savedMode stays put and selectedMode keeps the
     * user's choice, so a later hasModeChanged call reports true again.
     */
    private void finishModeSelection(boolean success) {
        dismissProgressDialog();
        getMainActivity().carFinderChanged = false;
        if (success) {
            savedMode = selectedMode;
            persistMode();
            getMainActivity().onCarFinderModeUpdated();
        } else {
            getMainActivity().showError();
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131492934;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        ButterKnife.bind(this, rootView);
        title.setText(getString(2131624002));
    }

    public void applyFullScreen() {
        if (landscape) {
            getMainActivity().setFullScreen(false);
        } else {
            getMainActivity().setFullScreen(true);
        }
    }

    /**
     * An image tap counts only if that image loaded; it records which side to enlarge and requests
     * full screen. Buttons share one ClickThrottle built with 600L.
     */
    private void setupClickListeners() {
        ClickDebouncer clickDebouncer = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case com.dorrabex.lamborghinieye.R.id.ivFront:
                        if (frontImageLoaded) {
                            showFront = true;
                            applyFullScreen();
                        }
                        break;
                    case com.dorrabex.lamborghinieye.R.id.ivRear:
                        if (rearImageLoaded) {
                            showFront = false;
                            applyFullScreen();
                        }
                        break;
                }
            }
        };
        ivFront.setOnClickListener(clickDebouncer);
        ivRear.setOnClickListener(clickDebouncer);

        ClickThrottle optimizeThrottle = new ClickThrottle(600L) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case com.dorrabex.lamborghinieye.R.id.btnConnectInPopup:
                        // The reconnect flag is set on every tap, while connect is called only
                        // when the activity reports no connection.
                        getMainActivity().reconnectRequested = true;
                        if (!(getMainActivity().isConnected())) {
                            getMainActivity().connect();
                        }
                        break;
                    case com.dorrabex.lamborghinieye.R.id.btnGetCarFinder:
                    case com.dorrabex.lamborghinieye.R.id.btnGetCarFinderInPopup:
                        requestCarFinder();
                        break;
                    case com.dorrabex.lamborghinieye.R.id.btnManual:
                        fragmentStack.pushFragment(new ManualFragment());
                        break;
                    case com.dorrabex.lamborghinieye.R.id.btnOKInPopup:
                        // Showing the map here and setting mapShown keeps setContentVisibility
                        // from bringing the popup back after a rotation.
                        viewManualCarFinder.setVisibility(View.GONE);
                        frMap.setVisibility(View.VISIBLE);
                        mapShown = true;
                        break;
                }
            }
        };

        btnGetCarFinder.setOnClickListener(optimizeThrottle);
        btnGetCarFinderInPopup.setOnClickListener(optimizeThrottle);
        btnConnectInPopup.setOnClickListener(optimizeThrottle);
        btnOKInPopup.setOnClickListener(optimizeThrottle);
        btnManual.setOnClickListener(optimizeThrottle);
    }

    @Override
    protected void initListeners() {
        // The callback is registered every time. Data loading and click listeners are set up only
        // while this fragment is on top.
        getConfigStore().setCallback(carFinderCallback);
        if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
            isDownloaded = getSettings().isCarFinderDownloaded();
            LogUtil.logTagged(tag, "isDownloaded: " + isDownloaded);
            loadCarFinderData();
            setupClickListeners();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenWidth == 0 || screenHeight == 0 || landscapeLayoutParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                landscapeLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            }

            setContentVisibility(View.GONE, showFront);
            if (showFront)
                reFront.setLayoutParams(landscapeLayoutParams);
            else
                reRear.setLayoutParams(landscapeLayoutParams);

            landscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentVisibility(View.VISIBLE, showFront);
            reFront.setLayoutParams(frontLayoutParams);
            reRear.setLayoutParams(rearLayoutParams);
            landscape = false;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The connection state decides how the mode is loaded and which popup or map first
        // appears. The probe at the end later refines the map state.
        boolean enabled = BlackboxManager.getInstance().getConnectionState() == 1;
        onConnectionChanged(enabled);
        // setSelected sets the views' selected state, not the checked state; checking is done in
        // updateModeButtons and updateControls.
        rdbOff.setSelected(true);
        rdbOn.setSelected(true);
        // Must be captured before any landscape change, because onConfigurationChanged replaces
        // these parameters and portrait restores them from these fields.
        frontLayoutParams = reFront.getLayoutParams();
        rearLayoutParams = reRear.getLayoutParams();
        initConfigStore();
        checkConnection();
    }

    /**
     * Copies the chosen coordinates into final locals for the touch lambda. Each call replaces the
     * touch listener, so the full map opens at the coordinates of the most recent call.
     */
    @Override
    protected void initMap() {
        double lat;
        double lng;
        if (isDownloaded) {
            lat = downloadedLat;
            lng = downloadedLng;
        } else {
            lat = lastLat;
            lng = lastLng;
        }
        final double Lat = lat;
        final double Lng = lng;
        try {
            // Releasing a touch on the small map opens the full-screen map
            mapView.setOnTouchListener((view, motionEvent) -> {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("LATITUDE", Lat);
                    bundle.putDouble("LONGITUDE", Lng);
                    Fragment carFinderFragment = new FullOSMFragment();
                    carFinderFragment.setArguments(bundle);
                    fragmentStack.pushFragment(carFinderFragment);
                }
                return false;
            });

        } catch (Exception e) {
        }
        showMap(lat, lng);
        updateCarFinderState(lat, lng);
    }

    /**
     * Meant for after the battery request returns. Checking ON lets the radio group's listener, if
     * installed, take the ON path again, which now sets mode 0.
     */
    public void updateBatteryRadio() {
        if (PermissionHelper.isBatteryOptimizationIgnored(getMainActivity())) {
            rdbOn.setChecked(true);
        }
    }

    /**
     * Under isFlavorA() the config store starts the search itself. Otherwise a Wi-Fi request is
     * made whose callback reconnects if this fragment is still on top, and locate(2) is called
     * right away without waiting for that callback.
     */
    private void requestCarFinder() {
        AppLogger.debug("startgetCarfinder : " + isFlavorA());
        if (isFlavorA()) {
            getConfigStore().startCarFinder();
        } else {
            NetworkHelper.getInstance().requestWifi(context, () -> {
                if (fragmentStack.getTopFragment() instanceof CarFinderOSMFragment) {
                    getMainActivity().reconnectRequested = true;
                    getMainActivity().prepareConnection();
                    getMainActivity().connect();
                }
            });

            getConfigStore().locate(2);
        }

    }

    /**
     * Connected starts the data-store load; disconnected falls back to settings immediately.
     * Controls are updated now from the current savedMode, and LoadDataTask updates them again
     * when it finishes.
     */
    public void onConnectionChanged(boolean status) {
        if (status) {
            startLoadDataTask();
        } else {
            loadSavedMode();
        }

        if (isDownloaded) {
            updateMapState(status, downloadedLat, downloadedLng, downloadedTime);
        } else {
            updateMapState(status, lastLat, lastLng, lastTime);
        }

        updateControls(status);
    }

    /**
     * Re-reads isDownloaded and all coordinates before choosing a set. A 0,0 position shows the
     * popup without GPS; any other position hides the popup, marks the map as shown and redraws
     * it.
     */
    public void showCarFinderMap() {
        double lat;
        double lng;
        isDownloaded = getSettings().isCarFinderDownloaded();
        loadCarFinderData();
        if (isDownloaded) {
            lat = downloadedLat;
            lng = downloadedLng;
        } else {
            lat = lastLat;
            lng = lastLng;
        }
        boolean connected = BlackboxManager.getInstance().getConnectionState() == 1;
        if (lat == 0 && lng == 0) {
            showPopup(connected, false);
        } else {
            viewManualCarFinder.setVisibility(View.GONE);
            frMap.setVisibility(View.VISIBLE);
            mapShown = true;
            initMap();
        }
    }
}
