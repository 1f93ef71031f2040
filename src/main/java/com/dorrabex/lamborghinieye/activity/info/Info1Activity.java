/*
 * Shows the first consent screen: one tickable row whose state gates the footer's Continue text
 * and is saved to settings when the user continues. onCreate registers an in-process parking-off
 * receiver, binds the views with ButterKnife and then runs setupViews, which needs the bound
 * fields. Taps on the row and on both footer texts arrive in onClick, which keeps the agreed and
 * unAgreed flags and the visuals in step. Exit either finishes at once or, before setup is
 * complete, shows a two-second spinner timed on a worker thread and then sends the user to the
 * home screen.
 */
package com.dorrabex.lamborghinieye.activity.info;

import app.device.DeviceUtils;
import app.device.DisplayUtils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.ActionViewHolder;
import app.ui.base.LocaleActivity;

import app.blackbox.BlackboxManager;

public class Info1Activity extends LocaleActivity implements View.OnClickListener {

    /**
     * agreed is the value Continue saves, and unAgreed is the toggle driven by row taps.
     * updateUnCheckbox copies the toggle into agreed, so the two stay equal. Both start false, so
     * the row starts unticked and Continue starts disabled.
     */
    private boolean agreed = false, unAgreed = false;
    @BindView(R.id.ln_un)
    LinearLayout mLnUn;
    @BindView(R.id.img_un)
    ImageView mImgUn;
    @BindView(R.id.txt_un)
    LamborghiniTextView mTxtUn;
    @BindView(R.id.txt_data)
    LamborghiniTextView mTxtData;

    /**
     * Kept in a field so a later register call, or onDestroy, can unregister the same instance.
     */
    private BroadcastReceiver parkingOffReceiver;

    /**
     * Set once Continue has launched the next screen, so a second tap before finish takes effect
     * does not save and launch again.
     */
    private boolean navigated;

    @BindView(R.id.root_view)
    android.view.View rootView;


    /**
     * The spinner can be neither cancelled nor dismissed by tapping outside it. It stays until
     * delayThenDismiss removes it about 2000 ms later.
     */
    private void showLoadingDialog() {
        ProgressDialog loading = new ProgressDialog(
                this,
                com.dorrabex.lamborghinieye.R.style.MyAlertDialogTheme
        );

        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setCanceledOnTouchOutside(false);
        loading.setCancelable(false);
        loading.setMessage(DeviceUtils.applyInterstateFont(this, getString(com.dorrabex.lamborghinieye.R.string.loading_wait)));

        loading.show();

        // The wait runs off the main thread so the UI keeps drawing the spinner, and the thread
        // posts back to the UI thread for the dismiss.
        new Thread(() -> delayThenDismiss(loading)).start();
    }

    private ActionViewHolder footerBar;

    /**
     * The footer texts are looked up from the window's root view rather than bound, so this must
     * run after setContentView. Continue starts disabled because agreed is false at this point.
     */
    private void setupViews() {
        // Find footer views
        footerBar = new ActionViewHolder(getWindow().getDecorView().getRootView());
        footerBar.getTitleText().setText(getResources().getString(R.string.continue_action));
        footerBar.getSubtitleText().setText(getResources().getString(R.string.exit));

        String text = getString(R.string.agree_data);
        mTxtData.setText(text);

        // All three taps go to onClick, which tells them apart by view id.
        mLnUn.setOnClickListener(this);
        footerBar.getSubtitleText().setOnClickListener(this);
        footerBar.getTitleText().setOnClickListener(this);
        updateContinueButton(agreed);
    }

    /**
     * Any exception from dismiss or from the home launch is printed and dropped. If dismiss
     * throws, goToHome and its finish are skipped.
     */
    private void dismissDialogAndGoHome(ProgressDialog loading) {
        try {
            loading.dismiss();
            goToHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. An interrupt only cuts the wait short, and the dismiss is still
     * posted.
     */
    private void delayThenDismiss(ProgressDialog loading) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runOnUiThread(() -> dismissDialogAndGoHome(loading));
    }

    /**
     * Brings up the launcher's home screen, and finish removes this activity from the back stack.
     */
    private void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }

    /**
     * Unregistering first means repeated calls leave only the newest receiver registered.
     */
    private void registerParkingReceiver() {
        unregisterParkingReceiver();
        parkingOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if ("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF".equals(intent.getAction())) {
                        // For the one model id compared here, the screen closes only when
                        // DeviceUtils.hasNoError accepts the data store. For any other model,
                        // every parking-off broadcast closes it.
                        if (BlackboxManager.getModelId() == 1094863412) {
                            if (DeviceUtils.hasNoError(getDataStore())) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF");
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app process,
        // not system-wide intents.
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingOffReceiver, filter);
    }

    /**
     * Tolerates a receiver that is not currently registered by swallowing the
     * IllegalArgumentException.
     */
    private void unregisterParkingReceiver() {
        try {
            if (parkingOffReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(parkingOffReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Besides changing the colour, setEnabled(false) stops taps on the Continue text from reaching
     * onClick, which is what blocks continuing while the row is unticked.
     */
    private void updateContinueButton(boolean enable) {
        if (enable) {
            footerBar.getTitleText().setEnabled(true);
            footerBar.getTitleText().setTextColor(
                    ContextCompat.getColorStateList(this, com.dorrabex.lamborghinieye.R.color.white)
            );
        } else {
            footerBar.getTitleText().setEnabled(false);
            footerBar.getTitleText().setTextColor(
                    ContextCompat.getColor(this, com.dorrabex.lamborghinieye.R.color.font_gray)
            );
        }
    }

    /**
     * Sets the row's ticked or unticked look and copies the state into agreed, the value that
     * Continue later saves.
     */
    private void updateUnCheckbox(boolean enable) {
        if (enable){
            mTxtUn.setTextColor(ContextCompat.getColor(this, com.dorrabex.lamborghinieye.R.color.background_dark_alarm_opps));
            mImgUn.setBackgroundResource(com.dorrabex.lamborghinieye.R.mipmap.cb_sel);
            agreed = true;
        }
        else {
            mTxtUn.setTextColor(ContextCompat.getColor(this, com.dorrabex.lamborghinieye.R.color.font_white_opps));
            mImgUn.setBackgroundResource(com.dorrabex.lamborghinieye.R.mipmap.cb_nol);
            agreed = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Example: the first tap flips unAgreed from false to true, ticks the row, sets agreed
        // true and enables Continue. A second tap reverses all three.
        if (id == R.id.ln_un) {
            unAgreed = !unAgreed;
            updateUnCheckbox(unAgreed);
            updateContinueButton(unAgreed);
        } else if (id == R.id.nav_title_text) {
            if (!navigated) {
                // agreed is saved before leaving.
                getSettings().setDisableInfo1(agreed);
                Intent intent = new Intent(Info1Activity.this, CountryOfUseActivity2.class);
                startActivity(intent);
                finish();
                navigated = true;
            }
        } else if (id == R.id.nav_subtitle_text) {
            // Before setup is complete, Exit leaves the app through the spinner and the home
            // screen. Once setup is complete, it only closes this screen.
            if (!getSettings().isSetupCompleted()) {
                showLoadingDialog();
            } else {
                finish();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info1);

        // The receiver only calls finish and reads the data store, so it does not need the bound
        // views. onDestroy undoes this registration.
        registerParkingReceiver();

        // Fills the @BindView fields through Info1Activity_ViewBinding. setupViews below depends
        // on them.
        ButterKnife.bind(this);

        // On API level 35 and later, the root view gets inset padding from DisplayUtils.
        if (Build.VERSION.SDK_INT >= 35) {
            DisplayUtils.applyInsetsPadding(rootView);
        }

        setupViews();
        navigated = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the local broadcast manager stops holding and calling this receiver once
        // the activity is gone.
        unregisterParkingReceiver();
    }
}
