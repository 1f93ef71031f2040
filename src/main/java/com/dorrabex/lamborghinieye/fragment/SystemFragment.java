/*
 * Runs the system settings screen, with GPS, microphone and security LED toggles, a speaker volume
 * picker (0 to 5), and factory reset, restore defaults and SD format actions. Two parallel value
 * sets drive it: the *State fields hold the last confirmed values, and gpsSelected, micSelected,
 * ledSelected and speakerVolume hold what the user has picked; hasPendingChanges compares the two
 * sets to decide whether the apply control is live. When the connection state is 1, values are
 * loaded from the device, either from the data store on an AsyncTask when isFlavorA() holds or
 * through ApiClient otherwise; in any other case they come from locally saved settings and the
 * controls stay disabled. Sending the selections, then finishApply on success, promotes them to
 * the State fields and saves them locally.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.LogUtil;
import app.blackbox.BlackboxManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.calverel.CalverelApi;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.settings2.SettingsManager;
import app.ui.ActionViewHolder;
import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.service.CarFinderService;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.api.ApiClient;

import java.util.List;
import java.util.Locale;

/**
 * Subclass of BaseFragment; its layout, view binding and listener setup come from the getLayoutId,
 * bindViews, initViews and initListeners overrides below.
 */
public class SystemFragment extends BaseFragment {

    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    @BindView(R.id.rb_gps_on)
    LamborghiniRadioButtonView mRbGPSOn;
    @BindView(R.id.rb_gps_off)
    LamborghiniRadioButtonView mRbGPSOff;
    @BindView(R.id.rg_gps)
    RadioGroup mRgGPS;
    @BindView(R.id.tv_gps)
    LamborghiniTextView mTvGPS;
    @BindView(R.id.rb_mic_on)
    LamborghiniRadioButtonView mRbMICOn;
    @BindView(R.id.rb_mic_off)
    LamborghiniRadioButtonView mRbMICOff;
    @BindView(R.id.rg_mic)
    RadioGroup mRgMIC;
    @BindView(R.id.tv_mic)
    LamborghiniTextView mTvMic;
    @BindView(R.id.btn_factory)
    LamborghiniTextView mBtnFactory;
    @BindView(R.id.txt_serLed)
    LamborghiniTextView mTxtSerLed;
    @BindView(R.id.rb_led_on)
    LamborghiniRadioButtonView mRbLedOn;
    @BindView(R.id.rb_led_off)
    LamborghiniRadioButtonView mRbLedOff;
    @BindView(R.id.rg_led)
    RadioGroup mRgLed;
    @BindView(R.id.picker_speaker)
    CustomPicker mPickerSpeaker;
    @BindView(R.id.line_gps)
    View mLineGPS;
    @BindView(R.id.ll_gps)
    LinearLayout mLlGps;
    @BindView(R.id.tv_sd_format)
    LamborghiniTextView mTvSdFormat;
    @BindView(R.id.btn_sd_format)
    LamborghiniTextView mBtnSDFormat;
    @BindView(R.id.ll_security_led_system)
    LinearLayout mLlSecurityLedSystem;
    @BindView(R.id.txt_factory)
    LamborghiniTextView mTxtFactory;
    @BindView(R.id.txt_speaker)
    LamborghiniTextView mTxtSpeaker;
    /**
     * Log tag passed to LogUtil.logTagged for Wi-Fi removal, SD format and factory data messages.
     */
    private final String tag = "SystemFragment";
    /**
     * The user's pending speaker choice, 0 to 5, where 0 is shown as the "off" label; it is the
     * pending counterpart of speakerState even though it is not named like the other selections.
     */
    private int speakerVolume;
    /**
     * The State fields hold confirmed values. clampValues keeps them in range: gps and mic 0..1,
     * led 0..3, speaker 0..5.
     */
    private int gpsState;
    private int micState;
    private int speakerState;
    private int ledState;
    /**
     * Pending selections for the toggles. In the UI, 0 means the On radio and 1 means the Off
     * radio.
     */
    private int gpsSelected;
    private int micSelected;
    private int ledSelected;
    /**
     * Assigned in initListeners; removeWifiNetworks dereferences it without a null check, so that
     * setup must have run first.
     */
    private WifiManager wifiManager;
    /**
     * Created in bindViews from the root view; updateApplyButton, setControlsEnabled and
     * updateButtonColors all go through it.
     */
    private ActionViewHolder actionButtons;

    /**
     * Static accessors used by the anonymous AsyncTask in sendSettings to read the current
     * selections through SystemFragment.this.
     */
    static int getGpsSelected(SystemFragment systemFragment) {
        return systemFragment.gpsSelected;
    }

    static int getMicSelected(SystemFragment systemFragment) {
        return systemFragment.micSelected;
    }

    static int getLedSelected(SystemFragment systemFragment) {
        return systemFragment.ledSelected;
    }

    /**
     * Makes the apply (title) text clickable with app_color_8 when selections differ from
     * confirmed values, and otherwise dims it with app_color_9. Any exception is swallowed, so a
     * call before actionButtons exists just does nothing.
     */
    private void updateApplyButton() {
        try {
            // hasPendingChanges also writes the result into the main activity's hasUnsavedChanges
            // flag, so every call here keeps that flag in step.
            if (hasPendingChanges()) {
                actionButtons.getTitleText().setClickable(true);
                actionButtons.getTitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_8));
            } else {
                actionButtons.getTitleText().setClickable(false);
                actionButtons.getTitleText().setTextColor(getColor(R.color.app_color_9));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Persists the confirmed State values, not the pending selections; callers therefore copy
     * selections into State first when they want them stored.
     */
    private void logAndSaveSettings() {
        AppLogger.debug("gps : " + gpsState);
        AppLogger.debug("mic : " + micState);
        AppLogger.debug("spe : " + speakerState);
        AppLogger.debug("led : " + ledState);
        // SystemSettings is an inner (non-static) class of the settings object, so it has to be
        // created with the qualified getSettings().new syntax.
        getSettings().setSystemData(getSettings().new SystemSettings(gpsState, micState, speakerState, ledState));
    }

    static int getSpeakerSelected(SystemFragment systemFragment) {
        return systemFragment.speakerVolume;
    }

    /**
     * Pushes the pending selections into the widgets. For each toggle, 0 checks the On radio and
     * gives it the highlight color app_color_5, and 1 checks Off and paints the row label
     * app_color_35. The controls are then enabled or disabled according to deviceMode.
     */
    private void refreshControls(boolean deviceMode) {
        mPickerSpeaker.setValue(speakerVolume);
        if (gpsSelected == 0) {
            mRbGPSOn.setChecked(true);
            mRbGPSOn.setTextColor(getColor(R.color.app_color_5));
            mRbGPSOff.setTextColor(getColor(R.color.app_color_31));
            mTvGPS.setTextColor(getColor(R.color.app_color_31));
        } else {
            mRbGPSOff.setChecked(true);
            mRbGPSOn.setTextColor(getColor(R.color.app_color_31));
            mRbGPSOff.setTextColor(getColor(R.color.app_color_5));
            mTvGPS.setTextColor(getColor(R.color.app_color_35));
        }
        if (micSelected == 0) {
            mRbMICOn.setChecked(true);
            mRbMICOn.setTextColor(getColor(R.color.app_color_5));
            mRbMICOff.setTextColor(getColor(R.color.app_color_31));
            mTvMic.setTextColor(getColor(R.color.app_color_31));
        } else {
            mRbMICOff.setChecked(true);
            mRbMICOn.setTextColor(getColor(R.color.app_color_31));
            mRbMICOff.setTextColor(getColor(R.color.app_color_5));
            mTvMic.setTextColor(getColor(R.color.app_color_35));
        }
        if (ledSelected == 0) {
            mRbLedOn.setChecked(true);
            mRbLedOn.setTextColor(getColor(R.color.app_color_5));
            mRbLedOff.setTextColor(getColor(R.color.app_color_31));
            mTxtSerLed.setTextColor(getColor(R.color.app_color_31));
        } else {
            mRbLedOff.setChecked(true);
            mRbLedOn.setTextColor(getColor(R.color.app_color_31));
            mRbLedOff.setTextColor(getColor(R.color.app_color_5));
            mTxtSerLed.setTextColor(getColor(R.color.app_color_35));
        }
        // Volume 0 is shown as "off" in the picker, so the speaker label takes the same
        // app_color_35 used for toggles that are off.
        if (speakerVolume == 0) {
            mTxtSpeaker.setTextColor(getColor(R.color.app_color_35));
        } else {
            mTxtSpeaker.setTextColor(getColor(R.color.app_color_31));
        }
        // With deviceMode false, values read from local settings are shown, but the user cannot
        // change them or trigger reset or format.
        setControlsEnabled(deviceMode);
    }

    /**
     * Forgets the currently connected network, then every saved network whose SSID equals the AP
     * or station SSID held in settings. Configured SSIDs are stored wrapped in double quotes, so a
     * settings SSID of MyCam matches the stored "\"MyCam\"".
     */
    private void removeWifiNetworks() {
        int currentNet = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.removeNetwork(currentNet);
        wifiManager.saveConfiguration();

        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null. In that case only the current network has been
        // removed and saved.
        if (wifiList == null) {
            return;
        }
        for (WifiConfiguration wifi : wifiList) {
            if (wifi.SSID != null && (wifi.SSID.equals("\"" + getSettings().getApSsid() + "\"") ||
                    wifi.SSID.equals("\"" + getSettings().getStationSsid() + "\""))) {
                wifiManager.removeNetwork(wifi.networkId);
                LogUtil.logTagged(tag, "Remove SSID : " + wifi.SSID);
            }
        }
        wifiManager.saveConfiguration();
    }

    /**
     * Replaces any out-of-range confirmed value with a default and writes that default back to the
     * data store: gps 0, led 0, mic 1, speaker 3. For example, a speakerState of 7 becomes 3 and
     * setSystemSpeaker(3) is called; values already in range are left untouched.
     */
    private void clampValues() {
        if (gpsState < 0 || gpsState > 1) {
            gpsState = 0;
            getDataStore().setSystemGPS(0);
        }
        if (ledState < 0 || ledState > 3) {
            ledState = 0;
            getDataStore().setSystemLED(0);
        }
        if (micState < 0 || micState > 1) {
            micState = 1;
            getDataStore().setSystemMIC(1);
        }
        if (speakerState < 0 || speakerState > 5) {
            speakerState = 3;
            getDataStore().setSystemSpeaker(3);
        }
    }

    // The remote API expects the on/off flags inverted.
    private int invertToggle(int value) {
        // For example, 0 maps to 1 and 1 maps to 0. Any value other than 1, such as 2, also maps
        // to 1.
        return (value == 1 ? 0 : 1);
    }

    /**
     * Enables or disables every interactive control as a group, including the apply and subtitle
     * texts and the factory and SD format buttons, then recolors the buttons to match.
     */
    private void setControlsEnabled(boolean enabled) {
        mPickerSpeaker.setEnabled(enabled);
        mRbGPSOff.setEnabled(enabled);
        mRbGPSOn.setEnabled(enabled);
        mRbLedOff.setEnabled(enabled);
        mRbLedOn.setEnabled(enabled);
        mRbMICOff.setEnabled(enabled);
        mRbMICOn.setEnabled(enabled);
        actionButtons.getTitleText().setEnabled(enabled);
        actionButtons.getSubtitleText().setEnabled(enabled);
        mBtnFactory.setEnabled(enabled);
        mBtnSDFormat.setEnabled(enabled);
        updateButtonColors(enabled);
    }

    /**
     * Completes a factory reset. On failure it only shows the main activity's error and returns,
     * leaving the progress message up. On success it marks the app for first-time configuration,
     * sets connection state 3, disconnects, turns off auto-connect and forgets the camera
     * networks, then rewrites the local AP credentials and Wi-Fi address, reapplies language-based
     * factory data, reconnects and dismisses the progress dialog.
     */
    private void finishFactoryReset(boolean success) {
        if (!success) {
            try {
                getMainActivity().showError();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        CarFinderService.busy = false;
        getSettings().setFirstTimeConfig(true);
        // One exception here skips the rest of this block but is only printed, so the local
        // settings reset below still runs.
        try {
            BlackboxManager.getInstance().setConnectionState(3);
            getMainActivity().disconnectCamera();
            getMainActivity().setAutoConnect(false);
            // removeWifiNetworks runs before setApSsid below, so it matches against whatever AP
            // SSID settings hold at this moment.
            removeWifiNetworks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSettings().setApSsid("Drive Cam");
        getSettings().setApPassword("1234567890");
        getSettings().setWifiIp("192.168.1.1");
        updateFactoryData();
        try {
            getMainActivity().connect();
            getMainActivity().refreshStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * Formats the SD card. When isFlavorA() is false it sends an HTTP request: success asks the
     * main activity to restart after 23000 ms tagged "SD_FORMAT", and error sets connection state
     * 0. When isFlavorA() holds it runs startFormatSDCard on a background AsyncTask instead.
     */
    private void formatSdCard() {
        if (!isFlavorA()) {
            ApiClient.getInstance(context).getApi().formatSdCard(new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String result) {
                    getMainActivity().restartAfterFormat(23000, "SD_FORMAT");
                }

                @Override
                public void onError(String error) {
                    BlackboxManager.getInstance().setConnectionState(0);
                }
            });
            return;
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A NullPointerException from the data store call is only printed; the
                        // task still completes, so onPostExecute refreshes the status in either
                        // case.
                        LogUtil.logTagged(tag, "formatSdCard Start : " + getDataStore().startFormatSDCard());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getMainActivity().refreshStatus();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getString(R.string.setting_sdcard_status_formatting), false);
                    // Connection state 4 is set on the UI thread in onPreExecute, before the
                    // background format call starts.
                    BlackboxManager.getInstance().setConnectionState(4);
                }
            }.execute();
        }
    }

    /**
     * Common end point of both load paths. If the device read failed, the locally saved values are
     * used instead. The values are clamped and then copied into the selections, so nothing shows
     * as pending, and the controls are enabled only when the load succeeded. For example, a failed
     * load shows the saved values with every control disabled, then stores them back locally.
     */
    private void applyLoadedSettings(boolean taskSuccess) {
        dismissProgressDialog();
        if (!taskSuccess) {
            readCarSettings();
        }
        clampValues();
        gpsSelected = gpsState;
        micSelected = micState;
        ledSelected = ledState;
        speakerVolume = speakerState;
        refreshControls(taskSuccess);
        updateApplyButton();
        logAndSaveSettings();
    }

    /**
     * Loads the four system values from the device. When isFlavorA() holds, they are read on a
     * background thread after a 500 ms pause. Otherwise a loadSettings request runs first and the
     * values are read from the data store in its success callback, using getSystemGpsState for
     * GPS. Both paths end in applyLoadedSettings.
     */
    private void readDeviceSettings() {
        if (isFlavorA()) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // An interrupted sleep or a NullPointerException during the reads returns
                        // false, so applyLoadedSettings falls back to local settings.
                        Thread.sleep(500);
                        gpsState = getDataStore().getSystemGPS();
                        micState = getDataStore().getSystemMIC();
                        speakerState = getDataStore().getSystemSpeaker();
                        ledState = getDataStore().getSystemLED();
                        return Boolean.valueOf(true);
                    } catch (NullPointerException e) {
                        return Boolean.valueOf(false);
                    } catch (InterruptedException e) {
                        return Boolean.valueOf(false);
                    }

                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // onPostExecute runs on the UI thread, so the State fields written in
                    // doInBackground are applied to the widgets from here.
                    applyLoadedSettings(aBoolean.booleanValue());
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(R.string.loading), false);
                }
            }.execute();
        } else {
            showStatusMessage(getContext().getResources().getString(R.string.loading), false);
            ApiClient.getInstance(context).getApi().loadSettings(true, new CalverelApi.ResultListener() {
                @Override
                public void onFailure() {
                    applyLoadedSettings(false);
                }

                @Override
                public void onSuccess() {
                    gpsState = getDataStore().getSystemGpsState();
                    micState = getDataStore().getSystemMIC();
                    speakerState = getDataStore().getSystemSpeaker();
                    ledState = getDataStore().getSystemLED();
                    applyLoadedSettings(true);
                }
            });
        }
    }

    /**
     * Returns true if any of the four confirmed/selected pairs differ. For example, gpsState 0
     * with gpsSelected 1 gives true. The same result is stored in the main activity's
     * hasUnsavedChanges.
     */
    private boolean hasPendingChanges() {
        if (gpsState != gpsSelected || micState != micSelected ||
                speakerState != speakerVolume
                || ledState != ledSelected) {
            getMainActivity().hasUnsavedChanges = true;
            return true;
        } else {
            getMainActivity().hasUnsavedChanges = false;
            return false;
        }
    }

    /**
     * Picker callback. It records the new volume as the pending speaker selection, recolors the
     * label for the 0 ("off") case, and re-evaluates the apply control.
     */
    private void onSpeakerChanged(NumberPicker picker, int oldValue, int newValue) {
        speakerVolume = newValue;
        if (newValue == 0) {
            mTxtSpeaker.setTextColor(getColor(R.color.app_color_35));
        } else {
            mTxtSpeaker.setTextColor(getColor(R.color.app_color_31));
        }
        updateApplyButton();
    }

    /**
     * Factory reset entry point run on the UI thread; restoreDefaults creates and executes
     * AsyncTasks, which the platform expects to happen on the main thread.
     */
    private void doFactoryReset() {
        restoreDefaults();
    }

    /**
     * Posts the reset to the UI thread, whatever thread calls this method.
     */
    private void runFactoryReset() {
        getMainActivity().runOnUiThread(() -> doFactoryReset());
    }

    /**
     * Restores the screen's defaults and sends them immediately. GPS goes Off for the "#Hans" tag
     * and On otherwise, the mic goes Off, the LED goes On, and the speaker is set to 3. GPS and
     * mic selections are not assigned here; they change only through the radio-group listeners set
     * in bindListeners.
     */
    private void resetUiDefaults() {
        if ("#Hans".equals(getLanguageTag())) {
            mRbGPSOff.setChecked(true);
        } else {
            mRbGPSOn.setChecked(true);
        }
        mRbMICOff.setChecked(true);
        mRbLedOn.setChecked(true);
        // performClick routes through onLedOnClicked, which sets ledSelected to 0 and recolors the
        // LED row.
        mRbLedOn.performClick();
        mPickerSpeaker.setValue(3);
        speakerVolume = 3;
        // Overrides the LED selection after the click: "de" and "ja" get 1 (Off), and every other
        // tag keeps 0.
        ledSelected = ("de".equals(getLanguageTag()) ||
                "ja".equals(getLanguageTag())) ?
                1 : 0;
        // Uses the normal apply path, so on success finishApply promotes these selections to the
        // confirmed values.
        sendSettings();
    }

    private void runResetDefaults() {
        getMainActivity().runOnUiThread(() -> resetUiDefaults());
    }

    private void doSdFormat() {
        formatSdCard();
    }

    private void runSdFormat() {
        getMainActivity().runOnUiThread(() -> doSdFormat());
    }

    /**
     * The LED radios use click listeners rather than a group listener; a click on On sets the
     * selection to 0 and a click on Off sets it to 1.
     */
    private void onLedOnClicked(View v) {
        ledSelected = 0;
        mTxtSerLed.setTextColor(getColor(R.color.app_color_31));
        mRbLedOn.setTextColor(getColor(R.color.app_color_5));
        mRbLedOff.setTextColor(getColor(R.color.app_color_31));
        updateApplyButton();
    }

    /**
     * Maps the checked radio id to a selection: Off gives 1 and On gives 0. Any other id leaves
     * gpsSelected unchanged, but the apply control is still re-evaluated.
     */
    private void onGpsChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_gps_off:
                gpsSelected = 1;
                mTvGPS.setTextColor(getColor(R.color.app_color_35));
                mRbGPSOn.setTextColor(getColor(R.color.app_color_31));
                mRbGPSOff.setTextColor(getColor(R.color.app_color_5));
                break;
            case R.id.rb_gps_on:
                gpsSelected = 0;
                mTvGPS.setTextColor(getColor(R.color.app_color_31));
                mRbGPSOn.setTextColor(getColor(R.color.app_color_5));
                mRbGPSOff.setTextColor(getColor(R.color.app_color_31));
                break;
        }
        updateApplyButton();
    }

    /**
     * Same mapping as onGpsChecked, applied to the microphone radios and micSelected.
     */
    private void onMicChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_mic_off:
                micSelected = 1;
                mTvMic.setTextColor(getColor(R.color.app_color_35));
                mRbMICOn.setTextColor(getColor(R.color.app_color_31));
                mRbMICOff.setTextColor(getColor(R.color.app_color_5));
                break;
            case R.id.rb_mic_on:
                micSelected = 0;
                mTvMic.setTextColor(getColor(R.color.app_color_31));
                mRbMICOn.setTextColor(getColor(R.color.app_color_5));
                mRbMICOff.setTextColor(getColor(R.color.app_color_31));
                break;
        }
        updateApplyButton();
    }

    private void onLedOffClicked(View v) {
        ledSelected = 1;
        mTxtSerLed.setTextColor(getColor(R.color.app_color_35));
        mRbLedOn.setTextColor(getColor(R.color.app_color_31));
        mRbLedOff.setTextColor(getColor(R.color.app_color_5));
        updateApplyButton();
    }

    /**
     * Reading Systems parameters    gpsState micState speakerState ledState
     */

    private void readCarSettings() {
        // Reads the SystemSettings last stored by logAndSaveSettings. No range check happens here;
        // both callers run clampValues afterwards.
        SettingsManager.SystemSettings systemSettings = getSettings().getSystemData();
        ledState = systemSettings.getSecurityLed();
        gpsState = systemSettings.getGps();
        micState = systemSettings.getMic();
        speakerState = systemSettings.getSpeaker();
    }

    /**
     * Called after a send attempt. The progress dialog is dismissed and hasUnsavedChanges cleared
     * in every case. Only on success are the selections promoted to the confirmed values and saved
     * locally, and when isFlavorB() holds and GPS is Off, the stored car finder coordinates are
     * reset to "0". On failure both value sets keep their differing values.
     */
    private void finishApply(boolean success) {
        dismissProgressDialog();
        getMainActivity().hasUnsavedChanges = false;
        if (success) {
            gpsState = gpsSelected;
            micState = micSelected;
            speakerState = speakerVolume;
            ledState = ledSelected;
            if (isFlavorB() && gpsSelected == 1) {
                getSettings().setCarFinderLat("0");
                getSettings().setCarFinderLng("0");
            }
            updateApplyButton();
            logAndSaveSettings();
            try {
                getMainActivity().refreshStatus();
            } catch (Exception ignored) {
            }
        }
    }

    // Hides the picker's selection divider through reflection.
    private void hideSelectionDivider(NumberPicker p) {
        // Scans NumberPicker's declared fields for one named "mSelectionDivider" and stops at the
        // first match. If no such field exists, nothing changes; reflection errors are only
        // printed.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(p, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Factory reset for All function
     */

    private void restoreDefaults() {
        // When isFlavorA() holds, defaults are written on a background thread, and only if
        // getFactorySet() returns 0; any other value returns false, so finishFactoryReset shows an
        // error. Otherwise a factoryReset request is sent. If isFlavorB() holds, its success
        // schedules a reconnect after 23000 ms and resets the local AP credentials and first-time
        // flag. Any other success waits 12000 ms and then calls finishFactoryReset(true).
        if (isFlavorA()) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean value = Boolean.valueOf(false);
                    if (getDataStore().getFactorySet() == 0) {
                        getDataStore().setModeDriving(0);
                        // Parking mode default depends on the language tag: "es" gives 3, "zh_HK"
                        // gives 2, and any other tag gives 1.
                        switch (getLanguageTag()) {
                            case "es":
                                getDataStore().setModeParking(3);
                                break;
                            case "zh_HK":
                                getDataStore().setModeParking(2);
                                break;
                            default:
                                getDataStore().setModeParking(1);
                                break;
                        }
                        getDataStore().setModeChannel(1);
                        getDataStore().setModeDrivingGsensor(2);
                        getDataStore().setModeParkingGsensor(3);
                        getDataStore().setModeRadar(3);
                        getDataStore().setModeDrivingFrontSolution(0);
                        getDataStore().setModeDrivingFrameRate(1);
                        getDataStore().setModeDrivingRearSolution(0);
                        getDataStore().setSystemGPS(0);
                        getDataStore().setSystemMIC(1);
                        getDataStore().setSystemSpeaker(3);
                        switch (getLanguageTag()) {
                            case "de":
                            case "ja":
                                getDataStore().setSystemLED(1);
                                break;
                            // For "#Hans", GPS is rewritten to 1 instead of writing the LED, so
                            // the LED keeps the value already stored in the data store.
                            case "#Hans":
                                getDataStore().setSystemGPS(1);
                                break;
                            default:
                                getDataStore().setSystemLED(0);
                                break;
                        }
                        getDataStore().setOverlayDate(0);
                        getDataStore().setOverlayTime(0);
                        getDataStore().setOverlaySpeedUnit(0);
                        getDataStore().setCarFinderStatus(0);
                        getDataStore().setMode(0);
                        getDataStore().setAPSecurity(2);
                        getDataStore().setAPSSID("Drive Cam");
                        getDataStore().setAPPassword("1234567890");
                        getDataStore().setSTSSID("Drive Cam");
                        getDataStore().setSTPassword("1234567890");
                        // Local settings are set to match the credentials just written to the
                        // device and switched out of station mode, so later connections use the
                        // new values.
                        getSettings().setIsStationMode(false);

                        getSettings().setApSsid("Drive Cam");
                        getSettings().setApPassword("1234567890");

                        getSettings().setStationSsid("Drive Cam");
                        getSettings().setStationPassword("1234567890");

                        getSettings().setWifiIp("192.168.1.1");
                        value = Boolean.valueOf(true);
                    }
                    return value;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // finishFactoryReset runs here on the UI thread and receives false when the
                    // factory-set gate blocked the reset.
                    finishFactoryReset(aBoolean.booleanValue());
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(R.string.setting_sdcard_factory), false);
                }
            }.execute();

        } else {
            showStatusMessage(getContext().getResources().getString(R.string.setting_sdcard_factory), false);
            ApiClient.getInstance(getMainActivity()).getApi().factoryReset(new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String result) {
                    if (isFlavorB()) {
                        getMainActivity().scheduleReconnect(23000);
                        getSettings().setApSsid("Drive Cam");
                        getSettings().setApPassword("1234567890");
                        getSettings().setFirstTimeConfig(true);
                    } else {
                            try {
                                Thread.sleep(12000);
                                finishFactoryReset(true);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                    }
                }

                @Override
                public void onError(String error) {
                        try {
                            finishFactoryReset(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                  }
            });

        }
    }

    /**
     * Sets the factory, SD format and subtitle texts to app_color_8 when enabled and to
     * app_color_9 when disabled.
     */
    private void updateButtonColors(boolean enabled) {
        if (enabled) {
            mBtnFactory.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_8));
            mBtnSDFormat.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_8));
            actionButtons.getSubtitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_8));
            actionButtons.getSubtitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_8));
        } else {
            mBtnFactory.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_9));
            mBtnSDFormat.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_9));
            actionButtons.getSubtitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_9));
            actionButtons.getSubtitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.app_color_9));
        }
    }

    /**
     * GPS and mic react to group check changes, and the LED radios react to clicks. The speaker
     * picker listener is attached separately in initViews.
     */
    private void bindListeners() {
        mRgGPS.setOnCheckedChangeListener((group, checkedId) -> onGpsChecked(group, checkedId));
        mRgMIC.setOnCheckedChangeListener((group, checkedId) -> onMicChecked(group, checkedId));
        mRbLedOff.setOnClickListener(v -> onLedOffClicked(v));
        mRbLedOn.setOnClickListener(v -> onLedOnClicked(v));
    }

    /**
     * Sets the picker to 0..5 with six labels, so the label array length must stay equal to max
     * minus min plus one. Index 0 shows the localized "off". Blocking descendant focus keeps the
     * picker's inner text field from taking focus, so the value changes only by scrolling.
     */
    private void setupSpeakerPicker() {
        mPickerSpeaker.setMinValue(0);
        mPickerSpeaker.setMaxValue(5);
        mPickerSpeaker.setDisplayedValues(new String[]{
                getString(R.string.off), "1", "2", "3", "4", "5"
        });
        hideSelectionDivider(mPickerSpeaker);
        mPickerSpeaker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * In device mode it starts the asynchronous load and returns, and applyLoadedSettings finishes
     * the work later. Otherwise it shows the locally saved, clamped values with the controls
     * disabled.
     */
    private void initSettings(boolean deviceMode) {
        if (deviceMode) {
            readDeviceSettings();
            return;
        }
        readCarSettings();
        clampValues();
        gpsSelected = gpsState;
        micSelected = micState;
        ledSelected = ledState;
        speakerVolume = speakerState;
        refreshControls(deviceMode);
        updateApplyButton();
    }

    /**
     * Applies the language-specific factory values held by the settings object, keyed by the
     * current language tag.
     */
    private void updateFactoryData() {
        getSettings().resetToFactoryData(getLanguageTag());
        LogUtil.logTagged(tag, "Update data factory success");
    }

    /**
     * Only a German locale changes the layout: the LED label gets weight 0.45 and its radio group
     * 0.55. Locale.GERMAN matches only the bare "de" locale and Locale.GERMANY only "de_DE", so a
     * locale such as "de_AT" matches neither.
     */
    public void applyLocaleLayout() {
        String locals = locale.toString();
        if (locals.equals("nl_NL"))
            return;

        if (locale.equals(Locale.GERMANY) || locale.equals(Locale.GERMAN)) {
            android.widget.LinearLayout.LayoutParams paramGone3 = new android.widget.LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.45f);
            mTxtSerLed.setLayoutParams(paramGone3);
            android.widget.LinearLayout.LayoutParams paramGone4 = new android.widget.LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.55f);
            mRgLed.setLayoutParams(paramGone4);
        }

        if (locale.toString().equals("pl_PL"))
            return;

        if (locale.toString().equals("ru_RU"))
            return;
    }

    @OnClick(2131296342)
    void btnManualClicked() {
        // Opens the manual screen by pushing a new ManualFragment onto the fragment stack.
        fragmentStack.pushFragment(new ManualFragment());
    }

    @Override
    protected void initViews() {
        // setSelected sets the views' selected state, which is separate from the checked state
        // that refreshControls manages.
        mRbMICOff.setSelected(true);
        mRbGPSOff.setSelected(true);
        mRbGPSOn.setSelected(true);
        mRbLedOff.setSelected(true);
        mRbLedOn.setSelected(true);
        mRbMICOn.setSelected(true);
        applyLocaleLayout();
        // Connection state 1 is treated as device mode; any other state shows local values
        // read-only.
        initSettings(BlackboxManager.getInstance().getConnectionState() == 1);
        // Listeners are bound after initSettings. On the local path refreshControls has already
        // run, so its programmatic checks happen before any listener exists.
        bindListeners();
        mPickerSpeaker.setOnValueChangedListener(
                (picker, oldValue, newValue) -> onSpeakerChanged(picker, oldValue, newValue));
    }

    @Override
    protected void initListeners() {
        // The WifiManager is taken from the application context rather than the activity context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        setupSpeakerPicker();
        // The "de" tag hides the security LED row, and "#Hans" hides the GPS row together with its
        // divider line.
        if ("de".equals(getLanguageTag())) {
            mLlSecurityLedSystem.setVisibility(View.GONE);
        }
        if ("#Hans".equals(getLanguageTag())) {
            mLlGps.setVisibility(View.GONE);
            mLineGPS.setVisibility(View.GONE);
        }

    }

    @Override
    protected void bindViews() {
        // ButterKnife fills the @BindView fields from rootView; those fields and actionButtons are
        // null until this runs.
        ButterKnife.bind(this, rootView);
        actionButtons = new ActionViewHolder(rootView);
        mTitle.setText(getContext().getString(R.string.menu_system));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system;
    }

    @OnClick(2131298366)
    void setBtnApply() {
        // Sends the current selections; the apply text is clickable only while hasPendingChanges
        // is true.
        sendSettings();
    }

    @OnClick(2131296365)
    void setBtnFactory() {
        // Shows a confirmation dialog and passes it a Thread wrapping runFactoryReset as the
        // confirm action. The SD format and restore defaults buttons below follow the same
        // pattern.
        getMainActivity().dialogManager.showAskDialog(getString(R.string.system_factory_msg),
                getString(R.string.system_button_ok), null, new Thread(() -> runFactoryReset()), null, 8);
    }

    @OnClick(2131296379)
    void setBtnReset() {
        getMainActivity().dialogManager.showAskDialog(getString(R.string.confirm_continue),
                getString(R.string.system_button_ok), null, new Thread(() -> runResetDefaults()), null, 8);
    }

    @OnClick(2131296331)
    void setBtnSDFormat() {
        getMainActivity().dialogManager.showAskDialog(getString(R.string.system_format_msg),
                getString(R.string.system_button_ok), null, new Thread(() -> runSdFormat()), null, 8);
    }

    /**
     * Sends the pending selections. When isFlavorA() holds, the four values are written to the
     * data store joined with &&, so the first write that returns false stops the rest; for
     * example, a failed mic write skips the speaker and LED writes and reports failure. Otherwise
     * setSystemParams is sent with inverted toggles, followed by saveSettingParam unless
     * SettingFragment.flagEnabled is set.
     */
    public void sendSettings() {
        if (isFlavorA()) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        return getDataStore().setSystemGPS(getGpsSelected(SystemFragment.this))
                                && getDataStore().setSystemMIC(getMicSelected(SystemFragment.this))
                                && getDataStore().setSystemSpeaker(getSpeakerSelected(SystemFragment.this))
                                && getDataStore().setSystemLED(getLedSelected(SystemFragment.this));
                    } catch (NullPointerException e) {
                        return false;
                    }

                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    finishApply(aBoolean);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(R.string.setting_sdcard_factory), false);
                }
            }.execute();
        } else {
            showStatusMessage(getContext().getResources().getString(R.string.setting_sdcard_factory), false);
            ApiClient.getInstance(getMainActivity()).getApi().setSystemParams(
                    invertToggle(gpsSelected), invertToggle(ledSelected),
                    invertToggle(micSelected), speakerVolume, new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String result) {
                            // When flagEnabled is false, success depends on the follow-up
                            // saveSettingParam call; when it is true, the first response alone
                            // counts as success.
                            if (!SettingFragment.flagEnabled) {
                                ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        finishApply(true);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        finishApply(false);
                                    }
                                });
                            } else {
                                finishApply(true);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            finishApply(false);
                        }
                    });
        }
    }
}
