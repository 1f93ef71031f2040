/*
 * Reformats a date string from one SimpleDateFormat pattern to another, using the US locale for
 * both parsing and formatting.
 */
package app.locale;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    public static String convertDate(String date, String oldFormat, String newFormat){
        String newDateString;
        DateFormat sdf = new SimpleDateFormat(oldFormat, Locale.US);
        DateFormat sdf_new = new SimpleDateFormat(newFormat, Locale.US);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Input that does not match oldFormat comes back unchanged. A caller therefore gets
            // the original string rather than an error and cannot tell from the return value
            // whether the conversion took place.
            return date;
        }
        newDateString = sdf_new.format(d);
        return newDateString;
    }
}
