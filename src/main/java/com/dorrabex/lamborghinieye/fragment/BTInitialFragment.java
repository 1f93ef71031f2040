/*
 * Drives the first Wi-Fi setup screen reached over Bluetooth: the user picks access-point or
 * station mode, a network name, a password and, where shown, a band, and the values are checked
 * and sent on. bindViews reads the band and firmware arguments to decide which band views show and
 * whether Apply forwards the values to WifiSettingReadyFragment or starts a direct connection by
 * sending a country setting. readArguments seeds the mode, band, name and password. Text watchers
 * copy each edit into ssid and password and re-run isFormValid, which toggles the Apply button and
 * the activity's wifiSettingValid flag. onConnectResult then stores the accepted values in
 * settings, clears stale saved networks, copies the password to the clipboard and drops the
 * Bluetooth link.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.DeviceUtils;
import app.device.LogUtil;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.ActionViewHolder;
import app.ui.base.BaseFragment;
import app.log.AppLogger;
import app.locale.NetworkHelper;
import app.settings2.BluetoothController;
import app.blackbox.BlackboxManager;
import app.widget.CustomToast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * wifiMode 0 is access point and 1 is station throughout, as the settings calls in onConnectResult
 * show; band follows the picker, 0 for 2.4 GHz and 1 for 5 GHz.
 */
public class BTInitialFragment extends BaseFragment {
    private final String logTag = "BTInitialFragment";
    /**
     * Set in bindViews from the device check; readArguments uses whatever value this holds when it
     * runs to choose 5 GHz as the default band.
     */
    boolean is5GhzSupported = false;
    private boolean pending = false;
    private ActionViewHolder buttonBar;
    /**
     * Taken from the autoFocus argument; when true and a network name is passed, the password
     * field is focused and the keyboard shown after a short delay.
     */
    private boolean autoFocus = false;
    /**
     * True when firmware argument f is at least 1.57; Apply then hands the values to
     * WifiSettingReadyFragment instead of connecting directly.
     */
    Boolean isNewVersion = false;


    @BindView(R.id.ssd_sx_apply_bt_ln_pass)
    LinearLayout mLnPass;

    @BindView(R.id.ssd_sx_apply_bt_band_picker)
    CustomPicker mBandPicker;

    @BindView(R.id.ssd_sx_apply_bt_et_ssid)
    LamborghiniEditTextView mEtSSID;

    @BindView(R.id.ssd_sx_apply_bt_v_band)
    View mViewBand;

    @BindView(R.id.ssd_sx_apply_bt_warning)
    LamborghiniTextView mBandWarning;

    @BindView(R.id.ssd_sx_apply_bt_et_password)
    LamborghiniEditTextView mEtPassword;

    @BindView(R.id.ssd_sx_apply_bt_rg_str)
    RadioGroup mRgStr;

    @BindView(R.id.ssd_sx_apply_bt_rb_ap)
    LamborghiniRadioButtonView mRbAP;

    @BindView(R.id.ssd_sx_apply_bt_rb_st)
    LamborghiniRadioButtonView mRbST;

    @BindView(R.id.ssd_sx_apply_bt_title)
    LamborghiniTextView mTitle;

    @BindView(R.id.ssd_sx_apply_bt_btn_apply)
    LamborghiniTextView mBtnApply;

    /**
     * Set to 2 by readArguments; a value of 0 would let an empty password pass btnApplyClicked and
     * disable the password field in access-point mode.
     */
    private int securityMode;
    /**
     * defaultSsid is what station mode shows; originalSsid and originalPassword are what
     * access-point mode restores and what saveSettings persists, and they are replaced by the
     * current values after a successful connection.
     */
    private String defaultSsid, fixedKey, originalPassword, originalSsid;
    /**
     * Mirror the two text fields through the text watchers; mode switches overwrite them and
     * refreshViews writes them back into the fields.
     */
    public String password, ssid;
    private int band, defaultBand;
    private WifiManager wifiManager;
    /**
     * 0 for access point, 1 for station; decides the password length and complexity rules, which
     * controls are enabled and which settings keys are written.
     */
    private int wifiMode;
    private int savedMode;

    @BindView(R.id.ssd_sx_apply_bt_txt_password_guide)
    TextView mTxtPasswordGuide;

    /**
     * Returns whether the form may be submitted and records the same answer in the activity's
     * wifiSettingValid flag. Access-point mode needs a 10-character password, station mode 8; e.g.
     * station with ssid "Home" and password "abcdefgh" passes, while access point with "Abcdefg1!"
     * (9 characters) fails the length check before the pattern is tried.
     */
    private boolean isFormValid() {
        int requiredLength = (wifiMode == 0) ? 10 : 8;

        // Basic SSID and password length checks
        if (ssid.length() < 1 || password.length() < requiredLength) {
            getMainActivity().wifiSettingValid = false;
            return false;
        }

        // In access point mode the password must also meet the complexity rules
        if (wifiMode == 0 && !isPasswordValid(password)) {
            getMainActivity().wifiSettingValid = false;
            return false;
        }

        // The default hotspot name is not accepted in station mode
        if (wifiMode == 1 && ssid.equals("Sample Camera AP")) {
            getMainActivity().wifiSettingValid = false;
            return false;
        }

        getMainActivity().wifiSettingValid = true;

        return true;
    }

    /**
     * Only access-point mode is checked; station mode accepts any password.
     */
    private boolean isPasswordValid(String password) {
        if (wifiMode == 0) {

            // Requires at least 8 characters, an upper-case letter, a lower-case letter, a digit,
            // and a non-word character or underscore or asterisk, with no whitespace anywhere;
            // e.g. "Camera_77" passes, "camera_77" fails for lack of an upper-case letter.
            String regex = "^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*\\W|.*[_]|.*[*])(?!.*\\s).*$";


            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(password);
            AppLogger.debugWithTagIf(logTag, "password is valid : " + matcher.matches(), true);
            return matcher.matches();
        }
        AppLogger.debugWithTag(logTag, "password is valid #2");
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_layout_init_apply_bt;
    }

    /**
     * Leaving the screen ends the setup attempt: the activity's in-progress flag is cleared, the
     * Bluetooth link is closed and the connection state is reset to 0.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.debug("onDestroyView");
        getMainActivity().wifiSettingInProgress = false;
        BluetoothController.getInstance(getMainActivity(), null).disConnect();
        BlackboxManager.getInstance().setConnectionState((byte) 0);
    }

    @Override
    protected void initViews() {
        // refreshViews(true) pushes the current fields into the views; updateApplyButton then
        // reflects their validity.
        refreshViews(true);
        updateApplyButton();
    }

    /**
     * readArguments only sets fields; the views show those values once refreshViews runs.
     */
    @Override
    protected void initListeners() {
        mRbAP.setSelected(true);
        mRbST.setSelected(true);
        onPrepare();
        setupBandPicker();
        setupBandListener();
        setupModeListener();
        setListeners();
        readArguments();
        // wifiManager is needed only by removeOldNetworks.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Seeds the form: station mode, band 1 when 5 GHz is supported and 0 otherwise, security mode
     * 2, then name and password from arguments s, p and ss. Without arguments ssid and password
     * keep their previous values.
     */
    private void readArguments() {
         wifiMode = 1; // ST

        if (!is5GhzSupported)
        { defaultBand = 0; }
        else
        { defaultBand = 1; }

         band = defaultBand;
         securityMode = 2;

        BaseBundle data = getArguments();

        if (data != null) {

            String s = data.getString("s");
            String p = data.getString("p");

            autoFocus = data.getBoolean("autoFocus", false);

            originalSsid = s;
            originalPassword = p;

            String wifiName = data.getString("ss");
            // Without an ss argument the station name falls back to the sample hotspot name, which
            // isFormValid rejects in station mode, so a real name must be typed.
            if (TextUtils.isEmpty(wifiName)) {
                defaultSsid = "Sample Camera AP";
                fixedKey = "1234567890";
                password = originalPassword;
            } else {
                defaultSsid = wifiName;
                fixedKey = "1234567890";
                password = originalPassword;
                if (autoFocus) {
                    // Delayed 300 ms so the field is laid out and attached before focus is
                    // requested; it refocuses, moves the caret to the end of the text and asks for
                    // the soft keyboard with flags 0 and then 1.
                    mEtPassword.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtPassword.clearFocus();
                            mEtPassword.requestFocus();
                            InputMethodManager imm = (InputMethodManager)
                                    getMainActivity()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                            mEtPassword.setSelection(mEtPassword.getText().toString().length());
                            imm.showSoftInput(mEtPassword, 0);

                            imm.showSoftInput(mEtPassword, 1);
                        }
                    }, 300);
                }

            }

            // ssid is set only when arguments are present.
            ssid = defaultSsid;
        }

    }

    /**
     * Replaces NumberPicker's private mSelectionDivider drawable with a transparent ColorDrawable
     * by reflection; if the field is not found nothing changes, and access errors are only
     * printed.
     */
    private void hideDivider(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(0);
                    pf.set(picker, colorDrawable);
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
     * Besides binding, decides from arguments b and f whether the band views show and which label
     * the Apply button carries.
     */
    @Override
    protected void bindViews() {
        // Bind views using Butter Knife
        ButterKnife.bind(this, rootView);

        // Initialize the button bar and setup views
        buttonBar = new ActionViewHolder(rootView);
        buttonBar.getSubtitleText().setVisibility(View.GONE);
        buttonBar.resetIcon();

        // Check 5GHz support
        WifiManager wm = (WifiManager) getMainActivity().getSystemService(Context.WIFI_SERVICE);
        // is5GhzSupported stays false if the system returns no WifiManager.
        if (wm != null) {
            is5GhzSupported = DeviceUtils.is5GHzWifiSupported(context);
        }

        // Fetch arguments if available and update band settings
        Bundle bd = getArguments();
        if (bd != null) {
            String sb = bd.getString("b");
            if (sb != null) {
                try {
                    // A non-numeric b jumps to the outer catch, which hides the band views and
                    // skips the firmware check, so isNewVersion stays false.
                    int band = Integer.parseInt(sb);
                    // For the ja language tag the band views show only for band value 19;
                    // otherwise they show only when 5 GHz is supported and the tag is not ja. E.g.
                    // b="19" with ja shows them, b="1" with ja hides them.
                    if ("ja".equals(getLanguageTag()) && band == 19) {
                        mViewBand.setVisibility(View.VISIBLE);
                        mBandWarning.setVisibility(View.VISIBLE);
                    } else {
                        if (is5GhzSupported && !"ja".equals(getLanguageTag())) {
                            mViewBand.setVisibility(View.VISIBLE);
                            mBandWarning.setVisibility(View.VISIBLE);
                        } else {
                            // Hide both views if conditions are not met
                            mViewBand.setVisibility(View.GONE);
                            mBandWarning.setVisibility(View.GONE);
                        }
                    }
                    // The firmware version is read only when b parses; it decides the Apply label
                    // and the path taken in btnApplyClicked.
                    String firmwareVersion = bd.getString("f");

                    if (firmwareVersion != null) {
                        try {
                            // Compared as decimal numbers: "1.6" gives 1.6 >= 1.57, so the
                            // new-version flow with the apply label; "1.5" keeps the connect label
                            // and the direct connection. An unparsable version counts as old.
                            double firmwareVersionValue = Double.parseDouble(firmwareVersion);
                            double app_firmwareVersionValue = Double.parseDouble("1.57");

                            if (firmwareVersionValue >= app_firmwareVersionValue) {
                                isNewVersion = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            isNewVersion = false;

                        }

                        if (isNewVersion) {
                            mBtnApply.setText(getMainActivity().getString(R.string.apply));
                        } else {
                            mBtnApply.setText(getMainActivity().getString(R.string.connect));
                        }
                    }

                } catch (Exception ex) {
                    // Parsing failed, hide the band views
                    mViewBand.setVisibility(View.GONE);
                    mBandWarning.setVisibility(View.GONE);
                }
            } else {
                // No band given
                if (is5GhzSupported && !"ja".equals(getLanguageTag())) {
                    mViewBand.setVisibility(View.VISIBLE);
                    mBandWarning.setVisibility(View.VISIBLE);
                } else {
                    // Hide both views if conditions are not met
                    mViewBand.setVisibility(View.GONE);
                    mBandWarning.setVisibility(View.GONE);
                }
            }
            // The password guide starts hidden whenever arguments exist; only choosing
            // access-point mode shows it.
            setPasswordGuideVisible(false);
        }

        // Set the title text
        mTitle.setText(getContext().getString(R.string.hotspot_name_hint));
    }

    /**
     * Forgets the network the phone is currently joined to, then every saved network whose SSID
     * matches either the previous or the new name. Saved SSIDs are stored in double quotes, hence
     * the quoting in the comparison.
     */
    private void removeOldNetworks() {

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int netId = wifiInfo.getNetworkId();
        wifiManager.removeNetwork(netId);
        wifiManager.saveConfiguration();

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // When no list comes back only the current network has been removed.
        if (list == null) {
            return;
        }

        for (WifiConfiguration i : list) {
            if ((i.SSID != null && i.SSID.equals("\"" + originalSsid + "\"")) || (i.SSID != null && i.SSID.equals("\"" + ssid + "\""))) {
                wifiManager.removeNetwork(i.networkId);
                LogUtil.logTagged(logTag, "Remove SSID : " + i.SSID);

            }
        }
        wifiManager.saveConfiguration();

    }

    /**
     * Puts a non-empty password on the clipboard labelled pw; an empty or null one is ignored. The
     * success toast appears only when isFirmwareReq is true; when no ClipboardManager is available
     * the password_copy message is shown instead.
     */
    private void copyPassword(boolean isFirmwareReq, String textPassword) {
        if (!TextUtils.isEmpty(textPassword)) {

            ClipboardManager clipMan = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("pw", textPassword);

            if (clipMan != null) {
                clipMan.setPrimaryClip(clip);

                if (isFirmwareReq)
                {
                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.copied_to_clipboard)).show();
                }

            } else {
                CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.password_copy)).show();
            }
        }

    }

    @OnClick(R.id.ssd_sx_apply_bt_copy)
    void clickCopy() {
        copyPassword(true, password);
    }

    /**
     * Applies the enabled state and the mode to the inputs: the band picker works only in
     * access-point mode, and the band views are dimmed to half opacity in enabled station mode and
     * left as they are when disabled.
     */
    private void setControlsEnabled(boolean enabled) {

        if (wifiMode == 0) {
            // In access-point mode the password field is also disabled when securityMode is 0.
            mEtPassword.setEnabled(securityMode != 0 && enabled);
            mLnPass.setAlpha(1f);
        } else {
            mLnPass.setAlpha(1f);
            mEtPassword.setEnabled(enabled);
        }
        // Enable/disable UI controls based on the wifiMode and the provided parameter
        mRbAP.setEnabled(enabled);
        mRbST.setEnabled(enabled);
        mEtSSID.setEnabled(enabled);
        mBandPicker.setEnabled(enabled && wifiMode != 1);

        // Update the alpha (transparency) of UI controls based on the state
        if (enabled && wifiMode != 1) {
            mViewBand.setAlpha(1f);
            mBandWarning.setAlpha(1f);
        } else if (enabled) {
            mViewBand.setAlpha(0.5f);
            mBandWarning.setAlpha(0.5f);
        }

        // Enable or disable the titleText in the buttonBar based on the state
        buttonBar.getTitleText().setEnabled(enabled);

        String ssidString = String.valueOf(mEtSSID.getText());
        // In station mode the title stays disabled while the SSID field still shows the sample
        // hotspot name.
        if (enabled && wifiMode == 1 && !TextUtils.isEmpty(ssidString) && ssidString.equals("Sample Camera AP")) {
            buttonBar.getTitleText().setEnabled(false);
        }

        // Disable the subtitleText and apply the color change
        buttonBar.getSubtitleText().setEnabled(false);
        updateButtonColors(enabled);
    }

    /**
     * Enabled uses the blue colour for both texts, disabled uses the disabled-button colour.
     */
    private void updateButtonColors(boolean enabled) {
        if (enabled) {
            buttonBar.getTitleText().setTextColor(getColor(R.color.colorLambBlue));
            buttonBar.getSubtitleText().setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.colorLambBlue));
        } else {
            buttonBar.getTitleText().setTextColor(getColor(R.color.btn_AppColorDisable));
            buttonBar.getSubtitleText().setTextColor(getColor(R.color.btn_AppColorDisable));
        }
    }

    /**
     * Builds two filters for a field: a character whitelist, then a 32-character cap. Characters
     * pass when they are ASCII letters or digits or appear in the code list from
     * getAllowedCharCodes.
     */
    private InputFilter[] createInputFilters(Boolean isSSIDField) {
        final int[] allowedCodes = getAllowedCharCodes(isSSIDField, getSettings().getCountryOfUse());
        return new InputFilter[]{
                new InputFilter() {
                    private boolean isAllowed(char c) {
                        if (isAlphanumeric(c)) {
                            return true;
                        }
                        for (int allowedCode : allowedCodes) {
                            if (c == allowedCode) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder filtered = new StringBuilder(end - start);
                        boolean allAllowed = true;

                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            if (isAllowed(c)) {
                                filtered.append(c);
                            } else {
                                allAllowed = false;
                            }
                        }

                        if (allAllowed) {
                            return null;
                        } else {
                            // Handle span copying for text objects with spans
                            if (source instanceof Spanned) {
                                SpannableString sp = new SpannableString(filtered);
                                TextUtils.copySpansFrom((Spanned) source, start, filtered.length(),
                                        null, sp, 0);
                                return sp;
                            } else {
                                return filtered;
                            }
                        }
                    }
                },
                new InputFilter.LengthFilter(32)
        };
    }

    /**
     * The SSID list holds every password code plus 32.
     */
    private int[] getAllowedCharCodes(boolean isSSID, String countryCode) {
        int[] ssidCharAllowed = {32, 33, 35, 36, 37, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 61, 63, 64, 91, 93, 94, 95, 96, 123, 124, 125, 126};
        int[] passwordCharAllowedUS = {33, 35, 36, 37, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 61, 63, 64, 91, 93, 94, 95, 96, 123, 124, 125, 126};

        if (isSSID) {
            return ssidCharAllowed;
        } else {
            return passwordCharAllowedUS;
        }
    }

    /**
     * Tapping either field refocuses it and asks for the keyboard; the editor action on the SSID
     * field moves to the password field, and on the password field it drops focus. Filters are
     * installed before the watchers, so the watchers see filtered text.
     */
    private void setListeners() {

        mEtSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtSSID.clearFocus();
                mEtSSID.requestFocus();
                InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtSSID, 0);
                imm.showSoftInput(mEtSSID, 1);
            }
        });

        mEtSSID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Action code 5 from the SSID keyboard hands over to the password field through
                // its click handler; returning false keeps the default handling.
                if (action == 5) {
                    mEtPassword.performClick();
                }
                return false;
            }
        });

        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Action code 6 clears focus from the password field.
                if (action == 6) {
                    mEtPassword.clearFocus();
                }
                return false;
            }
        });

        mEtPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.clearFocus();
                mEtPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtPassword, 0);
                imm.showSoftInput(mEtPassword, 1);
            }
        });

        mEtSSID.setFilters(createInputFilters(true));
        mEtPassword.setFilters(createInputFilters(false));

        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit updates password and re-evaluates the Apply button; the setText calls
                // in refreshViews also pass through here.
                password = editable.toString();
                updateApplyButton();
            }
        });
        mEtSSID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ssid = editable.toString();
                updateApplyButton();
            }
        });
    }

    /**
     * Rejects an empty name, and an empty password unless securityMode is 0, with an error dialog.
     * Newer firmware gets a ready request over Bluetooth, and the next page receives the values as
     * arguments (isEasyConnect, ssid, password, band, mode); older firmware starts the connection
     * here through startConnection.
     */
    @OnClick(R.id.ssd_sx_apply_bt_btn_apply)
    void btnApplyClicked() {
        if (ssid.isEmpty()) {
            showError(getString(R.string.err_wifi_ssid_empty));
            return;
        }
        if (password.isEmpty() && securityMode != 0) {
            showError(getString(R.string.err_wifi_password_empty));
            return;
        }
        hideKeyboard();

        if (isNewVersion) {
            BluetoothController.getInstance(getMainActivity(), null).requestWifiSettingReady();
            // no save/apply yet. Go to next page.
            Fragment wifiSetting = new WifiSettingReadyFragment();
            Bundle b = new Bundle();
            b.putBoolean("isEasyConnect", true);
            b.putString("ssid", ssid);
            b.putString("password", password);
            b.putInt("band", band);
            b.putInt("mode", wifiMode);
            wifiSetting.setArguments(b);
            fragmentStack.pushFragment(wifiSetting);
        } else {
            startConnection();

        }
    }

    private void showError(String message) {
        getMainActivity().dialogManager.showInfoDialog(message, getString(R.string.dialog_title_error), null, true);
    }

    /**
     * The picker starts at 2.4 GHz; each change goes through onBandChanged.
     */
    private void setupBandListener() {
        mBandPicker.setValue(0);
        mBandPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onBandChanged(picker, oldVal, newVal));
    }

    /**
     * Stores the band and adjusts the title: at 0 when 0 is also the default, the title is made
     * unclickable and light blue; at 0 with a default of 1 it is clickable and blue. Choosing 1
     * leaves the title as it was.
     */
    private void onBandChanged(android.widget.NumberPicker picker, int oldVal, int newVal) {
        band = newVal;
        if (newVal == 0 && newVal == defaultBand) {
            buttonBar.getTitleText().setClickable(false);
            buttonBar.getTitleText().setTextColor(getColor(R.color.colorLambBlueLight));
        } else if (newVal == 0) {
            buttonBar.getTitleText().setClickable(true);
            buttonBar.getTitleText().setTextColor(getColor(R.color.colorLambBlue));
        }

        updateApplyButton();
    }

    /**
     * Two values, 0 and 1, labelled 2.4 GHz and 5 GHz; child focus is blocked so the picker's
     * inner text field cannot be edited by keyboard.
     */
    private void setupBandPicker() {
        mBandPicker.setMinValue(0);
        mBandPicker.setMaxValue(1);
        mBandPicker.setDisplayedValues(new String[]{"2.4 GHz", "5 GHz"});

        hideDivider(mBandPicker);
        mBandPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setupModeListener() {
        mRgStr.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
    }

    /**
     * Switching to access point restores the original name and password and shows the password
     * guide; switching to station loads the default name and clears the password. Both then redraw
     * the fields with controls enabled for the new mode and recheck the form.
     */
    private void onModeChanged(RadioGroup radioGroup, int checkedId) {

        switch (checkedId) {
            case R.id.ssd_sx_apply_bt_rb_ap:
                hideKeyboard();
                setPasswordGuideVisible(true);
                wifiMode = 0;
                ssid = originalSsid;
                password = originalPassword;
                refreshViews(true);
                updateApplyButton();
                break;
            case R.id.ssd_sx_apply_bt_rb_st:
                hideKeyboard();
                setPasswordGuideVisible(false);
                wifiMode = 1;
                ssid = defaultSsid;
                // no key
                password = "";
                refreshViews(true);
                updateApplyButton();
                break;
        }
    }

    /**
     * Hides the keyboard for both fields since either may hold it.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mEtSSID.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        }
    }

    private void setPasswordGuideVisible(Boolean boolean_txt) {
        if (boolean_txt) {
            mTxtPasswordGuide.setVisibility(View.VISIBLE);
        } else
            mTxtPasswordGuide.setVisibility(View.GONE);
    }

    public void onPrepare() {

    }

    /**
     * Shows the connecting message and sends the country index derived from the language tag over
     * Bluetooth; saveWifiConfig sends the credentials separately.
     */
    public void startConnection() {
        showStatusMessage(getContext().getString(R.string.connecting), false);
        BluetoothController.getInstance(context, null).sendCountrySetting(DeviceUtils.languageToIndex(getLanguageTag()));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends the current name, password, band and mode over Bluetooth.
     */
    public void saveWifiConfig() {
        BluetoothController.getInstance(context, null).sendWifiCredentials(ssid, password, band, wifiMode);
    }

    /**
     * Handles the connection result. On success it resets state, forgets old Wi-Fi entries, adopts
     * the current name and password as the originals, writes them under access-point or station
     * keys and saves them, returns to the root screen, copies the password, closes Bluetooth and
     * schedules a reconnect with 23000. Exceptions in the activity calls are printed and do not
     * stop the settings from being saved.
     */
    public void onConnectResult(boolean success) {
        BlackboxManager.setModelId(1094863412);
        getMainActivity().wifiSettingValid = false;
        if (success) {
            try {
                BlackboxManager.getInstance().setConnectionState(3);
                getMainActivity().disconnectCamera();
                getMainActivity().setConnecting(false);
                getMainActivity().setStationMode(wifiMode == 1);
                // Runs before originalSsid is overwritten below, so entries under both the old and
                // the new name are removed.
                removeOldNetworks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            savedMode = wifiMode;

            // saveSettings reads originalSsid and originalPassword, so these must be set before it
            // is called.
            originalSsid = ssid;
            originalPassword = password;

            if (savedMode == 0) {
                getSettings().setIsStationMode(false);//Access Point
                getSettings().setApSsid(ssid);
                getSettings().setApPassword(password);
                // Access-point mode records a fixed address; station mode asks NetworkHelper for
                // the router IP based on the phone's local IP.
                getSettings().setWifiIp("192.168.1.1");
                LogUtil.logTagged(logTag, "Update data success AP");
            } else {
                String routerIp = NetworkHelper.getInstance().getRouterIp(getSessionStore().getLocalIp());
                getSettings().setIsStationMode(true);//Station
                getSettings().setStationSsid(ssid);
                getSettings().setStationPassword(password);
                getSettings().setWifiIp(routerIp);
                LogUtil.logTagged(logTag, "Update data success Station");

            }

            saveSettings(savedMode);
            try {
                dismissProgressDialog();
                BlackboxManager.getInstance().setConnectionState((byte) 0);
                getMainActivity().refreshStatus();
                getMainActivity().goToRoot();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copies the new password with the confirmation toast before Bluetooth is closed.
            copyPassword(true, password);
            BluetoothController.getInstance(context, null).disConnect();
            getMainActivity().setBluetoothActive(false);
            getMainActivity().scheduleReconnect(23000);


        } else {
            try {
                // Any exception while showing the error is dropped.
                getMainActivity().showError();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clickable and blue when the form is valid, unclickable and in the disabled colour otherwise.
     * Exceptions, such as from a null ssid or password before arguments are read, are swallowed
     * and leave the button unchanged.
     */
    private void updateApplyButton() {
        try {
            boolean canConnect = isFormValid();
            if (canConnect) {
                mBtnApply.setClickable(true);
                mBtnApply.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.colorLambBlue));

            } else {
                mBtnApply.setClickable(false);
                mBtnApply.setTextColor(getColor(R.color.btn_AppColorDisable));
            }

        } catch (Exception ex) {

        }
    }

    /**
     * True only for ASCII upper-case letters, lower-case letters and digits.
     */
    public boolean isAlphanumeric(char c) {
        return (c >= 65 && c <= 90) || (c >= 97 && c <= 122) || (c >= 48 && c <= 57);
    }

    /**
     * Persists mode k with security 2, the original name and password, and the current band.
     */
    private void saveSettings(int k) {
        getSettings().setWifiData(getSettings().new WifiSettings(k, 2, originalSsid, originalPassword, band));
    }

    /**
     * setText runs the input filters, so stored values are cut down to allowed characters and 32
     * length, and once the watchers are attached it fires them, copying the filtered text back
     * into password and ssid; null text shows as empty.
     */
    private void refreshViews(boolean b) {
        mEtPassword.setText(password);
        mBandPicker.setValue(band);
        mEtSSID.setText(ssid);
        if (wifiMode == 1) {
            mRbST.setChecked(true);
        } else {
            mRbAP.setChecked(true);
        }
        // b is the enabled state handed to the controls.
        setControlsEnabled(b);
    }


}
