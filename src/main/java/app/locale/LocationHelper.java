/*
 * Obtains the system location service through the application context and keeps it in a private
 * field.
 */
package app.locale;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {
    private LocationManager locationManager;

    public LocationHelper(Context context) {
        locationManager = (LocationManager)
                context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
