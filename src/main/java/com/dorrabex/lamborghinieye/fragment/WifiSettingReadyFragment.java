/*
 * Holds the Wi-Fi setup screen. initListeners copies the SSID, password, band, mode and country
 * flags from the fragment arguments into fields, and those fields drive everything later.
 * startConnect stops the timeout and picks a path. The HTTP path runs setWifiSettings,
 * applyWifiParam and, when needed, loadSettings, and each step starts only from the previous
 * step's success callback. The Bluetooth path sends only the country and leaves the credentials to
 * a later finishEasyConnect call. Both paths can end in onConnectResult, which saves the AP or
 * station details, forgets matching phone networks and schedules a reconnect.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.DeviceUtils;

import app.api.ApiClient;

import app.calverel.CalverelApi;
import app.calverel.HttpRequester;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;

import app.ui.base.BaseFragment;

import app.locale.NetworkHelper;

import app.settings2.BluetoothController;

import app.log.AppLogger;

import app.blackbox.BlackboxManager;

import java.util.List;

/**
 * Sends the chosen SSID, password, band and mode to the calverel, over HTTP or, with easy connect,
 * over Bluetooth, then stores the result and reconnects. A countdown returns to the root screen if
 * nothing is started in time.
 */
public class WifiSettingReadyFragment extends BaseFragment {


    @BindView(R.id.title)
    TextView mTitle;

    /**
     * Serves both as the log tag and as the fragment tag that the timeout passes to
     * removeFragment.
     */
    private final String tag = "WifiSettingReadyFragment";

    /**
     * Null whenever no timeout is running, because cancelCountDown clears it after cancelling.
     */
    private CountDownTimer countDownTimer;

    /**
     * Picks Bluetooth (true) or HTTP (false) in startConnect, finishEasyConnect, onModeSelected
     * and onConnectResult; it is assigned only from the arguments.
     */
    private Boolean easyConnect;
    private String ssid;
    private String password;
    private int band;
    /**
     * In onConnectResult, 0 is saved as AP mode and any other value takes the station branch,
     * while setStationMode receives true only for 1.
     */
    private int mode;

    /**
     * When true, the country is sent again after the Wi-Fi settings succeed, and success is
     * reported without reloading the calverel settings.
     */
    private boolean needCountryReboot = false;
    /**
     * Country index that connectWifi hands to onModeSelected after the Wi-Fi settings are
     * accepted, used only when needCountryReboot is set.
     */
    private int appCountry;
    private WifiManager wifiManager;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // Without arguments, every field keeps its default value.
        BaseBundle b = getArguments();
        if (b != null) {
            // Missing keys fall back to false for the flags, null for the strings and 0 for the
            // ints, so a missing mode means AP mode.
            boolean Options_isEasyConnect = b.getBoolean("isEasyConnect", false);
            String Options_ssid = b.getString("ssid");
            String Options_password= b.getString("password");
            int Options_band = b.getInt("band");
            int Options_mode = b.getInt("mode");
            boolean Options_isNeedCountryReboot = b.getBoolean("isNeedCountryReboot", false);
            int Options_appCountry = b.getInt("appCountry");

            AppLogger.debug("WifiSettingReadyFragment Bundle Parameter start");
            AppLogger.debug("ssid : " + Options_ssid);
            // the password itself is never written to the log
            AppLogger.debug("password : " + (Options_password == null ? null : "****"));
            AppLogger.debug("band : " + Options_band);
            AppLogger.debug("mode : " + Options_mode);
            AppLogger.debug("isNeedCountryReboot : " + Options_isNeedCountryReboot);
            AppLogger.debug("appCountry : " + Options_appCountry);
            AppLogger.debug("WifiSettingReadyFragment Bundle Parameter end");

            easyConnect = Options_isEasyConnect;
            ssid = Options_ssid;
            password = Options_password;
            band = Options_band;
            mode = Options_mode;

            needCountryReboot = Options_isNeedCountryReboot;
            appCountry = Options_appCountry;
        }

        // The application context is used, so the manager does not hold on to the activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void bindViews() {
        // Binding has to run before mTitle is used, because it is the binding that sets the field.
        ButterKnife.bind(this, rootView);

        mTitle.setText(getContext().getString(R.string.title_setting_wifi_main));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wifi_ready;
    }

    /**
     * Clearing the reference makes repeated calls, such as from startConnect and then onPause, do
     * nothing.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * First forgets the network the phone is on now, then any saved entry whose SSID matches the
     * new one, so the phone does not rejoin an old profile.
     */
    private void removeWifiNetworks() {

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int connectedWifiID = wifiInfo.getNetworkId();

        wifiManager.removeNetwork(connectedWifiID);

        // Saving here keeps the first removal even when the configured list below turns out to be
        // null.
        wifiManager.saveConfiguration();

        // 이럴일은 없지만, 혹시 모를 상황을 대비해서 추가
        // 등록 하려는 SSID 이름과 하나라도 같이 있으면 삭제한다
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return;
        }
        for (WifiConfiguration configuredNetwork : configuredNetworks) {
            if (configuredNetwork.SSID != null) {
                // Saved SSIDs are held in quotes, so for ssid MyCam the stored value "\"MyCam\""
                // is the one that matches.
                if (configuredNetwork.SSID.equals("\"" + ssid + "\"")) {
                    wifiManager.removeNetwork(configuredNetwork.networkId);

                    Log.d(tag, "Remove SSID : " + configuredNetwork.SSID);
                }
            }
        }
        wifiManager.saveConfiguration();
    }

    private void copyToClipboard(boolean toast, String text) {
        // A null or empty text leaves the clipboard unchanged.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip = ClipData.newPlainText("pw", text);
            // Marked sensitive, so Android keeps the password out of clipboard previews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
                clip.getDescription().setExtras(extras);
            }
            // getSystemService may return null, and then the clip is simply dropped.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Does nothing under easy connect. Otherwise it saves the country index and its language, then
     * either sends recording options or reloads the calverel settings, depending on the index.
     */
    private void onModeSelected(int mode) {

        if (!easyConnect) {
            // 국가코드 확인 (App)
            getDataStore().setCountrySet(mode);
            // The parameter hides the field mode; here it is a country index, because connectWifi
            // passes appCountry.
            getSettings().setCountryOfUse(DeviceUtils.indexToLanguage(mode));

            // 국가코드에 따른 Config
            switch (mode) {

            // Cases 22 and 1 send the same arguments and store the same three local values.
            case 22:
                ApiClient.getInstance(getMainActivity()).getApi().setRecordingOptions(-1, 2, -1, 0, -1, 3, 0, new HttpRequester.ResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        // Local values change only after the calverel accepts the options, so both
                        // stay in step; on error nothing is stored.
                        getDataStore().setModeParking(2);
                        getDataStore().setModeParkingGsensor(3);
                        getDataStore().setModeRadar(0);
                    }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    break;
                case 1:
                    ApiClient.getInstance(getMainActivity()).getApi().setRecordingOptions(-1, 2, -1, 0, -1, 3, 0, new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String result) {
                            getDataStore().setModeParking(2);
                            getDataStore().setModeParkingGsensor(3);
                            getDataStore().setModeRadar(0);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    break;
                // 11: keeps the current recording options
                case 11:
                    break;
                default:
                    // Indices without a case re-read all settings from the calverel instead of
                    // sending options.
                    ApiClient.getInstance(getMainActivity()).getApi().loadSettings(true, null);
                    break;
            }
        }
    }

    // DashCam과 Communication
    private void connectWifi() {
        // The status message stays up until onConnectResult dismisses the progress dialog.
        showStatusMessage(getContext().getString(R.string.setting_wifi), false);

        // 연결 (ssid, password, band, mode)
        ApiClient.getInstance(getMainActivity()).getApi().setWifiSettings(ssid, password, band, mode, 2, new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // 한번 더 국가코드 확인
                if (needCountryReboot) {
                    // onModeSelected fires its own requests without waiting for them, so
                    // applyWifiParam below starts in parallel with them.
                    onModeSelected(appCountry);
                }
                // 대쉬캠 저장
                ApiClient.getInstance(getMainActivity()).getApi().applyWifiParam(new HttpRequester.ResponseListener() {

                    @Override
                    public void onSuccess(String result) {
                        if (needCountryReboot) {
                            onConnectResult(true);
                        } else {
                            // Here the reload decides the outcome: if it fails, a failed
                            // connection is reported even though the Wi-Fi parameters were already
                            // applied.
                            ApiClient.getInstance(context).getApi().loadSettings(true, new CalverelApi.ResultListener() {
                                @Override
                                public void onFailure() {
                                    onConnectResult(false);
                                }

                                @Override
                                public void onSuccess() {
                                    onConnectResult(true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        onConnectResult(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                onConnectResult(false);
            }
        });
    }

    /**
     * The country index comes from the current language tag, not from appCountry.
     */
    private void startEasyConnect() {
        showStatusMessage(getContext().getString(R.string.setting_wifi), false);

        // 국가만 수정하고, Wifi는 아직 설정 하지 않음
        BluetoothController.getInstance(context, null).sendCountrySetting(DeviceUtils.languageToIndex(getLanguageTag()));
    }

    private void startCountDown() {
        // Runs 299000 ms, just under five minutes; onTick does nothing, so only onFinish matters.
        countDownTimer = new CountDownTimer(299 * 1000, 1000) {
            public void onFinish() {
                Log.d(tag, "Timeout. goToRoot");
                // Removing by tag and clearing wifiSettingInProgress before goToRoot leaves the
                // activity out of setup mode.
                getMainActivity().removeFragment(tag);
                getMainActivity().wifiSettingInProgress = false;
                getMainActivity().goToRoot();
            }

            public void onTick(long millisUntilFinished) {
            }
        };

        countDownTimer.start();
    }

    private void sendWifiConfig(int mode) {
        // WifiSettings is an inner class, so it is created through the settings instance; its
        // fields are mode, the fixed 2, ssid, password and band.
        getSettings().setWifiData(getSettings().new WifiSettings(mode, 2, ssid, password, band));
    }

    /**
     * Called on success or failure from the HTTP chain; being public, it can also be called from
     * outside, for example when easy connect finishes.
     */
    public void onConnectResult(boolean result) {
        BlackboxManager.setModelId(1094863412);
        int waitingTime = 23000;
        // The in-progress flag is cleared first, so it is false whatever the outcome.
        getMainActivity().wifiSettingInProgress = false;
        if (result) {

            // Errors from the activity or WifiManager are printed and skipped, so the new settings
            // below are still stored.
            try {
                BlackboxManager.getInstance().setConnectionState(3);
                getMainActivity().setPolling(false);
                getMainActivity().wifiSettingInProgress = false;
                getMainActivity().setStationMode(mode == 1);
                removeWifiNetworks();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // AP 모드인 경우 AP 정보 저장
            if (mode == 0) {
                getSettings().setIsStationMode(false);
                getSettings().setApSsid(ssid);
                getSettings().setApPassword(password);
                getSettings().setWifiIp("192.168.1.1");
                Log.d(tag, "Update data success AP");
            } else {
                // The station-mode address is the router IP that NetworkHelper derives from the
                // phone's local IP in the session store.
                final String ip = NetworkHelper.getInstance().getRouterIp(getSessionStore().getLocalIp());
                getSettings().setIsStationMode(true);
                getSettings().setStationSsid(ssid);
                getSettings().setStationPassword(password);
                getSettings().setWifiIp(ip);
                Log.d(tag, "Update data success Station");
            }
            // Runs after the AP or station fields are set, with the same mode and credentials.
            sendWifiConfig(mode);

            try {
                dismissProgressDialog();
                // The connection state is reset before connect, so the new connection starts from
                // state 0 and not from the 3 set above.
                BlackboxManager.getInstance().setConnectionState((byte) 0);
                getMainActivity().connect();
                getMainActivity().showReconnectGuide();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // The password is left on the system clipboard, marked sensitive; a null or empty one
            // is skipped.
            copyToClipboard(false, password);
            // The Bluetooth link used for easy connect is closed only on that path; the HTTP path
            // never opened it.
            if (easyConnect) {
                BluetoothController.getInstance(context, null).disConnect();
                getMainActivity().setBluetoothActive(false);
            }
            // The reconnect is delayed by waitingTime, 23000 ms, so the device has time to switch
            // networks.
            getMainActivity().scheduleReconnect(waitingTime);

        } else {
            try {
                // On failure only an error is shown; nothing is stored, and any exception from
                // showError is ignored.
                getMainActivity().showError();
            } catch (Exception e) {

            }
        }
    }

    public void startConnect() {
        // Cancelling first stops the timeout from sending the user back to root while setup is
        // running.
        cancelCountDown();

        if (easyConnect) {
            startEasyConnect();
        } else {
            connectWifi();
        }
    }

    /**
     * Sends the credentials over Bluetooth as the second easy-connect step, after
     * startEasyConnect; with HTTP it does nothing.
     */
    public void finishEasyConnect() {
        if (easyConnect) {

            BluetoothController.getInstance(context, null).sendWifiCredentials(ssid, password, band, mode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timeout cannot fire while the screen is hidden, and onResume starts a fresh one.
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new timeout each time; onPause cancels it.
        startCountDown();
    }

}
