/*
 * Inflates a status layout into a dialog that back presses and outside touches cannot cancel, and
 * offers only dismissal. Dismissal is posted to the UI thread and does nothing when the dialog is
 * not showing. The title and button views are looked up once in the constructor and kept in
 * fields.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class StatusDialog {
    private final Activity activity;

    private final AlertDialog.Builder builder;
    private final AlertDialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Konstruktor
    public StatusDialog(Activity activity) {
        this.activity = activity;

        builder = new AlertDialog.Builder(activity);
        View content = activity.getLayoutInflater().inflate(R.layout.layout_dialog_status, null);
        builder.setView(content);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = content.findViewById(R.id.dialog_message_info_title);
        confirmView = content.findViewById(R.id.dialog_ask_confirm);
        cancelView = content.findViewById(R.id.dialog_ask_neutral);
    }

    public void dismiss() {
        activity.runOnUiThread(this::dismissDialog);
    }

    private final LamborghiniTextView cancelView;
    private final LamborghiniTextView confirmView;
    private final LamborghiniTextView titleView;
}
