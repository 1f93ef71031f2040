/*
 * Shows the legal text with two check rows and, on acceptance, records the audio choice, marks the
 * disclaimer accepted and continues setup. The un row must be checked before the do row becomes
 * clickable and before the title action is enabled; the do row decides whether audio recording is
 * turned on. The subtitle action declines: during first-run setup it waits two seconds behind a
 * spinner and then opens the home screen, while for a change from the software settings it only
 * closes. A local receiver for the parking-off action is registered in onCreate and removed in
 * onDestroy.
 */
package com.dorrabex.lamborghinieye.activity.info;

import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.ui.ActionViewHolder;
import app.ui.base.LocaleActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.blackbox.BlackboxManager;
import app.disclaimer.DisclaimerHelper;

public class DisclaimerActivity extends LocaleActivity implements View.OnClickListener {

    /**
     * These fields are assigned by ButterKnife.bind through the generated binding class, so they
     * stay null until onCreate binds them and cannot be private.
     */
    @BindView(R.id.img_do)
    ImageView mImgDo;
    @BindView(R.id.img_un)
    ImageView mImgUn;
    @BindView(R.id.ln_do)
    LinearLayout mLnDo;
    @BindView(R.id.ln_un)
    LinearLayout mLnUn;
    @BindView(R.id.txt_data)
    LamborghiniTextView mTxtData;
    @BindView(R.id.txt_do)
    LamborghiniTextView mTxtDo;
    @BindView(R.id.txt_un)
    LamborghiniTextView mTxtUn;
    @BindView(R.id.container_main)
    View rootView;
    /**
     * Checked state of the un row; it gates both the do row and the accept action.
     */
    private boolean unSelected = false;
    /**
     * Checked state of the do row; cleared whenever the un row is unchecked.
     */
    private boolean doSelected = false;
    /**
     * Written to the audio setting on acceptance; it follows doSelected.
     */
    private boolean agreed = false;
    /**
     * Set after the accept action has navigated, so a second tap is ignored.
     */
    private boolean finishedNavigation;
    private ActionViewHolder viewHolder;
    private BroadcastReceiver parkingReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        // Binding must follow setContentView because it finds views in that layout, and rootView
        // is used on the next line.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            DisplayUtils.applyInsetsPadding(rootView);
        }
        registerParkingReceiver();
        setupViews();
        finishedNavigation = false;
    }


    private void setupViews() {
        // Built on the window's root view, so the title and subtitle views are found anywhere in
        // the decor.
        viewHolder = new ActionViewHolder(getWindow().getDecorView().getRootView());
        viewHolder.getTitleText().setText(getResources().getString(R.string.common_agree));
        viewHolder.getSubtitleText().setText(getResources().getString(R.string.common_accept_disclaimer));

        new DisclaimerHelper();
        // FROM_HTML_MODE_LEGACY separates block elements such as p with blank lines.
        mTxtData.setText(Html.fromHtml("<p>\n    Product Disclaimer\n</p>\n<p>\n    The Acme Vision 2.0, also called Universal traffic recorder (\u201cUTR\"), is\n    a camera system installed in Acme vehicles for the video recording\n    of traffic situations during driving and parking and the UTR Application\n    (\u201cApp\u201d) enables the User to control the UTR.\n</p>\n<p>\n    The User is solely responsible for any actions taken in connection with the\n    use of the UTR and the App.\n</p>\n<p>\n    The User shall comply with all applicable laws, including privacy, data\n    protection and security laws, when using the UTR and App, including\n    determining whether using the UTR and the App is permitted or not and the\n    User must obtain all rights, licenses, and consents necessary to use the\n    UTR and the App and shall not infringe the rights of any third party\n    (including intellectual property rights, rights in confidential information\n    or rights of publicity or privacy). The UTR and the App are not intended\n    for purposes of unauthorized recording of individuals when there is an\n    expectation of privacy.\n    <em>\n        The User is solely responsible to inform any other passengers of its\n        vehicle about recording by the UTR and the App, as required by\n        applicable law.\n    </em>\n</p>\n<p>\n    Once the App is downloaded and the User has designated the U.S.A. for the\n    country of operation, the audio recording function will automatically be\n    set to the OFF setting.\n    <em>\n        If the User chooses to enable the audio recording function, the User\n        must notify any occupants of the vehicle that they may be audio\n        recorded, as required by applicable law.\n    </em>\n</p>\n<p>\n    For safety reasons, the User shall not use the App and/or its smartphone,\n    including in order to control or check the UTR, while driving its vehicle.\n</p>",
                Html.FROM_HTML_MODE_LEGACY));
        // Linkify then scans the rendered text for web, email and map addresses, and
        // LinkMovementMethod makes those spans respond to taps.
        Linkify.addLinks(mTxtData, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        mTxtData.setMovementMethod(LinkMovementMethod.getInstance());
        mLnDo.setOnClickListener(this);
        mLnUn.setOnClickListener(this);
        // The do row starts unclickable; updateUnState repeats this for the initial unchecked
        // state and greys its text.
        mLnDo.setClickable(false);
        updateUnState(unSelected);
        viewHolder.getSubtitleText().setOnClickListener(this);
        viewHolder.getTitleText().setOnClickListener(this);
        // agreed starts false, so the accept action starts disabled and grey.
        updateAcceptButton(agreed);
    }

    /**
     * The spinner cannot be cancelled by back or an outside touch, so the user waits the full two
     * seconds before leaving.
     */
    private void showProgressDialog() {
        final ProgressDialog progress = new ProgressDialog(this, R.style.MyDialogStyle);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setMessage(DeviceUtils.applyInterstateFont(this, getString(R.string.common_agree_privacy_policy)));
        progress.show();

        // The wait runs on a new thread so the UI thread stays free while the spinner shows.
        new Thread(() -> waitAndDismiss(progress)).start();
    }

    /**
     * Runs on the UI thread; any exception from dismissing or starting home is printed and
     * swallowed.
     */
    private void dismissAndGoHome(ProgressDialog progress) {
        try {
            progress.dismiss();
            goHome();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sleeps two seconds off the UI thread, then posts dismissAndGoHome back to it, because
     * dialogs and activities must be touched from the UI thread. An interrupt only cuts the wait
     * short.
     */
    private void waitAndDismiss(ProgressDialog progress) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runOnUiThread(() -> dismissAndGoHome(progress));
    }

    /**
     * Opens the launcher home screen and closes this activity without marking the disclaimer
     * accepted.
     */
    private void goHome() {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    private void registerParkingReceiver() {
        // Dropping an earlier receiver first keeps at most one registered.
        unregisterParkingReceiver();

        parkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null &&
                        "com.dorrabex.lamborghinieye.ACTION_PARKING_OFF".equals(intent.getAction())) {
                    // For the one model id below, closing waits on the data-store check; any other
                    // id closes at once.
                    int state = BlackboxManager.getModelId();
                    // in this blackbox state, close only when the data store check passes
                    if (state == 1094863412) {
                        if (DeviceUtils.hasNoError(getDataStore())) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF");
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingReceiver, filter);
    }

    /**
     * Unlike the country screens, an IllegalArgumentException is swallowed here without being
     * printed.
     */
    private void unregisterParkingReceiver() {
        try {
            if (parkingReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(parkingReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Enables and whitens the title action, or disables and greys it; a disabled view does not
     * call its click listener, so the accept case in onClick only runs while active.
     */
    private void updateAcceptButton(boolean active) {
        if (active) {
            viewHolder.getTitleText().setEnabled(true);
            viewHolder.getTitleText().setTextColor(androidx.core.content.ContextCompat.getColorStateList(this, R.color.white));
        } else {
            viewHolder.getTitleText().setEnabled(false);
            viewHolder.getTitleText().setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_tabs_grey));
        }
    }

    /**
     * Stores the do state and swaps its text colour and check-box image to match.
     */
    private void updateDoState(boolean active) {
        doSelected = active;
        if (active) {
            mTxtDo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_white));
            mImgDo.setBackgroundResource(R.drawable.ic_check_box_active);
        } else {
            mTxtDo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_light_grey));
            mImgDo.setBackgroundResource(R.drawable.ic_check_box_inactive);
        }
    }

    /**
     * Checking un makes the do row clickable with grey text. Unchecking it clears doSelected and
     * agreed, so audio can only be agreed while un is checked.
     */
    private void updateUnState(boolean active) {
        if (active) {
            mTxtUn.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_white));
            mImgUn.setBackgroundResource(R.drawable.ic_check_box_active);
            mLnDo.setClickable(true);
            mTxtDo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_light_grey));
        } else {
            mTxtUn.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_light_grey));
            mImgUn.setBackgroundResource(R.drawable.ic_check_box_inactive);
            mLnDo.setClickable(false);
            doSelected = false;
            agreed = false;
            mImgDo.setBackgroundResource(R.drawable.ic_check_box_inactive);
            updateDoState(doSelected);
            // Overrides the colour updateDoState just set, marking the do row as disabled.
            mTxtDo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_disabled_grey));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ln_do:
                // Each toggle copies into agreed, so the last do state is what gets stored as the
                // audio setting.
                doSelected = !doSelected;
                agreed = doSelected;
                updateDoState(doSelected);
                break;
            case R.id.ln_un:
                // Drives the accept button directly. For example, checking un, then do, then
                // unchecking un leaves doSelected and agreed false and the button disabled.
                unSelected = !unSelected;
                updateUnState(unSelected);
                updateAcceptButton(unSelected);
                break;
            case R.id.nav_title_text:
                if (!finishedNavigation) {
                    // Audio is turned on only if the do row was checked when accepting.
                    getSettings().setAudioEnabled(agreed);
                    getSettings().setDisableDisclaimer(true);

                    // First-run setup goes on to the first unseen info screen, else the main
                    // screen; a change from the software settings instead stores en_US and flags
                    // the country as changed.
                    if (!getSettings().isCountryChangeFromSoftware()) {
                        boolean info2Accepted = getSettings().isDisableInfo2();
                        boolean info3Accepted = getSettings().isDisableInfo3();
                        if (!info2Accepted) {
                            startActivity(new Intent(this, Info2Activity.class));
                        } else if (!info3Accepted) {
                            startActivity(new Intent(this, Info3Activity.class));
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                    } else {
                        getSettings().setCountryOfUse("en_US");
                        getSettings().setCountryChanged(true);
                    }
                    finish();
                    finishedNavigation = true;
                }
                break;
            case R.id.nav_subtitle_text:
                // Declining writes no settings here; first-run setup leaves for the home screen
                // after the spinner, while a change from the software settings just closes.
                if (!getSettings().isCountryChangeFromSoftware()) {
                    showProgressDialog();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterParkingReceiver();
    }
}
