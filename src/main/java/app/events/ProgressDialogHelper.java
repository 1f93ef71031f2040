/*
 * Shows a spinner dialog that the user cannot cancel while the camera is told to stop recording,
 * and closes it when the work ends or after 10 seconds. For model 1279412529 the helper subscribes
 * itself to SDK event 61447 and starts the device settings session on a new thread, and that event
 * closes the dialog. Other models send setRecording(false) through the API client and close the
 * dialog on either reply. Every dismissal goes through onDismiss, which cancels the pending
 * timeout.
 */
package app.events;

import app.device.DeviceUtils;

import app.dialog.TimeoutListener;

import app.listener.CameraEventListener;

import exceptions.InvalidSessionException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkTimeoutException;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.preview.SdkSession;

import app.settings2.DeviceSettings;

import com.lannotix.wificam.customer.type.ICatchEvent;
import com.dorrabex.lamborghinieye.R;

import java.util.function.Consumer;

import app.api.ApiClient;

import app.calverel.HttpRequester;

import app.blackbox.BlackboxManager;

public class ProgressDialogHelper implements CameraEventListener {
    private final Context context;
    private final TimeoutListener host;
    private final ProgressDialog progressDialog;
    /**
     * One event id, used to both add and remove this helper as an SDK listener.
     */
    private final int requestCode = 61447;
    /**
     * Created without a Looper, so it binds to the constructing thread's looper, and the timeout
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs 10000 ms after show unless a dismissal removed it first. It tells the host, which is
     * the Context cast to TimeoutListener, then drops the SDK subscription and closes the dialog.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            host.onTimeout();
            if(BlackboxManager.getModelId() == 1279412529) {
                try {
                    SdkSession.getInstance().getCameraControl().removeEventListener(requestCode, ProgressDialogHelper.this);
                } catch (SdkTimeoutException | InvalidSessionException e) {
                    e.printStackTrace();
                }
            }
            dismiss2();
        }
    };

    public ProgressDialogHelper(Context context){
        this.context = context;
        host = (TimeoutListener) context;
        progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The event, API and timeout paths all dismiss the dialog, so cancelling the timer here
        // covers every one of them.
        progressDialog.setOnDismissListener(this::onDismiss);
    }

    /**
     * The settings session starts on its own thread. The dialog is closed by the SDK event, not by
     * this thread finishing.
     */
    private void runInBackground() {
        new Thread(this::disconnectCamera).start();
    }

    private void disconnectCamera() {
        DeviceSettings.getInstance(context).startSettingSession();
    }

    private void onDismiss(DialogInterface dialog) {
        try {
            handler.removeCallbacks(timeoutTask);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void eventNotify(ICatchEvent evt) {
        try {
            SdkSession.getInstance().getCameraControl().removeEventListener(requestCode, this);
        } catch (SdkTimeoutException | InvalidSessionException e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
    }

    /**
     * The timeout is posted before subscribing, so if addEventListener throws and is only printed,
     * the dialog still closes after 10 seconds.
     */
    public void show(){
        progressDialog.setMessage(DeviceUtils.applyInterstateFont(context, context.getString(R.string.waiting)));
        progressDialog.show();
        handler.postDelayed(timeoutTask, 10000);
        if(BlackboxManager.getModelId() == 1279412529) {
            try {
                SdkSession.getInstance().getCameraControl().addEventListener(requestCode, this);
            } catch (SdkNotAvailableException | InvalidSessionException e) {
                e.printStackTrace();
            }
            runInBackground();
        }else{
            ApiClient.getInstance(context).getApi().setRecording(false, new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();
                }
                @Override
                public void onError(String response) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as show, except that for other models the callback gets true on success and false
     * on error. On model 1279412529 the callback is never called.
     */
    public void showWithCallback(Consumer callback){
        progressDialog.setMessage(DeviceUtils.applyInterstateFont(context, context.getString(R.string.waiting)));
        progressDialog.show();
        handler.postDelayed(timeoutTask, 10000);
        if(BlackboxManager.getModelId() == 1279412529) {
            try {
                SdkSession.getInstance().getCameraControl().addEventListener(requestCode, this);
            } catch (SdkNotAvailableException | InvalidSessionException e) {
                e.printStackTrace();
            }
            runInBackground();
        }else{
            ApiClient.getInstance(context).getApi().setRecording(false, new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();
                    callback.accept(true);
                }
                @Override
                public void onError(String response) {
                    progressDialog.dismiss();
                    callback.accept(false);
                }
            });
        }
    }


    /**
     * Does nothing when the dialog is not showing, so the timeout path can call it after another
     * path already closed it.
     */
    public void dismiss2(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
