/*
 * Shows a loading spinner that closes itself after a timeout and ignores Back. It listens on
 * LocalBroadcastManager for SD card format status broadcasts and reports failure or success
 * through DialogManager dialogs. It also sets BlackboxManager's connection state to 4 on failure
 * or 0 on success. When launched with type SD_FORMAT, it first shows the failure dialog and then
 * treats the format as done if no success has arrived within five seconds. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.dorrabex.lamborghinieye.activity;

import app.device.DisplayUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import app.dialog.TimeoutListener;
import app.dialog.DialogManager;

import app.blackbox.BlackboxManager;

import com.dorrabex.lamborghinieye.R;

public class LoadingActivity extends Activity implements TimeoutListener {
    private final String logTag = getClass().getSimpleName();
    /**
     * Default 23000 ms, replaced by the "time" extra. On API 29 and above it is then forced to
     * 30000, so the extra only counts on older releases.
     */
    private int timeoutMillis = 23000;
    /**
     * getStringExtra returns null when "type" is absent. The later check calls equals on the
     * literal, so null is handled.
     */
    private String launchType = "";

    public DialogManager messageHelper;

    @Override
    public void onBackPressed() {
        // Back is ignored; the activity finishes on its own timeout.
    }

    private BroadcastReceiver formatStatusReceiver;
    /**
     * Guards onSdFormatCompleted so it runs once, whether status 105 or the 5-second fallback
     * comes first. Both paths run on the main thread.
     */
    boolean formatCompleted = false;

    private void registerFormatReceiver() {
        // Removes any earlier receiver first, so at most one is registered.
        unregisterFormatReceiver();

        formatStatusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                switch (intent.getAction()) {
                    case "com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS":
                        // Missing status reads as 0. Only 104 (failure) and 105 (success) act;
                        // other codes are just logged.
                        int status = intent.getIntExtra("status", 0);
                        AppLogger.debug("action_sdcard_format_status  : " + status);
                        switch (status) {
                            // Failure is not guarded, so each 104 shows the error dialog and sets
                            // state 4 again.
                            case 104:
                                onSdFormatFailed(LoadingActivity.this);
                                break;
                            case 105:
                                if (!formatCompleted) {
                                    formatCompleted = true;
                                    onSdFormatCompleted();
                                }
                                break;
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS");

        LocalBroadcastManager.getInstance(this).registerReceiver(formatStatusReceiver, filter);
    }

    /**
     * Dismisses every open dialog and sets the connection state to 0. It then posts a success
     * dialog that stays for 3000 ms.
     */
    public void onSdFormatCompleted() {
        AppLogger.errorWithTag(this.logTag, "SD Format Complete event");

        messageHelper.dismissAll("[LoadingActivity] sdFormatCompleted");
        BlackboxManager.getInstance().setConnectionState((byte) 0);

        runOnUiThread(() -> showFormatCompleteToast());
    }

    static void onSdFormatFailed(LoadingActivity activity) {
        activity.showSdFormatError();
    }

    /**
     * Shows a progress dialog with the sdcard_format_status_fail text and sets the connection
     * state to 4.
     */
    private void showSdFormatError() {
        messageHelper.showProgressDialog(getString(R.string.sdcard_format_status_fail), false);
        BlackboxManager.getInstance().setConnectionState((byte) 4);
    }

    private void showFormatCompleteToast() {
        messageHelper.showInfoDialogWithTimeout(getString(R.string.toast_format_success), null, null, 3000, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (Build.VERSION.SDK_INT >= 35) {
            // On API 35 and above, padding for system insets is added to the root view.
            DisplayUtils.applyInsetsPadding(findViewById(R.id.activityLoadingRoot));
        }

        registerFormatReceiver();

        ProgressBar spinner = findViewById(R.id.loadingspinner);

        // Created after the receiver is registered. Broadcasts are handled on the main thread, so
        // none can be handled before onCreate returns.
        messageHelper = new DialogManager(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Any exception from reading the extras is swallowed. Values read before the failure
            // are kept.
            try {
                this.timeoutMillis = intent.getIntExtra("time", 23000);
                this.launchType = intent.getStringExtra("type");
            } catch (Exception exception) {
            }
        }

        spinner.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 29) {
            this.timeoutMillis = 30000;
        }

        // Close the screen once the timeout has passed
        spinner.postDelayed(this::finish, timeoutMillis);

        if ("SD_FORMAT".equals(this.launchType)) {
            showSdFormatError();

            // Treat the format as completed if no status has arrived after 5 seconds
            spinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shares formatCompleted with the receiver, so a 105 that arrived earlier
                    // suppresses this call.
                    if (!formatCompleted) {
                        formatCompleted = true;
                        onSdFormatCompleted();
                    }
                }
            }, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFormatReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Any IllegalArgumentException is printed and swallowed so teardown continues.
     */
    private void unregisterFormatReceiver() {
        try {
            if (formatStatusReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(formatStatusReceiver);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing; closing on timeout comes from the delayed finish posted in onCreate.
     */
    @Override
    public void onTimeout() {
    }
}
