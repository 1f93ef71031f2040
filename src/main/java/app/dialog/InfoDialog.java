/*
 * Displays a titled message dialog that can close itself after a delay and can run a
 * caller-supplied thread when it closes. The setters store content and the thread; show or
 * showWithTimeout then posts the dialog to the UI thread and arms timeoutTask on handler. The
 * dismiss listener registered in the constructor removes that pending task whenever the dialog
 * closes, so a dialog closed early never fires a stale timeout. When the timeout does fire,
 * onTimeout closes the dialog, notifies the dismiss listener and starts the stored thread.
 */
package app.dialog;

import app.log.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import wifi.setup.DismissListener;

public class InfoDialog {

    private final String tag = "DialogInfo";
    private DismissListener dismissListener;

    private final Activity activity;
    private Thread thread;

    private final AlertDialog.Builder builder;
    private final AlertDialog dialog;

    private LinearLayout buttonLayout;
    private View extraView;

    private void setupDismissListener() {
        dialog.setOnDismissListener(dialogInterface -> removeTimeout());
    }

    private void dismissIfShowing() {
        if (! isShowing()) return;
        dialog.dismiss();
    }

    /**
     * The order is fixed: the dialog closes first, then the caller is notified, then the thread
     * starts. A Thread can be started only once, so setThread needs a new thread each time.
     */
    private void onTimeout() {
        dismiss();
        if (dismissListener != null) dismissListener.onDismiss();
        if (thread != null) thread.start();
    }

    private void applyMessage(String message) {
        messageView.setText(message);
    }

    private void onConfirmClick(View v) {
        dismiss();
        if (thread != null) thread.start();
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object, which must therefore have one.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutTask = this::onTimeout;

    private void onDismissClick(View v) {
        dismiss();
    }

    private void applyTitle(String title) {
        titleView.setText(title);
    }

    private void showMessageView() {
        messageView.setVisibility(View.VISIBLE);
        if (activity.isFinishing()) return;
        dismiss();
    }

    private void dismissIfAlive() {
        if (activity.isFinishing()) return;
        dismiss();
    }

    // Konstruktor
    public InfoDialog(Activity activity) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity);

        var content = activity.getLayoutInflater().inflate(R.layout.layout_dialog_info, null);
        builder.setView(content);
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = content.findViewById(R.id.dialog_message_info_title);
        messageView = content.findViewById(R.id.dialog_message_info_text);
        buttonLayout = content.findViewById(R.id.dialog_message_info_btn);
        extraView = content.findViewById(R.id.dialog_message_info_btn_lain);

        setupDismissListener();
    }

    public void setTitle(String title) {
        activity.runOnUiThread(() -> applyTitle(title));
    }

    private final LamborghiniTextView titleView;
    private final LamborghiniTextView messageView;

    public void show(boolean realTimeout) {
        activity.runOnUiThread(this::showMessageView);

        if (isShowing()) return;

        activity.runOnUiThread(dialog::show);
        if (realTimeout) {
            // realTimeout arms a fixed 10000 ms auto-close.
            handler.postDelayed(timeoutTask, 10000);
        }
    }

    /**
     * Stores the listener before arming the timer so onTimeout sees it. timeSecond is handed to
     * postDelayed unchanged.
     */
    public void showWithTimeout(int timeSecond, DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        activity.runOnUiThread(this::dismissIfAlive);

        if (isShowing()) return;

        activity.runOnUiThread(dialog::show);
        handler.postDelayed(timeoutTask, timeSecond);
    }

    public void dismiss() {
        activity.runOnUiThread(this::dismissIfShowing);
    }

    /**
     * Without a thread, tapping the message just closes the dialog.
     */
    public void clearThread() {
        thread = null;
        messageView.setOnClickListener(this::onDismissClick);
    }

    public void setMessage(String message) {
        activity.runOnUiThread(() -> applyMessage(message));
    }

    /**
     * Tapping the message now closes the dialog and starts this thread.
     */
    public void setThread(Thread thread) {
        this.thread = thread;
        getMessageView().setOnClickListener(this::onConfirmClick);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public View getExtraView() {
        return extraView;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * removeCallbacks does nothing when no task is pending. Any exception is only logged under the
     * DialogInfo tag.
     */
    private void removeTimeout() {
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception ex) {
            AppLogger.errorWithTag(tag, "Not have callback : " + ex.getMessage());
        }
    }

}
