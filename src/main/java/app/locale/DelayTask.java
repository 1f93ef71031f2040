/*
 * Shows a progress dialog on the main activity, waits about seventeen seconds on a background
 * thread, then dismisses the dialog and clears a static flag on the settings fragment. AsyncTask
 * runs onPreExecute, doInBackground and onPostExecute in that order, with the first and last on
 * the UI thread.
 */
package app.locale;

import android.os.AsyncTask;

import app.log.AppLogger;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;

public class DelayTask extends AsyncTask<Void, Integer, Void> {
    private final MainActivity activity;

    public DelayTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // Any progress dialog already showing is dismissed before the wait message is shown.
        activity.dialogManager.dismissProgress("[DelayAsyncTask] onPreExecute");
        activity.dialogManager.showProgressDialog(activity.getString(R.string.alert_wait_for_UTR_getting_first_sensor), false);
    }

    @Override
    protected Void doInBackground(Void... arg) {
        // A failed sleep is retried without advancing the counter
        int i = 0;
        while (i < 18) {
            try {
                Thread.sleep(1000);
                AppLogger.debugWithTag("DelayAsyncTask","Delay for waiting UTR : " + i);
                // The counter reaches 17 after the 17th successful sleep, so the break ends the
                // loop before the bound of 18 is ever tested false. The total wait is about 17
                // seconds.
                if(++i == 17){
                    break;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);
        activity.dialogManager.dismissProgress("[DelayAsyncTask] onPostExecute");
        // Clears the static SettingFragment flag only after the wait has finished.
        SettingFragment.flagEnabled=false;
    }
}
