/*
 * Crash screen that GlobalApp opens from its uncaught-exception handler. It inflates its layout
 * and calls the API client's setRecording. It then shows a modal Korean-language dialog saying an
 * error closed the app and that the app will restart. Pressing the only button schedules
 * MainActivity through AlarmManager and finishes this activity.
 */
package com.dorrabex.lamborghinieye.activity;

import app.api.ApiClient;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class ErrorActivity extends AppCompatActivity {
    /**
     * Assigned by ErrorActivity_ViewBinding when a binder is constructed for this activity.
     */
    @BindView(R.id.txt_error_description)
    LamborghiniTextView mTxtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        // Runs before the dialog is built, passing true and null to the API's setRecording.
        ApiClient.getInstance(this).getApi().setRecording(true,null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("에러가 발생하였습니다.");
        dialog.setMessage("에러가 발생하여 어플이 종료 되었습니다.\n어플을 다시 실행합니다.");
        // Non-cancelable, so Back or an outside tap cannot dismiss it. Only the positive button
        // closes it.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Schedule MainActivity to start again right away, then close this screen
                Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                int mPendingIntentId = 99;
                // Request code 99 identifies this PendingIntent. Android 12 and later require an
                // explicit mutability flag, which FLAG_IMMUTABLE supplies.
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // The trigger time of 0 on the ELAPSED_REALTIME clock is already in the past, so
                // the alarm fires at once. Being a non-wakeup type, it does not wake a sleeping
                // device.
                mgr.set(AlarmManager.ELAPSED_REALTIME, 0, mPendingIntent);

                finish();
            }
        });
        dialog.show();
    }
}
