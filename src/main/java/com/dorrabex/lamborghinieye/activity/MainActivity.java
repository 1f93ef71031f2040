package com.dorrabex.lamborghinieye.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.info.Info1Activity;
import com.dorrabex.lamborghinieye.fragment.BTInitialFragment;
import com.dorrabex.lamborghinieye.fragment.BluetoothConnectionFragment;
import com.dorrabex.lamborghinieye.fragment.CarFinderFragment;
import com.dorrabex.lamborghinieye.fragment.CarFinderOSMFragment;
import com.dorrabex.lamborghinieye.fragment.GalleryFragment;
import com.dorrabex.lamborghinieye.fragment.InitialFragment;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;
import com.dorrabex.lamborghinieye.fragment.WifiSettingReadyFragment;
import com.dorrabex.lamborghinieye.service.CarFinderService;
import com.dorrabex.lamborghinieye.service.CarfinderV2Service;
import com.dorrabex.lamborghinieye.service.DeviceDiscoveryService;
import com.dorrabex.lamborghinieye.service.NeverStopService;
import com.dorrabex.lamborghinieye.service.UTRBackgroundService;

import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.calverel.CalverelApi;
import app.calverel.HttpRequester;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.PermissionHelper;
import app.dialog.DialogManager;
import app.dialog.TimeoutListener;
import app.events.CameraEventManager;
import app.events.EventHandler;
import app.events.UtrEventCallback;
import app.events.UtrEventManager;
import app.home.HomeFragment;
import app.locale.DelayTask;
import app.log.AppLogger;
import app.preview.SdkSession;
import app.settings2.BluetoothController;
import app.settings2.CarFinderManager;
import app.settings2.DeviceSettings;
import app.settings2.ModelChecker;
import app.settings2.SettingsManager;
import app.settings2.WifiConnector;
import app.settings2.WifiSignalMonitor;
import app.ui.base.FragmentStack;
import model.DeviceItem;
import wifi.setup.Refreshable;

/**
 * The launcher and the host of every fragment. It holds the connection to the camera: it connects
 * (over HTTP for model 1094863412, through the SDK for 1279412529), starts the services and event
 * listeners of that model, and receives what they broadcast.
 */
public class MainActivity extends AppCompatActivity implements TimeoutListener, EventHandler, UtrEventCallback {
    private static final int MODEL_SDK = 1279412529;
    private static final int MODEL_API = 1094863412;
    private static final String PACKAGE = "com.dorrabex.lamborghinieye";

    public DialogManager dialogManager;
    public boolean wifiSettingValid;
    public boolean wifiSettingInProgress;
    public boolean hasUnsavedChanges;
    public boolean carFinderChanged;
    public boolean needsProgress;
    public boolean isBusy;
    public boolean reconnectRequested;

    private FragmentStack fragmentStack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reconnectTask = this::connect;
    private BroadcastReceiver receiver;
    private boolean connecting;
    private boolean autoConnect = true;
    private boolean updating;
    private boolean dialogVisible;
    private boolean ignoreNextResume;
    private boolean batteryRequestPending;
    private final Map<String, DeviceItem> bluetoothDevices = new LinkedHashMap<>();
    private final Handler bluetoothHandler = new Handler(Looper.getMainLooper(), this::onBluetoothMessage);
    private final Bundle bluetoothArgs = new Bundle();
    private int bluetoothAcks;
    private boolean wifiSettingReady;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            bluetoothDevices.putIfAbsent(result.getDevice().getAddress(), new DeviceItem(result.getDevice()));
            Fragment top = fragmentStack.getTopFragment();
            if (top instanceof BluetoothConnectionFragment) {
                ((BluetoothConnectionFragment) top).setDevices(new ArrayList<>(bluetoothDevices.values()));
            }
        }
    };
    private int speedLevel;

    public static void broadcastWifiSignal(Context context, int level) {
        Intent intent = new Intent(PACKAGE + ".ACTION_WIFI_SIGNAL");
        intent.putExtra("level", level);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsManager settings = SettingsManager.getInstance(this);
        if (!settings.isSetupCompleted()) {
            startActivity(new Intent(this, Info1Activity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= 35) {
            DisplayUtils.applyInsetsPadding(findViewById(R.id.fragment_container));
        }
        dialogManager = new DialogManager(this);
        BluetoothController.getInstance(this, bluetoothHandler);
        fragmentStack = new FragmentStack(getSupportFragmentManager(), R.id.fragment_container);
        fragmentStack.setListener(this::onTopFragmentChanged);
        if (savedInstanceState == null) {
            fragmentStack.setRootFragment(new HomeFragment());
        }
        settings.setAppRunning(true);
        settings.setAppOperate(true);
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragmentStack == null) {
            return;
        }
        if (ignoreNextResume) {
            ignoreNextResume = false;
        } else if (autoConnect && !dialogVisible && !isConnected()) {
            connect();
        }
        if (batteryRequestPending) {
            batteryRequestPending = false;
            Fragment top = fragmentStack.getTopFragment();
            if (top instanceof CarFinderFragment) {
                ((CarFinderFragment) top).selectOnIfConnected();
            } else if (top instanceof CarFinderOSMFragment) {
                ((CarFinderOSMFragment) top).updateBatteryRadio();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(reconnectTask);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (receiver != null && isFinishing()) {
            SettingsManager.getInstance(this).setAppOperate(false);
            disconnectCamera();
            BlackboxManager.getInstance().setConnectionState(0);
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcast(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(PACKAGE + ".ACTION_PARKING_STATUS");
        filter.addAction(PACKAGE + ".ACTION_DISCONNECT");
        filter.addAction(PACKAGE + ".ACTION_DEVICEDISCOVERY");
        filter.addAction(PACKAGE + ".ACTION_STOP_RECEIVER");
        filter.addAction(PACKAGE + ".ACTION_UTR_WIFI_SETTING_READY");
        filter.addAction(PACKAGE + ".service.neverstopservice");
        filter.addAction("UTR_BACKGROUND_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        Fragment top = fragmentStack.getTopFragment();
        if (action.endsWith("ACTION_PARKING_STATUS")) {
            if (intent.getIntExtra("status", 0) == 102) {
                onCarFinderCompleted();
            }
        } else if (action.endsWith("ACTION_DEVICEDISCOVERY")) {
            stopService(new Intent(this, DeviceDiscoveryService.class));
            if (intent.getBooleanExtra("status", false)) {
                connectToCamera();
            } else {
                onConnectFailed();
            }
        } else if (action.endsWith("ACTION_UTR_WIFI_SETTING_READY")) {
            if (top instanceof WifiSettingReadyFragment) {
                ((WifiSettingReadyFragment) top).startConnect();
            }
        } else if (action.equals("UTR_BACKGROUND_SERVICE")) {
            if (intent.hasExtra("GPS_SPEED")) {
                setCurrentSpeed(intent.getIntExtra("GPS_SPEED", -1));
            }
        } else {
            // ACTION_DISCONNECT, and the end of NeverStopService (its action and ACTION_STOP_RECEIVER)
            disconnectCamera();
            if (BlackboxManager.getInstance().getConnectionState() == 1) {
                BlackboxManager.getInstance().setConnectionState(0);
            }
            refreshStatus();
        }
    }

    /**
     * Leaving a car finder screen whose mode was changed saves the mode first.
     */
    @Override
    public void onBackPressed() {
        Fragment top = fragmentStack.getTopFragment();
        if (carFinderChanged && top instanceof CarFinderFragment) {
            ((CarFinderFragment) top).fetchCarFinderStatus();
        } else if (carFinderChanged && top instanceof CarFinderOSMFragment) {
            ((CarFinderOSMFragment) top).requestDownload();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Back on the camera gallery after a file was downloaded from the player, the gallery drops it.
     * Back on the home screen, the camera records again if the gallery or the settings stopped it.
     */
    private void onTopFragmentChanged(Fragment top) {
        if (isBusy && top instanceof GalleryFragment) {
            isBusy = false;
            ((GalleryFragment) top).refreshAfterPlaybackDownload();
        } else if (top instanceof HomeFragment && !ApiClient.getInstance(this).getApi().isRecording()) {
            ApiClient.getInstance(this).getApi().setRecording(true, null);
        }
    }

    public FragmentStack getFragmentStack() {
        return fragmentStack;
    }

    public void goToRoot() {
        fragmentStack.clearStack();
        refreshStatus();
    }

    public void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The layout has no drawer; the home tiles are the only menu.
     */
    public void selectDrawerItem(int position) {
    }

    /**
     * The layout has no header bar to switch.
     */
    public void setHeaderMode(int mode) {
    }

    public boolean isSelectionMode() {
        return getSupportFragmentManager().findFragmentByTag("GalleryFragment") != null;
    }

    public void selectTab(int viewId) {
        getSupportFragmentManager().popBackStack("GalleryFragment", 0);
    }

    public void showConnectScreen() {
        fragmentStack.pushFragment(new BluetoothConnectionFragment());
        setBluetoothActive(true);
    }

    public void showMoreOptions() {
        InitialFragment setup = new InitialFragment();
        setup.setAppCountry(DeviceUtils.languageToIndex(SettingsManager.getInstance(this).getCountryOfUse()));
        fragmentStack.pushFragment(setup);
    }

    public String getConnectingMessage() {
        return getString(R.string.connecting);
    }

    public boolean shouldBlockNavigation() {
        return updating || wifiSettingInProgress || BlackboxManager.getInstance().getConnectionState() >= 2;
    }

    public void onNavigationBlocked(int viewId) {
        dialogManager.showInfoDialog(getString(R.string.loading_wait), getString(R.string.dialog_OK), null, true);
    }

    public void setFullScreen(boolean fullScreen) {
        setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setCurrentSpeed(int speed) {
        speedLevel = speed;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public long getFreeSpace() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        return stats.getAvailableBytes();
    }

    public void showInsufficientStorage() {
        dialogManager.showInfoDialog(getString(R.string.dialog_no_enough_space_message), getString(R.string.dialog_OK), null, false);
    }

    public void showError() {
        showError(null);
    }

    @Override
    public void showError(String msg) {
        runOnUiThread(() -> dialogManager.showInfoDialog(msg != null ? msg : getString(R.string.calverel_command_faile),
                getString(R.string.dialog_OK), null, false));
    }

    public void showConnectDialog(String from) {
        AppLogger.debug("showConnectDialog from " + from);
        dialogManager.showAskDialog(getString(R.string.connect_first), getString(R.string.connect), null, new Thread(() -> runOnUiThread(this::connect)), null, View.GONE);
    }

    public void showReconnectGuide() {
        dialogManager.showInfoDialog(getString(R.string.waiting), getString(R.string.dialog_OK), null, true);
    }

    public void onCarFinderModeUpdated() {
        dialogManager.showInfoDialog(getString(R.string.setting_saved), getString(R.string.dialog_OK), null, true);
    }

    public void onCarFinderCompleted() {
        runOnUiThread(() -> {
            Fragment top = fragmentStack.getTopFragment();
            if (top instanceof CarFinderFragment) {
                ((CarFinderFragment) top).reloadCarFinder();
            } else if (top instanceof CarFinderOSMFragment) {
                ((CarFinderOSMFragment) top).showCarFinderMap();
            } else {
                return;
            }
            CarFinderManager.getInstance(this).requestImage();
        });
    }

    /**
     * Tells the screen on top that the connection or the camera's data changed.
     */
    public void refreshStatus() {
        Fragment top = fragmentStack == null ? null : fragmentStack.getTopFragment();
        if (top instanceof Refreshable) {
            ((Refreshable) top).refresh();
        } else if (top instanceof CarFinderFragment) {
            ((CarFinderFragment) top).updateStatus(isConnected());
        } else if (top instanceof CarFinderOSMFragment) {
            ((CarFinderOSMFragment) top).onConnectionChanged(isConnected());
        }
    }

    /**
     * A mode change that makes the camera restart its recording (SettingFragment.flagEnabled) is
     * waited out by DelayTask, which then lets the settings be saved again.
     */
    public void onSettingsApplied() {
        if (SettingFragment.flagEnabled) {
            new DelayTask(this).execute();
        }
        refreshStatus();
    }

    public void restartAfterFormat(int time, String type) {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void checkLocationPermission() {
        PermissionHelper.permissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String title, String permission, int requestCode, boolean required) {
        PermissionHelper.requestFirstTimePermission(this, permission, requestCode,
                () -> dialogManager.showInfoDialog(title, getString(R.string.dialog_OK), null, false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkLocationPermission();
    }

    public void setIgnoreNextResume(boolean ignore) {
        ignoreNextResume = ignore;
    }

    public void setBatteryRequestPending(boolean pending) {
        batteryRequestPending = pending;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setDialogVisible(boolean visible) {
        dialogVisible = visible;
    }

    /**
     * Scans for cameras that offer the Wi-Fi setup service over Bluetooth LE, or stops the scan.
     */
    public void setBluetoothActive(boolean active) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        try {
            if (scanner != null && active) {
                bluetoothDevices.clear();
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BluetoothController.SERVICE_UUID)).build();
                scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
            } else if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (SecurityException e) {
            showError(e.getMessage());
        }
    }

    /**
     * The camera's Wi-Fi setup over Bluetooth (see WifiSetupGattCallback for the messages): its
     * SSID and password open BTInitialFragment; each acknowledged write moves the setup on.
     */
    private boolean onBluetoothMessage(Message msg) {
        Fragment top = fragmentStack.getTopFragment();
        switch (msg.what) {
            case 2:
                if (top instanceof BluetoothConnectionFragment) {
                    ((BluetoothConnectionFragment) top).setConnecting(false);
                }
                showError();
                break;
            case 3:
                if (top instanceof BluetoothConnectionFragment) {
                    ((BluetoothConnectionFragment) top).setConnecting(false);
                }
                setBluetoothActive(false);
                bluetoothArgs.putString("s", msg.getData().getString("ssid"));
                bluetoothArgs.putString("p", msg.getData().getString("password"));
                bluetoothArgs.putString("ss", msg.getData().getString("ssid"));
                bluetoothAcks = 0;
                wifiSettingInProgress = true;
                Fragment setup = new BTInitialFragment();
                setup.setArguments(new Bundle(bluetoothArgs));
                fragmentStack.pushFragment(setup);
                break;
            case 4:
                bluetoothAcks++;
                if (top instanceof BTInitialFragment) {
                    if (bluetoothAcks == 1) {
                        ((BTInitialFragment) top).saveWifiConfig();
                    } else {
                        ((BTInitialFragment) top).onConnectResult(true);
                    }
                } else if (top instanceof WifiSettingReadyFragment && wifiSettingReady) {
                    if (bluetoothAcks == 1) {
                        ((WifiSettingReadyFragment) top).finishEasyConnect();
                    } else {
                        wifiSettingReady = false;
                        ((WifiSettingReadyFragment) top).onConnectResult(true);
                    }
                }
                break;
            case 5:
                if (top instanceof BTInitialFragment) {
                    ((BTInitialFragment) top).onConnectResult(false);
                } else if (top instanceof WifiSettingReadyFragment) {
                    ((WifiSettingReadyFragment) top).onConnectResult(false);
                }
                break;
            case 6:
                bluetoothArgs.putString("b", msg.getData().getString("brand"));
                break;
            case 7:
                bluetoothAcks = 0;
                wifiSettingReady = true;
                if (top instanceof WifiSettingReadyFragment) {
                    ((WifiSettingReadyFragment) top).startConnect();
                }
                break;
            case 8:
                bluetoothArgs.putString("f", msg.getData().getString("fw_version"));
                break;
        }
        return true;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /**
     * Off, the app does not connect on its own (on resume, after a disconnect) until a screen asks
     * for a connection.
     */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setPolling(boolean polling) {
        if (polling) {
            WifiConnector.getInstance(this).startKeepAlive();
        } else {
            WifiConnector.getInstance(this).stopKeepAlive();
            WifiSignalMonitor.getInstance().stopSignalUpdates();
        }
    }

    /**
     * In station mode the camera joins the phone's network at its .50 address; otherwise the phone
     * joins the camera's access point.
     */
    public void setStationMode(boolean stationMode) {
        WifiConnector connector = WifiConnector.getInstance(this);
        connector.setDefaultIp(connector.getIp(stationMode));
    }

    public void startWifiScan() {
        WifiConnector.getInstance(this).getWifiManager().startScan();
    }

    public boolean isConnected() {
        return BlackboxManager.getInstance().getConnectionState() == 1;
    }

    public void prepareConnection() {
        handler.removeCallbacks(reconnectTask);
        setStationMode(SettingsManager.getInstance(this).isStationMode());
    }

    /**
     * The camera restarts (a reset, new Wi-Fi settings): the user waits while it does, then the app
     * connects again.
     */
    public void scheduleReconnect(int delayMillis) {
        dialogManager.showProgressDialog(getString(R.string.waiting), false);
        handler.postDelayed(() -> dialogManager.dismissProgress("[MainActivity] scheduleReconnect"), delayMillis);
        handler.removeCallbacks(reconnectTask);
        handler.postDelayed(reconnectTask, delayMillis);
    }

    /**
     * Finds the camera (by UDP discovery in station mode) and connects to it, unless a connection
     * is under way or made.
     */
    public void connect() {
        if (isConnected()) {
            startRequestedCarFinder();
        }
        if (connecting || isConnected()) {
            return;
        }
        connecting = true;
        autoConnect = true;
        setStationMode(SettingsManager.getInstance(this).isStationMode());
        if (SettingsManager.getInstance(this).isStationMode()) {
            startService(new Intent(this, DeviceDiscoveryService.class));
        } else {
            connectToCamera();
        }
    }

    private void connectToCamera() {
        ApiClient.getInstance(this).getApi().loadSettings(true, new CalverelApi.ResultListener() {
            @Override
            public void onSuccess() {
                onCameraConnected(MODEL_API);
            }

            @Override
            public void onFailure() {
                new Thread(() -> connectSdk()).start();
            }
        });
    }

    private void connectSdk() {
        String ip = WifiConnector.getInstance(this).getDefaultIp();
        if (!SdkSession.getInstance().prepareSession2(ip)) {
            runOnUiThread(this::onConnectFailed);
            return;
        }
        ModelChecker.getInstance().checkModel(valid -> runOnUiThread(() -> {
            if (valid) {
                onCameraConnected(MODEL_SDK);
            } else {
                SdkSession.getInstance().destroySession();
                onConnectFailed();
            }
        }));
    }

    private void onConnectFailed() {
        connecting = false;
        refreshStatus();
    }

    private void onCameraConnected(int model) {
        connecting = false;
        if (isFinishing()) {
            return;
        }
        BlackboxManager.setModelId(model);
        BlackboxManager.getInstance().setConnectionState(1);
        SettingsManager.getInstance(this).setLastConnectedModel(model);
        ContextCompat.startForegroundService(this, new Intent(this, NeverStopService.class));
        if (model == MODEL_API) {
            startService(new Intent(this, CarfinderV2Service.class));
            WifiConnector.getInstance(this).startKeepAlive();
        } else {
            startService(new Intent(this, UTRBackgroundService.class));
            UtrEventManager.getInstance(this).start();
            CameraEventManager.getInstance(this).start();
        }
        WifiSignalMonitor.getInstance().startSignalUpdates(this, WifiConnector.getInstance(this).getWifiManager());
        new Thread(() -> {
            DeviceSettings.getInstance(this).setDateTime();
            applyAudioChoice();
        }).start();
        startRequestedCarFinder();
        refreshStatus();
    }

    /**
     * The audio choice of the disclaimer goes to the camera's microphone at the first connection
     * after it was saved, and only then, so that a later change in the System settings stays.
     */
    private void applyAudioChoice() {
        SettingsManager settings = SettingsManager.getInstance(this);
        if (!settings.isAudioPending()) {
            return;
        }
        if (BlackboxManager.getModelId() == MODEL_SDK) {
            // the SDK camera's microphone property reads 0 for on
            settings.setAudioPending(!DeviceSettings.getInstance(this).setSystemMIC(settings.isAudioEnabled() ? 0 : 1));
            return;
        }
        ApiClient.getInstance(this).getApi().setDpAudioRec(settings.isAudioEnabled() ? 1 : 0, new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                settings.setAudioPending(false);
                ApiClient.getInstance(MainActivity.this).getApi().saveSettingParam(null);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * A car finder screen asks for the connection before the camera of model 1279412529 can take
     * the car's position and pictures; CarFinderService does that once connected.
     */
    private void startRequestedCarFinder() {
        Fragment top = fragmentStack.getTopFragment();
        if (reconnectRequested && BlackboxManager.getModelId() == MODEL_SDK
                && (top instanceof CarFinderFragment || top instanceof CarFinderOSMFragment)) {
            CarFinderService.completionListener = this::onCarFinderCompleted;
            startService(new Intent(this, CarFinderService.class));
        }
        reconnectRequested = false;
    }

    /**
     * Stops what the connection started; the connection state is left to the caller.
     */
    public void disconnectCamera() {
        connecting = false;
        handler.removeCallbacks(reconnectTask);
        stopService(new Intent(this, CarfinderV2Service.class));
        stopService(new Intent(this, UTRBackgroundService.class));
        setPolling(false);
        if (BlackboxManager.getModelId() == MODEL_SDK) {
            UtrEventManager.getInstance(this).stop();
            CameraEventManager.getInstance(this).stop();
            SdkSession.getInstance().destroySession();
        }
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onModeChanged() {
        runOnUiThread(this::refreshStatus);
    }

    @Override
    public void onStateChanged() {
        runOnUiThread(this::refreshStatus);
    }

    @Override
    public void onSessionClosed() {
        runOnUiThread(() -> {
            disconnectCamera();
            BlackboxManager.getInstance().setConnectionState(0);
            refreshStatus();
        });
    }

    @Override
    public void onSdCardRemoved() {
        showError(getString(R.string.sdcard_removed));
    }

    @Override
    public void onUtrOff() {
        onSessionClosed();
    }

    @Override
    public void onPowerOff() {
        onSessionClosed();
    }

    @Override
    public void onUtrEvent() {
        runOnUiThread(this::refreshStatus);
    }

    @Override
    public void onFirmwareUpdate() {
        BlackboxManager.getInstance().setConnectionState(2);
    }

    @Override
    public void onSdFormat() {
        runOnUiThread(() -> restartAfterFormat(23000, "SD_FORMAT"));
    }
}
