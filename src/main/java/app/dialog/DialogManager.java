/*
 * Owns one instance of each dialog type for an activity and routes every request through them.
 * Each show method first calls dismissAll, so a new ask, info or progress dialog replaces whatever
 * this manager was showing, then configures the target dialog and shows it. Optional texts fall
 * back to the dialogs' default strings, and optional threads decide what runs after a button
 * press. The sumber strings only label debug log entries.
 */
package app.dialog;

import app.log.AppLogger;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import wifi.setup.DismissListener;

public class DialogManager {
    private final Activity activity;
    private final AskDialog askDialog;
    private final StatusDialog statusDialog;
    private final InfoDialog infoDialog;
    private final ProgressDialogController progressDialog;

    private void dismissStatus() {
        statusDialog.dismiss();
    }

    /**
     * Closes the ask dialog and starts the given thread. A Thread object can be started only once,
     * so each show call needs a fresh thread.
     */
    private void onAskPositive(Thread thread, View view) {
        askDialog.dismiss();
        thread.start();
    }

    private void onAskNegative(Thread thread, View view) {
        askDialog.dismiss();
        thread.start();
    }

    public DialogManager(Activity activity) {
        this.activity = activity;
        this.askDialog = new AskDialog(activity);
        this.statusDialog = new StatusDialog(activity);
        this.infoDialog = new InfoDialog(activity);
        this.progressDialog = new ProgressDialogController(activity);
    }

    /**
     * Closes all four dialogs. Each dismiss is queued on the UI thread and does nothing for a
     * dialog that is not showing, so this can be called at any time.
     */
    public void dismissAll(String sumber) {
        AppLogger.debug("dismissAll from " + sumber);
        dismissProgress("dismissAll");
        dismissAsk();
        dismissStatus();
        infoDialog.dismiss();
    }

    public void dismissAsk() {
        askDialog.dismiss();
    }

    public void dismissProgress(String sumber) {
        AppLogger.debug("dismissProgressDialog from " + sumber);
        progressDialog.dismiss();
    }

    public boolean isAskShowing() {
        return askDialog.isShowing();
    }

    /**
     * extra goes straight to setVisibility, so it should be View.VISIBLE, View.INVISIBLE or
     * View.GONE. A null label keeps the default yes/no string, and a null thread leaves a click
     * handler that only dismisses. The neg thread is bound to the cancel button and the pos thread
     * to the confirm button.
     */
    public void showAskDialog(String msg, @Nullable String btnTxtPos, @Nullable String btnTxtNeg, @Nullable Thread pos, @Nullable Thread neg, int extra) {
        dismissAll("DialogEvent showDialogAsk");

        askDialog.updateTitle(msg);
        askDialog.getExtraLayout().setVisibility(extra);

        if (btnTxtPos != null) {
            askDialog.getConfirmView().setText(btnTxtPos);
        } else {
            askDialog.initConfirmText();
        }

        if (btnTxtNeg != null) {
            askDialog.getCancelView().setText(btnTxtNeg);
        } else {
            askDialog.initCancelText();
        }

        if (neg != null) {
            askDialog.getCancelView().setOnClickListener(view -> onAskPositive(neg, view));
        } else {
            askDialog.bindCancelClick();
        }
        if (pos != null) {
            askDialog.getConfirmView().setOnClickListener(view -> onAskNegative(pos, view));
        } else {
            askDialog.bindConfirmClick();
        }

        if (activity.isFinishing()) return;

        askDialog.show();
    }

    public void showInfoDialogWithTimeout(String title, @Nullable String msg, @Nullable Thread thread, int timeSecond, DismissListener dismissListener) {
        dismissAll("DialogEvent showDialogInfo 2");

        infoDialog.setTitle(title);

        // With a message, the button row is shown and the extra view hidden; without one it is the
        // reverse, so exactly one of the two is visible.
        if (msg != null) {
            infoDialog.setMessage(msg);
            infoDialog.getButtonLayout().setVisibility(View.VISIBLE);
            infoDialog.getExtraView().setVisibility(View.GONE);
        } else {
            infoDialog.getButtonLayout().setVisibility(View.GONE);
            infoDialog.getExtraView().setVisibility(View.VISIBLE);
        }

        if (thread != null) {
            infoDialog.setThread(thread);
        } else {
            infoDialog.clearThread();
        }

        // The timeout is posted straight away. When it fires, the dialog closes, dismissListener
        // is told and any stored thread starts.
        infoDialog.showWithTimeout(timeSecond, dismissListener);
    }

    public void showInfoDialog(String title, @Nullable String msg, @Nullable Thread thread, boolean realTimeout) {
        dismissAll("DialogEvent showDialogInfo");

        infoDialog.setTitle(title);

        if (msg != null) {
            infoDialog.setMessage(msg);
            infoDialog.getButtonLayout().setVisibility(View.VISIBLE);
            infoDialog.getExtraView().setVisibility(View.GONE);
        } else {
            infoDialog.getButtonLayout().setVisibility(View.GONE);
            infoDialog.getExtraView().setVisibility(View.VISIBLE);
        }

        if (thread != null) {
            infoDialog.setThread(thread);
        } else {
            infoDialog.clearThread();
        }

        infoDialog.show(realTimeout);
    }

    public void showProgressDialog(@Nullable String s, boolean realTimeout) {
        AppLogger.debug("showProgressDialog 1");

        dismissAll("DialogEvent showProgressDialog");

        if (s != null) {
            progressDialog.setMessage(s);
        }

        // This variant arms a 10000 ms timeout when realTimeout is set and marks it cancellable,
        // so the activity's TimeoutListener is notified when it fires.
        progressDialog.show(realTimeout, 10000, true);
    }

    public void showProgressDialogWithTimeout(@Nullable String s, boolean realTimeout, int timeOut) {
        AppLogger.debug("showProgressDialog 2");

        dismissAll("DialogEvent showProgressDialog 2");

        if (s != null) {
            progressDialog.setMessage(s);
        }

        // Passing false for cancellable means an expiring timeout only closes the dialog, without
        // calling the activity's onTimeout.
        progressDialog.show(realTimeout, timeOut, false);
    }
}
