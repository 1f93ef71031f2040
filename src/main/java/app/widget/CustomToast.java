package app.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short on-screen message. It stays visible when the screen that shows it closes.
 */
public class CustomToast {

    public static Toast make(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
