/*
 * Shows the third consent screen: terms text read from an app asset as HTML, above two tickable
 * rows where the second responds only while the first is ticked. Both rows start unticked and
 * Continue starts disabled. Ticking the first row enables Continue and the second row, and
 * unticking it clears the second. Row taps go to onClick, while the footer texts use a separate
 * ClickThrottle listener. Continue saves doAgreed through setDisableInfo3 and opens MainActivity,
 * and Exit leaves through a spinner and the home screen. An in-process parking-off receiver can
 * close the screen until onDestroy removes it.
 */
package com.dorrabex.lamborghinieye.activity.info;

import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.LegalDocuments;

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

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.ActionViewHolder;
import app.ui.base.LocaleActivity;

import app.blackbox.BlackboxManager;

public class Info3Activity extends LocaleActivity implements View.OnClickListener {

    /**
     * Both flags start false. unAgreed drives the first row and enables Continue. doAgreed is what
     * Continue saves, and it equals doSelected after every second-row tap.
     */
    private boolean unAgreed = false, doAgreed = false;
    @BindView(R.id.ln_un)
    LinearLayout mLnUn;
    @BindView(R.id.img_un)
    ImageView mImgUn;
    @BindView(R.id.txt_un)
    LamborghiniTextView mTxtUn;
    @BindView(R.id.txt_data)
    LamborghiniTextView mTxtData;

    /**
     * Toggle state for the second row. updateDoState writes it, and onClick copies it into
     * doAgreed.
     */
    private boolean doSelected = false;


    @BindView(R.id.txt_do)
    LamborghiniTextView mTxtDo;
    @BindView(R.id.ln_do)
    LinearLayout mLnDo;
    @BindView(R.id.img_do)
    ImageView mImgDo;

    /**
     * Kept so the register call and onDestroy can unregister the same instance.
     */
    private BroadcastReceiver parkingOffReceiver;
    @BindView(R.id.root_view)
    android.view.View rootView;


    private String savedRegion;
    /**
     * Guards Continue, so a repeat tap before finish does not save and open MainActivity twice.
     */
    private boolean proceeded;

    /**
     * Shows a non-cancellable spinner for about 2000 ms, timed on a worker thread, before the app
     * leaves to the home screen.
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
        new Thread(() -> delayThenDismiss(loading)).start();
    }

    private ActionViewHolder footerBar;

    /**
     * The footer texts come from the window root rather than from binding, so this must run after
     * ButterKnife.bind.
     */
    private void setupViews() {
        // Find footer views
        footerBar = new ActionViewHolder(getWindow().getDecorView().getRootView());
        footerBar.getTitleText().setText(getResources().getString(R.string.continue_action));
        footerBar.getSubtitleText().setText(getResources().getString(R.string.exit));

        mTxtData.setLinkTextColor(getColor(R.color.continue_color));


        // The terms asset named by LegalDocuments is parsed as HTML in legacy mode.
        mTxtData.setText(Html.fromHtml(LegalDocuments.readAssetText(
                this, LegalDocuments.getTermsFileName()
        ), Html.FROM_HTML_MODE_LEGACY));

        // Adds links for plain web addresses, email addresses and phone numbers, and
        // LinkMovementMethod makes tapping them follow the link.
        Linkify.addLinks(mTxtData, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        mTxtData.setMovementMethod(LinkMovementMethod.getInstance());

        mLnDo.setOnClickListener(this);
        mLnUn.setOnClickListener(this);

        // setOnClickListener makes mLnDo clickable, so this call must follow it. The second row
        // stays inert until the first is ticked.
        mLnDo.setClickable(false);
        // With unAgreed false, this leaves the second row unticked with a grey label, and the next
        // call disables Continue.
        updateDoState(unAgreed);
        updateContinueButton(doAgreed);
        // Footer taps are wired here instead of to onClick, so onClick handles only the two rows.
        setupDebouncedClicks();
    }

    /**
     * Exceptions are printed and dropped. If dismiss throws, goToHome and its finish are skipped.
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
     * Runs as the worker-thread wait. An interrupt shortens it, but the dismiss is still posted to
     * the UI thread.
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
     * Brings up the home screen, and finish removes this activity from the back stack.
     */
    private void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }

    /**
     * Any earlier instance is unregistered first, so only the newest stays registered.
     */
    private void registerParkingReceiver() {
        unregisterParkingReceiver();
        parkingOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if ("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF".equals(intent.getAction())) {
                        // For the single model id compared here, closing also requires
                        // DeviceUtils.hasNoError on the data store. Any other model closes on
                        // every parking-off broadcast.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingOffReceiver, filter);
    }

    /**
     * Both footer texts share one ClickThrottle built with 1000L. Its onThrottledClick tells the
     * two texts apart by id.
     */
    private void setupDebouncedClicks() {
        ClickThrottle debouncedClickListener = new ClickThrottle(1000L) {
            @Override
            public void onThrottledClick(View v) {
                int id = v.getId();
                if (id == R.id.nav_title_text) {
                    if (!proceeded) {
                        // Saves doAgreed: ticking both rows before Continue stores true, and
                        // leaving the second row unticked stores false.
                        getSettings().setDisableInfo3(doAgreed);
                        startActivity(new Intent(Info3Activity.this, MainActivity.class));
                        finish();
                        proceeded = true;
                    }
                } else if (id == R.id.nav_subtitle_text) {
                    showLoadingDialog();
                }
            }

        };
        footerBar.getSubtitleText().setOnClickListener(debouncedClickListener);
        footerBar.getTitleText().setOnClickListener(debouncedClickListener);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * ignored here.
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
     * While disabled, the Continue text ignores taps, so its throttled handler is not reached in
     * that state.
     */
    private void updateContinueButton(boolean enable) {
        if (enable) {
            footerBar.getTitleText().setEnabled(true);
            footerBar.getTitleText().setTextColor(
                    ContextCompat.getColorStateList(this, R.color.white)
            );
        } else {
            footerBar.getTitleText().setEnabled(false);
            footerBar.getTitleText().setTextColor(
                    ContextCompat.getColor(this, com.dorrabex.lamborghinieye.R.color.dark_gray)
            );
        }
    }

    /**
     * When unticking, the label turns grey if the first row is unticked and keeps the normal
     * colour otherwise, matching whether the row can be tapped.
     */
    private void updateDoState(boolean enable) {
        doSelected = enable;
        if (enable) {
            mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.background_dark_alarm_opps));
            mImgDo.setBackgroundResource(R.mipmap.cb_sel);
        } else {
            if (unAgreed)
                mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.font_white_opps));
            else
                mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.font_gray));
            mImgDo.setBackgroundResource(R.mipmap.cb_nol);
        }
    }

    /**
     * Unticking the first row also clears doSelected and doAgreed, and makes the second row inert.
     * Ticking it again re-enables the second row but leaves it unticked.
     */
    private void updateUnState(boolean enable) {
        if (enable) {
            mTxtUn.setTextColor(ContextCompat.getColor(this, R.color.background_dark_alarm_opps));
            mImgUn.setBackgroundResource(R.mipmap.cb_sel);
            mLnDo.setClickable(true);
            mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.font_white_opps));
        } else {
            mTxtUn.setTextColor(ContextCompat.getColor(this, R.color.font_white_opps));
            mImgUn.setBackgroundResource(R.mipmap.cb_nol);
            mLnDo.setClickable(false);
            mTxtDo.setTextColor(ContextCompat.getColor(this, com.dorrabex.lamborghinieye.R.color.font_gray));
            doSelected = false;
            doAgreed = false;
            mImgDo.setBackgroundResource(R.mipmap.cb_nol);
            updateDoState(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Example from the start state: one tap sets unAgreed true and enables both Continue and
        // the second row. A tap on the second row then sets doSelected and doAgreed true, so
        // Continue saves true.
        if (id == R.id.ln_un) {
            unAgreed = !unAgreed;
            updateUnState(unAgreed);
            updateContinueButton(unAgreed);
        } else if (id == R.id.ln_do) {
            doSelected = !doSelected;
            doAgreed = doSelected;
            updateDoState(doSelected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info3);

        // Binds before the inset padding and setupViews, because both use the bound fields.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 35) {
            DisplayUtils.applyInsetsPadding(rootView);
        }

        savedRegion = getSettings().getCountryOfUse();
        // Registered after binding and before setupViews. onDestroy undoes it.
        registerParkingReceiver();
        setupViews();
        proceeded = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops local broadcasts from reaching this finished activity.
        unregisterParkingReceiver();
    }
}
