/*
 * Reports whether location is available by asking the system LocationManager about the GPS and
 * network providers. An exception from either check counts as that provider being off. The result
 * is true if either provider is enabled.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

public abstract class LocationUtil {

    public static boolean isLocationEnabled(Activity context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }
}
