/*
 * Shows a download dialog, which cannot be cancelled, with a title, a percentage text and a
 * neutral button that callers wire up through getCancelView. Title and percentage updates and show
 * and dismiss are posted to the UI thread, so a download worker can call them directly. A key
 * listener set beforehand is attached when the dialog is shown.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class DownloadProgressDialog {
    private final Activity activity;
    private DialogInterface.OnKeyListener keyListener;

    private final AlertDialog.Builder builder;
    private final AlertDialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Konstruktor
    public DownloadProgressDialog(Activity activity) {
        this.activity = activity;

        builder = new AlertDialog.Builder(activity);
        View content = activity.getLayoutInflater().inflate(R.layout.layout_dialog_form_download_progress, null);
        builder.setView(content);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = content.findViewById(R.id.dialog_download_progress_message_title);
        percentView = content.findViewById(R.id.dialog_download_progress_message_text);
        cancelView = content.findViewById(R.id.dialog_download_progress_neutral);
    }

    public void dismiss() {
        activity.runOnUiThread(this::dismissDialog);
    }

    private final LamborghiniTextView cancelView;

    public TextView getCancelView() {
        return cancelView;
    }

    private final LamborghiniTextView percentView;
    private final LamborghiniTextView titleView;

    private void applyTitle(String message) {
        titleView.setText(message);
    }

    public void setTitle(String title) {
        activity.runOnUiThread(() -> applyTitle(title));
    }

    /**
     * Only stored here; it takes effect on the next show call, so set it before showing. With
     * cancelling disabled, it is the only hook for key presses such as back.
     */
    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    private void setPercent(int percent) {
        // An input of 42 is rendered as 42%. No clamping is done, so values outside 0 to 100
        // appear as given.
        percentView.setText(percent + "%");
    }

    public void updatePercent(int percent) {
        activity.runOnUiThread(() -> setPercent(percent));
    }

    private void showDialog() {
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void show() {
        activity.runOnUiThread(this::showDialog);
    }
}
