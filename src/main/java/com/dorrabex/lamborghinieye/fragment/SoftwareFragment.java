/*
 * Drives the software screen: it shows app, firmware, bootloader, micom and radar versions,
 * decides whether a firmware update is offered, and runs the update. Flavor A copies a bundled
 * firmware file into app storage and pushes it through the camera SDK on a background thread, with
 * a 4-minute countdown running alongside. Other flavors upload a bundled file over FTP, then
 * either reconfigure the camera's Wi-Fi and wait about 60 s or poll the camera's update progress
 * each second. The success paths end in finishUpdate and the failure paths in
 * onFirmwareUpdateFailed, which is often reached off the UI thread and so posts its UI work with
 * runOnUiThread. Shared fields such as needReboot, fileSize and failCount link the FTP task, the
 * upload listener and the poll loop.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.LogUtil;
import app.device.NotificationHelper;

import exceptions.SdkStateException;
import exceptions.DeviceException;
import exceptions.SdkResponseException;
import exceptions.InvalidSessionException;
import exceptions.NotSupportedException;
import exceptions.CameraSocketException;
import exceptions.SdkTimeoutException;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.info.Info1Activity;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.action.FwTransferAction;
import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.ui.base.BaseFragment;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.preview.FileLogger;
import app.preview.SdkSession;
import app.locale.AssetCopier;
import app.locale.LogReporter;
import app.locale.NetworkHelper;
import app.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareFragment extends BaseFragment {

    private static final String TAG = "Software Fragment";
    /**
     * Version string that finishUpdate writes to the data store when an update path completes.
     */
    private static final String FW_UPDATE_VERSION = "1.00";

    /**
     * True while the firmware button must stop blinking; blinkRunnable checks it on each tick, and
     * onStop and the firmware-button click set it.
     */
    private boolean paused;

    /**
     * The view fields below are injected by ButterKnife.bind in bindViews and cannot be used
     * before that call.
     */
    @BindView(2131296387)
    LamborghiniTextView mBtnWiFiReset;
    @BindView(2131296385)
    LamborghiniTextView mBtnFirmwareUpdate;
    @BindView(2131296342)
    LamborghiniTextView mBtnManual;
    @BindView(2131296336)
    LamborghiniTextView mBtnCountryChange;
    @BindView(2131296384)
    LamborghiniTextView mBtnSupportLink;

    @BindView(2131296699)
    LamborghiniTextView mTxtBLVer;
    @BindView(2131296723)
    LamborghiniTextView mTvSDKVer;
    @BindView(2131296737)
    LamborghiniTextView mTxtRadarFront;
    @BindView(2131296738)
    LamborghiniTextView mTxtRadarRear;
    @BindView(2131296735)
    LamborghiniTextView mTxtMinVersion;
    @BindView(2131296739)
    LamborghiniTextView mTxtRadarVersionFront;
    @BindView(2131296740)
    LamborghiniTextView mTxtRadarVersionRear;

    @BindView(2131296680)
    LamborghiniTextView mTitle;

    @BindView(2131296717)
    LamborghiniTextView mTvPhoneVer;
    @BindView(2131296485)
    ImageView mImgFlag;

    @BindView(2131296509)
    LinearLayout mLlCountry;

    @BindView(2131296329)
    View mViewBL;

    /**
     * Created lazily on the first log-button click and reused afterwards, so updaterCallback
     * always talks to the same reporter.
     */
    private LogReporter updater;

    private String utrVersion;
    /**
     * Set by parseUtrVersion; it gates both the firmware-button click and whether that button is
     * clickable.
     */
    private boolean newFirmwareAvailable;
    /**
     * Starts true and is cleared only by updateVersionTexts for flavor B when the camera firmware
     * is newer than 1.02; after an FTP upload it picks between the Wi-Fi reconfigure path and the
     * progress-polling path.
     */
    private boolean needReboot = true;

    /**
     * Size in bytes of the firmware being uploaded, written by FtpUploadTask and read by
     * uploadListener; zero means unknown, which skips the percent math and so avoids dividing by
     * zero.
     */
    long fileSize = 0;
    int uploadPercent = 0;
    /**
     * Called by the FTP client as bytes are sent. Example: fileSize 2,000,000 with 500,000 bytes
     * sent gives 25; logging and state changes happen only when the whole percent changes.
     * Reaching 100 resets failCount and, when no reboot is needed, starts polling the camera's
     * update progress 5 s later.
     */
    CopyStreamAdapter uploadListener = new CopyStreamAdapter() {
        @Override
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
            final long finalFileSize = fileSize;

            if (finalFileSize > 0) {
                int percent = (int) (totalBytesTransferred * 100 / finalFileSize);

                if (uploadPercent != percent) {
                    AppLogger.debug("upload progress : " + percent + " //  " + streamSize);
                    uploadPercent = percent;

                    if (percent == 100) {
                        failCount = 0;

                        if (!needReboot && progressHandler != null) {
                            // Removing first keeps a single pending poll start.
                            progressHandler.removeCallbacks(progressRunnable);
                            progressHandler.postDelayed(progressRunnable, 5000);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs progressRunnable; the loop is started from uploadListener and stopped in
     * pollUpdateProgress and onDestroyView.
     */
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll runs on a new thread each time, off the handler's thread. The handler
            // reschedules every 1 s until removeCallbacks is called on progress 100, after more
            // than 5 errors, or in onDestroyView.
            new Thread(() -> {
                try {
                    pollUpdateProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

            progressHandler.postDelayed(this, 1000);
        }
    };
    private String ssid;
    /**
     * The running flavor-A countdown, or null; cancelCountdown clears it so only one countdown can
     * be live.
     */
    private FirmwareCountdownTask countdownTask;
    /**
     * App-private directory, ending in a slash, that receives the bundled firmware file; it is set
     * in initListeners, so the update methods depend on that having run.
     */
    private String firmwareDir;
    /**
     * Count of failed progress polls; reset when the upload reaches 100 and after it triggers the
     * failure path.
     */
    int failCount = 0;

    /**
     * Current blink phase: true means the button was just painted white.
     */
    private boolean blinking = false;
    private Handler blinkHandler = new Handler();
    /**
     * Alternates the firmware button between white and grey every 300 ms; once paused is true, the
     * next tick neither recolours nor reschedules, which ends the loop.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                getMainActivity().runOnUiThread(() -> {
                    if (!blinking) {
                        blinking = true;
                        mBtnFirmwareUpdate.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.white));

                    } else {
                        blinking = false;
                        mBtnFirmwareUpdate.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.standardGrey));
                    }

                    blinkHandler.postDelayed(this, 300);
                });
            }
        }
    };

    private WifiManager wifiManager;
    /**
     * Toggled by the flavor-A Wi-Fi reset button while connected to choose which of two toasts to
     * show; initialised from the stored station-mode flag.
     */
    boolean wifiResetPending;

    /**
     * Seconds counted by delayRunnable after the camera's Wi-Fi parameters are applied.
     */
    private int delaySeconds = 0;
    private final Handler delayHandler = new Handler();
    /**
     * Started with post once applyWifiParam succeeds: the first tick runs at once, so the 60th
     * tick, and with it finishUpdate, comes about 59 s later.
     */
    private final Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delaySeconds++;
            AppLogger.debug("delay firmware update : " + delaySeconds);

            if (delaySeconds < 60) {
                delayHandler.postDelayed(this, 1000);
            } else {
                finishUpdate();
            }
        }
    };

    /**
     * Each tap on the phone-version label counts down from 20; the 20th tap shows a toast with a
     * fixed version string and rearms the counter.
     */
    private void onVersionTap() {
        if (versionTapCount > 0) {
            versionTapCount--;

            if (versionTapCount == 0) {
                String msg = "Phone App Version : " + "1.130";
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                versionTapCount = 20;
            }
        }
    }

    /**
     * Runs the copy-then-transfer on a new thread because both the file copy and the SDK transfer
     * block; this method returns at once.
     */
    public void upload() {
        new Thread(() -> copyFirmwareFromAssets()).start();

    }

    private void setupClickListeners() {
        // One throttled listener shared by several buttons, dispatching on the view id.
        ClickThrottle CT = new ClickThrottle(600) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_firmware_ver_update:
                        // Nothing happens when no update is available; otherwise the blinking is
                        // stopped before the dialog so the button keeps the grey colour set here.
                        if (newFirmwareAvailable) {
                            paused = true;
                            blinkHandler.removeCallbacks(blinkRunnable);
                            mBtnFirmwareUpdate.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.standardGrey));
                            mBtnFirmwareUpdate.setSelected(false);

                            showRebootDialog();
                        }
                        break;

                    case R.id.btn_manual:
                        fragmentStack.pushFragment(new ManualFragment());
                        break;

                    case R.id.btn_support_link:
                        // Confirming posts to the UI thread before starting the info activity.
                        getMainActivity().dialogManager.showAskDialog(getMainActivity().getString(R.string.software_support_link),
                                getMainActivity().getString(R.string.software_ok),
                                getMainActivity().getString(R.string.software_cancel),
                                new Thread(() -> {
                                    getMainActivity().runOnUiThread(() -> {
                                        openInfoActivity();
                                    });
                                }), null, 0);
                        break;

                    case R.id.btn_log:
                        if (updater == null) {
                            updater = new LogReporter(getMainActivity(), getDataStore(), updaterCallback);
                        }

                        // start preparing the latest log files
                        if (BlackboxManager.getInstance().getConnectionState() == 1) {
                            // Connected (state 1): the logs are fetched first, and updaterCallback
                            // then sends the email whether the download succeeds or fails.
                            updater.downloadLogs();
                        } else {
                            updater.sendEmail(getLanguageTag());
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        mBtnFirmwareUpdate.setOnClickListener(CT);
        mBtnManual.setOnClickListener(CT);
        mBtnCountryChange.setOnClickListener(CT);
        mBtnSupportLink.setOnClickListener(CT);
        mTvPhoneVer.setOnClickListener(v -> {
            onVersionTap();
        });

        AppLogger.debug("updateClickable : connected -> " + (BlackboxManager.getInstance().getConnectionState() == 1) + " // new firmware available -> " + newFirmwareAvailable);
        // The button is clickable only when connected (state 1) and parseUtrVersion found an
        // update; this is why initListeners runs updateVersionTexts before this method.
        updateClickable((BlackboxManager.getInstance().getConnectionState() == 1) && newFirmwareAvailable);
    }

    private void startFirmwareUpload() {
        // Marks the shared connection state as 2 and keeps the screen on during the transfer; the
        // screen flag is cleared by onFirmwareUpdateFailed or onDestroyView.
        BlackboxManager.getInstance().setConnectionState(2);
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FileLogger.startNewLog();
        FileLogger.log("[Normal] -- SDKEvent: ", "Show popup Updating\u2026");

        // Sends the flavor-A start notice off the UI thread; beginFirmwareTransfer runs from
        // onPostExecute on the UI thread, only after that notice.
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (isFlavorA()) {
                    showStatusMessage(getMainActivity().getString(R.string.main_msg_transferring_fw), false);
                } else {
                    showStatusMessage(getMainActivity().getString(R.string.main_msg_uploading_firmware), false);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                FileLogger.log("[Normal] -- SDKEvent: ", "Send message PIMA_DPC_AUDISTR_SET_FW_UPDATE_START");

                // pause recording
                LogUtil.logTagged(TAG, "FW - Recording Stop");
                if (isFlavorA()) {
                    getDataStore().setFWUpdateStart();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);

                beginFirmwareTransfer();
            }

        }.execute();
    }

    private void showDisconnected() {
        // Shows the connect prompt and blanks each camera-dependent version; the phone version is
        // still filled in because it needs no camera.
        getMainActivity().showConnectDialog("[SoftwareFragment] showDialogConnect");

        updatePhoneVersion();

        mTvSDKVer.setText(" : " + getMainActivity().getString(R.string.string_not_available));
        mTxtMinVersion.setText(" : " + getMainActivity().getString(R.string.string_not_available));
        mTxtRadarVersionFront.setText(" : " + getMainActivity().getString(R.string.string_not_available));
        mTxtRadarVersionRear.setText(" : " + getMainActivity().getString(R.string.string_not_available));
        mTxtBLVer.setText(" : " + getMainActivity().getString(R.string.string_not_available));

        // Disabled regardless of newFirmwareAvailable, since no update can run without a
        // connection.
        updateClickable(false);
    }

    private void promptReconnect() {
        // Prompts only while this fragment is on top, so the reconnect dialog is not raised over
        // another screen.
        if (!(getMainActivity().getFragmentStack().getTopFragment() instanceof SoftwareFragment)) {
            return;
        }

        getMainActivity().setDialogVisible(true);
        // The dialog's cancel action clears the stack and reconnects, posted to the UI thread.
        getMainActivity().dialogManager.showInfoDialog(getMainActivity().getString(R.string.software_reboot_title), getMainActivity().getString(R.string.string_cancel), new Thread(() -> {
            getMainActivity().runOnUiThread(() -> resetConnectionState());
        }), false);
    }

    private void showRebootDialog() {
        LogUtil.logTagged("AppStart", "dialog.show()");

        // Flavor A and other flavors get different titles; the dialog has no cancel text, only OK,
        // which starts the upload.
        int titleId;

        if (isFlavorA()) {
            titleId = R.string.software_update_title;
        } else {
            titleId = R.string.software_dialog_title;
        }

        getMainActivity().dialogManager.showAskDialog(getMainActivity().getString(titleId),
                getMainActivity().getString(R.string.software_ok),
                null,
                new Thread(() -> {
                    getMainActivity().runOnUiThread(() -> startFirmwareUploadTask());
                }), null, 0);
    }

    private void openInfoActivity() {
        // The flag is set before launching so it is in place when the info activity starts;
        // onDestroy clears it.
        getSettings().setCountryChangeFromSoftware(true);

        Intent intent = new Intent(getContext(), Info1Activity.class);
        startActivity(intent);
    }

    /**
     * Flavor A sends the firmware file over the SDK and waits out a fixed countdown. Other flavors
     * ask the camera to prepare, then upload over FTP.
     */
    private void beginFirmwareTransfer() {
        if (isFlavorA()) {
            // The transfer thread and the countdown run in parallel; any old countdown is
            // cancelled first so only one can reach finishUpdate.
            upload();
            cancelCountdown();
            countdownTask = new FirmwareCountdownTask();
            countdownTask.execute();

        } else {

            // The camera must acknowledge firmwareUpdateReady before the FTP upload starts; an
            // error goes straight to the failure path.
            ApiClient.getInstance(context).getApi().firmwareUpdateReady(new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    new FtpUploadTask().execute();
                }

                @Override
                public void onError(String error) {
                    onFirmwareUpdateFailed();
                }
            });

        }
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            if (!countdownTask.isCancelled()) {
                // cancel(true) interrupts the sleeping task, and a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so this countdown will not call
                // finishUpdate.
                countdownTask.cancel(true);
            }

            countdownTask = null;
        }
    }

    private class FirmwareCountdownTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // closes notification
            NotificationHelper.cancelNotification(context, NotificationHelper.notificationId);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 240,000 ms in 1,000 ms steps gives 240 ticks, logging the seconds left from 239 down
            // to 0; an interrupt breaks out early.
            int updateTime = 4 * 60 * 1000;
            int ack = 0;

            while (ack < updateTime) {
                ack += 1000;
                try {
                    Thread.sleep(1000);
                    LogUtil.logTaggedEvent(TAG, "Updating time : " + (240 - ack / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // deleteFirmwareFile returns true when deletion fails, so the log fires only then;
            // finishUpdate runs either way.
            if (deleteFirmwareFile()) {
                if (isFlavorA()) {
                    LogUtil.logTaggedEvent(TAG, "Delete FW failed");
                }
            }

            finishUpdate();
        }
    }

    /**
     * The button keeps its click listener; only its clickability and colour change.
     */
    private void updateClickable(boolean clickable) {
        AppLogger.debug("updateClickable : " + clickable + " // " + BlackboxManager.getInstance().getConnectionState());
        mBtnFirmwareUpdate.setClickable(clickable);

        if (clickable) {
            mBtnFirmwareUpdate.setTextColor(ContextCompat.getColorStateList(getMainActivity(), R.color.standardGrey));
        } else {
            mBtnFirmwareUpdate.setTextColor(getColor(R.color.black_95));
        }
    }

    private void transferFirmwareToUtr() {
        // Stays false unless the SDK call returns true; each caught SDK exception is written to
        // the file log and leaves it false.
        boolean result = false;
        FwTransferAction ichFwTransferAction = FwTransferAction.getInstance();

        try {
            // Same path copyFirmwareFromAssets wrote to, so this must run after that copy.
            String filePath = firmwareDir + "Aurora.BRN";

            LogUtil.logTagged(TAG, "FW Path from app data --> " + filePath);

            // Blocks the calling thread, which is the thread started in upload().
            result = ichFwTransferAction.transferFirmware(SdkSession.getInstance().getSession(), filePath);

        } catch (InvalidSessionException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchInvalidSessionException");
            e.printStackTrace();
        } catch (CameraSocketException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchSocketException");
            e.printStackTrace();
        } catch (SdkStateException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchCameraModeException");
            e.printStackTrace();
        } catch (DeviceException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchDeviceException");
            e.printStackTrace();
        } catch (NotSupportedException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchNotSupportedException");
            e.printStackTrace();
        } catch (SdkTimeoutException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchTimeOutException");
            e.printStackTrace();
        } catch (SdkResponseException e) {
            FileLogger.log("[Error] -- CameraAction: ", "IchDevicePropException");
            e.printStackTrace();
        }

        LogUtil.logTagged(TAG, "Transfer FW to UTR --> " + result);

        // Only failure is acted on here; on success the countdown started in beginFirmwareTransfer
        // finishes the update.
        if (!result) {
            onFirmwareUpdateFailed();
        }
    }


    /**
     * Sends the email on both outcomes, so a failed log download still produces a report.
     */
    private LogReporter.LogListener updaterCallback = new LogReporter.LogListener() {
        @Override
        public void onSuccess() {
            updater.sendEmail(getLanguageTag());
        }

        @Override
        public void onFailure() {
            updater.sendEmail(getLanguageTag());
        }
    };

    private void hideSupportLink() {
        mBtnSupportLink.setVisibility(View.GONE);
    }

    /**
     * Clears paused and posts the first blink at once; blinkRunnable then keeps itself going every
     * 300 ms.
     */
    public void blinkFirmwareButton() {
        LogUtil.logTagged(TAG, "blinkingButtonFW");
        paused = false;
        blinkHandler.post(blinkRunnable);
    }

    public void refreshVersionInfo(boolean isConnected) {
        hideSupportLink();

        updateVersionTexts(isConnected);
    }

    /**
     * Prefixes " : " and adds a V when missing: "1.2" and "V1.2" both give " : V1.2"; null or
     * empty gives " : ".
     */
    private String formatVersion(String ver) {
        if (!TextUtils.isEmpty(ver)) {
            return ver.startsWith("V") ? " : " + ver : " : V" + ver;
        } else {
            return " : ";
        }
    }

    private void parseUtrVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            // Non-B flavors drop the first character, e.g. "V0.98" becomes "0.98", before it is
            // stored or logged.
            if (!isFlavorB()) {
                version = version.substring(1);
            }

            // check for FW update
            if (isFlavorA()) {
                utrVersion = version;
                // Flavor A offers an update whenever the camera version is lower than 1.00; other
                // flavors let DeviceUtils decide from the data store.
                newFirmwareAvailable = DeviceUtils.isVersionLower(utrVersion, "1.00");
            } else {
                newFirmwareAvailable = DeviceUtils.hasFirmwareUpdate(getDataStore());
            }

            LogUtil.logTagged(TAG, "Current utr version : " + version + " // " + newFirmwareAvailable);
        } else {
            // A null or empty version never offers an update.
            newFirmwareAvailable = false;
        }
    }

    // forgets the current network and every saved configuration with the camera's SSID
    private void removeWifiNetwork() {
        // The current network is removed and saved before the permission check, so it is forgotten
        // even without location permission.
        WifiInfo connection = wifiManager.getConnectionInfo();
        int netId = connection.getNetworkId();
        wifiManager.removeNetwork(netId);
        wifiManager.saveConfiguration();

        if (ContextCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        if (list == null) {
            return;
        }

        // Saved SSIDs are held in double quotes, so ssid is quoted before comparing; every match
        // is removed, not just the first.
        for (WifiConfiguration wifiConfig : list) {
            if (wifiConfig.SSID != null && wifiConfig.SSID.equals("\"" + ssid + "\"")) {
                wifiManager.removeNetwork(wifiConfig.networkId);
                LogUtil.logTagged(TAG, "Remove SSID : " + wifiConfig.SSID);
            }
        }

        wifiManager.saveConfiguration();
    }

    private boolean deleteFirmwareFile() {
        // Returns true when deletion fails, including when the file does not exist, since
        // File.delete then returns false.
        File file = new File(firmwareDir + "Aurora.BRN");
        return !file.delete();
    }

    private void onFirmwareUpdateFailed() {
        LogUtil.logTaggedEvent(TAG, "FW update fail -> Notify & go back to main");
        // Callers include background threads and HTTP callbacks, so the window change and the
        // failure screen are posted to the UI thread.
        getMainActivity().runOnUiThread(() -> getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        // Stops the flavor-A countdown so it cannot call finishUpdate after this failure.
        cancelCountdown();

        // delete copied firmware files in app data
        if (deleteFirmwareFile()) {
            if (isFlavorA()) {
                LogUtil.logTaggedEvent(TAG, "Delete FW failed");
            }
        }

        if (isFlavorB()) {
            // Recording was paused in FtpUploadTask.onPreExecute only when no reboot was needed,
            // so only then is it turned back on.
            if (!needReboot) {
                ApiClient.getInstance(context).getApi().setRecording(true, null);
            }

            ApiClient.getInstance(context).getApi().loadSettings(true, null);
        }

        getMainActivity().runOnUiThread(() -> startFirmwareUpdate());
    }

    private void updateVersionTexts(boolean isConnected) {
        if (isConnected) {
            // A null or empty value leaves needReboot unchanged and, through parseUtrVersion,
            // offers no update.
            String firmwareVer = getDataStore().getUTRVersion();

            if (isFlavorB()) {
                mTxtBLVer.setText(formatVersion(getDataStore().getBootLoaderVersion()));

                if (!TextUtils.isEmpty(firmwareVer)) {
                    // Firmware newer than 1.02 takes the path without a Wi-Fi reconfigure; nothing
                    // here sets needReboot back to true.
                    if (DeviceUtils.isVersionHigher(firmwareVer, "1.02")) {
                        needReboot = false;
                    }
                }

                AppLogger.debug("firmware update reboot version : 1.02 current version :" + firmwareVer + " // need reboot " + needReboot);
            }

            mTvSDKVer.setText(formatVersion(firmwareVer));

            parseUtrVersion(firmwareVer);

            updatePhoneVersion();

            mTxtMinVersion.setText(formatVersion(getDataStore().getMicomVersion()));

            try {
                String versionRadar = getDataStore().getRadarVersion();

                if (!TextUtils.isEmpty(versionRadar)) {
                    // Spaces are removed and a slash splits front from rear, e.g. "1.0 / 2.0"
                    // gives " : V1.0" and " : V2.0"; without a slash only the front is set.
                    String str = versionRadar.replaceAll(" ", "");

                    if (str.contains("/")) {
                        // A value such as "1.0/" splits into one element, so array[1] throws and
                        // the catch below leaves the rear text as it was.
                        String[] array = str.split("/");
                        mTxtRadarVersionFront.setText(formatVersion(array[0]));
                        mTxtRadarVersionRear.setText(formatVersion(array[1]));
                    } else {
                        mTxtRadarVersionFront.setText(formatVersion(str));
                        mTxtRadarVersionRear.setText(" : ");
                    }
                } else {
                    mTxtRadarVersionFront.setText(" : ");
                    mTxtRadarVersionRear.setText(" : ");
                }

                // Flavor B reads the rear radar from its own field, overriding what the split
                // wrote.
                if (isFlavorB()) {
                    String versionRear = getDataStore().getRearRadarVersion();
                    mTxtRadarVersionRear.setText(formatVersion(versionRear));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        } else {
            showDisconnected();
        }
    }

    /**
     * Taps remaining before onVersionTap shows its toast.
     */
    private int versionTapCount = 20;

    private void updatePhoneVersion() {
        String versionName;

        try {
            // Looks up this app's own version name; the not-found fallback sets "V1" without the "
            // : " prefix.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            mTvPhoneVer.setText(" : V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            mTvPhoneVer.setText("V1");
        }
    }

    private void pollUpdateProgress() {
        // Runs on a fresh thread each second from progressRunnable; the response is JSON whose
        // integer "progress" field is read.
        ApiClient.getInstance(getMainActivity()).getApi().getFirmwareUpdateState(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("response : " + response);

                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // A missing or non-integer field throws JSONException, which is logged,
                        // and polling continues.
                        int progress = respObj.getInt("progress");

                        AppLogger.debug("progress : " + progress);

                        // At 100 a fixed version is stored, finishUpdate is scheduled 10 s later
                        // and the poll loop stops.
                        if (progress == 100) {

                            getDataStore().setFwVersion("1.58");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishUpdate();
                                }
                            }, 10000);

                            if (progressHandler != null) {
                                progressHandler.removeCallbacks(progressRunnable);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Errors accumulate across polls; the sixth starts the failure path and the
                // counter begins again.
                failCount++;

                if (failCount > 5) {
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressRunnable);
                        onFirmwareUpdateFailed();
                    }

                    failCount = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug("destroy Software View");
        // Clears the flag that openInfoActivity set.
        getSettings().setCountryChangeFromSoftware(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tears down the dialogs and the keep-screen-on flag, and stops the 60 s delay and the
        // progress poll so neither fires against a destroyed view.
        getMainActivity().setDialogVisible(false);
        getMainActivity().dialogManager.dismissProgress("[SoftwareFragment] onDestroyView");

        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayRunnable);
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    private void adjustButtonLines() {
        final String updateText = getMainActivity().getString(R.string.software_firmware_update);
        // Allows two lines only when the translated text contains an explicit line break.
        mBtnFirmwareUpdate.setMaxLines(updateText.contains("\n") ? 2 : 1);

        final String wifiText = getMainActivity().getString(R.string.software_wifi_reset);
        mBtnWiFiReset.setMaxLines(wifiText.contains("\n") ? 2 : 1);
    }

    private void enableHotspot() {
        showStatusMessage(getMainActivity().getString(R.string.software_wifi_setup_mode), false);

        // On success HotspotSetupCallback rewrites the stored Wi-Fi settings and schedules a
        // reconnect; on error it dismisses the progress.
        ApiClient.getInstance(getMainActivity()).getApi().resetWifi(new HotspotSetupCallback(this));
    }

    private void enableHotspotOnUi() {
        // Used from a dialog action, so the status message and request are posted to the UI
        // thread.
        getMainActivity().runOnUiThread(() -> enableHotspot());
    }

    @OnClick(2131296387)
    void btnWifiReset() {

        // Flavor A: while connected, each press alternates between two toasts using
        // wifiResetPending; when disconnected, it flips the stored station/AP mode and its Wi-Fi
        // IP.
        if (isFlavorA()) {
            boolean isStationMode = getSettings().isStationMode();

            if (BlackboxManager.getInstance().getConnectionState() == 1) {
                if (wifiResetPending) {
                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.success_camera_reboot)).show();
                    wifiResetPending = false;
                } else {
                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.confirm_camera_reboot)).show();
                    wifiResetPending = true;
                }

            } else {
                if (isStationMode) {
                    LogUtil.logTaggedEvent(TAG, "Station Mode -> Switch to AP Mode");
                    getSettings().setIsStationMode(false);
                    // AP mode stores a fixed camera address.
                    getSettings().setWifiIp("192.168.1.1");
                    getMainActivity().setStationMode(false);

                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.success_camera_reboot)).show();
                } else {
                    LogUtil.logTaggedEvent(TAG, "AP Mode -> Switch to Station Mode");
                    getSettings().setIsStationMode(true);
                    getMainActivity().setStationMode(true);
                    // Station mode stores the router IP that NetworkHelper computes from the
                    // phone's local IP.
                    String stationIp = NetworkHelper.getInstance().getRouterIp(getSessionStore().getLocalIp());
                    getSettings().setWifiIp(stationIp);

                    CustomToast.make(getMainActivity(), getMainActivity().getString(R.string.confirm_camera_reboot)).show();
                }
             }


        } else {

            if (BlackboxManager.getInstance().getConnectionState() == 1) {

                // Other flavors ask for confirmation before sending the Wi-Fi reset; without a
                // connection they prompt to connect instead.
                getMainActivity().dialogManager.showAskDialog("", getString(R.string.software_ok), getString(R.string.software_cancel), new Thread(() -> {

                    enableHotspotOnUi();

                }), null, 8);

            } else {
                getMainActivity().showConnectDialog("[SoftwareFragment] btnWifiReset");
            }

        }

    }

    public void finishUpdate() {
        // Shared end of the update paths: records FW_UPDATE_VERSION, drops the connection state to
        // 0 and clears the updating flag.
        getDataStore().setFwVersion(FW_UPDATE_VERSION);

        dismissProgressDialog();
        BlackboxManager.getInstance().setConnectionState(0);
        getMainActivity().refreshStatus();

        getMainActivity().setUpdating(false);

        if (isFlavorB()) {
            // After the reboot path, clears the flag stored once applyWifiParam succeeded and
            // stops any pending delayRunnable tick.
            if (needReboot) {
                ApiClient.getInstance(context).getSettingsStore().put("fw_update_ver", Boolean.FALSE);
                delayHandler.removeCallbacks(delayRunnable);
            }

            getMainActivity().disconnectCamera();
        }

        // Removes the camera's saved Wi-Fi entries before disconnecting and prompting to
        // reconnect.
        removeWifiNetwork();

        getMainActivity().disconnectCamera();
        NotificationHelper.cancelNotification(getMainActivity(), NotificationHelper.notificationId);
        promptReconnect();
    }

    /**
     * Shows the update-failed state: turns off auto-connect and polling, clears the fragment stack
     * and shows the failure dialog, whose action returns to the root screen.
     */
    private void startFirmwareUpdate() {
        getMainActivity().dialogManager.dismissProgress("[SoftwareFragment] updateFirmware");
        getMainActivity().setAutoConnect(false);
        getMainActivity().setPolling(false);
        getMainActivity().setUpdating(false);

        getMainActivity().refreshStatus();
        fragmentStack.clearStack();

        getMainActivity().dialogManager.showInfoDialog(getMainActivity().getString(R.string.software_ble_failed), getMainActivity().getString(R.string.string_cancel), new Thread(() -> finishFirmwareUpdate()), false);

        // Resets the connection state to 0 six seconds later, independent of the dialog.
        new Handler().postDelayed(new ResetDeviceStateRunnable(this), 6000);
    }

    private void refreshMainScreen() {
        getMainActivity().goToRoot();
    }

    private void finishFirmwareUpdate() {
        getMainActivity().runOnUiThread(() -> refreshMainScreen());
        // The reset runs on the calling thread, while navigation is posted to the UI thread.
        BlackboxManager.getInstance().setConnectionState(0);
    }

    private void resetConnectionState() {
        getMainActivity().setDialogVisible(false);
        getMainActivity().getFragmentStack().clearStack();
        // Runs from promptReconnect's dialog: after hiding it and emptying the stack, it marks a
        // reconnect as requested, then scans and connects.
        getMainActivity().reconnectRequested = true;

        getMainActivity().startWifiScan();
        getMainActivity().connect();
    }

    public void updateCountryFlag() {
        // -1 means no flag for the stored country and the image is left as is; otherwise the
        // change is posted to the UI thread, so any thread may call this.
        int drawable = DeviceUtils.languageToFlagResId(getSettings().getCountryOfUse());

        if (drawable != -1) {
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImgFlag.setBackgroundResource(drawable);
                    hideSupportLink();
                }
            });
        }
    }

    private void copyFirmwareFromAssets() {

        AssetCopier copier = new AssetCopier(getMainActivity());
        // Copies the bundled asset into firmwareDir; a false result sends the flow to
        // onFirmwareUpdateFailed.
        boolean result = copier.copyAssets(firmwareDir, "Aurora.BRN");

        LogUtil.logTagged(TAG, "Copy FW from asset to app data --> " + result);

        try {
            // One-second pause between the copy and the SDK transfer; an interrupt is logged and
            // the transfer still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (result) {
            // coping firmware files to UTR container
            transferFirmwareToUtr();
        } else {
            onFirmwareUpdateFailed();
        }

    }

    private void startFirmwareUploadTask() {
        startFirmwareUpload();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing ends the blink loop, and the button is repainted with its normal enabled or
        // disabled colour.
        paused = true;

        blinkHandler.removeCallbacks(blinkRunnable);
        updateClickable((BlackboxManager.getInstance().getConnectionState() == 1) && newFirmwareAvailable);

        mBtnFirmwareUpdate.setSelected(false);
    }

    @Override
    protected void initViews() {
        // country change is locked for this model while connected
        if (getDataStore().isGpsFixedCountry()) {
            // The button is dimmed to half opacity as well as disabled; nothing here enables it
            // again.
            if (BlackboxManager.getModelId() == 1094863412 && BlackboxManager.getInstance().getConnectionState() == 1) {
                mBtnCountryChange.setEnabled(false);
                mBtnCountryChange.setAlpha(0.5f);
            }
        }
    }

    @Override
    protected void initListeners() {
        // Order matters: ssid and firmwareDir must be set before any update path, and
        // updateVersionTexts must set newFirmwareAvailable before setupClickListeners computes
        // clickability.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ssid = getSettings().getApSsid();

        firmwareDir = context.getFilesDir().getPath() + "/Aurora/FW/";
        wifiResetPending = getSettings().isStationMode();

        adjustButtonLines();
        updateVersionTexts((BlackboxManager.getInstance().getConnectionState() == 1));
        setupClickListeners();
        hideSupportLink();
    }

    @Override
    protected void bindViews() {
        // Binding must come first; each view field used below is null until ButterKnife fills it.
        ButterKnife.bind(this, rootView);

        mTitle.setText(getMainActivity().getString(R.string.main_tab_software).replace("\n", ""));
        // The bootloader row is shown only for flavor B, the only flavor for which
        // updateVersionTexts sets the bootloader version.
        mViewBL.setVisibility(isFlavorB() ? View.VISIBLE : View.GONE);

        // Radar labels read as the radar label followed by front or rear in parentheses.
        mTxtRadarFront.setText(String.format("%s(%s)", getMainActivity().getString(R.string.software_radar_ver), getMainActivity().getString(R.string.string_front)));
        mTxtRadarRear.setText(String.format("%s(%s)", getMainActivity().getString(R.string.software_radar_ver), getMainActivity().getString(R.string.software_rear)));

        updateCountryFlag();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_software;
    }

    /**
     * Uploads the bundled firmware to the camera over FTP and checks its size with a SIZE command.
     * It then either reconfigures and applies the camera's Wi-Fi (needReboot) or asks the camera
     * to start the update.
     */
    private class FtpUploadTask extends AsyncTask<Void, Integer, Boolean> {

        private String ip;
        int port = 21;
        private String user;
        private String password;
        private String localFileName;
        private String remoteFileName;
        FTPClient ftpClient;

        public FtpUploadTask() {
            // Camera address comes from the session store; the local and remote names are the same
            // bundled asset name.
            this.ip = getSessionStore().getDefaultIp();
            this.user = "guest";
            this.password = "guest";
            this.localFileName = "CalverelFW.muf";
            this.remoteFileName = "CalverelFW.muf";
            this.ftpClient = new FTPClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final String currentFwVer = getDataStore().getUTRVersion();

            if (!TextUtils.isEmpty(currentFwVer)) {
                if (DeviceUtils.isVersionHigher(currentFwVer, "0.0269")) {
                    remoteFileName = "CalverelFW.muf";
                }
            }

            // Resets the shared size so uploadListener ignores progress until doInBackground knows
            // the real size.
            fileSize = 0;

            // Recording is paused only on the no-reboot path; onFirmwareUpdateFailed turns it back
            // on.
            if (!needReboot) {
                ApiClient.getInstance(context).getApi().setRecording(false, null);
            }

            showStatusMessage(getMainActivity().getString(isFlavorA() ? R.string.main_msg_transferring_fw : R.string.main_msg_uploading_firmware), false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                AppLogger.debug("ip : " + ip);
                ftpClient.connect(ip);
                ftpClient.login(user, password);
                ftpClient.changeWorkingDirectory("/");

                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Binary type keeps the file bytes unchanged, and passive mode has the phone open
                // the data connection.
                ftpClient.enterLocalPassiveMode();
                ftpClient.setBufferSize(1024000);

                final AssetManager assetManager = getMainActivity().getAssets();
                InputStream stream = null;

                try {
                    stream = assetManager.open(localFileName);
                    // The asset stream's available() is taken as the file size, both for
                    // percentages and for the size check below.
                    fileSize = stream.available();

                    LogUtil.logTagged(TAG, "It worked!");
                    AppLogger.error("fileSize : " + fileSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // set a listener to count current uploading process
                ftpClient.setCopyStreamListener(uploadListener);

                boolean result;
                try {
                    result = ftpClient.storeFile(remoteFileName, stream);
                } finally {
                    // The stream is closed even when storeFile throws; the outer catch then
                    // returns false.
                    stream.close();
                }

                // Waits 3 s before asking the server for the stored size.
                Thread.sleep(3000);

                ftpClient.sendCommand("SIZE", remoteFileName);
                String[] str;
                String sizeGet;
                String replyString = ftpClient.getReplyString();

                // A reply such as "213 1048576" splits on spaces to "1048576"; a reply without a
                // space gives an empty size, which fails the comparison.
                if (replyString.contains(" ")) {
                    str = replyString.split(" ");
                    sizeGet = str[1];
                } else {
                    sizeGet = "";
                }

                if (result) {
                    // Success needs both a stored file and a server size equal to fileSize; trim
                    // removes the reply's trailing line break.
                    result = String.valueOf(fileSize).trim().equals(sizeGet.trim());
                } else {
                    AppLogger.debug("Failed to store file " + remoteFileName + " due to: " + ftpClient.getReplyString());
                }

                AppLogger.error("FileSize : " + fileSize + " // " + sizeGet + " == " + String.valueOf(fileSize).trim().equals(sizeGet.trim()));
                AppLogger.error("upload result " + result);

                ftpClient.logout();
                ftpClient.disconnect();

                return result;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes the connection on the exception paths too.
                if (ftpClient.isConnected()) {
                    try {
                        ftpClient.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {

                if (needReboot) {
                    // Read once and reused by both nested calls.
                    final int slot = getDataStore().getAPBandSpeed();
                    final String ssid1 = getDataStore().getAPSSID();
                    final String ssid2 = getDataStore().getAPPassword();
                    final int lineWidth = getDataStore().getMode();

                    // Wi-Fi is set twice, first with the slot flipped by abs(slot - 1) (1 becomes
                    // 0, 0 becomes 1), then with the original slot, before applyWifiParam; each
                    // step runs only if the one before succeeded.
                    ApiClient.getInstance(context).getApi().setWifiSettings(ssid1, ssid2, Math.abs(slot - 1), lineWidth, 2, new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            ApiClient.getInstance(context).getApi().setWifiSettings(ssid1, ssid2, slot, lineWidth, 2, new HttpRequester.ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    ApiClient.getInstance(context).getApi().applyWifiParam(new HttpRequester.ResponseListener() {
                                        @Override
                                        public void onSuccess(String response) {
                                            getMainActivity().disconnectCamera();

                                            // Stores the update flag and an SSID chosen by mode
                                            // (mode 1 picks the ST SSID, any other the AP SSID),
                                            // then starts the 60 s delayRunnable.
                                            ApiClient.getInstance(context).getSettingsStore().put("fw_update_ver", Boolean.TRUE);
                                            ApiClient.getInstance(context).getSettingsStore().put("fw_update_ssid", (getDataStore().getMode() == 1) ? getDataStore().getSTSSID() : getDataStore().getAPSSID());

                                            delayHandler.post(delayRunnable);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            onFirmwareUpdateFailed();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    onFirmwareUpdateFailed();
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            onFirmwareUpdateFailed();
                        }
                    });
                } else {
                    // Success does nothing here; progress is then tracked by the poll that
                    // uploadListener started at 100%.
                    ApiClient.getInstance(context).getApi().firmwareUpdateStart(new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onError(String error) {
                            onFirmwareUpdateFailed();
                        }
                    });
                }
            } else {
                onFirmwareUpdateFailed();
            }

        }
    }
}
