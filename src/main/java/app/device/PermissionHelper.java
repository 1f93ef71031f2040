/*
 * Asks for runtime permissions and for exemption from battery optimization.
 * requestFirstTimePermission combines the system's rationale check with a stored per-permission
 * flag from SettingsManager. From these it decides between requesting the permission and reporting
 * denial through PermissionCallback, and it records its own grant check in permissionGranted.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.log.AppLogger;
import app.settings2.SettingsManager;

public abstract class PermissionHelper {

    /**
     * Set only in the branch without a rationale, so after a call that takes the rationale branch
     * it keeps its previous value.
     */
    public static boolean permissionGranted = false;
    public static boolean settingsFlag = false, dialogFlag = false, resultFlag = false, requestFlag = false;

    public interface PermissionCallback {
        public void onPermissionDenied();
    }

    // Requests the permission on first use or when a rationale applies; otherwise calls onPermissionDenied
    public static void requestFirstTimePermission(Activity activity, String permission, final int requestCode, PermissionCallback callback) {

        // The platform's rationale check is false both before the first request and after the user
        // chose not to be asked again; this stored flag is what tells those two cases apart below.
        boolean firstTimeAccount = SettingsManager.getInstance(activity.getApplicationContext()).hasPermission(permission);
        AppLogger.debug("firstTimeAccount : " + permission + " --> " + firstTimeAccount);
        // When a rationale should be shown, a request is made unless this permission is already granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
                // The flag is stored as false before requesting, so a later call with no rationale
                // and no grant reaches the callback instead.
                if (firstTimeAccount) {
                    AppLogger.debug("firstTimeAccount permission sett : " + permission);
                    SettingsManager.getInstance(activity.getApplicationContext()).setPermission(permission, false);
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

                } else {
                    callback.onPermissionDenied();
                }
            }
        }
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        // True when the system exempts this package from battery optimizations;
        // requestIgnoreBatteryOptimization opens the system prompt that asks for that exemption.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimization(Context context) {
        Intent intent = new Intent();
        intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
