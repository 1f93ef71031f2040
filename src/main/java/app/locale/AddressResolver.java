/*
 * Turns a latitude and longitude into a one-line address through the platform geocoder. The
 * address lines of the first match are joined with commas. When the result comes back empty, the
 * method calls itself again a limited number of times, and after that it falls back to the
 * coordinates as text.
 */
package app.locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import app.log.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressResolver {
    private final Context context;
    /**
     * Counts recursive retries. Only resolveAddress changes it, and only by incrementing it, so
     * retries used on one call stay counted for later calls on the same instance.
     */
    private int retryCount;

    public AddressResolver(Context context) {
        this.context = context;
        this.retryCount = 0;
    }

    public String resolveAddress(double latitude, double longitude){
        StringBuilder result = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                for(int index = 0; index <= address.getMaxAddressLineIndex(); index++){
                    if(index == address.getMaxAddressLineIndex()) {
                        result.append(address.getAddressLine(index));
                        break;
                    }
                    result.append(address.getAddressLine(index)).append(", ");
                }
            }
        } catch (IOException e) {
            // On a geocoder I/O failure, the raw coordinates become the result, so it is not empty
            // and the retry below is skipped.
            result.append(latitude).append(", ").append(longitude);
            AppLogger.errorWithTag("tag", e.getMessage());
        }
        AppLogger.debug("address : " +result.toString()+ " : " +latitude + " // " + longitude + " retry : " + retryCount);
        // An empty result, such as when there is no match, is retried through recursion. Once
        // retryCount has reached 2, the coordinates are returned as text, for example "37.5,
        // 127.0".
        if(TextUtils.isEmpty(result)){
            if(retryCount >= 2){
                return latitude + ", " + longitude;
            }
            retryCount++;
            result = new StringBuilder(resolveAddress(latitude, longitude));
        }
        return result.toString();
    }
}
