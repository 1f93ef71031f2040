/*
 * Builds a two-button yes/no dialog once, in the constructor, and reuses that one dialog for every
 * prompt. Callers set the title and button labels, bind click handlers, then call show. Each
 * public setter, show and dismiss posts its work with runOnUiThread, so any thread may call them.
 * The default handlers only dismiss, and since back presses and outside touches cannot cancel the
 * dialog, a button press or a dismiss call is the only way it closes.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class AskDialog {
    private final Activity activity;

    private final AlertDialog.Builder builder;
    private final AlertDialog dialog;
    private final LinearLayout extraLayout;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Konstruktor
    public AskDialog(Activity activity) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity);

        View content = activity.getLayoutInflater().inflate(R.layout.layout_dialog_ask, null);
        builder.setView(content);
        dialog = builder.create();
        // Drops the platform title bar and makes the window background transparent, so only the
        // inflated layout's own shapes show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = content.findViewById(R.id.dialog_message_info_title);
        confirmView = content.findViewById(R.id.dialog_ask_confirm);
        cancelView = content.findViewById(R.id.dialog_ask_neutral);
        // Exposed through getExtraLayout; DialogManager sets its visibility from the extra
        // argument of showAskDialog.
        extraLayout = content.findViewById(R.id.dialog_ask_btn);
    }

    public void dismiss() {
        activity.runOnUiThread(this::dismissDialog);
    }

    public LinearLayout getExtraLayout() {
        return extraLayout;
    }

    private final LamborghiniTextView cancelView;

    public LamborghiniTextView getCancelView() {
        return cancelView;
    }

    private final LamborghiniTextView confirmView;

    public LamborghiniTextView getConfirmView() {
        return confirmView;
    }

    private final LamborghiniTextView titleView;

    public boolean isShowing() {
        if (dialog != null)
            return dialog.isShowing();
        return false;
    }

    private void setCancelText() {
        cancelView.setText(activity.getString(R.string.dialog_no));
    }

    private void setConfirmText() {
        confirmView.setText(activity.getString(R.string.dialog_yes));
    }

    public void initCancelText() {
        activity.runOnUiThread(this::setCancelText);
    }

    public void initConfirmText() {
        activity.runOnUiThread(this::setConfirmText);
    }

    private void applyTitle(String message) {
        titleView.setText(message);
    }

    public void updateTitle(String message) {
        activity.runOnUiThread(() -> applyTitle(message));
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void bindCancelClick() {
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    public void bindConfirmClick() {
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    private void showIfAlive() {
        // Skipped while the activity is finishing, so no window is added for an activity that is
        // going away. Also skipped when already showing, so a repeated show call has no effect.
        if (activity.isFinishing() || dialog.isShowing()) return;
        dialog.show();
    }

    public void show() {
        activity.runOnUiThread(this::showIfAlive);
    }

}
