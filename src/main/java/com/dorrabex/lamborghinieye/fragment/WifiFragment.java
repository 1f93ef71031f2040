/*
 * Shows and edits the device's Wi-Fi setup: access point or station mode, SSID, password and, in
 * flavor B, the radio band. At start, initListeners wires the views, then either reads the values
 * from the connected device in the background (loadWifiInfo) or falls back to locally stored
 * settings (loadSavedSettings), copying them into the saved* baseline fields and the working mode,
 * ssid, password and band fields. Text watchers, the mode radio group and the band picker change
 * the working fields and call updateApplyButton. That method enables the apply title only when the
 * working values differ from the baseline, pass validation and the connection state is 1.
 * applySettings sends the values through the HTTP API (flavor B) or the data store (flavor A), and
 * onApplyFinished makes them the new baseline, mirrors them into local settings, removes matching
 * saved phone networks and reconnects.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.api.ApiClient;
import app.ui.base.BaseFragment;
import app.blackbox.BlackboxManager;
import app.calverel.CalverelApi;
import app.calverel.HttpRequester;
import app.device.DeviceUtils;
import app.device.LogUtil;
import app.events.ProgressDialogHelper;
import app.log.AppLogger;
import app.locale.NetworkHelper;
import app.settings2.SettingsManager;
import app.widget.CustomToast;
import app.ui.ActionViewHolder;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiFragment extends BaseFragment {

    /**
     * AP default SSID read from the device in loadWifiInfo; setDefaultHotspot writes it into the
     * SSID field on reset.
     */
    public String defaultSsid;
    public String alternateSsid;
    public String ssid;
    /**
     * Working password, kept in step with the password field by passwordWatcher; refreshViews and
     * the mode handlers also overwrite it.
     */
    public String password;
    /**
     * Created in bindViews; setPasswordWatcher attaches and detaches it around programmatic
     * setText calls so those writes do not count as user edits.
     */
    public TextWatcher passwordWatcher;
    /**
     * Copy of security taken when values are loaded; loadWifiInfo reads it to decide whether the
     * apply title and password field start disabled.
     */
    public int savedSecurity;
    @BindView(R.id.band_picker)
    CustomPicker mBandPicker;
    @BindView(R.id.band_warning)
    LamborghiniTextView mBandWarning;
    @BindView(R.id.et_password)
    LamborghiniEditTextView mEtPassword;
    @BindView(R.id.et_ssid)
    LamborghiniEditTextView mEtSSID;
    @BindView(R.id.rb_ap)
    LamborghiniRadioButtonView mRbAP;
    @BindView(R.id.rb_st)
    LamborghiniRadioButtonView mRbST;
    @BindView(R.id.rg_str)
    RadioGroup mRgStr;
    @BindView(R.id.txt_password_guide)
    TextView mTxtPasswordGuide;
    @BindView(R.id.view_band)
    View mViewBand;
    @BindView(R.id.ln_pass)
    LinearLayout mLnPass;
    @BindView(R.id.txt_title)
    LamborghiniTextView mTitle;
    private ActionViewHolder actionButtons;
    /**
     * The saved* fields hold the baseline last read from the device or settings, or last applied;
     * hasSettingsChanged compares the working fields against them, so savedSsid and savedPassword
     * must be non-null by then.
     */
    private int savedMode;
    /**
     * Security type read from the device. The code treats 0 as an open network: the password is
     * blanked, the AP password field is disabled and the length checks are skipped.
     */
    private int security;
    private int savedBand;
    private String savedSsid;
    private String savedPassword;
    /**
     * Station credentials read from the device while it is in AP mode, only so loadWifiInfo can
     * mirror them into local settings.
     */
    private String storedSsid;
    private String storedPassword;
    // 0: access point, 1: station
    private int mode;
    /**
     * Working band: 0 or 1, the indexes of the flavor B picker.
     */
    private int band;
    private final String tag = "WifiFragment";
    private WifiManager wifiManager;
    /**
     * Symbols accepted in the SSID field in flavor A, in addition to ASCII letters and digits;
     * unlike getAllowedChars they include backslash and space but not '*'.
     */
    private final int[] ssidChars = new int[]{'$', '@', '^', '`', ',', '|', '%', ';', '.', '~', '(', ')', '\\', '/', '{', '}', ':', '?', '[', ']', '=', '-', '+', '_', '#', '!', ' '};
    /**
     * Same set as ssidChars without the space, so flavor A passwords never take spaces.
     */
    private final int[] passwordChars = new int[]{'$', '@', '^', '`', ',', '|', '%', ';', '.', '~', '(', ')', '\\', '/', '{', '}', ':', '?', '[', ']', '=', '-', '+', '_', '#', '!'};
    /**
     * Set by setDefaultHotspot so that the AP branch of onModeChanged does not reload SSID and
     * password over the default values; onModeChanged clears it on exit.
     */
    private boolean ignoreModeChange = false;
    /**
     * True only during a reset through setDefaultHotspot; btnApplyClicked clears it. It makes
     * applySettings and onApplyFinished write one credential pair for both AP and station.
     */
    private boolean initialSetup = false;
    /**
     * Set in bindViews from the phone's 5 GHz support; when false, every load forces the baseline
     * band to 0.
     */
    boolean bandSupported = false;
    int regionCode = 1;

    public WifiFragment() {
    }


    /**
     * Returns true when the working values must not be applied. The minimum password length is 10
     * in AP mode and 8 in station mode. In flavor B an AP password must also pass isValidPassword,
     * and neither check applies when security is 0. Example: station mode, password "abc",
     * security 2 gives 3 < 8, so the input is invalid.
     */
    private boolean isInputInvalid() {

        int wifiPwLenLimit;

        if (mode == 0) {
            wifiPwLenLimit = 10;
        } else {
            wifiPwLenLimit = 8;
        }

        if (isFlavorB()) {
            if (ssid.length() < 1)
                return true;

            return (password.length() < wifiPwLenLimit ||
                    (mode == 0 && (!isValidPassword(password)))) && security != 0;
        } else {
            // Because && binds tighter than ||, this reads as an empty SSID, or a too-short
            // password on a secured network.
            return ssid.length() < 1 || password.length() < wifiPwLenLimit && security != 0;
        }
    }

    /**
     * Drops the phone's current network, then every saved configuration whose SSID matches either
     * the baseline or the working SSID. onApplyFinished calls it before it overwrites savedSsid,
     * so both the old and the new network names are removed.
     */
    private void removeSavedNetworks() {
        int netId = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.removeNetwork(netId);
        wifiManager.saveConfiguration();

        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
            // Configured SSIDs are compared in their double-quoted form, the form
            // WifiConfiguration uses for plain-text SSIDs, so the names are wrapped in quotes
            // here.
            if ((wifiConfiguration.SSID != null
                    && wifiConfiguration.SSID.equals("\"" + savedSsid + "\""))
                    || (wifiConfiguration.SSID != null
                    && wifiConfiguration.SSID.equals("\"" + ssid + "\""))) {
                wifiManager.removeNetwork(wifiConfiguration.networkId);
                LogUtil.logTagged(tag, "Remove SSID : " + wifiConfiguration.SSID);
            }
        }

        wifiManager.saveConfiguration();
    }

    /**
     * Does nothing for a null or empty password, so open networks never touch the clipboard. A
     * missing clipboard service shows an error toast whether or not isShowToast is set.
     */
    private void copyToClipboard(boolean isShowToast, String password) {
        if (!TextUtils.isEmpty(password)) {
            ClipboardManager clipboard = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("pw", password);
            // Marked sensitive, so Android keeps the password out of clipboard previews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
                clip.getDescription().setExtras(extras);
            }
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                if (isShowToast)
                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.copied_to_clipboard)).show();
            } else {
                CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.get_password_error)).show();
            }
        }
    }

    /**
     * Applies the connected or disconnected state to the inputs. In AP mode the password field
     * also needs a nonzero security, and its row is dimmed only while the connection state is 1.
     * In station mode the row is always fully opaque.
     */
    private void setInputsEnabled(boolean enabled) {
        if (mode == 0) {
            boolean enable = security != 0 && enabled;
            mEtPassword.setEnabled(enable);
            if (BlackboxManager.getInstance().getConnectionState() == 1) {
                if (enable) {
                    mLnPass.setAlpha(1.0F);
                } else {
                    mLnPass.setAlpha(0.3F);
                }
            }
        } else {
            mLnPass.setAlpha(1.0F);
            mEtPassword.setEnabled(enabled);
        }
        mRbAP.setEnabled(enabled);
        mRbST.setEnabled(enabled);
        mEtSSID.setEnabled(enabled);
        // Only AP mode can pick a band. When enabled, the band row is fully opaque in AP mode and
        // half-faded in station mode; when disabled, its alpha is left as it was.
        mBandPicker.setEnabled(enabled && mode != 1);
        if (enabled && mode != 1) {
            mViewBand.setAlpha(1.0F);
            mBandWarning.setAlpha(1.0F);
        } else if (enabled) {
            mViewBand.setAlpha(0.5F);
            mBandWarning.setAlpha(0.5F);
        }

        actionButtons.getTitleText().setEnabled(enabled);
        actionButtons.getSubtitleText().setEnabled(enabled);
        setButtonColors(enabled);
    }

    /**
     * Symbol set for filters outside flavor A; the first set differs from the second only by a
     * leading space. The region argument does not change the result.
     */
    private int[] getAllowedChars(boolean spacesAllowed, String region) {
        if (spacesAllowed)
            return new int[]{' ', '!', '#', '$', '%', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '=', '?', '@', '[', ']', '^', '_', '`', '{', '|', '}', '~'};
        return new int[]{'!', '#', '$', '%', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '=', '?', '@', '[', ']', '^', '_', '`', '{', '|', '}', '~'};
    }

    /**
     * Reads the current Wi-Fi values from the device on a background thread, then on the UI thread
     * makes them the baseline and the working values and refreshes the views. Any
     * NullPointerException while reading counts as a failure, and the fragment then falls back to
     * locally stored settings.
     */
    private void loadWifiInfo() {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStatusMessage(getActivity().getResources().getString(R.string.getting_wi_fi_info_dialog_msg), false);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    // Waits half a second before the first data store read.
                    Thread.sleep(500L);

                    savedMode = getDataStore().getMode();
                    defaultSsid = getDataStore().getAPSSIDDefault();
                    alternateSsid = getDataStore().getSTSSIDDefault();
                    storedSsid = getDataStore().getSTSSID();
                    storedPassword = getDataStore().getSTPassword();

                    // Mode 0 is AP: the AP values become the baseline, while the station
                    // credentials are only copied into local settings. Otherwise the station
                    // values become the baseline and the AP credentials are copied.
                    if (savedMode == 0) {
                        security = getDataStore().getAPSecurity();
                        LogUtil.logTagged("WifiFragment", "Security : " + security);
                        savedSsid = getDataStore().getAPSSID();
                        savedPassword = getDataStore().getAPPassword();
                        // An open AP keeps an empty password as its baseline, so
                        // hasSettingsChanged compares against "" rather than whatever the device
                        // returns.
                        if (security == 0)
                            savedPassword = "";
                        savedBand = getDataStore().getAPBandSpeed();
                        getSettings().setIsStationMode(false);
                        getSettings().setApSsid(savedSsid);
                        getSettings().setApPassword(savedPassword);
                        getSettings().setWifiIp("192.168.1.1");
                        getSettings().setStationSsid(storedSsid);
                        getSettings().setStationPassword(storedPassword);
                    } else {
                        security = getDataStore().getSTSecurity();
                        savedSsid = getDataStore().getSTSSID();
                        savedPassword = getDataStore().getSTPassword();
                        savedBand = getDataStore().getSTBandSpeed();
                        getSettings().setIsStationMode(true);
                        String apSsid = getDataStore().getAPSSID();
                        String apPassword = getDataStore().getAPPassword();
                        getSettings().setApSsid(apSsid);
                        getSettings().setApPassword(apPassword);
                        getSettings().setStationSsid(savedSsid);
                        getSettings().setStationPassword(savedPassword);
                    }
                    if (!bandSupported)
                        savedBand = 0;

                    return true;
                } catch (NullPointerException e) {
                    return false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                dismissProgressDialog();
                // Failure, or a missing SSID from the device, replaces the baseline with the local
                // copy from loadSavedSettings, which does not touch security.
                if (!success) {
                    loadSavedSettings();
                } else {
                    if (savedSsid == null || savedSsid.isEmpty()) {
                        loadSavedSettings();
                    }
                }

                // These copies must come before refreshViews, which writes the working fields into
                // the views.
                mode = savedMode;
                savedSecurity = security;
                band = savedBand;
                ssid = savedSsid;
                password = savedPassword;

                // When the activity is waiting on first setup, a progress helper runs and its
                // callback opens the keyboard on the password field 200 ms later, leaving the view
                // time to settle.
                if (getMainActivity().needsProgress) {
                    try {
                        new ProgressDialogHelper(getActivity()).showWithCallback(result -> {
                            mEtPassword.postDelayed(() -> {
                                InputMethodManager imm = (InputMethodManager) (getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                                if (imm != null) {
                                    imm.showSoftInput(mEtPassword, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 200);

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                refreshViews(success);

                // refreshViews and its watchers may have enabled the apply title; an open network
                // forces it off again, and in AP mode also greys out the password field.
                if (savedSecurity == 0) {
                    actionButtons.getTitleText().setClickable(false);
                    actionButtons.getTitleText().setTextColor(getColor(R.color.gray));

                    if (savedMode == 0) {
                        mLnPass.setAlpha(0.3F);
                        mEtPassword.setEnabled(false);
                    }
                } else {
                    updateApplyButton();
                    mLnPass.setAlpha(1.0F);
                    mEtPassword.setEnabled(true);
                }
                // Stores the loaded baseline locally under the mode the device reported.
                saveNetworkConfig(savedMode);
            }
        }.execute();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) (getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSSID.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        }
    }

    /**
     * Decides whether the apply title should be active and mirrors the result into the activity's
     * hasUnsavedChanges flag. A null savedSsid or savedPassword throws here; the only caller
     * shown, updateApplyButton, swallows that.
     */
    private boolean hasSettingsChanged() {

        AppLogger.debug("(mStr == mStrNew) = " + (savedMode == mode));
        AppLogger.debug("(mBand == mBandNew) = " + (savedBand == band));
        AppLogger.debug("(mSsid == mSsidNew) = " + savedSsid + " // " + ssid + " // " + savedSsid.equals(ssid));
        AppLogger.debug("(mPassword == mPasswordNew) = " + savedPassword.equals(password));

        boolean sameAsSaved = savedMode == mode &&
                savedBand == band &&
                savedSsid.equals(ssid) &&
                savedPassword.equals(password);

        // In station mode the "Calverel HotSpot" placeholder SSID never counts as a change.
        if (sameAsSaved || isInputInvalid()
                || (mode == 1 && ssid.equals("Calverel HotSpot"))) {
            getMainActivity().hasUnsavedChanges = false;
            return false;
        }

        getMainActivity().hasUnsavedChanges = true;

        return true;
    }

    /**
     * In AP mode the password needs 8 or more characters, with an uppercase letter, a lowercase
     * letter, a digit and a symbol (a non-word character, '_' or '*'), and no whitespace. Example:
     * "Abcdefg1!" passes, while "abcdefg1!" fails for lack of an uppercase letter. Station mode
     * accepts anything here.
     */
    private boolean isValidPassword(String password) {
        if (mode == 0) {

            Pattern passwordValidate = Pattern.compile("^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W|.*[_]|.*[*])(?!.*\\s).*$");

            Matcher matcher = passwordValidate.matcher(password);
            AppLogger.debugWithTagIf(tag, "password is valid : " + matcher.matches(), true);

            return matcher.matches();
        } else {
            AppLogger.debugWithTag(tag, "password is valid #2");

            return true;
        }
    }

    public void setupViews() {

    }

    /**
     * The reset skips btnApplyClicked and isInputInvalid and goes straight to applySettings.
     */
    private void setDefaultHotspot() {
        // Makes this a full reset: flavor B sends resetWifi, flavor A validates the values as both
        // AP and station credentials, and onApplyFinished writes the same SSID and password for AP
        // and station.
        initialSetup = true;
        ignoreModeChange = true;
        mRbAP.setChecked(true);
        mEtSSID.setText(defaultSsid);
        // Filters and watcher are detached so the fixed password is written unfiltered and without
        // triggering updateApplyButton, then both are attached again.
        setPasswordWatcher(false, false);
        mEtPassword.setText("1234567890");
        setPasswordWatcher(true, true);
        mode = 0;
        // setText above fires the SSID watcher, which sets ssid to defaultSsid, the SSID shown.
        ssid = defaultSsid;
        AppLogger.debug("dddddddddddddddd 3 " + ssid);
        password = "1234567890";
        // The reset always applies band 1.
        band = 1;

        getSettings().setIsStationMode(false);

        applySettings();
    }

    /**
     * btnResetClicked hands this to the dialog as a Thread, so the view changes are posted back to
     * the UI thread.
     */
    private void resetToDefaults() {
        getMainActivity().runOnUiThread(() -> {
            setDefaultHotspot();
        });
    }

    /**
     * Reloads the working SSID and password for the chosen mode and also replaces savedPassword,
     * so the change check then compares against that mode's stored password.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_ap:
                hideKeyboard();
                postPasswordGuide(true);
                mode = 0;
                if (!ignoreModeChange) {
                    // The AP SSID comes from local settings, but the password comes from the
                    // device data store.
                    this.ssid = getSettings().getApSsid();
                    this.savedPassword = getDataStore().getAPPassword();
                    AppLogger.debug("dddddddddddddddd 1 " + ssid);
                    this.password = savedPassword;
                    if (security == 0) {
                        password = "";
                        savedPassword = "";
                    }
                    refreshViews(BlackboxManager.getInstance().getConnectionState() == 1);
                    updateApplyButton();
                }
                break;
            case R.id.rb_st:
                hideKeyboard();
                postPasswordGuide(false);
                mode = 1;

                ssid = getSettings().getStationSsid();

                savedPassword = getSettings().getStationPassword();

                // No stored station SSID and an empty current password fall back to the
                // placeholder SSID with a fixed password; hasSettingsChanged never treats that
                // SSID as a change.
                if (ssid == null || ssid.isEmpty()) {
                    if (password == null || password.isEmpty()) {
                        ssid = "Calverel HotSpot";
                        savedPassword = "1234567890";
                    }
                }

                password = savedPassword;

                refreshViews(BlackboxManager.getInstance().getConnectionState() == 1);
                updateApplyButton();
                break;
        }

        ignoreModeChange = false;
    }

    /**
     * Records the chosen band. The apply title is set by hand for band 0, but updateApplyButton
     * then sets its final state either way.
     */
    private void onBandChanged(NumberPicker picker, int oldVal, int newVal) {
        band = newVal;
        if (newVal == 0 && newVal == savedBand) {
            actionButtons.getTitleText().setClickable(false);
            actionButtons.getTitleText().setTextColor(getColor(R.color.gray));
        } else if (newVal == 0) {
            actionButtons.getTitleText().setClickable(true);
            actionButtons.getTitleText().setTextColor(getColor(R.color.blue));

        }
        updateApplyButton();
    }

    private void setPasswordGuideVisible(Boolean isVisible) {
        if (isVisible) {
            mTxtPasswordGuide.setVisibility(View.VISIBLE);
        } else {
            mTxtPasswordGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the filters for the SSID ("SSID") or password ("PW") field: a character filter plus a
     * 32-character length cap. ASCII letters and digits always pass. Flavor A then checks its
     * per-field arrays, and other flavors check the getAllowedChars set, which includes the space
     * when ignoreSpaces is true.
     */
    private InputFilter[] createInputFilters(String fieldType, Boolean ignoreSpaces) {
        final int[] allowedChars = getAllowedChars(ignoreSpaces, getSettings().getCountryOfUse());

        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // we need to build the result of what the text field will be if we
                // accept
                // the incoming text
                StringBuilder builder = new StringBuilder(end - start);

                boolean allCharactersAllowed = true;

                // iterate through the incoming text and determine if each character
                // is allowed
                for (int i = start; i < end; i++) {

                    char c = source.charAt(i);

                    if (isAllowed(c)) {
                        builder.append(c);
                    } else {
                        allCharactersAllowed = false;
                    }
                }

                // Returning null keeps the input unchanged; otherwise only the allowed characters
                // are kept. For example, pasting "ab&c" leaves "abc".
                if (allCharactersAllowed) {
                    // the text is acceptable as is
                    return null;
                } else {
                    // some character is not allowed; take action

                    if (source instanceof Spanned) {
                        // if possible, copy any spans while excluding invalid
                        // characters
                        SpannableString spannableString = new SpannableString(builder);
                        TextUtils.copySpansFrom((Spanned) source, start, builder.length(),
                                null, spannableString, 0);
                        return spannableString;
                    } else {
                        return builder;
                    }

                }
            }

            private boolean isAllowed(char c) {
                if (isAllowedChar(c)) {
                    return true;
                } else if (isFlavorA()) {
                    int[] chars = fieldType.equals("PW") ? passwordChars : ssidChars;

                    for (int allowedChar : chars) {
                        if (c == allowedChar) {
                            return true;
                        }
                    }
                } else {
                    for (int allowedChar : allowedChars) {
                        if (c == allowedChar) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }, new InputFilter.LengthFilter(32)};
    }

    /**
     * Fills the baseline from locally stored settings when the device cannot be read. Security is
     * left as it was.
     */
    private void loadSavedSettings() {
        SettingsManager.WifiSettings wifiSettings = getSettings().getWifiData();

        savedMode = wifiSettings.getUtr();
        savedSsid = wifiSettings.getSsid();
        savedPassword = wifiSettings.getPassword();

        if (!bandSupported) {
            savedBand = 0;
        } else {
            // Uses the device's AP band even when the stored mode is station.
            savedBand = getDataStore().getAPBandSpeed();
        }
    }

    /**
     * Runs after a Wi-Fi change is sent. Either way the unsaved-changes flag is cleared. On
     * failure the device is only disconnected, and the baseline stays as it was.
     */
    private void onApplyFinished(boolean success) {
        getMainActivity().hasUnsavedChanges = false;
        if (success) {

            // Drops the current link and the matching saved phone networks. Errors are swallowed
            // so the new values are still recorded.
            try {
                BlackboxManager.getInstance().setConnectionState(3);
                getMainActivity().disconnectCamera();
                getMainActivity().setAutoConnect(false);
                getMainActivity().setStationMode(mode == 1);
                removeSavedNetworks();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The applied working values become the new baseline.
            savedMode = mode;
            savedBand = band;
            savedSsid = ssid;
            savedPassword = password;

            getMainActivity().needsProgress = false;

            // After a reset, the same SSID and password are stored for both AP and station, as
            // applySettings wrote them to the device.
            if (initialSetup) {
                getSettings().setIsStationMode(false);
                getSettings().setApSsid(ssid);
                getSettings().setApPassword(password);
                getSettings().setStationSsid(ssid);
                getSettings().setStationPassword(password);
                getSettings().setWifiIp("192.168.1.1");
            } else if (savedMode == 0) {
                getSettings().setIsStationMode(false);
                getSettings().setApSsid(ssid);
                getSettings().setApPassword(password);
                getSettings().setWifiIp("192.168.1.1");
                LogUtil.logTagged("WifiFragment", "Update data success AP");
            } else {
                // In station mode the stored IP is the router address derived from the phone's
                // local IP, not the fixed AP address.
                String wifiIp = NetworkHelper.getInstance().getRouterIp(getSessionStore().getLocalIp());
                getSettings().setIsStationMode(true);
                getSettings().setStationSsid(ssid);
                getSettings().setStationPassword(password);
                getSettings().setWifiIp(wifiIp);
                LogUtil.logTagged("WifiFragment", "Update data success Station");
            }

            saveNetworkConfig(savedMode);
            try {
                getMainActivity().connect();
                getMainActivity().refreshStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copies the new password with a toast so the user can paste it when joining the
            // network.
            copyToClipboard(true, password);
            dismissProgressDialog();

            // Both flavors schedule the reconnect after 23000 ms.
            if (isFlavorA()) {
                getMainActivity().scheduleReconnect(23000);
            } else {
                getMainActivity().scheduleReconnect(23000);
            }

        } else {
            try {
                getMainActivity().disconnectCamera();
            } catch (Exception e) {

            }
            dismissProgressDialog();
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * Looks up NumberPicker's private "mSelectionDivider" field through reflection and replaces it
     * with a transparent drawable. The loop stops at the first match, and if no such field exists
     * the picker is left unchanged.
     */
    private void removeDividerColor(final NumberPicker picker) {
        final Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (final Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(0));
                } catch (final IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (final Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (final IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Sets up the SSID and password fields. A tap clears and re-requests focus before asking for
     * the keyboard. IME Next on the SSID runs the password field's click handler, and both action
     * listeners return false so the default IME handling still runs.
     */
    private void setupListeners() {
        mEtSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSSID.clearFocus();
                mEtSSID.requestFocus();
                InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtSSID, 0);
                imm.showSoftInput(mEtSSID, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        mEtSSID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEtPassword.performClick();
                }
                return false;
            }
        });

        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mEtPassword.clearFocus();
                }
                return false;
            }
        });

        mEtPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtPassword.clearFocus();
                mEtPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtPassword, 0);
                imm.showSoftInput(mEtPassword, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The SSID watcher, unlike passwordWatcher, stays attached for the fragment's life, so
        // every programmatic setText on the SSID field also updates ssid and the apply title.
        mEtSSID.setFilters(createInputFilters("SSID", true));
        mEtSSID.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                ssid = arg0.toString();
                updateApplyButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * The first flag attaches the "PW" filters when true and clears all filters when false. The
     * second flag adds passwordWatcher when true and removes it when false.
     */
    private void setPasswordWatcher(boolean add, boolean remove) {
        if (add) {
            mEtPassword.setFilters(createInputFilters("PW", false));
        } else {
            mEtPassword.setFilters(new InputFilter[0]);
        }

        if (remove) {
            mEtPassword.addTextChangedListener(passwordWatcher);
        } else {
            mEtPassword.removeTextChangedListener(passwordWatcher);
        }
    }

    private void setButtonColors(boolean enabled) {
        if (enabled) {
            actionButtons.getTitleText().setTextColor(getColor(R.color.blue));
            actionButtons.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), R.color.blue));
        } else {
            actionButtons.getTitleText().setTextColor(getColor(R.color.dark_40));
            actionButtons.getSubtitleText().setTextColor(getColor(R.color.dark_40));
        }
    }

    /**
     * Flavor B only: values 0 and 1 show as 2.4 GHz and 5 GHz. Blocking descendant focus keeps the
     * picker's inner text field from taking focus and opening the keyboard.
     */
    private void setupBandPicker() {
        if (isFlavorB()) {
            mBandPicker.setMinValue(0);
            mBandPicker.setMaxValue(1);
            mBandPicker.setDisplayedValues(new String[]{"2.4 GHz", "5 GHz"});
            removeDividerColor(mBandPicker);

            mBandPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void setupModeListener() {
        mRgStr.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
    }

    private void setupBandListener() {
        if (isFlavorB()) {
            // The value is set before the listener is attached, so this initial 0 does not reach
            // onBandChanged.
            mBandPicker.setValue(0);
            mBandPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onBandChanged(picker, oldVal, newVal));
        }
    }

    /**
     * With a device connection the values are loaded asynchronously. Otherwise the local settings
     * become both the baseline and the working values, and the views are refreshed with the inputs
     * disabled.
     */
    private void initFromDevice(boolean loadInfo) {
        if (loadInfo) {
            loadWifiInfo();
        } else {
            loadSavedSettings();
            mode = savedMode;
            savedSecurity = security;
            band = savedBand;
            ssid = savedSsid;
            AppLogger.debug("dddddddddddddddd 2 " + ssid);
            password = savedPassword;
            refreshViews(false);
            updateApplyButton();
        }
    }

    /**
     * Checks for a blank SSID, and for a password when security is nonzero, then applies. The
     * stricter isInputInvalid rules are applied only through the apply title's enabled state.
     */
    @OnClick(R.id.nav_title_text)
    void btnApplyClicked() {
        initialSetup = false;
        if (ssid.isEmpty()) {
            showError(getString(R.string.ssid_blank_error));
        } else if (!password.isEmpty() || security == 0) {
            hideKeyboard();
            applySettings();
        } else {
            showError(getString(R.string.security_required_error));
        }
    }

    @OnClick(R.id.btn_manual)
    void btnManualClicked() {
        fragmentStack.pushFragment(new ManualFragment());
    }

    @OnClick(R.id.btn_reset)
    void btnResetClicked() {
        // The Thread is passed as the confirm action, which runs the reset.
        getMainActivity().dialogManager.showAskDialog(getString(R.string.reset_to_defaults), getString(R.string.reset), null,
                new Thread(this::resetToDefaults), null, 8);
    }

    @OnClick(R.id.click_copy)
    void clickCopy() {
        copyToClipboard(true, password);
    }

    private void showError(String error) {
        getMainActivity().dialogManager.showInfoDialog(error, getString(R.string.ok), null, true);
    }

    /**
     * Order matters: the band picker and the text listeners are set up before initFromDevice fills
     * the views, so that the SSID watcher captures what is shown. The WifiManager is only needed
     * later, by removeSavedNetworks after an apply.
     */
    @Override
    protected void initListeners() {
        mRbAP.setSelected(true);
        mRbST.setSelected(true);
        setupViews();
        setupBandPicker();
        setupBandListener();
        setupModeListener();
        setupListeners();
        boolean isCameraConnected = BlackboxManager.getInstance().getConnectionState() == 1;
        initFromDevice(isCameraConnected);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Binds the views and reads the band support and country setting. It also creates
     * passwordWatcher, which every later refreshViews attaches.
     */
    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        actionButtons = new ActionViewHolder(rootView);

        if (getMainActivity().getSystemService(Context.WIFI_SERVICE) != null) {
            bandSupported = DeviceUtils.is5GHzWifiSupported(context);
        }
        String countryOfUse = getSettings().getCountryOfUse();
        // The band row shows when the country of use is "ja" and the stored brand setting is 19,
        // or when 5 GHz is supported outside "ja" and outside flavor A; in all other cases it is
        // hidden.
        if ("ja".equals(countryOfUse) && CalverelApi.getInstance(context).getSettingsStore().getInt("brand", 99) == 19) {
            mViewBand.setVisibility(View.VISIBLE);
            mBandWarning.setVisibility(View.VISIBLE);
        } else if (bandSupported && !"ja".equals(countryOfUse) && !isFlavorA()) {
            mViewBand.setVisibility(View.VISIBLE);
            mBandWarning.setVisibility(View.VISIBLE);
        } else {
            mViewBand.setVisibility(View.GONE);
            mBandWarning.setVisibility(View.GONE);
        }

        postPasswordGuide(true);
        mTitle.setText(getActivity().getString(R.string.settings));
        regionCode = SettingsManager.getInstance(getMainActivity()).getLastConnectedModel();

        passwordWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                password = arg0.toString();
                updateApplyButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_wi_fi;
    }

    /**
     * Only ASCII letters and digits; accented or other non-ASCII letters fall through to the
     * symbol lists.
     */
    public boolean isAllowedChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    /**
     * Posting with no delay runs the visibility change after the current UI message has finished.
     */
    private void postPasswordGuide(Boolean isVisible) {
        new Handler().postDelayed(() -> setPasswordGuideVisible(isVisible), 0);
    }

    /**
     * The apply title becomes clickable and blue only when hasSettingsChanged is true and the
     * connection state is 1. Any exception, such as a null baseline or views not yet bound, is
     * swallowed and the title keeps its current state.
     */
    private void updateApplyButton() {
        try {
            if (hasSettingsChanged() &&
                    BlackboxManager.getInstance().getConnectionState() == 1) {
                actionButtons.getTitleText().setClickable(true);
                actionButtons.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), R.color.blue));
            } else {
                actionButtons.getTitleText().setClickable(false);
                actionButtons.getTitleText().setTextColor(getColor(R.color.dark_40));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the baseline values, not the working ones, locally under the given mode, with the
     * same fixed 2 that applySettings sends to the device.
     */
    private void saveNetworkConfig(int networMode) {
        SettingsManager.WifiSettings wifiSettings = getSettings().new WifiSettings(networMode, 2, savedSsid, savedPassword, savedBand);
        getSettings().setWifiData(wifiSettings);
    }

    // Refreshes the views from the current values.
    private void refreshViews(boolean isConnected) {
        // During first setup in AP mode, the password is replaced by the default the API supplies,
        // with the cursor placed at its end.
        if (getMainActivity().needsProgress && mode == 0) {
            mEtPassword.requestFocus();
            setPasswordWatcher(false, false);
            password = CalverelApi.getInstance(getContext()).getDefaultWifiPassword();
            mEtPassword.setText(password);
            mEtPassword.setSelection(password.length());
            updateApplyButton();
        } else {
            setPasswordWatcher(false, false);
            mEtPassword.setText(password);
        }

        // Filters and the password watcher are attached again only after the programmatic text is
        // in place.
        setPasswordWatcher(true, true);

        mBandPicker.setValue(band);

        // For this blackbox id with the default SSID flag the field shows "Calverel" whatever ssid
        // holds; the SSID watcher then copies it into ssid.
        if (BlackboxManager.getModelId() == 1094863412 && getDataStore().isDefaultSSID()) {
            mEtSSID.setText("Calverel");
        } else {
            mEtSSID.setText(ssid);
        }

        // Checking a different radio button runs onModeChanged, which can reload ssid and password
        // for that mode.
        if (mode == 1) {
            mRbST.setChecked(true);
        } else {
            mRbAP.setChecked(true);
        }

        setInputsEnabled(isConnected);
    }

    /**
     * Sends the working values to the device, and each path ends in onApplyFinished with the
     * outcome. In any other flavor nothing is sent and no status message is shown.
     */
    public void applySettings() {

        // Flavor B waits 1000 ms after showing the status. It then either sends a Wi-Fi reset, or
        // sends the values and, only if that succeeds, asks the device to apply them.
        if (isFlavorB()) {
            showStatusMessage(getActivity().getString(R.string.setting_wifi), false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initialSetup) {
                        ApiClient.getInstance(getMainActivity()).getApi().resetWifi(new HttpRequester.ResponseListener() {
                            @Override
                            public void onSuccess(String s) {
                                onApplyFinished(true);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                onApplyFinished(false);
                            }
                        });
                    } else {
                        ApiClient.getInstance(getMainActivity()).getApi().setWifiSettings(ssid, password, band, mode, 2, new HttpRequester.ResponseListener() {
                            @Override
                            public void onSuccess(String s) {
                                ApiClient.getInstance(getMainActivity()).getApi().applyWifiParam(new HttpRequester.ResponseListener() {
                                    @Override
                                    public void onSuccess(String s) {
                                        onApplyFinished(true);
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        onApplyFinished(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMsg) {
                                onApplyFinished(false);
                            }
                        });
                    }
                }
            }, 1000L);
        } else if (isFlavorA()) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getActivity().getResources().getString(R.string.setting_wifi), false);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        boolean modeValid = getDataStore().setMode(mode);
                        // The && chain stops at the first setter that returns false, so later
                        // values are not written. A reset writes one SSID and password pair as
                        // both AP and station credentials; otherwise only the current mode's pair
                        // is written.
                        return initialSetup
                                ? modeValid && getDataStore().setAPSSID(ssid) && getDataStore().setAPPassword(password)
                                && getDataStore().setSTSSID(ssid) && getDataStore().setSTPassword(password)
                                : mode == 0
                                ? modeValid && getDataStore().setAPSSID(ssid) && getDataStore().setAPPassword(password)
                                : modeValid && getDataStore().setSTSSID(ssid) && getDataStore().setSTPassword(password);
                    } catch (NullPointerException e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    onApplyFinished(success);
                }
            }.execute();
        }
    }

}
