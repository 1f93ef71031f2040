/*
 * Shows and edits four overlay options (date, time, location, and speed with a km/mile unit) as
 * radio groups, keeping a saved baseline and a pending selection. initViews attaches the change
 * listeners and then calls restoreSettings. restoreSettings fills the baseline either from the
 * data store on a background task (when BlackboxManager reports connection state 1) or from local
 * settings, and copies it into the pending values. Each radio handler changes one pending value
 * and its colors, then updateApplyButton compares pending against saved and sets the main
 * activity's unsaved flag. applySettings sends the pending values to the data store or the HTTP
 * API, depending on flavor, and finishApply makes them the new baseline and stores them locally
 * when that succeeds.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.LogUtil;
import app.blackbox.BlackboxManager;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.settings2.SettingsManager;
import app.ui.ActionViewHolder;
import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class OverLayFragment extends BaseFragment {

    @BindView(R.id.title) LamborghiniTextView mTitle;
    @BindView(R.id.tv_date) LamborghiniTextView mTvDate;
    @BindView(R.id.rb_date_on) LamborghiniRadioButtonView mRbDateOn;
    @BindView(R.id.rb_date_off) LamborghiniRadioButtonView mRbDateOff;
    @BindView(R.id.rg_date) RadioGroup mRgDate;

    @BindView(R.id.tv_time) LamborghiniTextView mTvTime;
    @BindView(R.id.rb_time_on) LamborghiniRadioButtonView mRbTimeOn;
    @BindView(R.id.rb_time_off) LamborghiniRadioButtonView mRbTimeOff;
    @BindView(R.id.rg_time) RadioGroup mRgTime;

    @BindView(R.id.tv_location) LamborghiniTextView mTvLocation;
    @BindView(R.id.rb_location_on) LamborghiniRadioButtonView mRbLocationOn;
    @BindView(R.id.rb_location_off) LamborghiniRadioButtonView mRbLocationOff;
    @BindView(R.id.rg_location) RadioGroup mRgLocation;

    @BindView(R.id.tv_speed) LamborghiniTextView mTvSpeed;
    @BindView(R.id.rb_speed_on) LamborghiniRadioButtonView mRbSpeedOn;
    @BindView(R.id.rb_speed_off) LamborghiniRadioButtonView mRbSpeedOff;
    @BindView(R.id.rg_speed) RadioGroup mRgSpeed;

    @BindView(R.id.rb_km) LamborghiniRadioButtonView mRbKm;
    @BindView(R.id.rb_mile) LamborghiniRadioButtonView mRbMile;
    @BindView(R.id.rg_km) RadioGroup mRgKm;

    @BindView(R.id.ll_latlong) View mLlPosition;

    @BindView(R.id.positionline) View mPositionLine;
    @BindView(R.id.speedline) View mSpeedLine;

    @BindView(R.id.ll_speed) View mLlSpeed;
    @BindView(R.id.ll_unit) View mLlSpeedUnit;

    /**
     * Holder over the root view whose title and subtitle texts are enabled and colored along with
     * the radio controls; the title's clickability also tracks whether unsaved changes exist.
     */
    private ActionViewHolder overlayViews;

    /**
     * Baseline values, read from the data store or local settings or taken from the last
     * successful apply; checkSettingsChanged compares the pending values against them and
     * saveSettings persists them.
     */
    private int savedDate;
    private int savedTime;
    /**
     * Speed uses four codes: 0 is on with km, 2 is on with mile, and 1 and 3 are off;
     * onSpeedChanged produces 3 only under isFlavorB, when mile was checked at the moment speed
     * was turned off.
     */
    private int savedSpeed;
    private int savedLocation;

    /**
     * Selection currently shown in the radio groups; each handler writes one of these and
     * applySettings sends them. For date, time and location, 0 matches the On button and 1 the Off
     * button.
     */
    private int pendingDate;
    private int pendingTime;
    private int pendingSpeed;
    /**
     * Last speed code kept for turning speed back on: onSpeedChanged maps 1 to 0 and 3 to 2, so
     * the unit that was in use before returns.
     */
    private int speedBackup;
    private int pendingLocation;

    @Override
    protected int getLayoutId() {
        return 2131492936;
    }

    public void onPreInit() {
    }

    @Override
    protected void initViews() {
        // Every radio button starts selected; the checked state comes later from
        // updateRadioButtons.
        mRbDateOff.setSelected(true);
        mRbDateOn.setSelected(true);
        mRbTimeOff.setSelected(true);
        mRbTimeOn.setSelected(true);
        mRbLocationOff.setSelected(true);
        mRbLocationOn.setSelected(true);
        mRbSpeedOn.setSelected(true);
        mRbSpeedOff.setSelected(true);
        mRbKm.setSelected(true);
        mRbMile.setSelected(true);
        onPreInit();
        // Listeners are attached before restoreSettings so that checked-change events raised while
        // restoring reach the handlers and recolor the rows.
        bindListeners();
        // Connection state 1 chooses the background read from the data store with controls enabled
        // on success; any other state uses local settings with every control disabled.
        restoreSettings(BlackboxManager.getInstance().getConnectionState() == 1);
    }

    @Override
    protected void initListeners() {
        // When getLanguageTag returns "#Hans", the speed, unit and position rows and their
        // dividers are hidden; resetDefaults uses the same test to pick location off and speed
        // off.
        if ("#Hans".equals(getLanguageTag())) {
            mSpeedLine.setVisibility(View.GONE);
            mLlSpeed.setVisibility(View.GONE);
            mLlSpeedUnit.setVisibility(View.GONE);
            mLlPosition.setVisibility(View.GONE);
            mPositionLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        overlayViews = new ActionViewHolder(rootView);
        mTitle.setText(getContext().getString(2131624302));
    }

    @OnClick(2131298366)
    void setBtnApply() {
        applySettings();
    }

    @OnClick(2131296379)
    void setBtnReset() {
        // The confirm action is a Thread wrapping resetOnUiThread, which posts back to the UI
        // thread because resetDefaults changes views.
        getMainActivity().dialogManager.showAskDialog(
                getString(2131624044),
                getString(2131624001), null,
                new Thread(() -> resetOnUiThread()), null, 8);
    }

    public void applySettings() {
        // Flavor B goes through the HTTP API and flavor A through the data store; if neither
        // flavor applies, nothing is sent, no progress is shown and finishApply is never called.
        if (!isFlavorB()) {
            if (isFlavorA()) {
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... params) {
                        boolean result = false;
                        try {
                            // The setters are chained with &&, so a failed date or time write
                            // skips speed and location and leaves the result false; speed code 3
                            // is folded to 1, so the data store only receives 0, 1 or 2.
                            if (getDataStore().setOverlayDate(pendingDate) && getDataStore().setOverlayTime(pendingTime)) {
                                result = getDataStore().setOverlaySpeedUnit(pendingSpeed == 3 ? 1 : pendingSpeed)
                                        && getDataStore().setOverlayLocation(pendingLocation);
                            }
                            LogUtil.logMessage("set Overlay settings : " + result);
                            return result;
                        } catch (NullPointerException e) {
                            // A NullPointerException anywhere in the writes is reported as a
                            // failed apply instead of escaping the task.
                            return false;
                        }
                    }

                    protected void onPostExecute(Boolean s) {
                        super.onPostExecute(s);
                        finishApply(s);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showStatusMessage(getContext().getResources().getString(2131624266), false);
                    }
                }.execute(new Void[0]);
            }
        } else {
            showStatusMessage(getContext().getResources().getString(2131624266), false);
            // Values are translated for the API: date and time collapse into one mode through
            // encodeDateTimeMode, the location flag is inverted (pending 0 sends 1), and the speed
            // code goes through mapSpeedUnit.
            ApiClient.getInstance(getMainActivity()).getApi().setOverlayOptions(encodeDateTimeMode(pendingDate == 0, pendingTime == 0),
                    (pendingLocation == 0 ? 1 : 0), mapSpeedUnit(pendingSpeed), new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String s) {
                            // With SettingFragment.flagEnabled set, the apply completes after this
                            // first call; otherwise saveSettingParam must also succeed before
                            // finishApply(true).
                            if (SettingFragment.flagEnabled) {
                                finishApply(true);
                            } else {
                                ApiClient.getInstance(getMainActivity()).getApi().saveSettingParam(new HttpRequester.ResponseListener() {
                                    @Override
                                    public void onSuccess(String s) {
                                        finishApply(true);
                                    }

                                    @Override
                                    public void onError(String s) {
                                        finishApply(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String s) {
                            finishApply(false);
                        }
                    });
        }
    }

    /**
     * Fills the baseline and pending values and refreshes the radios; the flag both chooses the
     * data-store path and, on the local path, is passed on as the enabled state of the controls.
     */
    private void restoreSettings(boolean isProcessing) {
        if (isProcessing) {
            loadSettingsAsync();
        } else {
            loadSavedSettings();
            pendingDate = savedDate;
            pendingTime = savedTime;
            // speedBackup must start equal to the saved code so that onSpeedChanged, fired by the
            // checks in updateRadioButtons, restores the same unit rather than a stale one.
            speedBackup = pendingSpeed = savedSpeed;
            pendingLocation = savedLocation;
            updateRadioButtons(isProcessing);
            updateApplyButton();
        }
    }

    private void loadSettingsAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {
                    // The reads start only after a fixed 500 ms pause; an interrupt during it
                    // counts as a failed read.
                    Thread.sleep(500L);
                    savedDate = getDataStore().getOverlayDate();
                    savedTime = getDataStore().getOverlayTimeMode();
                    savedSpeed = getDataStore().getOverlaySpeed();
                    savedLocation = getDataStore().getOverlayLocation();
                    return true;
                } catch (NullPointerException | InterruptedException e) {
                    return false;
                }
            }

            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);
                dismissProgressDialog();
                // On failure the baseline falls back to local settings, and
                // updateRadioButtons(false) then leaves the controls disabled.
                if (!s) {
                    loadSavedSettings();
                }
                pendingDate = savedDate;
                pendingTime = savedTime;
                speedBackup = pendingSpeed = savedSpeed;
                pendingLocation = savedLocation;

                updateRadioButtons(s);
                updateApplyButton();
                // The resulting baseline is always written back to local settings, so a later open
                // without a connection shows the last values read here.
                saveSettings();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStatusMessage(getContext().getResources().getString(2131624171), false);
            }
        }.execute(new Void[0]);
    }

    /**
     * Checks one button per group from the pending values and then enables or disables all
     * controls by the flag. For example, pendingSpeed 3 checks Speed Off and disables the unit
     * buttons, while pendingSpeed 2 checks Speed On and Mile.
     */
    private void updateRadioButtons(boolean resetOption) {
        if (pendingDate == 0) {
            mRbDateOn.setChecked(true);
        } else {
            mRbDateOff.setChecked(true);
        }
        if (pendingTime == 0) {
            mRbTimeOn.setChecked(true);
        } else {
            mRbTimeOff.setChecked(true);
        }
        if (pendingLocation == 0) {
            mRbLocationOn.setChecked(true);
        } else {
            mRbLocationOff.setChecked(true);
        }
        if (pendingSpeed == 0) {
            mRbSpeedOn.setChecked(true);
            mRbKm.setEnabled(true);
            mRbMile.setEnabled(true);
            mRbKm.setChecked(true);
        } else if (pendingSpeed == 1 || pendingSpeed == 3) {
            mRbSpeedOff.setChecked(true);
            mRgKm.setEnabled(false);
            mRgKm.setClickable(false);
            mRbMile.setEnabled(false);
            mRbMile.setClickable(false);
        } else {
            mRbSpeedOn.setChecked(true);
            mRbKm.setEnabled(true);
            mRbMile.setEnabled(true);
            mRbMile.setChecked(true);
        }
        // Runs last, so its flag overrides the km/mile enabling done in the speed branches above.
        setControlsEnabled(resetOption);
    }

    private void updateTextColors(boolean enabled) {
        if (enabled) {
            overlayViews.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
            overlayViews.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
        } else {
            overlayViews.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099694));
            overlayViews.getSubtitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099694));
        }
    }

    private void setControlsEnabled(boolean enabled) {
        mRbDateOff.setEnabled(enabled);
        mRbDateOn.setEnabled(enabled);
        mRbTimeOff.setEnabled(enabled);
        mRbTimeOn.setEnabled(enabled);
        mRbLocationOff.setEnabled(enabled);
        mRbLocationOn.setEnabled(enabled);
        mRbSpeedOn.setEnabled(enabled);
        mRbSpeedOff.setEnabled(enabled);
        mRbKm.setEnabled(enabled);
        mRbMile.setEnabled(enabled);
        overlayViews.getTitleText().setEnabled(enabled);
        overlayViews.getSubtitleText().setEnabled(enabled);
        updateTextColors(enabled);
    }

    /**
     * Example: date shown and time hidden gives 2, and both hidden falls through to 0.
     */
    private int encodeDateTimeMode(boolean dateVisible, boolean timeVisible) {
        if (dateVisible && timeVisible) {
            return 1;
        } else if (dateVisible && !timeVisible) {
            return 2;
        } else if (!dateVisible && timeVisible) {
            return 3;
        }
        return 0;
    }

    // Swaps values 0 and 1; other values pass through unchanged.
    private int mapSpeedUnit(int speedValue) {
        // Unlike the data-store path, code 3 reaches the API unchanged here.
        if (speedValue == 0) {
            return 1;
        } else if (speedValue == 1) {
            return 0;
        } else if (speedValue == 2) {
            return 2;
        } else if (speedValue == 3) {
            return 3;
        }
        return speedValue;
    }

    /**
     * The first id stores 0 and gives the On button the highlight color, the second stores 1 and
     * highlights Off; any other id, such as a cleared group, leaves pendingDate as it was but
     * still refreshes the apply state.
     */
    private void onDateChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 2131296582:
                pendingDate = 0;
                mTvDate.setTextColor(getColor(2131099697));
                mRbDateOn.setTextColor(getColor(2131099692));
                mRbDateOff.setTextColor(getColor(2131099697));
                break;
            case 2131296581:
                pendingDate = 1;
                mTvDate.setTextColor(getColor(2131099693));
                mRbDateOn.setTextColor(getColor(2131099697));
                mRbDateOff.setTextColor(getColor(2131099692));
                break;
        }
        updateApplyButton();
    }

    private void onTimeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 2131296597:
                pendingTime = 0;
                mTvTime.setTextColor(getColor(2131099697));
                mRbTimeOn.setTextColor(getColor(2131099692));
                mRbTimeOff.setTextColor(getColor(2131099697));
                break;
            case 2131296596:
                pendingTime = 1;
                mTvTime.setTextColor(getColor(2131099693));
                mRbTimeOn.setTextColor(getColor(2131099697));
                mRbTimeOff.setTextColor(getColor(2131099692));
                break;
        }
        updateApplyButton();
    }

    private void onLocationChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 2131296589:
                pendingLocation = 0;
                mTvLocation.setTextColor(getColor(2131099697));
                mRbLocationOn.setTextColor(getColor(2131099692));
                mRbLocationOff.setTextColor(getColor(2131099697));
                break;
            case 2131296588:
                pendingLocation = 1;
                mTvLocation.setTextColor(getColor(2131099693));
                mRbLocationOn.setTextColor(getColor(2131099697));
                mRbLocationOff.setTextColor(getColor(2131099692));
                break;
        }
        updateApplyButton();
    }

    /**
     * The first id turns speed off and the second turns it back on; both branches then resync the
     * unit buttons through updateSpeedUnitEnabled.
     */
    private void onSpeedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 2131296593:
                mTvSpeed.setTextColor(getColor(2131099693));
                mRbSpeedOn.setTextColor(getColor(2131099697));
                mRbSpeedOff.setTextColor(getColor(2131099692));
                mRbKm.setTextColor(getColor(2131099697));
                mRbMile.setTextColor(getColor(2131099697));
                if (isFlavorB()) {
                    // Records which unit was checked: km gives 1 and mile gives 3; with neither
                    // checked, pendingSpeed keeps its previous value.
                    if (mRbKm.isChecked() || mRbMile.isChecked()) {
                        pendingSpeed = mRbKm.isChecked() ? 1 : 3;
                    }
                } else {
                    pendingSpeed = 1;
                }
                updateSpeedUnitEnabled();
                break;
            case 2131296594:
                mTvSpeed.setTextColor(getColor(2131099697));
                mRbSpeedOn.setTextColor(getColor(2131099692));
                mRbSpeedOff.setTextColor(getColor(2131099697));
                // Example: speedBackup 3 gives 2 (mile again), 1 gives 0 (km), and 0 or 2 pass
                // through as they are.
                pendingSpeed = speedBackup == 1 ? 0 : (speedBackup == 3 ? 2 : speedBackup);
                updateSpeedUnitEnabled();
                break;
        }
        updateApplyButton();
    }

    private void onUnitChanged(RadioGroup group, int checkedId) {
        // Unit clicks are ignored while speed is off (1 or 3); otherwise km stores 0 and mile
        // stores 2, in speedBackup too, so the unit survives an off/on toggle.
        if (pendingSpeed != 1 && pendingSpeed != 3) {
            switch (checkedId) {
                case 2131296585:
                    pendingSpeed = 0;
                    speedBackup = 0;
                    mRbKm.setChecked(true);
                    mRbKm.setTextColor(getColor(2131099692));
                    mRbMile.setTextColor(getColor(2131099697));
                    break;
                case 2131296592:
                    pendingSpeed = 2;
                    speedBackup = 2;
                    mRbMile.setChecked(true);
                    mRbKm.setTextColor(getColor(2131099697));
                    mRbMile.setTextColor(getColor(2131099692));
                    break;
            }
        }
        updateApplyButton();
    }

    private void bindListeners() {
        mRgDate.setOnCheckedChangeListener((group, checkedId) -> {
            OverLayFragment.this.onDateChanged(group, checkedId);
        });
        mRgTime.setOnCheckedChangeListener((group, checkedId) -> {
            OverLayFragment.this.onTimeChanged(group, checkedId);
        });
        mRgLocation.setOnCheckedChangeListener((group, checkedId) -> {
            OverLayFragment.this.onLocationChanged(group, checkedId);
        });
        mRgSpeed.setOnCheckedChangeListener((group, checkedId) -> {
            OverLayFragment.this.onSpeedChanged(group, checkedId);
        });
        mRgKm.setOnCheckedChangeListener((group, checkedId) -> {
            OverLayFragment.this.onUnitChanged(group, checkedId);
        });
    }

    /**
     * Code 0 enables the unit buttons and checks km, 1 and 3 uncheck and disable both, and 2
     * enables them and checks mile; any other code leaves the buttons untouched.
     */
    private void updateSpeedUnitEnabled() {
        switch (pendingSpeed) {
            case 0:
                mRgSpeed.setEnabled(true);
                mRbKm.setEnabled(true);
                mRbMile.setEnabled(true);
                mRbKm.setClickable(true);
                mRbMile.setClickable(true);
                mRbKm.setChecked(true);
                return;
            case 1:
            case 3:
                mRgSpeed.setEnabled(false);
                mRbKm.setEnabled(false);
                mRbMile.setEnabled(false);
                mRbKm.setChecked(false);
                mRbMile.setChecked(false);
                mRbKm.setClickable(false);
                mRbMile.setClickable(false);
                mRgKm.setEnabled(false);
                return;
            case 2:
                mRgSpeed.setEnabled(true);
                mRbKm.setEnabled(true);
                mRbMile.setEnabled(true);
                mRbKm.setClickable(true);
                mRbMile.setClickable(true);
                mRbMile.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Reads the baseline from the locally stored overlay settings; used when no data-store read
     * happens or that read fails.
     */
    private void loadSavedSettings() {
        SettingsManager.OverlaySettings settings = getSettings().getOverlayData();
        savedDate = settings.getDate();
        savedTime = settings.getTime();
        savedSpeed = settings.getSpeed();
        savedLocation = settings.getLocation();
    }

    /**
     * Stores the baseline values, not the pending ones, so only read or applied state is
     * persisted.
     */
    private void saveSettings() {
        getSettings().setOverlayData(getSettings().new OverlaySettings(
                savedDate, savedTime, savedSpeed, savedLocation));
    }

    /**
     * Restores defaults: date and time on, and location and speed on or off depending on the
     * language tag. It then pushes the result to the device.
     */
    private void resetDefaults() {
        pendingDate = 0;
        pendingTime = 0;
        if ("#Hans".equals(getLanguageTag())) {
            pendingLocation = 1;
            // pendingSpeed is not assigned directly here; it changes only through onSpeedChanged
            // and onUnitChanged if these checks raise change events.
            mRbSpeedOff.setChecked(true);
        } else {
            pendingLocation = 0;
            mRbSpeedOn.setChecked(true);
        }
        mRbKm.setChecked(true);
        mRbKm.setTextColor(getColor(2131099692));
        mRbMile.setTextColor(getColor(2131099697));
        updateRadioButtons(true);
        // applySettings runs at once, so a confirmed reset is sent without pressing apply.
        applySettings();
    }

    private void resetOnUiThread() {
        getMainActivity().runOnUiThread(() -> resetDefaults());
    }

    /**
     * Returns true when any of the four pending values differs from the baseline, and mirrors the
     * result into the main activity's hasUnsavedChanges flag.
     */
    private boolean checkSettingsChanged() {
        boolean date = savedDate == pendingDate;
        AppLogger.debug("date : " + date);
        boolean time = savedTime == pendingTime;
        AppLogger.debug("time : " + time);
        boolean speed = savedSpeed == pendingSpeed;
        AppLogger.debug("sped : " + speed);
        boolean location = savedLocation == pendingLocation;
        AppLogger.debug("loct : " + location);

        if (date && time && speed && location) {
            getMainActivity().hasUnsavedChanges = false;
            return false;
        }

        getMainActivity().hasUnsavedChanges = true;
        return true;
    }

    private void updateApplyButton() {
        // Any exception is printed and ignored, so refreshing the apply state never aborts the
        // handler that called it.
        try {
            if (checkSettingsChanged()) {
                overlayViews.getTitleText().setClickable(true);
                overlayViews.getTitleText().setTextColor(ContextCompat.getColor(getMainActivity(), 2131099762));
            } else {
                overlayViews.getTitleText().setClickable(false);
                overlayViews.getTitleText().setTextColor(getColor(2131099694));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every completed apply attempt; hasUnsavedChanges is cleared even on failure, while
     * the pending values then still differ from the baseline.
     */
    private void finishApply(boolean success) {
        dismissProgressDialog();
        getMainActivity().hasUnsavedChanges = false;
        if (success) {
            savedDate = pendingDate;
            savedTime = pendingTime;
            // speedBackup follows the new baseline so a later speed toggle restores the applied
            // unit.
            speedBackup = savedSpeed = pendingSpeed;
            savedLocation = pendingLocation;
            updateApplyButton();
            saveSettings();
            // Errors from onSettingsApplied are ignored; the local save above has already taken
            // place.
            try {
                getMainActivity().onSettingsApplied();
            } catch (Exception e) {
            }
        }
    }
}
