/*
 * Lets the user choose the camera's Wi-Fi mode (access point or station), SSID, password and band,
 * checks the entries, and sends them to the device. On creation it reads the firmware version and
 * whether the phone supports 5 GHz. It then loads the current Wi-Fi configuration on a background
 * task and copies it into the editable fields. Changes from the radio group, band picker and text
 * fields update the mode, ssid, password and band fields and re-run validation, which decides
 * whether the apply button works. On apply, newer firmware hands the values to a follow-up
 * fragment; older firmware writes them directly, saves them locally and removes the phone's saved
 * networks before a scheduled reconnect.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.DeviceUtils;
import app.device.LogUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.ActionViewHolder;
import app.ui.base.BaseFragment;
import app.calverel.CalverelApi;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.locale.NetworkHelper;
import app.widget.CustomToast;

import app.api.ApiClient;

import app.blackbox.BlackboxManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps two copies of the Wi-Fi settings. deviceMode, savedSsid, savedPassword, security and
 * channel hold what was read from the device or last applied to it. mode, ssid, password and band
 * hold what the form currently shows. applyResult copies the first set into the second, and
 * applySettings copies the second back after a successful write.
 */
public class InitialFragment extends BaseFragment {
    private final String tag = "InitialFragment";
    @BindView(R.id.et_password)
    LamborghiniEditTextView mEtPassword;
    @BindView(R.id.et_ssid)
    LamborghiniEditTextView mEtSSID;
    @BindView(R.id.ln_pass)
    LinearLayout mLnPass;
    @BindView(R.id.rb_ap)
    LamborghiniRadioButtonView mRbAP;
    @BindView(R.id.rb_st)
    LamborghiniRadioButtonView mRbST;
    @BindView(R.id.rg_ssd)
    RadioGroup mRgStr;
    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    @BindView(R.id.btn_apply)
    LamborghiniTextView mBtnApply;
    @BindView(R.id.txt_password_guide)
    TextView mTxtPasswordGuide;
    @BindView(R.id.lv_band)
    CustomPicker mBandPicker;
    @BindView(R.id.band_warning)
    LamborghiniTextView mBandWarning;
    @BindView(R.id.view_band)
    View mViewBand;
    private ActionViewHolder bottomBar;
    /**
     * Copy of security taken in applyResult; a value of 0 there leaves the bottom bar title
     * unclickable.
     */
    public int savedSecurity;
    private int deviceMode;
    private String savedSsid;
    private String savedPassword;
    /**
     * Band index read from the device, matching the picker's two entries (0 or 1). It is forced to
     * 0 when countryLocked is false and is set by resetState when loading fails.
     */
    private int channel;
    private String backupSsid;
    private String backupPassword;
    private int security;
    private int mode;
    /**
     * Band index currently chosen in the picker; this value is sent on apply and stored by
     * saveConfig.
     */
    private int band;
    public String ssid;
    public String stationSsid;
    public String hotspotSsid;
    public String password;
    /**
     * True when the phone reports 5 GHz Wi-Fi support (set in bindViews). It decides whether the
     * band row is shown and whether a loaded or reset band can be non-zero.
     */
    boolean countryLocked = false;
    private int appCountry;
    /**
     * Set only through setAppCountry. When true, a direct write also sends the country command,
     * and the hand-off passes the flag to the next fragment.
     */
    private boolean countryRebootNeeded = false;
    /**
     * True when the stored firmware version parses to at least 1.57. btnApplyClicked uses it to
     * choose between the hand-off flow and the direct write.
     */
    Boolean newFirmware;

    public InitialFragment() {
        this.newFirmware = Boolean.FALSE;
    }

    public void setupHook() {
    }

    /**
     * Binds views, then sets up the screen from the firmware version and 5 GHz support. A version
     * string that is not a plain decimal number throws in parseDouble, which leaves newFirmware
     * false, so the button reads as apply rather than next.
     */
    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);

        AppLogger.debug("current utr fw version is " + this.getDataStore().getUTRVersion());
        String utrFw = this.getDataStore().getUTRVersion();
        try {
            // Example: "1.6" parses to 1.6, which is at least 1.57, so newFirmware becomes TRUE;
            // "1.5" parses to 1.5 and leaves it FALSE.
            double conv = Double.parseDouble(utrFw);
            double newFw = Double.parseDouble("1.57");
            if (conv >= newFw) {
                newFirmware = Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newFirmware = Boolean.FALSE;
        }

        bottomBar = new ActionViewHolder(rootView);
        bottomBar.getSubtitleText().setVisibility(View.GONE);
        bottomBar.resetIcon();
        WifiManager wifiManager = (WifiManager) getMainActivity().getSystemService(Context.WIFI_SERVICE);
        boolean is5ghzSupported;
        // countryLocked is only updated when a WifiManager exists; otherwise it keeps its false
        // default.
        if (wifiManager != null) {
            is5ghzSupported = DeviceUtils.is5GHzWifiSupported(this.context);
            countryLocked = is5ghzSupported;
        }
        String use = getSettings().getCountryOfUse();
        // For country "ja" the band row depends only on the stored brand value: 19 shows it, and
        // an unset value reads as 99, which hides it. For any other country the row is shown when
        // 5 GHz is supported.
        if ("ja".equals(use)) {
            if (CalverelApi.getInstance(context).getSettingsStore().getInt("brand", 99) == 19) {
                mViewBand.setVisibility(View.VISIBLE);
                mBandWarning.setVisibility(View.VISIBLE);
            } else {
                mViewBand.setVisibility(View.GONE);
                mBandWarning.setVisibility(View.GONE);
            }
        } else {
            if (countryLocked && !"ja".equals(use)) {
                mViewBand.setVisibility(View.VISIBLE);
                mBandWarning.setVisibility(View.VISIBLE);
            } else {
                mViewBand.setVisibility(View.GONE);
                mBandWarning.setVisibility(View.GONE);
            }
        }
        // The form starts out as AP, so the password guide is visible until the station radio is
        // chosen.
        setWarningVisible(Boolean.TRUE);
        mTitle.setText(this.getContext().getString(R.string.set_initialsetting));
        if (newFirmware) {
            mBtnApply.setText(getMainActivity().getString(R.string.btn_next));
        } else {
            mBtnApply.setText(getMainActivity().getString(R.string.btn_apply));
        }
    }

    @Override
    protected void initViews() {
    }

    /**
     * Order matters here. The picker's range is set before setupBandListener calls setValue(0).
     * The text watchers also exist before the loaded result reaches populateViews, so loaded text
     * flows through them into ssid and password. wifiManager is assigned here and is needed later
     * by removeOldNetworks.
     */
    @Override
    protected void initListeners() {
        this.mRbAP.setSelected(true);
        this.mRbST.setSelected(true);
        this.setupHook();
        this.setupBandPicker();
        this.setupBandListener();
        this.setupModeGroup();
        this.setupListeners();
        this.startLoading();
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_initial;
    }

    /**
     * Two fixed entries map band index 0 and 1 to the labels shown. Blocking descendant focus
     * stops the picker's inner text field from taking focus and opening the keyboard.
     */
    private void setupBandPicker() {
        mBandPicker.setMinValue(0);
        mBandPicker.setMaxValue(1);
        mBandPicker.setDisplayedValues(new String[]{"2.4 GHz", "5 GHz"});
        hideDividerDrawable(mBandPicker);
        mBandPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setupBandListener() {
        mBandPicker.setValue(0);
        mBandPicker.setOnValueChangedListener((NumberPicker.OnValueChangeListener) (np, sel, val) -> onBandChanged(np, sel, val));
    }

    private void setupModeGroup() {
        mRgStr.setOnCheckedChangeListener((group, i) -> onModeChanged(group, i));
    }

    /**
     * Switching mode refills the form from stored settings instead of keeping typed text. Station
     * mode takes the stored station SSID with an empty password, or the fixed fallback SSID when
     * none is stored. AP mode takes the stored AP SSID and the loaded password, which is blanked
     * when the loaded security is 0. populateViews then sets the text, and that also fires the
     * text watchers.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_st: {
                hideKeyboard();
                setWarningVisible(Boolean.FALSE);
                mode = 1;
                ssid =  getSettings().getStationSsid();
                password = "";
                if (ssid == null || ssid.isEmpty()) {
                    if (password == null || password.isEmpty()) {
                        // This fallback SSID is rejected by isFormValid in station mode, and
                        // setFieldsEnabled disables the bottom bar title for it, so the user must
                        // type another network name.
                        ssid = "Lamborghini Eye HotSpot";
                        password = "";
                    }
                }
                populateViews(true);
                updateApplyState();
                break;
            }
            case R.id.rb_ap: {
                hideKeyboard();
                setWarningVisible(Boolean.TRUE);
                mode = 0;
                ssid = getSettings().getApSsid();
                password = savedPassword;
                if (security == 0) {
                    password = "";
                }
                populateViews(true);
                updateApplyState();
                break;
            }
        }
    }

    /**
     * Example: with a loaded channel of 0, choosing 2.4 GHz (0) greys out and disables the bottom
     * bar title. With a loaded channel of 1, choosing 0 enables it again in the accent color.
     * Choosing 1 leaves the title as it was.
     */
    private void onBandChanged(NumberPicker picker, int oldVal, int newVal) {
        band = newVal;
        if (newVal == 0 && newVal == channel) {
            bottomBar.getTitleText().setClickable(false);
            bottomBar.getTitleText().setTextColor(this.getColor(R.color.disabled));
        } else if (newVal == 0) {
            bottomBar.getTitleText().setClickable(true);
            bottomBar.getTitleText().setTextColor(this.getColor(R.color.accent));
        }
        updateApplyState();
    }

    /**
     * Tapping either field clears and then requests focus before asking the input method to show,
     * so the keyboard also appears when the field already had focus.
     */
    private void setupListeners() {
        mEtSSID.setOnClickListener(v -> {
            mEtSSID.clearFocus();
            mEtSSID.requestFocus();
            InputMethodManager imm = (InputMethodManager)getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtSSID, 0);
            imm.showSoftInput(mEtSSID,1);
        });
        // Action 5 is EditorInfo.IME_ACTION_NEXT, which moves on to the password field. Returning
        // false lets the default handling of the action run as well.
        mEtSSID.setOnEditorActionListener((v, action, event) -> {
            if (action == 5) {
                mEtPassword.performClick();
            }
            return false;
        });
        mEtPassword.setOnEditorActionListener((v, action, event) -> {
            // Action 6 is EditorInfo.IME_ACTION_DONE, which drops focus from the password field.
            if (action == 6) {
                this.mEtPassword.clearFocus();
            }
            return false;
        });
        mEtPassword.setOnClickListener(v -> {
            mEtPassword.clearFocus();
            mEtPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager)getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtPassword, 0);
            imm.showSoftInput(mEtPassword,1);
        });
        // The SSID and password fields get different character lists but the same 32-character
        // cap; see createInputFilters.
        mEtSSID.setFilters(createInputFilters(Boolean.TRUE));
        mEtPassword.setFilters(createInputFilters(Boolean.FALSE));
        // These watchers are the only path that copies field text into password and ssid. Every
        // keystroke, and every setText from populateViews, therefore re-runs validation.
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                updateApplyState();
            }
        });
        mEtSSID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ssid = s.toString();
                updateApplyState();
            }
        });
    }

    /**
     * In AP mode the password field is editable only when the loaded security is non-zero; in
     * station mode it follows enabled. The band picker works only in AP mode. When enabled is true
     * in station mode, its row is dimmed to half opacity; when enabled is false, the alpha is left
     * as it was.
     */
    private void setFieldsEnabled(boolean enabled) {
        if (mode == 0) {
            mEtPassword.setEnabled(security != 0 && enabled);
            mLnPass.setAlpha(1.0F);
        } else {
            mLnPass.setAlpha(1.0F);
            mEtPassword.setEnabled(enabled);

        }
        mRbAP.setEnabled(enabled);
        mRbST.setEnabled(enabled);
        mEtSSID.setEnabled(enabled);
        mBandPicker.setEnabled(enabled && mode != 1);
        if (enabled && mode != 1) {
            mViewBand.setAlpha(1.0F);
            mBandWarning.setAlpha(1.0F);
        } else if (enabled) {
            mViewBand.setAlpha(0.5F);
            mBandWarning.setAlpha(0.5F);
        }
        // The bottom bar title is enabled together with the form, except that a station form still
        // showing the fallback SSID keeps it disabled. The subtitle is always disabled here.
        bottomBar.getTitleText().setEnabled(enabled);
        String ssid =  String.valueOf(mEtSSID.getText());
        if (enabled && mode==1 && !TextUtils.isEmpty(ssid)) {
            if (ssid.equals("Lamborghini Eye HotSpot")) {
                bottomBar.getTitleText().setEnabled(false);
            }
        }
        bottomBar.getSubtitleText().setEnabled(false);
        setButtonColors(enabled);
    }

    private void setButtonColors(boolean enabled) {
        if (enabled) {
            bottomBar.getTitleText().setTextColor(this.getColor(R.color.accent));
            bottomBar.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), R.color.accent));
        } else {
            bottomBar.getTitleText().setTextColor(this.getColor(R.color.disabled_text));
            bottomBar.getSubtitleText().setTextColor(this.getColor(R.color.disabled_text));
        }
    }

    /**
     * Single entry point for the first load; it starts the asynchronous read of the device
     * settings.
     */
    private void startLoading() {
        loadDeviceInfo();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSSID.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        }
    }

    /**
     * Despite its name, this shows an info dialog with an OK button through the activity's dialog
     * manager.
     */
    private void showToast(String message) {
        getMainActivity().dialogManager.showInfoDialog(message, getString(R.string.title_ok), null, true);
    }

    /**
     * Reads the current Wi-Fi configuration off the main thread and then applies it on the main
     * thread. The raw AsyncTask forwards doInBackground to loadInBackground and onPostExecute to
     * applyResult, which also calls the base onPostExecute.
     */
    private void loadDeviceInfo() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStatusMessage(getContext().getResources().getString(R.string.progress_load), false);
            }

            protected Boolean loadInBackground(Void... params) {
                try {
                    // Waits 500 ms after the progress message from onPreExecute before reading the
                    // data store.
                    Thread.sleep(500);
                    deviceMode = getDataStore().getMode();
                    hotspotSsid = getDataStore().getAPSSIDDefault();
                    stationSsid = getDataStore().getSTSSIDDefault();
                    backupSsid = getDataStore().getSTSSID();
                    backupPassword = getDataStore().getSTPassword();
                    // Mode 0 reads the AP values and records AP mode in the settings; any other
                    // mode reads the station values. An AP security of 0 blanks the loaded AP
                    // password.
                    if (deviceMode == 0) {

                        security = getDataStore().getAPSecurity();
                        LogUtil.logTagged("InitialFragment", "Security : "+ security);
                        savedSsid = getDataStore().getAPSSID();
                        savedPassword = getDataStore().getAPPassword();
                        if (security == 0) {
                            savedPassword = "";
                        }
                        channel = getDataStore().getAPBandSpeed();
                        getSettings().setIsStationMode(false);
                    } else {

                        security = getDataStore().getSTSecurity();
                        savedSsid = getDataStore().getSTSSID();
                        savedPassword = getDataStore().getSTPassword();
                        channel = getDataStore().getSTBandSpeed();
                        getSettings().setIsStationMode(true);
                    }
                    // Without 5 GHz support the band is reset to index 0, whatever the device
                    // reported.
                    if (!countryLocked) {
                        channel = 0;
                    }
                    return Boolean.TRUE;
                } catch (NullPointerException e) {
                    return Boolean.FALSE;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }

            // Falls back to the resetState defaults when loading failed or returned no SSID. It
            // then copies the loaded values into the editable fields and fills the form; the
            // fields are enabled only when result is true. Example: a successful load with an
            // empty SSID still enables the form, but shows the default AP SSID and the fixed
            // default password.
            protected void applyResult(Boolean result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                if (!result) {
                    resetState();
                } else if (savedSsid == null || savedSsid.isEmpty()) {
                    resetState();
                }
                mode = deviceMode;
                savedSecurity = security;
                band = channel;
                ssid = savedSsid;
                password = savedPassword;
                populateViews(result);
                // A loaded security of 0 leaves the bottom bar title unclickable and skips
                // validation here. Otherwise the apply state is recomputed and the password field
                // is made editable.
                if (savedSecurity == 0) {
                    bottomBar.getTitleText().setClickable(false);
                    bottomBar.getTitleText().setTextColor(getColor(R.color.disabled));
                } else {
                    updateApplyState();
                    mLnPass.setAlpha(1.0F);
                    mEtPassword.setEnabled(true);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyResult((Boolean) o);
            }
        }.execute(new Void[0]);
    }

    /**
     * Each setText fires the text watchers, so ssid and password are read back from the views and
     * validated. If checking a radio changes the group's selection, the group listener runs
     * onModeChanged, which refills the form from stored settings.
     */
    private void populateViews(boolean success) {
        mEtPassword.setText(password);
        mBandPicker.setValue(band);
        mEtSSID.setText(ssid);
        if (mode == 1) {
            mRbST.setChecked(true);
        } else {
            mRbAP.setChecked(true);
        }
        setFieldsEnabled(success);
    }

    /**
     * Shows the password guide only when the caller passes TRUE, which is done for AP mode.
     */
    private void setWarningVisible(Boolean isAp) {
        if (isAp) {
            mTxtPasswordGuide.setVisibility(View.VISIBLE);
        } else {
            mTxtPasswordGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Enables and colors the apply button from isFormValid; that check also writes its result to
     * the activity's wifiSettingValid flag.
     */
    private void updateApplyState() {
        try {
            // Any exception from the validity check, such as one from a null ssid or password,
            // leaves the apply button as it was.
            if (isFormValid()) {
                mBtnApply.setClickable(true);
                mBtnApply.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.accent));
            } else {
                mBtnApply.setClickable(false);
                mBtnApply.setTextColor(getColor(R.color.disabled_text));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks in this order: a non-empty SSID, a minimum password length (10 in AP mode, 8
     * otherwise), the AP password pattern, and that a station SSID is not the fallback SSID. Every
     * failure sets wifiSettingValid to false. Example: in AP mode "Abcdefg1!" has 9 characters and
     * fails the length check, while "Abcdefgh1!" has 10 and passes both length and pattern.
     */
    private boolean isFormValid() {
        int validPwCount = 8;
        if (mode == 0) {
            validPwCount = 10;
        }
        if (ssid.length() < 1) {
            getMainActivity().wifiSettingValid = false;
            return false;
        } else if (password.length() < validPwCount) {
            getMainActivity().wifiSettingValid = false;
            return false;
        } else if (mode == 0 && !isPasswordValid(password)) {
            getMainActivity().wifiSettingValid = false;
            return false;
        } else if (mode == 1 && ssid.equals("Lamborghini Eye HotSpot")) {
            getMainActivity().wifiSettingValid = false;
            return false;
        }
        getMainActivity().wifiSettingValid = true;
        return true;
    }

    /**
     * In AP mode the pattern needs at least 8 characters, an uppercase letter, a lowercase letter,
     * a digit, and a non-word character, underscore or asterisk, with no whitespace anywhere. In
     * any other mode every password passes. isFormValid calls this only in AP mode.
     */
    private boolean isPasswordValid(String password) {
        boolean isValid=false;
        if(mode==0) {
            Pattern passwordPattern = Pattern.compile("^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W|.*[_]|.*[*])(?!.*\\s).*$");
            Matcher matcher = passwordPattern.matcher(password);
            isValid = matcher.matches();
            AppLogger.debugWithTagIf(tag,"password is valid : "+isValid, true);

        }
        else{
        isValid = true;
        AppLogger.debugWithTag(tag, "password is valid #2");
        }
       return isValid;
    }

    /**
     * A null or empty password copies nothing and shows nothing. The success toast appears only
     * when message is true, but the failure toast appears whenever the clipboard service is
     * missing.
     */
    private void copyPassword(boolean message, String password) {
        if (!TextUtils.isEmpty(password)) {
            ClipboardManager clipboardManager = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("pw", password);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clip);
                if (message) {
                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.copied)).show();
                }
            } else {
                CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.calverel_command_faile)).show();
            }
        }
    }

    /**
     * Returns the character codes accepted in addition to ASCII letters and digits. The list for
     * true has one more code, 32, than the list for false.
     */
    private int[] getFilterChars(boolean espace, String country) {
        if (espace) {
            return new int[]{32, 33, 35, 36, 37, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 61, 63, 64, 91, 93, 94, 95, 96, 123, 124, 125, 126};
        } else {
            return new int[]{33, 35, 36, 37, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 61, 63, 64, 91, 93, 94, 95, 96, 123, 124, 125, 126};
        }
    }

    /**
     * Covers ASCII only, so accented letters and letters from other scripts return false.
     */
    public boolean isAlphanumeric(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    /**
     * Each edit goes first through the character filter and then through the 32-character length
     * cap. The filter returns null to keep an edit whose characters are all allowed. Otherwise it
     * returns only the allowed characters, copying spans when the source is styled. Example:
     * typing "ab1" is kept unchanged because every character is alphanumeric.
     */
    private InputFilter[] createInputFilters(final Boolean espace) {
        final int[] allowedChars = getFilterChars(espace, this.getSettings().getCountryOfUse());
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean allCharactersAllowed = true;
                for (int i = start; i < end; i++) {
                    char character = source.charAt(i);
                    if (isAllowed(character)) {
                        sb.append(character);
                    } else {
                        allCharactersAllowed = false;
                    }
                }
                if (allCharactersAllowed) {
                    return null;
                } else {
                    if (source instanceof Spanned) {
                        SpannableString spannableString = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, spannableString, 0);
                        return spannableString;
                    }
                    return sb;
                }
            }

            private boolean isAllowed(char character) {
                if (isAlphanumeric(character)) {
                    return true;
                }
                for (int allowedChar : allowedChars) {
                    if (character == allowedChar)
                        return true;
                }

                return false;
            }
        }, new InputFilter.LengthFilter(32)};
    }

    /**
     * Uses reflection to find NumberPicker's private field by name and replaces its drawable with
     * a transparent one, which hides the selection divider. If the field does not exist nothing
     * changes, and any failure while setting it is only printed.
     */
    private void hideDividerDrawable(NumberPicker picker) {
        for (java.lang.reflect.Field pf : NumberPicker.class.getDeclaredFields()) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.TRANSPARENT));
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
     * An empty SSID, or an empty password while the loaded security is non-zero, is rejected with
     * an info dialog. With newer firmware it asks the device to get ready and, on success, pushes
     * WifiSettingReadyFragment with the form values and country data; an error is only logged.
     * With older firmware it writes the settings directly through applySettingsToDevice.
     */
    @OnClick(R.id.btn_apply)
    void btnApplyClicked() {
        if (ssid.isEmpty()) {
            showToast(getString(R.string.ssid_noempty));
            return;
        }
        if (password.isEmpty() && security != 0) {
            showToast(getString(R.string.title_pwd_empty));
            return;
        }
        hideKeyboard();
        if (newFirmware) {
            CalverelApi.getInstance(this.context).requestWifiSettingReady(new HttpRequester.ResponseListener() {
                 @Override
                 public void onSuccess(String result) {
                     AppLogger.debug("Btn Next Clicked. goTo WifiSettingReadyFragment");
                     Fragment wifiSettingReadyFragment = new WifiSettingReadyFragment();
                     Bundle bundle = new Bundle();
                     bundle.putBoolean("isEasyConnect", false);
                     bundle.putString("ssid", ssid);
                     bundle.putString("password", password);
                     bundle.putInt("band", band);
                     bundle.putInt("mode", mode);
                     bundle.putBoolean("isNeedCountryReboot", countryRebootNeeded);
                     bundle.putInt("appCountry", appCountry);
                     wifiSettingReadyFragment.setArguments(bundle);
                     fragmentStack.pushFragment(wifiSettingReadyFragment);
                 }
                 @Override
                 public void onError(String error) {
                     AppLogger.debug("Btn Next Clicked Error");
                 }
             });
        } else {
            applySettingsToDevice();
        }
    }

    /**
     * Chains three device calls: write the Wi-Fi settings, save the setting parameters, then
     * reload the settings. The result of the reload, or a failure at any step, decides whether
     * applySettings gets true or false. The fixed 2 sent with ssid, password, band and mode is the
     * same value saveConfig stores locally.
     */
    public void applySettingsToDevice() {
        showStatusMessage(getContext().getString(R.string.progress_apply), false);
        ApiClient.getInstance(this.getMainActivity()).getApi().setWifiSettings(ssid, password, band, mode, 2, new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The country command is sent without waiting for its result, before the
                // parameters are saved.
                if (countryRebootNeeded) {
                    sendCommand(appCountry);
                }
                ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        ApiClient.getInstance(context).getApi().loadSettings(true, new CalverelApi.ResultListener() {
                            @Override
                            public void onFailure() {
                                applySettings(false);
                            }

                            @Override
                            public void onSuccess() {
                                applySettings(true);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        applySettings(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                applySettings(false);
            }
        });
    }

    @OnClick(R.id.btn_copy)
    void clickCopy() {
        copyPassword(true, password);
    }

    /**
     * Clears wifiSettingValid first, so the activity no longer treats the form as valid. On
     * success it drops the camera connection and the phone's saved entries for the old and new
     * SSIDs, makes the applied values the saved ones, and stores them per mode. saveConfig must
     * run after savedSsid and savedPassword are updated. It then shows the reconnect guide, copies
     * the password with a toast, and schedules a reconnect after 23000 ms. On failure only the
     * activity's error display runs.
     */
    private void applySettings(boolean success) {
        getMainActivity().wifiSettingValid = false;
        if (success) {
            try {
                BlackboxManager.getInstance().setConnectionState(3);
                getMainActivity().disconnectCamera();
                getMainActivity().setAutoConnect(false);
                getMainActivity().setStationMode(mode == 1);
                removeOldNetworks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceMode = mode;
            savedSsid = ssid;
            savedPassword = password;
            if (deviceMode == 0) {
                getSettings().setIsStationMode(false);
                getSettings().setApSsid(ssid);
                getSettings().setApPassword(password);
                getSettings().setWifiIp("192.168.1.1");
                LogUtil.logTagged("InitialFragment","Update data success AP");
            } else {
                // In station mode the stored camera address comes from the phone's local IP
                // through NetworkHelper, instead of the fixed AP address used above.
                String routerIp = NetworkHelper.getInstance().getRouterIp(getSessionStore().getLocalIp());
                getSettings().setIsStationMode(true);
                getSettings().setStationSsid(ssid);
                getSettings().setStationPassword(password);
                getSettings().setWifiIp(routerIp);
                LogUtil.logTagged("InitialFragment","Update data success Station");
            }
            saveConfig(deviceMode);
            try {
                dismissProgressDialog();
                BlackboxManager.getInstance().setConnectionState((byte) 0);
                getMainActivity().disconnectCamera();
                getMainActivity().showReconnectGuide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            copyPassword(true, password);
            getMainActivity().scheduleReconnect(23000);
        } else {
            try {
                getMainActivity().showError();
            } catch (Exception e) {
            }
        }
    }

    // Applies the country-specific presets, depending on the device model.
    private void sendCommand(int appCountry) {
        // The country is sent first for every code, with no result listener. The cases below then
        // adjust presets for codes 1, 19, 22 and 51; any other code does nothing more.
        ApiClient apiClient = ApiClient.getInstance(getMainActivity());
        apiClient.getApi().setCountry(appCountry, null);
        switch (appCountry) {
            case 1:
                getDataStore().setCountrySet(1);
                // For this model id, a parking mode of 4 is changed on the device, and the local
                // store is updated only after the device accepts the change. For other models the
                // local parking mode goes from 4 to 1 without any device call.
                if (BlackboxManager.getModelId() == 1094863412) {
                    if (getDataStore().getModeParking() == 4) {
                        ApiClient.getInstance(getMainActivity()).getApi().setRecordingOptions(-1, 1, -1, 0, -1, 3, 3, new HttpRequester.ResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                getDataStore().setModeParking(1);
                                getDataStore().setModeParkingGsensor(3);
                                getDataStore().setModeRadar(3);
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                    }
                } else if (getDataStore().getModeParking() == 4) {
                    getDataStore().setModeParking(1);
                }
                return;
            case 19:
                if (BlackboxManager.getModelId() == 1094863412) {
                    // Both device calls must succeed before daylight saving is set to 1 locally;
                    // errors are ignored.
                    ApiClient.getInstance(getMainActivity()).getApi().setDpAudioRec(0, new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    getDataStore().setDaylightSaving(1);
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }
                return;
            case 22:
                // One model only has its radar mode cleared locally. The other sends new recording
                // options when its parking mode is 1 and updates the local store only on success.
                if (BlackboxManager.getModelId() == 1279412529) {
                    getDataStore().setModeRadar(0);
                } else if (BlackboxManager.getModelId() == 1094863412) {
                    if (getDataStore().getModeParking() == 1) {
                        ApiClient.getInstance(getMainActivity()).getApi().setRecordingOptions(-1, 2, -1, 0, -1, 3, 0, new HttpRequester.ResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                getDataStore().setModeParking(2);
                                getDataStore().setModeParkingGsensor(3);
                                getDataStore().setModeRadar(0);
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                    }
                }
                return;
            case 51:
                // One model sets the speed unit and alerts locally. The other first resets the
                // overlay position on the device and saves it, then stores the alerts with a
                // different speed unit.
                if (BlackboxManager.getModelId() == 1279412529) {
                    getDataStore().setOverlaySpeedUnit(1);
                    getDataStore().setSpeedAlert(1);
                    getDataStore().setCameraAlert(1);
                } else if (BlackboxManager.getModelId() == 1094863412) {
                    ApiClient.getInstance(getMainActivity()).getApi().setOverlayPosition(0, 0, 0, new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    getDataStore().setOverlaySpeedUnit(0);
                                    getDataStore().setSpeedAlert(1);
                                    getDataStore().setCameraAlert(1);
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });

                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stores savedSsid and savedPassword rather than the form fields, so it must run after
     * applySettings copies ssid and password into them; band comes from the form.
     */
    private void saveConfig(int mode) {
        getSettings().setWifiData(getSettings().new WifiSettings(mode, 2, savedSsid, savedPassword, band));
    }

    /**
     * Defaults used when loading fails or returns no SSID: the device mode, the default AP SSID, a
     * fixed default password, and band 1 only when 5 GHz is supported.
     */
    private void resetState() {
        deviceMode = getDataStore().getMode();
        savedSsid = getDataStore().getAPSSIDDefault();
        savedPassword = "1234567890";
        if (countryLocked) {
            channel = 1;
        } else {
            channel = 0;
        }
    }

    /**
     * Removes the network the phone is currently connected to, then every saved configuration
     * whose SSID matches the old or the new SSID. WifiConfiguration keeps plain SSIDs wrapped in
     * double quotes, so the names are quoted before comparing. If the configured list is null, it
     * stops after the first save.
     */
    private void removeOldNetworks() {
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.removeNetwork(networkId);
        wifiManager.saveConfiguration();
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return;
        }
        for (WifiConfiguration config : networks) {
            if ((config.SSID != null && config.SSID.equals("\"" + savedSsid + "\"")) || (config.SSID != null && config.SSID.equals("\"" + ssid + "\""))) {
                wifiManager.removeNetwork(config.networkId);
                LogUtil.logTagged(tag, "Remove SSID : " + config.SSID);
            }
        }
        wifiManager.saveConfiguration();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Leaving the screen resets the blackbox connection state to 0, the same value set after a
     * successful apply.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BlackboxManager.getInstance().setConnectionState((byte) 0);
    }

    /**
     * Any call marks a country change as pending. The direct write then sends the country command,
     * and the hand-off passes the country and the flag to the next fragment.
     */
    public void setAppCountry(int appCountry) {
        this.appCountry = appCountry;
        this.countryRebootNeeded = true;
    }

    /**
     * Assigned in initListeners from the application context; removeOldNetworks is its only
     * reader.
     */
    private WifiManager wifiManager;
}
