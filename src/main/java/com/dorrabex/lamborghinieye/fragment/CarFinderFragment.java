/*
 * Shows where the car was last located: a Google map marker, an address line, a timestamp, front
 * and rear images, and an On/Off car-finder mode switch. initViews and updateStatus load the mode
 * and the saved position, then start the map; onMapReady runs an internet check, and its result
 * drives updateMapAndInfo, which requests the address, places the marker and picks between the
 * map, an error text or a popup. The shared field networkStatus is -1 while a check is pending, 1
 * online and 2 offline. isDownloaded chooses between the primary and the backup ("Bak")
 * coordinates, time and images. The radio mode is held in carFindMode until fetchCarFinderStatus
 * commits it to selectedMode.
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

import app.api.ApiClient;

import app.calverel.HttpRequester;
import app.calverel.NetworkSwitcher;

import app.locale.AddressResolver;
import app.locale.NetworkHelper;

import app.log.AppLogger;

import app.settings2.CarFinderManager;

import app.ui.base.BaseContentFragment;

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
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;
import com.dorrabex.lamborghinieye.view.WorkaroundMapFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class CarFinderFragment extends BaseContentFragment implements OnMapReadyCallback {
    /**
     * Simple class name, used as the tag for every LogUtil message in this class.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Set in onConfigurationChanged and read by the callback's setFullScreen, which passes the
     * opposite value to the activity.
     */
    public boolean isLandscape = false;
    /**
     * True selects lat, lng, newDataTime and the primary images; false selects the backup values.
     * It is read from settings in initListeners and reloadCarFinder.
     */
    private boolean isDownloaded;
    /**
     * The portrait layout params of the two image containers, captured in initViews so portrait
     * mode can restore them after landscape has swapped in fullLayoutParams.
     */
    private ViewGroup.LayoutParams frontLayoutParams;
    private ViewGroup.LayoutParams rearLayoutParams;
    /**
     * Built once, the first time the screen turns landscape, at the full screen width and height.
     */
    private ViewGroup.LayoutParams fullLayoutParams;
    /**
     * Chooses which image fills the screen in landscape; a tap on a loaded image sets it.
     */
    private boolean isFrontShown = true;
    /**
     * Stays 0 until the first landscape change; a 0 in either value makes onConfigurationChanged
     * measure the screen again.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * True only when the stored image string is non-empty; a tap on an image counts only while its
     * flag is true.
     */
    private boolean isFrontLoaded = false;
    private boolean isRearLoaded = false;
    @BindView(R.id.rdbOn)
    LamborghiniRadioButtonView mRdbOn;
    @BindView(R.id.rdbOff)
    LamborghiniRadioButtonView mRdbOff;
    @BindView(R.id.rdgStatus)
    RadioGroup mRdgStatus;
    @BindView(R.id.mapContainer)
    LinearLayout mMapContainer;
    @BindView(R.id.pbMap)
    ProgressBar mPbMap;
    @BindView(R.id.tvDatetime)
    LamborghiniTextView mTvDatetime;
    @BindView(R.id.btn_get_car_finder)
    LinearLayout mBtnGetCarFinder;
    @BindView(R.id.tvError)
    LamborghiniTextView mTvError;

    @BindView(R.id.btn_connect_in_popup)
    LamborghiniTextView mBtnConnectInPopup;
    @BindView(R.id.btn_ok_in_popup)
    LamborghiniTextView mBtnOKInPopup;
    @BindView(R.id.ln_parent)
    LinearLayout mLnParent;
    @BindView(R.id.view_manual)
    View mViewManualCarFinder;
    @BindView(R.id.btn_manual)
    LamborghiniTextView mBtnManual;

    @BindView(R.id.ln_info)
    LinearLayout mLnInfo;
    @BindView(R.id.tvMessage)
    LamborghiniTextView mTvMessage;
    @BindView(R.id.btn_get_car_finder_in_popup)
    LamborghiniTextView mBtnGetCarFinderInPopup;
    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    @BindView(R.id.fr_map)
    FrameLayout mFrMap;
    @BindView(R.id.ln_status)
    LinearLayout mLnStatus;
    @BindView(R.id.tvAddress)
    LamborghiniTextView mTvAddress;
    /**
     * The mode last confirmed, either loaded or sent with success: 0 is On and 1 is Off, as
     * updateRadioSelection shows. applySelectionFlag compares it with carFindMode.
     */
    private int selectedMode = 0;
    @BindView(R.id.view_divider_vertical)
    View mvDividerVertical;
    @BindView(R.id.re_front)
    RelativeLayout mReFront;
    @BindView(R.id.re_rear)
    RelativeLayout mReRear;
    @BindView(R.id.view_divider)
    View mvDivider;
    @BindView(R.id.iv_front)
    ImageView mIvFront;
    @BindView(R.id.pb_front)
    ProgressBar mPbFront;
    @BindView(R.id.iv_rear)
    ImageView mIvRear;
    @BindView(R.id.pb_rear)
    ProgressBar mPbRear;
    /**
     * The mode picked in the radio group, using the same 0/1 meaning. It is still pending until
     * finishCarFindRequest copies it into selectedMode.
     */
    private int carFindMode;
    /**
     * The primary position and time, with latBack, lngBack and oldDataTime below as the backup
     * set. A position of exactly (0, 0) is treated as "no GPS data".
     */
    private double lat;
    private double lng;
    private long newDataTime;
    private double latBack;
    private double lngBack;
    private long oldDataTime;
    /**
     * Becomes true once the user confirms the popup or reloadCarFinder shows the map. While it is
     * true, applyLayoutVisibility no longer rebuilds the location view, so the popup does not
     * return on rotation.
     */
    private boolean isManualMode = false;
    /**
     * -1 while a connection check is pending, then 1 or 2 from startConnectionCheck.
     * updateMapAndInfo sets it to 2 when no map exists.
     */
    private int networkStatus = -1;

    private CarFinderLoadTask loadTask;
    /**
     * A 5-second watchdog for the connection check. ConnectionCheckTask cancels it when the task
     * finishes first.
     */
    private CountDownTimer connectTimer;
    /**
     * False while CarFinderLoadTask runs. The progress dialog is dismissed only when this is true
     * and networkStatus is known, so whichever of the two finishes last dismisses it.
     */
    private boolean loadFinished = false;

    /**
     * Set only in onMapReady; it stops the keep-alive polling.
     */
    private boolean isMapReady = false;
    /**
     * Registered with the config store in initListeners. Each handler updates the views or the
     * activity of this fragment.
     */
    private CarFinderManager.CarFinderCallback callback = new CarFinderManager.CarFinderCallback() {
        @Override
        public void startCarFinder() {
            AppLogger.debug("onStartCarFinder : ");
            // Once Wi-Fi is requested, the callback reconnects only if this screen is still on top
            // of the stack, the same steps as connectCarFinder.
            NetworkHelper.getInstance().requestWifi(context, () -> {
                if(fragmentStack.getTopFragment() instanceof CarFinderFragment) {
                    getMainActivity().reconnectRequested = true;
                    getMainActivity().prepareConnection();
                    getMainActivity().connect();
                }
            });
        }

        @Override
        public void setAddress(final double longitude, final double latitude) {
            // The address lookup runs on a background thread. Any exception leaves the result
            // null, which hides the address view.
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    String addresses = null;
                    try {
                        AddressResolver addressResolver = new AddressResolver(getMainActivity());
                        addresses = addressResolver.resolveAddress((Double) params[0], (Double) params[1]);
                    } catch (Exception e) {
                    }
                    return addresses;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    String addresses = (String) result;
                    // The result is shown only if the network check still reads online when the
                    // lookup ends; otherwise the address view is left as it was.
                    if (networkStatus == 1) {
                        if (!TextUtils.isEmpty(addresses)) {
                            mTvAddress.setVisibility(View.VISIBLE);
                            mTvAddress.setText(addresses);
                        } else {
                            mTvAddress.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            // Passes the two arguments in the order they arrived; doInBackground hands params[0]
            // and params[1] to resolveAddress in that same order.
            asyncTask.execute((Double) longitude, (Double) latitude);
        }

        @Override
        public void requestImage() {
            // Each side takes the primary or backup Base64 string according to isDownloaded. The
            // loaded flag follows only whether the string is non-empty, so bytes that do not
            // decode leave the earlier image in place but still count as loaded.
            String frontData;
            if (isDownloaded) {
                frontData = getSettings().getFrontImage();
            } else {
                frontData = getSettings().getFrontImageBak();
            }
            if (!TextUtils.isEmpty(frontData)) {
                byte[] decodedString = Base64.decode(frontData, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null) {
                    mIvFront.setImageBitmap(decodedByte);
                }
                isFrontLoaded = true;
                LogUtil.logTagged(logTag, "Load front image success");
            } else {
                isFrontLoaded = false;
                // With no stored data, a placeholder resource is shown, and the flag stays false
                // so taps on this image are ignored.
                mIvFront.setImageResource(2131099698);
            }
            String rearData;
            if (isDownloaded) {
                rearData = getSettings().getRearImage();
            } else {
                rearData = getSettings().getRearImageBak();
            }
            if (!TextUtils.isEmpty(rearData)) {
                byte[] decodedString = Base64.decode(rearData, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null) {
                    mIvRear.setImageBitmap(decodedByte);
                }
                isRearLoaded = true;
                LogUtil.logTagged(logTag, "Load rear image success");
            } else {
                isRearLoaded = false;
                mIvRear.setImageResource(2131099698);
            }
        }

        @Override
        public void onImageUnavailable() {
            // When this screen is on top, it waits one second on the calling thread before telling
            // the activity the car finder has completed.
            AppLogger.debug("oncarfinder completed");
            if (fragmentStack.getTopFragment() instanceof CarFinderFragment) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getMainActivity().onCarFinderCompleted();
            }
        }

        @Override
        public void setMap(double latitude, double longitude) {
            AppLogger.debug("onDisplayMap");
            // Does nothing until onMapReady has stored the map. Otherwise it clears any earlier
            // marker, centres on the point at zoom 14 and adds a single car marker.
            if (mapController != null) {
                LatLng currentPos = new LatLng(latitude, longitude);
                mapController.clear();
                mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPos, 14f));
                mapController.addMarker(new MarkerOptions()
                        .position(currentPos)
                        .title("")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_finder)));
            }
        }

        @Override
        public void setCarFinderStatus() {
            // Installs the radio listener. Example: selectedMode is 0 and the user taps Off, so
            // carFindMode becomes 1 and applySelectionFlag sets carFinderChanged to true.
            mRdgStatus.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rdbOn:
                        // On is accepted only when battery optimisation is already ignored.
                        // Otherwise the system request is launched and carFindMode is left as it
                        // was, so updateRadioSelection below checks the previous radio again.
                        if (PermissionHelper.isBatteryOptimizationIgnored(getMainActivity())) {
                            carFindMode = 0;
                        } else {
                            getMainActivity().setIgnoreNextResume(true);
                            getMainActivity().setBatteryRequestPending(true);
                            PermissionHelper.requestIgnoreBatteryOptimization(getMainActivity());
                        }
                        break;
                    case R.id.rdbOff:
                        carFindMode = 1;
                        break;
                }
                updateRadioSelection(carFindMode);
                applySelectionFlag();
            });
        }

        @Override
        public void setFullScreen() {
            // Landscape asks the activity for non-full-screen and portrait for full-screen.
            if (isLandscape) {
                getMainActivity().setFullScreen(false);
            } else {
                getMainActivity().setFullScreen(true);
            }
        }
    };

    /**
     * Checks On only when battery optimisation is already ignored. Once setCarFinderStatus has
     * installed the listener, this check sets mode 0 through it.
     */
    public void selectOnIfConnected() {
        if (PermissionHelper.isBatteryOptimizationIgnored(getMainActivity())) {
            mRdbOn.setChecked(true);
        }
    }

    /**
     * Makes one GET request to the given URL with 3-second connect and read timeouts, and hands
     * the 1/2 result to the callback it was built with.
     */
    class ConnectionCheckTask extends AsyncTask<String, Void, Integer> {
        StatusCallback callback;

        ConnectionCheckTask(StatusCallback cb) {
            callback = cb;
        }

        // 1 when the URL answers with HTTP 200, 2 otherwise
        @Override
        protected Integer doInBackground(String... params) {
            // Starting at 2 means any exception, such as a timeout or an unknown host, reports
            // disconnected.
            int result = 2;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                int status = 2;
                if (urlConnection != null) {
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    if (urlConnection.getResponseCode() == 200) {
                        status = 1;
                    }
                }
                // The stream is opened and closed only to finish the exchange. For an error
                // response, getInputStream may throw, which is caught below; the result is still
                // 2.
                InputStream inputStream = urlConnection.getInputStream();

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result = status;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (callback != null) {
                callback.onStatus(result);
            }
            if (connectTimer != null) {
                // Stops the watchdog so it does not report a later "disconnected" after this
                // result.
                connectTimer.cancel();
                connectTimer = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The most recent check; the watchdog and onDestroy cancel it while it is running.
     */
    ConnectionCheckTask connectionTask = null;

    public interface StatusCallback {
        void onStatus(int status);
    }

    /**
     * Match the values ConnectionCheckTask returns: 1 for HTTP 200 and 2 for anything else.
     */
    private final int statusConnected = 1;
    private final int statusDisconnected = 2;

    /**
     * With no active network it reports 2 at once, on the caller's thread. Otherwise it replaces
     * any earlier watchdog and starts the request, and whichever finishes first reports: the task
     * cancels the timer, or the timer reports 2 and cancels the running task.
     */
    private void startConnectionCheck(Context context, String url, StatusCallback callback) {
        if (isNetworkAvailable(context)) {
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer = null;
            }
            // 5000 ms in total with 1000 ms ticks; the ticks are ignored and only onFinish acts.
            connectTimer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (callback != null) {
                        callback.onStatus(statusDisconnected);
                        connectTimer = null;
                        if (connectionTask.getStatus() == AsyncTask.Status.RUNNING) {
                            connectionTask.cancel(true);
                        }
                    }
                }
            }.start();
            connectionTask = new ConnectionCheckTask(callback);
            connectionTask.execute(url);
        } else {
            callback.onStatus(statusDisconnected);
        }
    }

    /**
     * Acts only when location services are off. The dialog's action is a Thread wrapping
     * openLocationSettingsAsync, which sends the settings launch back to the UI thread.
     */
    private void promptLocationSettings() {
        if (!LocationUtil.isLocationEnabled(getMainActivity())) {
            getMainActivity().dialogManager.showInfoDialog(getString(2131624091), getString(2131624297), new Thread(this::openLocationSettingsAsync), false);
        }
    }

    /**
     * Reports only that some network is connected, not that the internet is reachable, which is
     * why a URL check follows it.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = networkInfo != null && networkInfo.isConnected();
        LogUtil.logTagged("Utils", "checkNetwork " + isAvailable);
        return isAvailable;
    }

    /**
     * Acts only while this fragment is on top. Offline, the test needs both coordinates to be
     * exactly 0 to count as "no data": (0, 0) shows the popup, while any other position shows the
     * error text, since the stored position exists but the map cannot load.
     */
    private void updateInternetStatusView(double longitude, double latitude) {
        if (networkStatus == 1) {
            AppLogger.debug("INTERNET_CONNECTED");
            if (fragmentStack.getTopFragment() instanceof CarFinderFragment) {
                mMapContainer.setVisibility(View.VISIBLE);
                mPbMap.setVisibility(View.GONE);
            }
        } else {
            AppLogger.debug("INTERNET_DISCONNECTED");
            if (fragmentStack.getTopFragment() instanceof CarFinderFragment) {
                if (!(longitude == 0.00 && latitude == 0.00)) {
                    mTvError.setVisibility(View.VISIBLE);
                    mTvError.setText(getString(2131624092));
                } else {
                    boolean isAcc = BlackboxManager.getInstance().getConnectionState() == 1;
                    showPopupMessage(isAcc, false);
                }
                mPbMap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called with the connection state, so the radios and the get button work only while the car
     * is connected.
     */
    private void setControlsEnabled(boolean enabled) {
        mRdbOff.setEnabled(enabled);
        mRdbOn.setEnabled(enabled);
        mBtnGetCarFinder.setEnabled(enabled);
    }

    /**
     * If a load is still running, no second one starts; only loadFinished is set. A finished or
     * earlier task is cancelled if needed and replaced by a new one.
     */
    private void startLoadTask() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadFinished = true;
            return;
        }
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        loadTask = new CarFinderLoadTask();
        loadTask.execute();
    }

    /**
     * GONE (landscape) hides everything but the chosen image and turns the background white;
     * VISIBLE (portrait) brings back all views and the app background. The isFrontShown parameter
     * shadows the field of the same name.
     */
    private void applyLayoutVisibility(int visibility, boolean isFrontShown) {
        mTitle.setVisibility(visibility);
        mLnInfo.setVisibility(visibility);
        mFrMap.setVisibility(visibility);
        mLnStatus.setVisibility(visibility);
        mvDivider.setVisibility(visibility);
        mvDividerVertical.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // In portrait, unless manual mode is set, the location view is rebuilt from the data
            // set chosen by isDownloaded.
            if (isManualMode) {
                mViewManualCarFinder.setVisibility(View.GONE);
            } else {
                boolean isAcc = BlackboxManager.getInstance().getConnectionState() == 1;
                if (isDownloaded) {
                    LogUtil.logTagged(logTag, "Load new Car Finder data");
                    updateLocationView(isAcc, lat, lng, newDataTime);
                } else {
                    LogUtil.logTagged(logTag, "Load previous Car Finder data");
                    updateLocationView(isAcc, latBack, lngBack, oldDataTime);
                }
            }
        } else {
            mViewManualCarFinder.setVisibility(View.GONE);
        }
        if (isFrontShown) {
            if (visibility == View.VISIBLE) {
                mReRear.setVisibility(View.VISIBLE);
                mReFront.setVisibility(View.VISIBLE);
            } else {
                mReRear.setVisibility(View.GONE);
                mReFront.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                mReRear.setVisibility(View.VISIBLE);
                mReFront.setVisibility(View.VISIBLE);
            } else {
                mReFront.setVisibility(View.GONE);
                mReRear.setVisibility(View.VISIBLE);
            }
        }
        if (visibility == View.GONE) {
            mLnParent.setBackgroundColor(Color.WHITE);
        } else {
            mLnParent.setBackgroundResource(R.drawable.bg_home);
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that creates the fragment.
     */
    private final Handler handler = new Handler();
    // Polls once a second until the map is ready; after ten misses shows the data without waiting further
    private final Runnable keepAliveRunnable = new Runnable() {
        public void run() {
            if (isMapReady) {
                // The callback is removed before each return or repost, so only one copy stays
                // queued even if initGoogleMap posts it again.
                handler.removeCallbacks(keepAliveRunnable);
                return;
            }
            // Traced: the first run finds the count at 0 and raises it to 1, and each later run
            // adds one. The run that finds 10, about ten seconds after the first post, shows the
            // data without a map.
            if (keepAliveMissCount > 9) {
                handler.removeCallbacks(keepAliveRunnable);
                CarFinderFragment.this.dismissProgressDialog();
                CarFinderFragment.this.updateMapAndInfo();
                return;
            }
            keepAliveMissCount++;
            AppLogger.debug("keepalive miss count : " + keepAliveMissCount);
            handler.removeCallbacks(keepAliveRunnable);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Counts one-second polls since the runnable was first posted.
     */
    private int keepAliveMissCount = 0;

    /**
     * Requests the map from the child WorkaroundMapFragment only when none is stored, with this
     * fragment receiving onMapReady. It starts the polling runnable in every case.
     */
    private void initGoogleMap() {
        AppLogger.debug("init google map - > map is null " + (this.mapController == null));
        if (this.mapController == null) {
            try {
                WorkaroundMapFragment workaroundMapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.activity_main_map_fragment);
                AppLogger.debug("init google map - > workaroundMapFragment is null " + (workaroundMapFragment == null));
                if (workaroundMapFragment != null) {
                    workaroundMapFragment.getMapAsync(this);
                }
            } catch (Exception ex) {
                AppLogger.debug("init google map - >" + ex.getMessage());
            }
        }
        handler.post(keepAliveRunnable);
    }

    /**
     * Tells the activity whether the radio choice differs from the confirmed mode.
     */
    private void applySelectionFlag() {
        if (selectedMode == carFindMode) {
            getMainActivity().carFinderChanged = false;
        } else {
            getMainActivity().carFinderChanged = true;
        }
    }

    /**
     * A failure to start the settings screen, for example when no activity handles the intent, is
     * only logged.
     */
    private void openLocationSettings() {
        try {
            getMainActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocationSettingsAsync() {
        getMainActivity().runOnUiThread(this::openLocationSettings);
    }

    /**
     * Passes the coordinates under the keys "LATITUDE" and "LONGITUDE" and pushes a
     * FullMapFragment onto the fragment stack.
     */
    private void openFullMap(double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        Fragment fullMapFragment = new FullMapFragment();
        fullMapFragment.setArguments(args);
        fragmentStack.pushFragment(fullMapFragment);
    }

    /**
     * Does nothing unless this fragment is on top of the stack.
     */
    private void connectCarFinder() {
        if(fragmentStack.getTopFragment() instanceof CarFinderFragment) {
            getMainActivity().reconnectRequested = true;
            getMainActivity().prepareConnection();
            getMainActivity().connect();
        }
    }

    /**
     * Flavor A reads the mode from settings into both fields. Other models read
     * the "carfind" preference with the opposite sense: 1 gives mode 0 ("On") and any other value
     * gives 1 ("Off"). fetchCarFinderStatus sends it back with the same inversion.
     */
    private void loadCarFindSettings() {
        // The settings are read at once, so no load is pending and the dialog may be dismissed
        // once the network check reports.
        loadFinished = true;
        if (getSettings().getLastConnectedModel() == 1279412529) {
            selectedMode = carFindMode = getSettings().getCarFinderStatus();
        } else {
            // A missing preference defaults to 0, which maps to mode 1 (Off).
            selectedMode = ApiClient.getInstance(context).getSettingsStore().getInt("carfind", 0);
            if (selectedMode == 1) {
                selectedMode = 0;
            } else {
                selectedMode = 1;
            }
            carFindMode = selectedMode;
        }
    }

    private void refreshDisplay() {
        getConfigStore().setCarFinderStatus();
    }

    /**
     * Chooses the coordinates by isDownloaded. With a map, a tap on the map opens the full map at
     * those same captured coordinates. Without a map, for example after the keep-alive gave up,
     * the status is forced to offline. networkStatus must be settled before requestAddress and
     * updateInternetStatusView, since both read it.
     */
    private void updateMapAndInfo() {
        double latitude;
        double longitude;
        if (isDownloaded) {
            latitude = lat;
            longitude = lng;
        } else {
            latitude = latBack;
            longitude = lngBack;
        }
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        if (mapController != null) {
            try {
                WorkaroundMapFragment workaroundMapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.activity_main_map_fragment);
                workaroundMapFragment.setListener(() -> openFullMap(finalLatitude, finalLongitude));
            } catch (Exception e) {
                AppLogger.debug(e.getMessage());
                e.printStackTrace();
            }
        } else {
            networkStatus = 2;
        }
        requestAddress(finalLatitude, finalLongitude);
        sendLocation(finalLatitude, finalLongitude);
        // Example: no map after ten seconds gives networkStatus 2, so requestAddress skips the
        // lookup and this shows the error text or, for (0, 0), the popup.
        updateInternetStatusView(finalLatitude, finalLongitude);
        promptLocationSettings();
    }

    private void checkInternetConnection() {
        // Reset first so code reading the status in the meantime sees it as pending. The callback
        // may run at once, when there is no network, or later from the task or the watchdog.
        networkStatus = -1;
        startConnectionCheck(context, "http://www.google.com", new StatusCallback() {
            @Override
            public void onStatus(int status) {
                AppLogger.debug("status : " + status);
                networkStatus = status;
                // Any reported status is 1 or 2, so the dialog waits only on loadFinished here.
                // updateMapAndInfo then runs once per reported status.
                if (networkStatus != -1 && loadFinished) {
                    dismissProgressDialog();
                }
                updateMapAndInfo();
            }
        });
    }

    /**
     * Clears the changed flag in both cases. Only on success is carFindMode committed as
     * selectedMode and saved; on failure selectedMode keeps the old value.
     */
    private void finishCarFindRequest(boolean success) {
        dismissProgressDialog();
        getMainActivity().carFinderChanged = false;
        if (success) {
            selectedMode = carFindMode;
            saveSelectedMode();
            getMainActivity().onCarFinderModeUpdated();
        } else {
            getMainActivity().showError();
        }
    }

    /**
     * Skips the lookup when offline, or when either coordinate is exactly 0, a stricter test than
     * the display checks, which need both to be 0.
     */
    private void requestAddress(final double latitude, final double longitude) {
        boolean isOnline = networkStatus == 1;
        AppLogger.debug("isOnline : " + isOnline);
        if (isOnline) {
            if (latitude != 0.00 && longitude != 0.00) {
                getConfigStore().setAddress(latitude, longitude);
            }
        }
    }

    private void loadSavedData() {
        newDataTime = getSettings().getCarFinderTime();
        oldDataTime = getSettings().getCarFinderTimeBak();
        // With the car connected, on flavor B, and with status 1 in the data store, the stored
        // primary coordinates are overwritten with "0" so they read as no data.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            if (isFlavorB()) {
                if (getDataStore().getCarFinderStatus() == 1) {
                    getSettings().setCarFinderLat("0");
                    getSettings().setCarFinderLng("0");
                }
            }
        }
        // Each coordinate is parsed in its own try block, so a bad string leaves only that field
        // at its earlier value, which starts at 0.0.
        try {
            String latString = getSettings().getCarFinderLat();
            AppLogger.debug("lat : " + latString);
            if (!TextUtils.isEmpty(latString)) {
                lat = Double.valueOf(latString);
                // Flavor A values are passed through DeviceUtils.toDecimalDegrees before use.
                if (isFlavorA()) {
                    lat = DeviceUtils.toDecimalDegrees(lat);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(logTag, "Can not get lat");
            e.printStackTrace();
        }
        /** Load latBack */
        try {
            String latBackString = getSettings().getCarFinderLatBak();
            AppLogger.debug("latBack : " + latBackString);
            if (!TextUtils.isEmpty(latBackString)) {
                latBack = Double.valueOf(latBackString);
                if (isFlavorA()) {
                    latBack = DeviceUtils.toDecimalDegrees(latBack);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(logTag, "Can not get latBack");
            e.printStackTrace();
        }
        /** Load lng */
        try {
            String lngString = getSettings().getCarFinderLng();
            AppLogger.debug("Lng : " + lngString);
            if (!TextUtils.isEmpty(lngString)) {
                lng = Double.valueOf(lngString);
                if (isFlavorA()) {
                    lng = DeviceUtils.toDecimalDegrees(lng);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(logTag, "Can not get Lng");
            e.printStackTrace();
        }
        /** Load lngBack */
        try {
            String lngBackString = getSettings().getCarFinderLngBak();
            AppLogger.debug("lngBack : " + lngBackString);
            if (!TextUtils.isEmpty(lngBackString)) {
                lngBack = Double.valueOf(lngBackString);
                if (isFlavorA()) {
                    lngBack = DeviceUtils.toDecimalDegrees(lngBack);
                }
            }
        } catch (Exception e) {
            LogUtil.logTaggedEvent(logTag, "Can not get lngBack");
            e.printStackTrace();
        }
        // A time of 0 leaves the date text empty; otherwise the date is formatted as
        // year.month.day hour:minute:second.
        try {
            String formattedDate = "";
            if (isDownloaded) {
                if (newDataTime != 0) {
                    formattedDate = DeviceUtils.formatDate(newDataTime, "yyyy.MM.dd' 'HH:mm:ss");
                }
            } else {
                if (oldDataTime != 0) {
                    formattedDate = DeviceUtils.formatDate(oldDataTime, "yyyy.MM.dd' 'HH:mm:ss");
                }
            }
            mTvDatetime.setText(formattedDate);
            refreshDisplay();
        } catch (Exception ex) {
        }
    }

    /**
     * The two images use a debouncer, and a tap on a loaded image sets which side fills the
     * landscape screen before calling stopCarFinder. The buttons share one ClickThrottle built
     * with 600.
     */
    private void bindClickListeners() {
        ClickDebouncer debouncer = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.ivFront:
                        if (isFrontLoaded) {
                            isFrontShown = true;
                            stopCarFinder();
                        }
                        break;
                    case R.id.ivRear:
                        if (isRearLoaded) {
                            isFrontShown = false;
                            stopCarFinder();
                        }
                        break;
                }
            }
        };
        mIvFront.setOnClickListener(debouncer);
        mIvRear.setOnClickListener(debouncer);


        ClickThrottle throttle = new ClickThrottle(600) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.btnGetCarFinder:
                    case R.id.btnGetCarFinderInPopup:
                        startCarFinder();
                        break;
                    case R.id.btnConnectInPopup:
                        getMainActivity().reconnectRequested = true;
                        if (!getMainActivity().isConnected()) {
                            getMainActivity().showConnectScreen();
                        }
                        break;
                    case R.id.btnManual:
                        fragmentStack.pushFragment(new ManualFragment());
                        break;
                    case R.id.btnOKInPopup:
                        // If the map spinner is still visible, the map flow runs again. The popup
                        // is then hidden, the map frame shown, and manual mode set so rotation
                        // does not bring the popup back.
                        if (mPbMap.getVisibility() == View.VISIBLE) {
                            if (mapController != null) {
                                onMapReady(mapController);
                            } else {
                                updateMapAndInfo();
                            }
                        }
                        mViewManualCarFinder.setVisibility(View.GONE);
                        mFrMap.setVisibility(View.VISIBLE);
                        isManualMode = true;
                        break;
                    default:
                        break;
                }
            }
        };
        mBtnGetCarFinder.setOnClickListener(throttle);
        mBtnGetCarFinderInPopup.setOnClickListener(throttle);
        mBtnConnectInPopup.setOnClickListener(throttle);
        mBtnOKInPopup.setOnClickListener(throttle);
        mBtnManual.setOnClickListener(throttle);
    }

    private void requestScreenData() {
        getConfigStore().requestImage();
    }

    /**
     * Besides checking the radio, it swaps the two text colours so the chosen option is marked.
     * Values other than 0 and 1 leave both radios unchanged.
     */
    private void updateRadioSelection(int mode) {
        if (mode == 0) {
            mRdbOn.setChecked(true);
            mRdbOn.setTextColor(getColor(2131099692));
            mRdbOff.setTextColor(getColor(2131099697));
        } else if (mode == 1) {
            mRdbOff.setChecked(true);
            mRdbOn.setTextColor(getColor(2131099697));
            mRdbOff.setTextColor(getColor(2131099692));
        }
    }

    private void sendLocation(double latitude, double longitude) {
        getConfigStore().setMap(latitude, longitude);
    }

    /**
     * Cases: car off with no data shows the connect button; car off with data shows OK and
     * connect; car on with no data shows get; car on with data shows OK and get. Earlier buttons
     * are not hidden here; updateLocationView hides them first. Manual mode is cleared.
     */
    private void showPopupMessage(boolean CANOn, boolean hasCarFinderInfo) {
        mViewManualCarFinder.setVisibility(View.VISIBLE);
        isManualMode = false;
        if (!CANOn && !hasCarFinderInfo) {
            mTvMessage.setText(context.getString(2131624180));
            mBtnConnectInPopup.setVisibility(View.VISIBLE);
        } else if (!CANOn) {
            mTvMessage.setText(context.getString(2131624177));
            mBtnOKInPopup.setVisibility(View.VISIBLE);
            mBtnConnectInPopup.setVisibility(View.VISIBLE);
        } else if (!hasCarFinderInfo) {
            mTvMessage.setText(context.getString(2131624180));
            mBtnGetCarFinderInPopup.setVisibility(View.VISIBLE);
        } else {
            mTvMessage.setText(context.getString(2131624177));
            mBtnOKInPopup.setVisibility(View.VISIBLE);
            mBtnGetCarFinderInPopup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The map frame is shown only when a position exists and was received no earlier than the last
     * connection. Example: car connected, position time 100, last connect time 200, so the popup
     * opens with OK and get buttons.
     */
    private void updateLocationView(boolean isAcc, double latitude, double longitude, long receivedTime) {
        mFrMap.setVisibility(View.GONE);
        mViewManualCarFinder.setVisibility(View.GONE);
        mBtnConnectInPopup.setVisibility(View.GONE);
        mBtnOKInPopup.setVisibility(View.GONE);
        mBtnGetCarFinderInPopup.setVisibility(View.GONE);
        long connectedTime = getSettings().getLatestConnectTime();
        // The car is not connected and there is no position, so the popup offers only the connect
        // button.
        if (!isAcc && latitude == 0.00 && longitude == 0.00) {
            LogUtil.logTagged(logTag, "Not connected - No GPS data");
            showPopupMessage(false, false);
        } else if (!isAcc) {
            if (receivedTime < connectedTime) {
                LogUtil.logTagged(logTag, "Not connected - Time GPS < Time Connect. GPS data available >>> Lat: " + latitude + " - Lng: " + longitude);
                showPopupMessage(false, true);
            } else {
                LogUtil.logTagged(logTag, "Not connected - Time GPS >= Time Connect. GPS data available >>> Lat: " + latitude + " - Lng: " + longitude);
                mFrMap.setVisibility(View.VISIBLE);
            }
        } else if (latitude == 0.00 && longitude == 0.00) {
            LogUtil.logTagged(logTag, "Connected - No GPS data");
            showPopupMessage(true, false);
        } else if (receivedTime < connectedTime) {
            LogUtil.logTagged(logTag, "Connected - Time GPS < Time Connect. GPS data available >>> Lat: " + latitude + " - Lng: " + longitude);
            showPopupMessage(true, true);
        } else {
            LogUtil.logTagged(logTag, "Connected - Time GPS >= Time Connect. GPS data available >>> Lat: " + latitude + " - Lng: " + longitude);
            mFrMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the map polling, calls requestWifi with a null callback, stops the watchdog, cancels a
     * running connection check and stops the load timer so it cannot show an error after the
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(keepAliveRunnable);
        }
        NetworkHelper.getInstance().requestWifi(context, null);
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (connectionTask != null && connectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            connectionTask.cancel(true);
            connectionTask = null;
        }
        if (loadTask != null && loadTask.loadingTimer != null) {
            loadTask.loadingTimer.cancel();
        }
    }

    /**
     * Flavor A hands the request to the config store. Other models request Wi-Fi and connect once
     * it is granted, and call locate(2) without waiting.
     */
    private void startCarFinder() {
        AppLogger.debug("startgetCarfinder : " + isFlavorA());
        if (isFlavorA()) {
            getConfigStore().startCarFinder();
        } else {
            NetworkHelper.getInstance().requestWifi(context, () -> connectCarFinder());
            getConfigStore().locate(2);
        }
    }

    /**
     * Saves the committed mode to settings.
     */
    private void saveSelectedMode() {
        getSettings().setCarFinderStatus(selectedMode);
    }

    /**
     * Checks the radio for the confirmed mode, marks it, and enables the controls only while isAcc
     * is true.
     */
    private void updateControls(boolean isAcc) {
        if (selectedMode == 0) {
            mRdbOn.setChecked(true);
        } else if (selectedMode == 1) {
            mRdbOff.setChecked(true);
        }
        updateRadioSelection(selectedMode);
        setControlsEnabled(isAcc);
    }

    /**
     * Captures the portrait layout params before any landscape change can replace them.
     * initGoogleMap is posted to the root view, so it runs on a later main-loop turn after
     * initViews returns.
     */
    @Override
    protected void initViews() {
        boolean isAcc = BlackboxManager.getInstance().getConnectionState() == 1;
        updateStatus(isAcc);
        mRdbOff.setSelected(true);
        mRdbOn.setSelected(true);
        frontLayoutParams = mReFront.getLayoutParams();
        rearLayoutParams = mReRear.getLayoutParams();
        requestScreenData();
        showStatusMessage(context.getString(2131624171), false);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                initGoogleMap();
            }
        });
    }


    /**
     * Sends carFindMode to the car. Flavor A uses the data store on a background thread, where a
     * NullPointerException counts as failure. Other models call the API with the inverted value,
     * so mode 0 sends 1. Both paths end in finishCarFindRequest.
     */
    public void fetchCarFinderStatus() {
        if (isFlavorA()) {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        return getDataStore().setCarFinderStatus(carFindMode);
                    } catch (NullPointerException ex) {
                        return Boolean.FALSE;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    finishCarFindRequest(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(2131624266), false);
                }
            };
            asyncTask.execute();
        } else {
            showStatusMessage(getContext().getResources().getString(2131624266), false);
            ApiClient.getInstance(getMainActivity()).getApi().setCarfind(carFindMode == 0 ? 1 : 0, new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String data) {
                    finishCarFindRequest(true);
                }

                @Override
                public void onError(String errorMessage) {
                    finishCarFindRequest(false);
                }
            });
        }
    }

    /**
     * Switches the network to Wi-Fi and registers the callback. Only when this fragment is on top
     * does it read isDownloaded, load the saved data and bind the click handlers.
     */
    @Override
    protected void initListeners() {
        NetworkSwitcher.getInstance(getMainActivity()).switchNetwork(ConnectivityManager.TYPE_WIFI, null);
        getConfigStore().setCallback(callback);
        if (fragmentStack.getTopFragment() instanceof CarFinderFragment) {
            isDownloaded = getSettings().isCarFinderDownloaded();
            LogUtil.logTagged(logTag, "mIsDownloaded: " + isDownloaded);
            loadSavedData();
            bindClickListeners();
        }
    }

    /**
     * Asks the config store to apply the full-screen setting.
     */
    public void stopCarFinder() {
        getConfigStore().setFullScreen();
    }

    /**
     * Binds the views and sets the title. The root view is then detached from any earlier parent
     * so it can be attached again.
     */
    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        mTitle.setText(getString(2131624002));
        sharedView = rootView;
        if (sharedView != null) {
            if (sharedView.getParent() != null) {
                ((ViewGroup) sharedView.getParent()).removeView(sharedView);
            }
        }
    }

    /**
     * Also called directly with the stored map from the OK button and from reloadCarFinder, to run
     * the internet check and the map update again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        AppLogger.debug("onMapReady");
        isMapReady = true;
        this.mapController = googleMap;
        checkInternetConnection();
    }

    /**
     * The model code is compared with the same constant that loadCarFindSettings checks.
     */
    @Override
    protected boolean isFlavorA() {
        return getSettings().getLastConnectedModel() == 1279412529;
    }

    @Override
    protected boolean isFlavorB() {
        return getSettings().getLastConnectedModel() == 1094863412;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_carfinder;
    }

    /**
     * The local lat and lng shadow the fields and hold the set chosen by isDownloaded. (0, 0)
     * shows the popup; any other position shows the map, sets manual mode and runs the map flow
     * again.
     */
    public void reloadCarFinder() {
        isDownloaded = getSettings().isCarFinderDownloaded();
        loadSavedData();
        double lat;
        double lng;
        if (isDownloaded) {
            lat = this.lat;
            lng = this.lng;
        } else {
            lat = latBack;
            lng = lngBack;
        }
        boolean isAcc = BlackboxManager.getInstance().getConnectionState() == 1;
        if (lat == 0 && lng == 0) {
            showPopupMessage(isAcc, false);
        } else {
            mViewManualCarFinder.setVisibility(View.GONE);
            mFrMap.setVisibility(View.VISIBLE);
            isManualMode = true;
            if (mapController != null) {
                onMapReady(mapController);
            } else {
                updateMapAndInfo();
            }
        }
    }

    /**
     * A connected car loads the mode from the device, asynchronously; otherwise it comes from
     * local settings. The location view and the controls then use the current field values, and
     * the load task calls updateControls again when it ends.
     */
    public void updateStatus(boolean isAcc) {
        if (isAcc) {
            startLoadTask();
        } else {
            loadCarFindSettings();
        }
        if (isDownloaded) {
            updateLocationView(isAcc, lat, lng, newDataTime);
        } else {
            updateLocationView(isAcc, latBack, lngBack, oldDataTime);
        }
        updateControls(isAcc);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        int currentOrientation = orientation;

        // Landscape measures the screen only once, hides everything else and gives the chosen
        // image the full size. Portrait restores the saved params. Other orientation values change
        // nothing.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenWidth == 0 || screenHeight == 0 || fullLayoutParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                fullLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            }
            applyLayoutVisibility(View.GONE, isFrontShown);
            if (isFrontShown) {
                mReFront.setLayoutParams(fullLayoutParams);
            } else {
                mReRear.setLayoutParams(fullLayoutParams);
            }
            isLandscape = true;
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyLayoutVisibility(View.VISIBLE, isFrontShown);
            mReFront.setLayoutParams(frontLayoutParams);
            mReRear.setLayoutParams(rearLayoutParams);
            isLandscape = false;
        }
    }

    /**
     * Reads the mode from the device's data store on a background thread, after a 500 ms pause for
     * flavor A. A 15000 ms timer shows an error if the task has not ended by then.
     */
    private class CarFinderLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (isFlavorA()) {
                    Thread.sleep(500);
                }
                /*Load car finder mode*/
                selectedMode = getDataStore().getCarFinderStatus();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private CountDownTimer loadingTimer;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Set before the check below; if networkStatus is still -1, the network callback
            // dismisses the dialog later.
            loadFinished = true;
            if (loadingTimer != null) {
                LogUtil.logTagged(logTag, "Popup dismissed. Stop countdown timer");
                loadingTimer.cancel();
            }
            if (networkStatus != -1 && loadFinished) {
                dismissProgressDialog();
            }
            // When the device read fails, the mode falls back to local settings, and
            // updateControls then leaves the controls disabled.
            if (!result.booleanValue()) {
                loadCarFindSettings();
            }
            updateControls(result.booleanValue());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared here so the network callback does not dismiss the dialog before this load
            // ends.
            loadFinished = false;
            LogUtil.logTagged(logTag, "Start countdown 10s to dismiss loading popup");
            loadingTimer = new CountDownTimer(15000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    LogUtil.logTagged(logTag, "Remaining time to dismiss popup: " + second);
                }

                @Override
                public void onFinish() {
                    CarFinderFragment.this.dismissProgressDialog();
                    getMainActivity().showError();
                }
            };
            loadingTimer.start();
        }
    }
}
