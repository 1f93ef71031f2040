/*
 * Builds and posts the app's update notifications. buildNotification first cancels the
 * notification under the shared notificationId and registers the channel on Android 8 and later.
 * It then returns a builder whose title, text, large icon, change log and tap action come from its
 * arguments. showNotification builds with showAppIcon set and posts under its own id parameter,
 * and cancelNotification removes a notification by id.
 */
package app.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public abstract class NotificationHelper {

    private static final CharSequence channelName = "Notifications";
    private static String channelDescription = "Shows notifications whenever new FW is available";
    /**
     * Because this field is public and static, any caller can change which notification
     * buildNotification cancels before building; showNotification's id parameter does not affect
     * it.
     */
    public static int notificationId = 1;

    public static NotificationCompat.Builder buildNotification(Context context, int smallIcon, int largeIcon, String title, String onlineVersion, String changeLog, boolean showAppIcon, Intent startIntent) {

        NotificationManager barNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        barNotification.cancel(notificationId);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Channels exist only from API 26; creating a channel whose id already exists does not add
        // a duplicate, so repeated calls keep a single channel.
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            String notificationChannelId = "VERBOSE_NOTIFICATION";
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(channelDescription);
            channel.setShowBadge(true);
            barNotification.createNotificationChannel(channel);
        }


        // This channel id must equal the one registered above, otherwise on API 26 and later the
        // notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "VERBOSE_NOTIFICATION")
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(onlineVersion)
                .setBadgeIconType(1)
                .setPriority(1)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true);

        // Large icon and expanded change log text
        if (showAppIcon) {
            // A largeIcon of 0 means no resource, so the large icon stays unset.
            if (largeIcon != 0)
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            // A null change log becomes empty so the expanded text style still receives a value.
            if (changeLog == null) changeLog = "";

            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle()
                    .bigText(changeLog);
            builder.setStyle(s);

        }

        // for opening app
        if (startIntent != null) {

            // setFlags replaces any flags the caller already put on the intent; NEW_TASK is added
            // afterwards because the activity is started from a notification rather than from an
            // activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // API 31 and later require an explicit mutability flag, hence FLAG_IMMUTABLE there;
            // request code 0 with FLAG_UPDATE_CURRENT makes a later matching intent update the
            // extras of the existing pending intent.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(context, 0, startIntent, currentapiVersion >= android.os.Build.VERSION_CODES.S ? android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT : android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        return builder;
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    public static void showNotification(int notificationId, Context context, int smallIcon, int largeIcon, String title, String version, String changeLog, Intent startIntent) {

        NotificationCompat.Builder builder = NotificationHelper.buildNotification(context, smallIcon, largeIcon, title, version, changeLog, true, startIntent);
        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }

}
