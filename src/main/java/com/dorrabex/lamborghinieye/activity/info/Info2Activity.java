/*
 * Shows the second consent screen: data-security text read from an app asset as HTML, above two
 * tickable rows where the second responds only while the first is ticked. Both rows start ticked
 * and Continue starts enabled. Row taps in onClick update unAgreed, doAgreed and agreed together
 * with their visuals. Continue saves agreed through setDisableInfo2 and moves on to Info3Activity,
 * or straight to MainActivity when settings disable the third screen. A parking-off broadcast
 * received in-process can close the screen, and onDestroy removes that receiver.
 */
package com.dorrabex.lamborghinieye.activity.info;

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

public class Info2Activity extends LocaleActivity implements View.OnClickListener {


    /**
     * All three flags start true, so both rows start ticked and Continue starts enabled. agreed is
     * what Continue saves and mirrors doAgreed on second-row taps. unAgreed drives the first row
     * and gates the second.
     */
    private boolean agreed = true, unAgreed = true, doAgreed = true;
    @BindView(R.id.ln_un)
    LinearLayout mLnUn;
    @BindView(R.id.ln_do)
    LinearLayout mLnDo;
    @BindView(R.id.img_un)
    ImageView mImgUn;
    @BindView(R.id.img_do)
    ImageView mImgDo;


    @BindView(R.id.txt_un)
    LamborghiniTextView mTxtUn;
    @BindView(R.id.txt_do)
    LamborghiniTextView mTxtDo;
    @BindView(R.id.txt_data)
    LamborghiniTextView mTxtData;
    /**
     * Kept so that both the register call and onDestroy can unregister the same instance.
     */
    private BroadcastReceiver parkingOffReceiver;
    @BindView(R.id.root_view)
    View rootView;


    private String savedRegion;
    /**
     * Guards Continue, so a second tap before finish completes does not save or launch twice.
     */
    private boolean proceeded;

    /**
     * Shows a non-cancellable spinner for about 2000 ms before the app leaves to the home screen.
     * The wait runs on a worker thread.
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
     * The footer texts come from the window root rather than from binding, so this needs
     * setContentView and ButterKnife.bind to have run first.
     */
    private void setupViews() {
        // Find footer views
        footerBar = new ActionViewHolder(getWindow().getDecorView().getRootView());
        footerBar.getTitleText().setText(getResources().getString(R.string.continue_action));
        footerBar.getSubtitleText().setText(getResources().getString(R.string.exit));

        // The asset named by LegalDocuments is parsed as HTML in legacy mode. Linkify then adds
        // links for plain web addresses, email addresses and phone numbers, and LinkMovementMethod
        // makes tapping a link follow it.
        mTxtData.setText(Html.fromHtml(LegalDocuments.readAssetText(this, LegalDocuments.getDataSecurityFileName()), Html.FROM_HTML_MODE_LEGACY));
        mTxtData.setLinkTextColor(getColor(R.color.continue_color));
        Linkify.addLinks(mTxtData, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        mTxtData.setMovementMethod(LinkMovementMethod.getInstance());


        mLnDo.setOnClickListener(this);
        mLnUn.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again. The dependent
        // row responds only while the primary row is ticked.
        mLnDo.setClickable(unAgreed);

        // With unAgreed true at start, this ticks the second row and sets doAgreed true.
        updateDoState(unAgreed);
        footerBar.getSubtitleText().setOnClickListener(this);
        footerBar.getTitleText().setOnClickListener(this);
        updateContinueButton(agreed);
    }

    /**
     * Exceptions are printed and dropped. If dismiss throws, the home launch and finish are
     * skipped.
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
     * Any earlier instance is unregistered first, so only one stays registered.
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
        // This is a local registration, so only broadcasts sent through LocalBroadcastManager in
        // this process arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingOffReceiver, filter);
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
     * While disabled, the Continue text ignores taps, so onClick never sees nav_title_text in that
     * state.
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
     * Sets doAgreed and the second row's look, and leaves agreed to the caller.
     */
    private void updateDoState(boolean enable) {
        doAgreed = enable;
        if (enable) {
            mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.background_dark_alarm_opps));
            mImgDo.setBackgroundResource(R.mipmap.cb_sel);
        } else {
            mTxtDo.setTextColor(ContextCompat.getColor(this, R.color.font_white_opps));
            mImgDo.setBackgroundResource(R.mipmap.cb_nol);
        }
    }

    /**
     * Unticking the first row also clears doAgreed and agreed, and stops the second row from
     * responding. Ticking it again re-enables the second row but leaves it unticked.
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
            doAgreed = false;
            agreed = false;
            mImgDo.setBackgroundResource(R.mipmap.cb_nol);
            updateDoState(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Example from the start state: one tap sets unAgreed, agreed and doAgreed to false and
        // disables Continue. A second tap sets unAgreed true and enables Continue, but agreed
        // stays false until the second row is tapped.
        if (id == R.id.ln_un) {
            unAgreed = !unAgreed;
            updateUnState(unAgreed);
            updateContinueButton(unAgreed);
        } else if (id == R.id.ln_do) {
            doAgreed = !doAgreed;
            agreed = doAgreed;
            updateDoState(doAgreed);
        } else if (id == R.id.nav_title_text) {
            if (!proceeded) {
                // isDisableInfo3 decides whether the third consent screen is shown or skipped.
                getSettings().setDisableInfo2(agreed);
                if (!getSettings().isDisableInfo3()) {
                    Intent intent = new Intent(Info2Activity.this, Info3Activity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Info2Activity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                proceeded = true;
            }
        } else if (id == R.id.nav_subtitle_text) {
            // Unlike the first screen, Exit here always takes the spinner-and-home path.
            showLoadingDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info2);

        // Binds first, because the inset padding and setupViews both use the bound fields.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 35) {
            DisplayUtils.applyInsetsPadding(rootView);
        }

        registerParkingReceiver();
        savedRegion = getSettings().getCountryOfUse();
        setupViews();

        // The final Continue state follows unAgreed, because the later call at the end of onCreate
        // overrides this one.
        updateContinueButton(false);
        // Once the Exit text is gone it cannot be tapped, so the nav_subtitle_text branch gets no
        // taps while it stays hidden.
        footerBar.getSubtitleText().setVisibility(View.GONE);
        footerBar.updateIcon(this, true);

        updateContinueButton(unAgreed);

        proceeded = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops local broadcasts from reaching this finished activity.
        unregisterParkingReceiver();
    }

}
