/*
 * Wraps a spinner ProgressDialog that can close itself after a timeout. The constructor casts the
 * context to TimeoutListener and the public methods cast it to Activity, so the context must be an
 * Activity that implements TimeoutListener, or a ClassCastException follows. show records whether
 * a timeout should notify the listener, displays the dialog, and arms or clears timeoutTask. The
 * dismiss listener cancels any pending timeout.
 */
package app.dialog;

import app.device.DeviceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.dorrabex.lamborghinieye.R;

public class ProgressDialogController {
    private final Context context;
    private final TimeoutListener listener;
    private final ProgressDialog progressDialog;
    private final Handler handler = new Handler();

    private boolean cancellable = true;

    // Konstruktor
    public ProgressDialogController(Context context) {
        this.context = context;
        this.listener = (TimeoutListener) context;

        progressDialog = new ProgressDialog(context, R.style.DialogLoading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dialogInterface -> removeTimeout());
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Only cancellable timeouts notify the activity; every timeout still closes the
            // dialog.
            if (cancellable && listener != null) {
                listener.onTimeout();
            }
            dismiss();
        }
    };

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void removeTimeout() {
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        ((Activity) context).runOnUiThread(this::dismissProgress);
    }

    private void applyMessage(String message) {
        progressDialog.setMessage(DeviceUtils.applyInterstateFont(context, message));
    }

    public void setMessage(String message) {
        ((Activity) context).runOnUiThread(() -> applyMessage(message));
    }

    public void show(boolean realTimeout, int timeOut, boolean cancellable) {
        this.cancellable = cancellable;

        // The cancellable flag is stored before this early return, so it changes even when nothing
        // is shown.
        if (((Activity) context).isFinishing()) return;

        if (!progressDialog.isShowing())
            ((Activity) context).runOnUiThread(progressDialog::show);

        if (realTimeout) {
            handler.postDelayed(timeoutTask, timeOut);
        } else {
            // Without realTimeout, any timeout left from an earlier show is cancelled.
            try {
                handler.removeCallbacks(timeoutTask);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
