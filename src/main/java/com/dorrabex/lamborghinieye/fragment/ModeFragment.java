/*
 * Edits a dashcam-style set of recording mode values (driving, parking, channel, rear rotate,
 * driving and parking G-sensor, radar) through number pickers and sends them to a connected
 * device. Each value exists twice: the saved* fields hold what was last loaded or applied, and the
 * plain fields hold what the pickers currently show. Values are loaded either asynchronously from
 * the data store when connected or synchronously from local settings, then normalised by
 * validateModeSettings and pushed to the pickers. Picker listeners update the working values and
 * enforce dependencies between rows, and updateApplyButton enables the title button only while the
 * two copies differ. applySettings sends the working values, and commitModeSettings copies them
 * into the saved fields and persists them locally.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.DeviceUtils;
import app.blackbox.BlackboxManager;
import app.device.LogUtil;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.api.ApiClient;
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
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.lang.reflect.Field;

public class ModeFragment extends BaseFragment {

    /**
     * Bound by ButterKnife.bind in bindViews; every view field below is null until that call has
     * run.
     */
    @BindView(2131298265)
    View mLlChannel;
    @BindView(2131298270)
    View mLlDrivingSensor;
    @BindView(2131298271)
    View mLlParkSensor;

    @BindView(2131298146)
    CustomPicker mPickerChannel;
    @BindView(2131298147)
    CustomPicker mPickerDriving;
    @BindView(2131298153)
    CustomPicker mPickerDrivingSensor;
    @BindView(2131298154)
    CustomPicker mPickerParking;
    @BindView(2131298155)
    CustomPicker mPickerParkingSensor;

    @BindView(2131298156)
    CustomPicker mPickerRadar;
    @BindView(2131298298)
    View mRlPickerDrivingSensor;
    @BindView(2131298299)
    RelativeLayout mRlPickerParkingSensor;

    @BindView(2131298300)
    RelativeLayout mRlPickerRadar;

    @BindView(2131298103)
    LamborghiniTextView mTitle;
    @BindView(2131298190)
    LinearLayout mViewRadar;
    @BindView(2131298191)
    LinearLayout mLlParkingOption;
    @BindView(2131298263)
    View mLlRadar;
    @BindView(2131298269)
    View mLlRearRotate;
    @BindView(2131298151)
    CustomPicker mPickerRearRotate;

    /**
     * Working values edited by the pickers; each is compared against its saved* counterpart to
     * decide whether anything needs applying.
     */
    private int rearRotate;
    private int drivingSensor;
    private int parkingSensor;
    private int radar;
    private Runnable drivingSensorRunnable;
    private Runnable parkingSensorRunnable;
    private int lastDriving;
    /**
     * Restore target for the driving G-sensor: when the value 0 is picked in driving mode 2, the
     * picker is later bounced back to this value.
     */
    private int drivingSensorCache;
    /**
     * Last non-zero driving G-sensor value at which the picker came to rest; copied into
     * drivingSensorCache when 0 is picked.
     */
    private int drivingSensorLast;
    private Runnable radarRunnable;

    private ActionViewHolder buttonBar;

    /**
     * Values last loaded from storage or successfully applied; for parking this is the picker
     * index, not the stored form, and saveConfig converts it back.
     */
    private int savedDriving;
    private int savedParking;
    private int savedChannel;

    private int savedRearRotate;
    private int savedDrivingSensor;
    private int savedParkingSensor;
    private int savedRadar;
    private int driving;
    private int parking;
    private int channel;

    private final String TAG = "ModeFragment";
    /**
     * These Handler instances are bound to the Looper of the thread that constructs the fragment.
     */
    private final Handler drivingSensorHandler;
    private final Handler parkingSensorHandler;
    private int parkingSensorCache;
    private int parkingSensorLast;
    private final Handler radarHandler;
    /**
     * Once an apply changes driving or channel this becomes true and is never cleared here, so
     * every later apply on this instance skips the saveSettingParam step.
     */
    private boolean modeChanged;
    /**
     * Selects how many channel entries the non-A flavors offer: 3 gives three entries (max 2), 4
     * gives four (max 3), anything else two (max 1); initListeners overwrites it with 4 or 2.
     */
    private int channelType;
    /**
     * Default channel used by resetToDefaults in flavor B; starts at 1 and is replaced by
     * queryChannelSetting when the device answers.
     */
    private int channelSetting;


    public ModeFragment() {
        drivingSensorHandler = new Handler();
        parkingSensorHandler = new Handler();
        // Parking G-sensor restore values start at 3, the same default that onParkingChanged and
        // resetToDefaults use outside the "ja" language.
        parkingSensorCache = 3;
        parkingSensorLast = 3;
        radarHandler = new Handler();
        modeChanged = false;
        channelType = 3;
        channelSetting = 1;
    }

    @OnClick({R.id.btn_manual})
    void btnManualClicked() {
        fragmentStack.pushFragment(new ManualFragment());
    }

    @OnClick({R.id.nav_title_text})
    void setBtnApply() {
        // Tapping the title applies the values; updateApplyButton turns its clickability off while
        // nothing differs from the saved values.
        applySettings();
    }

    @OnClick({R.id.btn_reset})
    void setBtnReset() {
        // Asks for confirmation first; the Thread is the confirm action, and whichever thread runs
        // it, resetSettingsOnUiThread hops to the UI thread before any picker is touched.
        getMainActivity().dialogManager.showAskDialog(getString(2131624044), getString(2131624001), null, new Thread(() -> ModeFragment.this.resetSettingsOnUiThread()), null, 8);
    }

    /**
     * Reads the private "SelectorWheelPaint" field by reflection from the picker's runtime class
     * and recolours both the wheel paint and the picker's first child, which is cast to EditText.
     * getDeclaredField only sees fields declared in that exact class, so if the field is absent
     * the NoSuchFieldException is swallowed and the method returns without tinting or
     * invalidating.
     */
    private void applyDrivingSensorTint(boolean enabled) {
        View child = mPickerDrivingSensor.getChildAt(0);
        int color;
        Paint paint;
        try {
            Field paintField = mPickerDrivingSensor.getClass().getDeclaredField("SelectorWheelPaint");
            paintField.setAccessible(true);
            if (enabled) {
                paint = (Paint)paintField.get(mPickerDrivingSensor);
                color = getColor(2131099763);
                paint.setColor(color);
                EditText text = (EditText)child;
                color = getColor(2131099763);
                text.setTextColor(color);
            } else {
                paint = (Paint)paintField.get(mPickerDrivingSensor);
                color = getColor(2131099776);
                paint.setColor(color);
                color = getColor(2131099776);
                ((EditText)child).setTextColor(color);
            }

            // The paint change alone is not drawn until the picker redraws.
            mPickerDrivingSensor.invalidate();
        } catch (Exception ignored) {
            return;
        }

    }

    /**
     * Same reflection-based recolouring as applyDrivingSensorTint, applied to the radar picker.
     */
    private void applyRadarTint(boolean enabled) {
        View child = mPickerRadar.getChildAt(0);
        int color;
        Paint paint;
        try {
            Field paintField = mPickerRadar.getClass().getDeclaredField("SelectorWheelPaint");
            paintField.setAccessible(true);
            if (enabled) {
                paint = (Paint)paintField.get(mPickerRadar);
                color = getColor(2131099763);
                paint.setColor(color);
                EditText text = (EditText)child;
                color = getColor(2131099763);
                text.setTextColor(color);
            } else {
                paint = (Paint)paintField.get(mPickerRadar);
                color = getColor(2131099776);
                paint.setColor(color);
                color = getColor(2131099776);
                ((EditText)child).setTextColor(color);
            }

            mPickerRadar.invalidate();
        } catch (Exception ignored) {
            return;
        }

    }

    /**
     * Runs after every apply attempt: the progress dialog is dismissed and hasUnsavedChanges
     * cleared whatever the outcome, but values are only copied and persisted on success. Before
     * copying, it updates the static SettingFragment.flagEnabled by comparing the new channel and
     * driving against the baselines that loadSettingsAsync recorded.
     */
    private void commitModeSettings(boolean success) {
        dismissProgressDialog();
        getMainActivity().hasUnsavedChanges = false;
        if (success) {
            // Channel reset is flagged only when the channel changed in this apply, a baseline
            // exists (not -1) and the new channel differs from it; returning to the baseline
            // clears the flag. Example: baseline 1, channel 1 → 0 sets flagEnabled true.
            boolean channelReset = savedChannel != channel;
            if (channelReset) {
                if (-1 != SettingFragment.lastSelectedPosition) {
                    if (SettingFragment.lastSelectedPosition != channel) {
                        SettingFragment.flagEnabled = true;
                        LogUtil.logTagged(TAG, "Will reset channel change");
                        channelReset = true;
                    } else {
                        SettingFragment.flagEnabled = false;
                        LogUtil.logTagged(TAG, "Not reset channel change");
                        channelReset = false;
                    }
                } else {
                    channelReset = false;
                }
            } else {
                channelReset = false;
            }

            // Driving is checked second and may only clear the flag when no channel reset was
            // flagged. Example: channel 1 → 0 with baseline 1 and driving 2 → 0 with default 0
            // leaves flagEnabled true.
            if (savedDriving != driving && -1 != SettingFragment.defaultSelection) {
                if (SettingFragment.defaultSelection != driving) {
                    SettingFragment.flagEnabled = true;
                    LogUtil.logTagged(TAG, "Will reset driving");
                } else if (!channelReset) {
                    SettingFragment.flagEnabled = false;
                    LogUtil.logTagged(TAG, "Not reset driving");
                }
            }

            try {
                // The copy must precede updateApplyButton, which then finds no difference and
                // greys the button, and saveConfig, which persists the saved* fields.
                savedDriving = driving;
                savedParking = parking;
                savedChannel = channel;
                savedRearRotate = rearRotate;
                savedDrivingSensor = drivingSensor;
                savedParkingSensor = parkingSensor;
                savedRadar = radar;
                updateApplyButton();
                saveConfig();
                getMainActivity().onSettingsApplied();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Searches the framework NumberPicker class (not the runtime subclass) for "mSelectionDivider"
     * and replaces it with a transparent drawable; the loop stops at the first match and does
     * nothing when no field has that name.
     */
    private void hideDivider(NumberPicker picker) {
        for (Field field : NumberPicker.class.getDeclaredFields()) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(picker, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Connected: values come from the device asynchronously. Otherwise the local settings are
     * read, normalised and shown with every picker disabled, because syncPickersToValues(false)
     * skips updatePickerStates.
     */
    private void initSettings(boolean connected) {
        if (connected) {
            loadSettingsAsync();
        } else {
            loadModeSettings();
            validateModeSettings();
            driving = savedDriving;
            // The zh_HK parking picker has one entry fewer at the start, so its index is one
            // lower; e.g. stored 2 → index 2 → zh_HK index 1. saveConfig adds the one back.
            if ("zh_HK".equals(getLanguageTag())) {
                savedParking--;
            }

            parking = savedParking;
            channel = savedChannel;
            drivingSensor = savedDrivingSensor;
            parkingSensor = savedParkingSensor;
            rearRotate = savedRearRotate;
            radar = savedRadar;
            syncPickersToValues(false);
            // isSettingsChanged returns false when not connected, so the apply button ends up
            // greyed here.
            updateApplyButton();
        }

    }

    /**
     * Update apply button title (color) by isSettingsChanged
     */
    private void updateApplyButton() {
        // isSettingsChanged also records the result in hasUnsavedChanges; any exception is
        // ignored, leaving the button as it was.
        try {
            if (isSettingsChanged()) {
                buttonBar.getTitleText().setClickable(true);
                buttonBar.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
            } else {
                buttonBar.getTitleText().setClickable(false);
                buttonBar.getTitleText().setTextColor(getColor(2131099694));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Empty hook called from initViews between picker setup and listener setup.
     */
    public void initExtra() {

    }

    /**
     * Shows a status message, waits 500 ms on a worker thread, then reads the seven mode values
     * from the data store into the saved fields. A NullPointerException or interruption yields
     * false, and onPostExecute then falls back to local settings. Either way the values are
     * validated, copied into the working fields and caches, pushed to the pickers and written to
     * local settings; the pickers stay disabled when the load failed.
     */
    private void loadSettingsAsync() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStatusMessage(getContext().getResources().getString(2131624171), false);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Thread.sleep(500L);
                    // These fields are written on the worker thread and read in onPostExecute,
                    // which AsyncTask runs after doInBackground completes.
                    savedDriving = getDataStore().getModeDriving();
                    savedParking = getDataStore().getModeParking();
                    savedChannel = getDataStore().getModeChannel();
                    savedRearRotate = getDataStore().getModeRearRotate();
                    savedDrivingSensor = getDataStore().getModeDrivingGsensor();
                    savedParkingSensor = getDataStore().getModeParkingGsensor();
                    savedRadar = getDataStore().getModeRadar();

                    return Boolean.TRUE;
                } catch (NullPointerException | InterruptedException ex) {
                    ex.printStackTrace();
                    return Boolean.FALSE;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                dismissProgressDialog();
                LogUtil.logTagged(TAG, "Driving: " + savedDriving + " - Parking: " + savedParking + " - Channel: " + savedChannel
                        + "\nDriving G-Sensor: " + savedDrivingSensor + " - Parking G-Sensor: " + savedParkingSensor + " - Radar: " + savedRadar);
                if (!success) {
                    // Failed load: replace whatever was partially read with the locally stored
                    // values.
                    loadModeSettings();
                }

                validateModeSettings();
                driving = savedDriving;
                // Seeds lastDriving so the first driving change in flavor A knows whether the
                // device was in driving mode 1.
                lastDriving = driving;
                if ("zh_HK".equals(getLanguageTag())) {
                    savedParking--;
                }

                parking = savedParking;
                channel = savedChannel;
                rearRotate = savedRearRotate;
                AppLogger.debug("modeChannelBegin : " + SettingFragment.lastSelectedPosition);
                // Records the loaded channel and driving as baselines only the first time (while
                // -1); commitModeSettings compares later applies against them.
                if (-1 == SettingFragment.lastSelectedPosition) {
                    SettingFragment.lastSelectedPosition = savedChannel;
                }

                if (-1 == SettingFragment.defaultSelection) {
                    SettingFragment.defaultSelection = savedDriving;
                }

                drivingSensor = savedDrivingSensor;
                drivingSensorCache = drivingSensor;
                drivingSensorLast = drivingSensorCache;
                // Driving mode 1 shows the "(60fps)" label on the first channel entry for the
                // non-A flavors.
                if (driving == 1) {
                    mPickerChannel.setDisplayedValues(buildChannelOptions(true));
                }

                parkingSensor = savedParkingSensor;
                parkingSensorCache = parkingSensor;
                parkingSensorLast = parkingSensorCache;
                radar = savedRadar;

                syncPickersToValues(success);
                updateApplyButton();
                // Mirrors the freshly loaded device values into local settings.
                saveConfig();

            }


        }.execute();
    }

    /**
     * Reads raw values from local settings; parking is still in stored form here, so
     * validateModeSettings must run afterwards to turn it into a picker index.
     */
    private void loadModeSettings() {


        SettingsManager.ModeSettings modeSettings = getSettings().getModeData();

        this.savedDriving = modeSettings.getDriving();
        this.savedParking = modeSettings.getParking();
        this.savedChannel = modeSettings.getChannel();
        this.savedRearRotate = modeSettings.getRearRotate();
        this.savedDrivingSensor = modeSettings.getDrivingSensor();
        this.savedParkingSensor = modeSettings.getParkingSensor();
        this.savedRadar = modeSettings.getRadar();
    }

    /**
     * Driving and parking changes are handled 100 ms after the picker value changes.
     */
    private void setupListeners() {
        // Driving and parking changes read the picker's value when the delayed task runs, not
        // newValue, and earlier posts are not cancelled, so each change runs the handler once.
        // These posts share drivingSensorHandler and radarHandler, whose
        // removeCallbacksAndMessages(null) calls also drop them if still pending.
        mPickerDriving.setOnValueChangedListener((picker, oldValue, newValue) ->
                drivingSensorHandler.postDelayed(() -> onDrivingChanged(), 100L));
        mPickerParking.setOnValueChangedListener((picker, oldValue, newValue) ->
                radarHandler.postDelayed(() -> onParkingChanged(), 100L));
        mPickerDrivingSensor.setOnValueChangedListener((picker, oldValue, newValue) -> onDrivingSensorChanged(picker, oldValue, newValue));
        mPickerDrivingSensor.setOnScrollListener((picker, scrollState) -> onDrivingSensorScroll(picker, scrollState));
        mPickerParkingSensor.setOnValueChangedListener((picker, oldValue, newValue) -> onParkingSensorChanged(picker, oldValue, newValue));
        mPickerParkingSensor.setOnScrollListener((picker, scrollState) -> onParkingSensorScroll(picker, scrollState));
        mPickerRadar.setOnValueChangedListener((picker, oldValue, newValue) -> onRadarChanged(picker, oldValue, newValue));
        mPickerChannel.setOnValueChangedListener((picker, oldValue, newValue) -> onChannelChanged(picker, oldValue, newValue));
        mPickerRearRotate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                rearRotate = newValue;
                updateApplyButton();
            }
        });
    }

    /**
     * Applies the rules tied to the driving mode (picker values 0 to 2). Mode 1 forces the driving
     * G-sensor to 0 and disables it; in flavor A it also forces channel 0 and disables the channel
     * picker, otherwise it relabels the channel entries with "(60fps)". Modes 0 and 2 set the
     * G-sensor to 2 and re-enable it; flavor A restores channel 1 when leaving mode 1 and
     * otherwise keeps the picker's channel.
     */
    private void onDrivingChanged() {
        driving = mPickerDriving.getValue();
        mLlChannel.setAlpha(1.0F);
        mLlDrivingSensor.setAlpha(1.0F);
        int value = mPickerDriving.getValue();
        if (value != 0) {
            if (value != 1) {
                if (value == 2) {
                    drivingSensor = 2;
                    // Only mode 2 resets the restore values, because the bounce-back logic in
                    // onDrivingSensorChanged only runs in that mode.
                    drivingSensorCache = 2;
                    drivingSensorLast = drivingSensorCache;
                    if (isFlavorA()) {
                        if (lastDriving == 1) {
                            channel = 1;
                        } else {
                            channel = mPickerChannel.getValue();
                        }
                    } else {
                        mPickerChannel.setDisplayedValues(buildChannelOptions(false));
                    }
                    mLlChannel.setAlpha(1.0F);
                    mLlDrivingSensor.setAlpha(1.0F);
                    mPickerDrivingSensor.setEnabled(true);
                    mPickerDrivingSensor.setValue(drivingSensor);
                    mPickerChannel.setEnabled(true);
                    applyDrivingSensorTint(true);
                }
            } else {
                if (isFlavorA()) {
                    mPickerChannel.setEnabled(false);
                    mLlChannel.setAlpha(0.5F);
                }
                drivingSensor = 0;
                if (isFlavorA()) {
                    channel = 0;
                } else {
                    mPickerChannel.setDisplayedValues(buildChannelOptions(true));
                }
                // Remembered so that the next switch to mode 0 or 2 in flavor A restores channel
                // 1.
                lastDriving = 1;
                mPickerDrivingSensor.setEnabled(false);
                mPickerDrivingSensor.setValue(drivingSensor);
                mLlDrivingSensor.setAlpha(0.5F);
                applyDrivingSensorTint(false);
            }
        } else {
            drivingSensor = 2;
            if (isFlavorA()) {
                if (lastDriving == 1) {
                    channel = 1;
                } else {
                    channel = mPickerChannel.getValue();
                }
            } else {
                mPickerChannel.setDisplayedValues(buildChannelOptions(false));
            }
            mLlChannel.setAlpha(1.0F);
            mLlDrivingSensor.setAlpha(1.0F);
            mPickerDrivingSensor.setEnabled(true);
            mPickerDrivingSensor.setValue(drivingSensor);
            mPickerChannel.setEnabled(true);
            applyDrivingSensorTint(true);
        }

        // In the non-A flavors channel is unchanged, so this just re-shows the same entry after
        // the labels were replaced.
        mPickerChannel.setValue(channel);
        updateApplyButton();
    }

    /**
     * Channel 0 disables the rear rotate picker; the rearRotate value itself is kept and shown.
     */
    private void onChannelChanged(NumberPicker picker, int oldValue, int newValue) {
        channel = newValue;
        AppLogger.debug("channel change value = " + channel);
        if (channel == 0) {
            mPickerRearRotate.setEnabled(false);
            mLlRearRotate.setAlpha(0.5f);
        } else {
            mPickerRearRotate.setEnabled(true);
            mLlRearRotate.setAlpha(1.0f);
        }
        mPickerRearRotate.setValue(rearRotate);
        // Records the current driving mode so the lastDriving == 1 check in onDrivingChanged
        // reflects the mode in effect when the channel was last picked.
        lastDriving = mPickerDriving.getValue();
        updateApplyButton();
    }


    /**
     * In driving mode 2 the value 0 is not kept: after 500 ms the post step runs, 100 ms later the
     * picker shows 1, and 100 ms after that it returns to drivingSensorCache. Example: resting at
     * 4, then scrolled to 0 → greyed, then 1, then 4. A non-zero pick clears whatever is still
     * queued on drivingSensorHandler; steps already handed to the picker's own postDelayed
     * continue.
     */
    private void onDrivingSensorChanged(NumberPicker picker, int oldValue, int newValue) {
        drivingSensor = newValue;
        mRlPickerDrivingSensor.setAlpha(1.0F);
        if (driving == 2) {
            Runnable restore = new Runnable() {
                public void run() {
                    restoreDrivingSensor();
                }
            };
            Runnable reset = new Runnable() {
                public void run() {
                    resetDrivingSensorThen(restore);
                }
            };
            Runnable post = new Runnable() {
                public void run() {
                    postDrivingSensorAction(reset);
                }
            };
            drivingSensorRunnable = post;
            if (newValue == 0) {
                // drivingSensorLast holds the last non-zero resting value recorded by
                // onDrivingSensorScroll, which becomes the bounce-back target.
                drivingSensorCache = drivingSensorLast;
                mRlPickerDrivingSensor.setAlpha(0.5F);
                drivingSensorHandler.postDelayed(drivingSensorRunnable, 500L);
            } else {
                mRlPickerDrivingSensor.setAlpha(1.0F);
                drivingSensor = newValue;
                drivingSensorCache = newValue;
                drivingSensorHandler.removeCallbacks(drivingSensorRunnable);
                drivingSensorHandler.removeCallbacksAndMessages(null);
            }
        }

        mPickerDrivingSensor.setValue(drivingSensor);
        updateApplyButton();
    }

    /**
     * Scroll state 0 is NumberPicker's idle state, so only values the wheel comes to rest on are
     * recorded; 0 is never recorded.
     */
    private void onDrivingSensorScroll(NumberPicker picker, int scrollState) {
        if (driving == 2 && picker.getValue() != 0 && scrollState == 0) {
            drivingSensorLast = picker.getValue();
        }

    }

    /**
     * Parking-sensor counterpart of onDrivingSensorChanged. The bounce-back of 0 applies only in
     * the parking mode at zh_HK index 1 or other-language index 2, which is the same mode because
     * zh_HK indices are one lower.
     */
    private void onParkingSensorChanged(NumberPicker picker, int oldValue, int newValue) {
        parkingSensor = newValue;
        mRlPickerParkingSensor.setAlpha(1.0F);
        boolean hongKong = "zh_HK".equals(getLanguageTag());
        boolean clearPending = true;
        boolean matchesMode = true;
        boolean autoRestore;
        if (hongKong && parking == 1 || !"zh_HK".equals(getLanguageTag()) && parking == 2) {
            autoRestore = matchesMode;
        } else {
            autoRestore = false;
        }

        if (autoRestore) {
            Runnable restore = new Runnable() {
                public void run() {
                    restoreParkingSensor();
                }
            };
            Runnable reset = new Runnable() {
                public void run() {
                    resetParkingSensorThen(restore);
                }
            };
            Runnable post = new Runnable() {
                public void run() {
                    postParkingSensorAction(reset);
                }
            };
            parkingSensorRunnable = post;
            if (newValue == 0) {
                parkingSensorCache = parkingSensorLast;
                mRlPickerParkingSensor.setAlpha(0.5F);
                parkingSensorHandler.postDelayed(parkingSensorRunnable, 500L);
            } else {
                mRlPickerParkingSensor.setAlpha(1.0F);
                parkingSensor = newValue;
                parkingSensorCache = newValue;
                parkingSensorHandler.removeCallbacks(parkingSensorRunnable);
                // Inside this branch parking already matches the checked mode, so clearPending
                // always ends true and pending items on parkingSensorHandler are always cleared.
                if ("zh_HK".equals(getLanguageTag())) {
                    if (parking != 1) {
                        matchesMode = false;
                    }

                    if (!matchesMode) {
                        clearPending = false;
                    }
                } else {
                    if (parking != 2) {
                        matchesMode = false;
                    }

                    clearPending = matchesMode;
                }

                if (clearPending) {
                    parkingSensorHandler.removeCallbacksAndMessages(null);
                }
            }
        }

        mPickerParkingSensor.setValue(parkingSensor);
        updateApplyButton();
    }

    /**
     * Records the resting non-zero parking G-sensor value only in the same parking mode that
     * onParkingSensorChanged bounces back in.
     */
    private void onParkingSensorScroll(NumberPicker picker, int scrollState) {
        if ("zh_HK".equals(getLanguageTag()) && parking == 1 || !"zh_HK".equals(getLanguageTag()) && parking == 2) {
            if (picker.getValue() != 0 && scrollState == 0) {
                parkingSensorLast = picker.getValue();
            }
        }

    }

    /**
     * With parking index 0, picking radar 0 greys the row and after 500 ms the chain shows 1, then
     * 3 after 100 ms more; unlike the sensors, the restore target is always 3, not the previous
     * value. A non-zero pick clears queued items on radarHandler.
     */
    private void onRadarChanged(NumberPicker picker, int oldValue, int newValue) {
        radar = newValue;
        mRlPickerRadar.setAlpha(1.0F);
        if (parking == 0) {
            Runnable restore = new Runnable() {
                public void run() {
                    restoreRadar();
                }
            };
            Runnable reset = new Runnable() {
                public void run() {
                    restoreRadarThen(restore);
                }
            };
            Runnable post = new Runnable() {
                public void run() {
                    postRadarAction(reset);
                }
            };
            radarRunnable = post;
            if (newValue == 0) {
                mRlPickerRadar.setAlpha(0.5F);
                radarHandler.postDelayed(radarRunnable, 500L);
            } else {
                mRlPickerRadar.setAlpha(1.0F);
                radar = newValue;
                radarHandler.removeCallbacks(radarRunnable);
                radarHandler.removeCallbacksAndMessages(null);
            }
        }

        mPickerRadar.setValue(radar);
        updateApplyButton();
    }

    /**
     * Applies the rules tied to the parking mode. Other languages (0 to 3): 0 sets radar and
     * parking G-sensor to 3 and enables both; 1 and 2 set radar 0 (disabled) and G-sensor 3
     * (enabled); 3 sets both to 0 and disables both. zh_HK (0 to 2) follows the same rules shifted
     * down by one, so its 0 and 1 match other-language 1 and 2.
     */
    private void onParkingChanged() {
        parking = mPickerParking.getValue();
        mLlRadar.setAlpha(1.0F);
        mLlParkSensor.setAlpha(1.0F);
        int value = mPickerParking.getValue();
        if ("zh_HK".equals(getLanguageTag())) {
            if (value != 0 && value != 1) {
                if (value == 2) {
                    radar = 0;
                    parkingSensor = 0;
                    parkingSensorCache = parkingSensorLast;
                    parkingSensorLast = parkingSensorCache;
                    mPickerRadar.setEnabled(false);
                    mPickerParkingSensor.setEnabled(false);
                    mLlRadar.setAlpha(0.5F);
                    mLlParkSensor.setAlpha(0.5F);
                    mPickerParkingSensor.setValue(parkingSensor);
                    applyRadarTint(false);
                }
            } else {
                parkingSensor = 3;
                parkingSensorCache = 3;
                parkingSensorLast = parkingSensorCache;
                radar = 0;
                mPickerRadar.setEnabled(false);
                mPickerParkingSensor.setEnabled(true);
                mLlRadar.setAlpha(0.5F);
                applyRadarTint(false);
            }
        } else if (value != 0) {
            if (value != 1 && value != 2) {
                if (value == 3) {
                    radar = 0;
                    parkingSensorCache = parkingSensorLast;
                    parkingSensor = 0;
                    mPickerRadar.setEnabled(false);
                    applyRadarTint(false);
                    mPickerParkingSensor.setEnabled(false);
                    mLlRadar.setAlpha(0.5F);
                    mLlParkSensor.setAlpha(0.5F);
                    mPickerRadar.setValue(radar);
                    mPickerParkingSensor.setValue(parkingSensor);
                }
            } else {
                radar = 0;
                parkingSensor = 3;
                parkingSensorCache = 3;
                parkingSensorLast = parkingSensorCache;
                mPickerRadar.setEnabled(false);
                applyRadarTint(false);
                mPickerParkingSensor.setEnabled(true);
                mLlRadar.setAlpha(0.5F);
            }
        } else {
            radar = 3;
            parkingSensor = 3;
            parkingSensorCache = 3;
            parkingSensorLast = parkingSensorCache;
            mPickerRadar.setEnabled(true);
            applyRadarTint(true);
            mPickerParkingSensor.setEnabled(true);
        }

        // The values are pushed at the end for every branch, including the ones that already set a
        // picker.
        mPickerRadar.setValue(radar);
        mPickerParkingSensor.setValue(parkingSensor);
        updateApplyButton();
    }

    /**
     * Push the current values to the pickers and refresh their enabled state
     */
    private void syncPickersToValues(boolean enabled) {
        mPickerDriving.setValue(driving);
        mPickerParking.setValue(parking);
        mPickerChannel.setValue(channel);
        mPickerRearRotate.setValue(rearRotate);
        mPickerDrivingSensor.setValue(drivingSensor);
        mPickerParkingSensor.setValue(parkingSensor);
        mPickerRadar.setValue(radar);
        setPickersEnabled(enabled);
        updatePickerStates(enabled);
    }

    /**
     * First step of the driving G-sensor bounce-back: restores the row alpha and schedules the
     * next step on the picker's own message queue after 100 ms.
     */
    private void postDrivingSensorAction(Runnable next) {
        mRlPickerDrivingSensor.setAlpha(1.0F);
        mPickerDrivingSensor.postDelayed(next, 100L);
    }

    /**
     * Set enable or disable for all picker
     */
    private void setPickersEnabled(boolean enabled) {
        mPickerChannel.setEnabled(enabled);
        mPickerRearRotate.setEnabled(enabled);
        mPickerDriving.setEnabled(enabled);
        mPickerDrivingSensor.setEnabled(enabled);
        mPickerParking.setEnabled(enabled);
        mPickerParkingSensor.setEnabled(enabled);
        mPickerRadar.setEnabled(enabled);
        buttonBar.getTitleText().setEnabled(enabled);
        buttonBar.getSubtitleText().setEnabled(enabled);
        tintButtons(enabled);
    }

    /**
     * Update action button text colors
     */
    private void tintButtons(boolean enabled) {
        if (enabled) {
            buttonBar.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
            buttonBar.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
        } else {
            buttonBar.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099694));
            buttonBar.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099694));
        }

    }

    /**
     * Only update picker disable/enable status
     */
    private void updatePickerStates(boolean enabled) {
        if (enabled) {
            if (savedDriving == 1) {
                if (isFlavorA()) {
                    mLlChannel.setAlpha(0.5F);
                    mPickerChannel.setEnabled(false);
                }
                mLlDrivingSensor.setAlpha(0.5F);
                mPickerDrivingSensor.setEnabled(false);
            } else {
                mLlChannel.setAlpha(1.0F);
                mPickerChannel.setEnabled(true);
                mLlDrivingSensor.setAlpha(1.0F);
                mPickerDrivingSensor.setEnabled(true);
            }

            if (savedChannel == 0) {
                mPickerRearRotate.setEnabled(false);
                mLlRearRotate.setAlpha(0.5F);
            } else {
                mPickerRearRotate.setEnabled(true);
                mLlRearRotate.setAlpha(1.0F);
            }

            if (savedParking != 0) {
                mLlRadar.setAlpha(0.5F);
                mPickerRadar.setEnabled(false);
            }

            if ("zh_HK".equals(getLanguageTag())) {
                if (savedParking == 2) {
                    mPickerParkingSensor.setEnabled(false);
                    mLlParkSensor.setAlpha(0.5F);
                }
            } else if (savedParking == 3) {
                mPickerParkingSensor.setEnabled(false);
                mLlParkSensor.setAlpha(0.5F);
            }
        }

    }

    /**
     * Middle step of the bounce-back: the picker briefly shows 1 before the final restore runs 100
     * ms later.
     */
    private void resetDrivingSensorThen(Runnable next) {
        mRlPickerDrivingSensor.setAlpha(1.0F);
        drivingSensor = 1;
        mPickerDrivingSensor.setValue(1);
        mPickerDrivingSensor.postDelayed(next, 100L);
    }

    private void postRadarAction(Runnable next) {
        mRlPickerRadar.setAlpha(1.0F);
        mPickerRadar.postDelayed(next, 100L);
    }

    private void resetSettingsOnUiThread() {
        getMainActivity().runOnUiThread(() -> resetToDefaults());
    }

    /**
     * Restore the default mode values and apply them
     */
    private void resetToDefaults() {
        mPickerDriving.setValue(0);
        if ("zh_HK".equals(getLanguageTag())) {
            mPickerParking.setValue(toPickerIndex(2) - 1);
        } else {
            mPickerParking.setValue(toPickerIndex(1));
        }

        if (isFlavorB()) {
            mPickerChannel.setValue(channelSetting);
        } else {
            mPickerChannel.setValue(1);
        }

        mPickerRearRotate.setValue(0);
        mPickerDrivingSensor.setValue(2);
        if ("ja".equals(getLanguageTag())) {
            mPickerParkingSensor.setValue(5);
        } else {
            mPickerParkingSensor.setValue(3);
        }

        mPickerRadar.setValue(3);
        driving = 0;
        if ("zh_HK".equals(getLanguageTag())) {
            parking = toPickerIndex(2) - 1;
        } else {
            parking = toPickerIndex(1);
        }

        if (isFlavorB()) {
            channel = channelSetting;
        } else {
            channel = 1;
        }

        drivingSensor = 2;
        if ("ja".equals(getLanguageTag())) {
            parkingSensor = 5;
        } else {
            parkingSensor = 3;
        }

        radar = 3;
        rearRotate = 0;

        // Every dependent row is re-enabled and fully opaque, whatever the rules in
        // onDrivingChanged and onParkingChanged would give for these values.
        mPickerChannel.setEnabled(true);
        mLlChannel.setAlpha(1.0F);
        mPickerRearRotate.setEnabled(true);
        mLlRearRotate.setAlpha(1.0F);
        mPickerDrivingSensor.setEnabled(true);
        mLlDrivingSensor.setAlpha(1.0F);
        mPickerParkingSensor.setEnabled(true);
        mLlParkSensor.setAlpha(1.0F);
        mPickerRadar.setEnabled(true);
        mLlRadar.setAlpha(1.0F);
        applySettings();
    }

    /**
     * Sets each picker's range and labels. The labels array passed to setDisplayedValues must have
     * at least max − min + 1 entries, so the channel ranges here must stay in step with the array
     * lengths in buildChannelOptions. "es" hides the parking, radar and parking G-sensor rows;
     * zh_HK gets three parking entries and no radar row; other languages get four parking entries
     * and a radar picker from 0 to 3.
     */
    private void setupPickers() {
        mPickerDriving.setMinValue(0);
        mPickerDriving.setMaxValue(2);
        mPickerDriving.setDisplayedValues(new String[]{getString(2131624277), getString(2131624241), getString(2131624094)});
        hideDivider(mPickerDriving);
        String language = getLanguageTag();

        if (!language.equals("es")) {
            if (!language.equals("zh_HK")) {
                mPickerParking.setMinValue(0);
                mPickerParking.setMaxValue(3);
                mPickerParking.setDisplayedValues(new String[]{getString(2131624278), getString(2131624194), getString(2131624094), getString(2131624209)});
                mViewRadar.setVisibility(View.VISIBLE);
                mPickerRadar.setMinValue(0);
                mPickerRadar.setMaxValue(3);
                mPickerRadar.setDisplayedValues(new String[]{getString(2131624200), "1", "2", "3"});
                hideDivider(mPickerRadar);
            } else {
                mPickerParking.setMinValue(0);
                mPickerParking.setMaxValue(2);
                mPickerParking.setDisplayedValues(new String[]{getString(2131624194), getString(2131624094), getString(2131624200)});
                mViewRadar.setVisibility(View.GONE);
            }
        } else {
            mLlParkingOption.setVisibility(View.GONE);
            mViewRadar.setVisibility(View.GONE);
            mLlParkSensor.setVisibility(View.GONE);
        }

        hideDivider(mPickerParking);
        if (isFlavorB()) {
            mPickerChannel.setMinValue(0);
            int type = channelType;
            if (type != 3) {
                if (type != 4) {
                    mPickerChannel.setMaxValue(1);
                    mPickerChannel.setDisplayedValues(buildChannelOptions(false));
                } else {
                    mPickerChannel.setMaxValue(3);
                    mPickerChannel.setDisplayedValues(buildChannelOptions(false));
                }
            } else {
                mPickerChannel.setMaxValue(2);
                mPickerChannel.setDisplayedValues(buildChannelOptions(false));
            }
        } else {
            mPickerChannel.setMinValue(0);
            mPickerChannel.setMaxValue(1);
            mPickerChannel.setDisplayedValues(new String[]{getString(2131624151), getString(2131624152)});
        }

        hideDivider(mPickerChannel);
        mPickerRearRotate.setMinValue(0);
        mPickerRearRotate.setMaxValue(1);
        mPickerRearRotate.setDisplayedValues(new String[]{"0°", "180°"});
        hideDivider(mPickerRearRotate);
        mPickerDrivingSensor.setMinValue(0);
        mPickerDrivingSensor.setMaxValue(5);
        mPickerDrivingSensor.setDisplayedValues(new String[]{getString(2131624200), "1", "2", "3", "4", "5"});
        hideDivider(mPickerDrivingSensor);
        mPickerParkingSensor.setMinValue(0);
        mPickerParkingSensor.setMaxValue(5);
        mPickerParkingSensor.setDisplayedValues(new String[]{getString(2131624200), "1", "2", "3", "4", "5"});
        hideDivider(mPickerParkingSensor);

        // Blocking descendant focus keeps the pickers' inner text field from taking focus, so
        // values are chosen by scrolling.
        mPickerDriving.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mPickerParking.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPickerChannel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPickerRearRotate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPickerDrivingSensor.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPickerParkingSensor.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPickerRadar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * Map stored parking value to picker index [1 -> 0, 4 -> 1]
     */
    private int toPickerIndex(int value) {
        if (value != 1) {
            return value != 4 ? value : 1;
        } else {
            return 0;
        }

    }

    /**
     * Asks the device for its settings; on success maps its default recording channel into a
     * channel picker index (9 → 0, 1 → 0, 0 → 1, other values kept) for later use by
     * resetToDefaults. On failure a toast is shown and the progress dialog dismissed.
     */
    private void queryChannelSetting() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CalverelApi api = ApiClient.getInstance(context).getApi();
                CalverelApi.ResultListener listener = new CalverelApi.ResultListener() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(context, getText(2131624029), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess() {
                        channelSetting = getDataStore().getDefaultRecCamChannel();
                        if (channelSetting == 9) {
                            channelSetting = 0;
                        } else if (channelSetting == 1) {
                            channelSetting = 0;
                        } else if (channelSetting == 0) {
                            channelSetting = 1;
                        }
                    }
                };
                api.loadSettings(false, listener);
            }
        });
    }

    /**
     * Stored parking value for the selected parking picker index
     */
    private int getParkingOptionIndex() {
        int index = parking;
        String language = getLanguageTag();

        if (language.equals("zh_HK")) {
            index++;
        }

        return toStoredIndex(index);
    }

    /**
     * Flavor A always gets two plain entries. Other flavors get two, three or four entries
     * according to channelType (as in setupPickers), and highFrameRate appends "(60fps)" to the
     * first label, which onDrivingChanged requests for driving mode 1.
     */
    private String[] buildChannelOptions(boolean highFrameRate) {
        if (isFlavorA()) {
            return new String[]{getString(2131624151), getString(2131624152)};
        }

        if (highFrameRate) {
            int type = channelType;
            if (type != 3) {
                if (type != 4) {
                    return new String[]{getString(2131624151) + "(60fps)", getString(2131624152)};
                }
                return new String[]{getString(2131624151) + "(60fps)", getString(2131624152), getString(2131623999), getString(2131624000)};
            }
            return new String[]{getString(2131624151) + "(60fps)", getString(2131624152), getString(2131623999)};
        } else {
            int type = channelType;
            if(type != 3) {
                if(type != 4) {
                    return new String[]{getString(2131624151), getString(2131624152)};
                } else {
                    return new String[]{getString(2131624151), getString(2131624152), getString(2131623999), getString(2131624000)};
                }
            } else {
                return new String[]{getString(2131624151), getString(2131624152), getString(2131623999)};
            }
        }
    }

    /**
     * Map picker index to stored parking value [0 -> 1, 1 -> 4]
     */
    private int toStoredIndex(int value) {
        if (value != 0) {
            return value != 1 ? value : 4;
        } else {
            return 1;
        }

    }

    /**
     * Final step of the bounce-back: shows the remembered value and refreshes the apply button,
     * since the working value changed.
     */
    private void restoreDrivingSensor() {
        mRlPickerDrivingSensor.setAlpha(1.0F);
        drivingSensor = drivingSensorCache;
        mPickerDrivingSensor.setValue(drivingSensor);
        updateApplyButton();
    }

    private void resetParkingSensorThen(Runnable next) {
        mRlPickerParkingSensor.setAlpha(1.0F);
        parkingSensor = 1;
        mPickerParkingSensor.setValue(1);
        mPickerParkingSensor.postDelayed(next, 100L);
    }

    private void postParkingSensorAction(Runnable next) {
        mRlPickerParkingSensor.setAlpha(1.0F);
        mPickerParkingSensor.postDelayed(next, 100L);
    }

    private void restoreParkingSensor() {
        mRlPickerParkingSensor.setAlpha(1.0F);
        parkingSensor = parkingSensorCache;
        mPickerParkingSensor.setValue(parkingSensor);
        updateApplyButton();
    }

    /**
     * Final radar step; the restore value is fixed at 3.
     */
    private void restoreRadar() {
        mRlPickerRadar.setAlpha(1.0F);
        radar = 3;
        mPickerRadar.setValue(radar);
        updateApplyButton();
    }

    private void restoreRadarThen(Runnable next) {
        mRlPickerRadar.setAlpha(1.0F);
        radar = 1;
        mPickerRadar.setValue(radar);
        mPickerRadar.postDelayed(next, 100L);
    }

    /**
     * Persists the saved* values (not the working ones) to local settings, converting parking back
     * to stored form with the same zh_HK + 1 shift that getParkingOptionIndex uses.
     */
    private void saveConfig() {
        int storedParking;
        if ("zh_HK".equals(getLanguageTag())) {
            storedParking = toStoredIndex(savedParking + 1);
        } else {
            storedParking = toStoredIndex(savedParking);
        }

        getSettings().setModeData(getSettings().new ModeSettings(
                savedDriving, storedParking, savedChannel, savedRearRotate,
                savedDrivingSensor, savedParkingSensor, savedRadar));
    }

    /**
     * Flavor A writes every value through the data store on a worker thread; the && chain stops at
     * the first setter returning false, leaving later values unwritten and reporting failure. It
     * also writes front and rear solution 0 and a frame rate of 0 for driving 1, else 1. Other
     * flavors send one API request in which unchanged values are -1; after success, if neither
     * channel nor driving changed and modeChanged is false, saveSettingParam runs and its result
     * decides the commit; otherwise the commit succeeds directly.
     */
    public void applySettings() {
        if (isFlavorA()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showStatusMessage(getContext().getResources().getString(2131624266), false);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        boolean result = getDataStore().setModeDriving(driving) &&
                                getDataStore().setModeParking(getParkingOptionIndex()) &&
                                getDataStore().setModeChannel(channel) &&
                                getDataStore().setModeDrivingGsensor(drivingSensor) &&
                                getDataStore().setModeParkingGsensor(parkingSensor) &&
                                getDataStore().setModeRadar(radar) &&
                                getDataStore().setModeDrivingFrontSolution(0) &&
                                getDataStore().setModeDrivingFrameRate(driving == 1 ? 0 : 1) &&
                                getDataStore().setModeDrivingRearSolution(0);

                        LogUtil.logTagged(TAG, "Mode driving new: " + driving);
                        LogUtil.logTagged(TAG, "Mode driving sensor new: " + drivingSensor);
                        LogUtil.logTagged(TAG, "Mode parking new: " + getParkingOptionIndex());

                        return result;
                    } catch (NullPointerException ex) {
                        return Boolean.FALSE;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    commitModeSettings(success);
                }
            }.execute();
        } else {
            showStatusMessage(getContext().getResources().getString(2131624266), false);
            AppLogger.debug("channel change value = " + channel + " // pre channel = " + savedChannel);
            CalverelApi api = ApiClient.getInstance(getMainActivity()).getApi();
            // -1 marks a value that has not changed
            int drivingValue = savedDriving == driving ? -1 : driving;
            // The comparison uses picker indexes, but a changed parking is sent in stored form.
            int parkingValue = savedParking == parking ? -1 : getParkingOptionIndex();
            int channelValue = savedChannel == channel ? -1 : channel;
            int rearRotateValue = savedRearRotate == rearRotate ? -1 : rearRotate;
            int drivingSensorValue = savedDrivingSensor == drivingSensor ? -1 : drivingSensor;
            int parkingSensorValue = savedParkingSensor == parkingSensor ? -1 : parkingSensor;
            int radarValue;
            if (savedRadar == radar) {
                radarValue = -1;
            } else {
                radarValue = radar;
            }
            api.setRecordingOptions(drivingValue, parkingValue, channelValue, rearRotateValue, drivingSensorValue, parkingSensorValue, radarValue, new HttpRequester.ResponseListener() {
                @Override
                public void onError(String error) {
                    commitModeSettings(false);
                }

                @Override
                public void onSuccess(String response) {
                    // A change of channel or driving sets modeChanged, so this and every later
                    // apply on this instance commits without calling saveSettingParam.
                    if (savedChannel == channel && savedDriving == driving && !modeChanged) {
                        ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {
                            @Override
                            public void onError(String error) {
                                commitModeSettings(false);
                            }

                            @Override
                            public void onSuccess(String response) {
                                commitModeSettings(true);
                            }
                        });
                    } else {
                        modeChanged = true;
                        commitModeSettings(true);
                    }

                }
            });
        }
    }

    /**
     * Always false unless the connection state is 1. Which values count depends on the language,
     * matching the rows setupPickers shows: "es" compares only driving, channel, rear rotate and
     * driving G-sensor; zh_HK compares everything except radar; others compare all seven. The
     * result is also written to hasUnsavedChanges.
     */
    private boolean isSettingsChanged() {
        if (BlackboxManager.getInstance().getConnectionState() != 1) {
            return false;
        }
        String language = getLanguageTag();
        if (!language.equals("es")) {
            if (!language.equals("zh_HK")) {
                if (savedRadar == radar && savedDriving == driving && savedParking == parking && savedChannel == channel && savedRearRotate == rearRotate && savedDrivingSensor == drivingSensor && savedParkingSensor == parkingSensor) {
                    getMainActivity().hasUnsavedChanges = false;
                    return false;
                }

                getMainActivity().hasUnsavedChanges = true;
                return true;
            }

            if (savedDriving == driving && savedParking == parking && savedChannel == channel && savedRearRotate == rearRotate && savedDrivingSensor == drivingSensor && savedParkingSensor == parkingSensor) {
                getMainActivity().hasUnsavedChanges = false;
                return false;
            }

            getMainActivity().hasUnsavedChanges = true;
            return true;
        }

        if (savedDriving == driving && savedChannel == channel && savedRearRotate == rearRotate && savedDrivingSensor == drivingSensor) {
            getMainActivity().hasUnsavedChanges = false;
            return false;
        }

        getMainActivity().hasUnsavedChanges = true;
        return true;
    }

    /**
     * Replaces out-of-range saved values with defaults (driving 0, channel 1, driving G-sensor 2,
     * parking G-sensor 3, radar 3) and writes each replacement through the data store, also on the
     * offline path. Parking is turned into a picker index in both branches; e.g. stored 4 → index
     * 1, and an out-of-range value becomes index 2 for zh_HK or 0 otherwise before initSettings
     * applies the zh_HK shift.
     */
    private void validateModeSettings() {
        if (savedDriving < 0 || savedDriving > 2) {
            getDataStore().setModeDriving(savedDriving = 0);
        }

        if (savedParking < 0 || savedParking > 4) {
            if ("zh_HK".equals(getLanguageTag())) {
                savedParking = toPickerIndex(2);
            } else {
                savedParking = toPickerIndex(1);
            }

            getDataStore().setModeParking(savedParking);
        } else {
            savedParking = toPickerIndex(savedParking);
        }

        if (savedChannel < 0 || savedChannel > 3) {
            getDataStore().setModeChannel(savedChannel = 1);
        }

        if (savedDrivingSensor < 0 || savedDrivingSensor > 5) {
            getDataStore().setModeDrivingGsensor(savedDrivingSensor = 2);
        }

        if (savedParkingSensor < 0 || savedParkingSensor > 5) {
            getDataStore().setModeParkingGsensor(savedParkingSensor = 3);
        }

        if (savedRadar < 0 || savedRadar > 5) {
            getDataStore().setModeRadar(savedRadar = 3);
        }

    }

    @Override
    protected int getLayoutId() {
        return 2131492933;
    }

    @Override
    protected void initViews() {
        // setupPickers must run before initSettings so the values it pushes fall within the
        // configured ranges and labels.
        setupPickers();
        initExtra();
        setupListeners();
        initSettings(BlackboxManager.getInstance().getConnectionState() == 1);
        AppLogger.debug("tag : rearroate version : " +  (!DeviceUtils.isVersionHigher(getDataStore().getUTRVersion(), "1.022")));
        // The rear rotate row stays visible only when the flavor is not A and the device's UTR
        // version is higher than "1.022"; otherwise it is hidden.
        if(!isFlavorA() && DeviceUtils.isVersionHigher(getDataStore().getUTRVersion(), "1.022")) {
            return;
        }
        mLlRearRotate.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // Only flavor B uses channelSetting, and only while connected can the device be asked for
        // it.
        if(isFlavorB() && BlackboxManager.getInstance().getConnectionState() == 1) {
            queryChannelSetting();
        }
        // setupPickers and buildChannelOptions read channelType, so what they see depends on
        // whether this runs before initViews; after this, channelType is only ever 4 or 2.
        if(!isFlavorA() && DeviceUtils.isVersionHigher(getDataStore().getUTRVersion(), "1.029")) {
            channelType = 4;
        } else {
            channelType = 2;
        }
    }

    @Override
    protected void bindViews() {
        // Binds every @BindView field; ActionViewHolder exposes the title and subtitle texts that
        // the apply button logic and setPickersEnabled recolour.
        ButterKnife.bind(this, rootView);
        buttonBar = new ActionViewHolder(rootView);
        mTitle.setText(context.getString(2131624191));
    }
}
