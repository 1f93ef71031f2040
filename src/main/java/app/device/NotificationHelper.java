package app.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Builds and posts the app's notifications; every notification here goes on the
 * VERBOSE_NOTIFICATION channel.
 */
public abstract class NotificationHelper {

    private static final CharSequence channelName = "Notifications";
    private static String channelDescription = "Shows notifications whenever new FW is available";
    public static int notificationId = 1;

    /**
     * Cancels the notification under the static notificationId first, then builds the notification
     * on the VERBOSE_NOTIFICATION channel; the caller posts the result.
     */
    public static q.h_2.d_2 buildNotification(Context context, int smallIcon, int largeIcon, String title, String onlineVersion, String changeLog, boolean showAppIcon, Intent startIntent) {

        NotificationManager barNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        barNotification.cancel(notificationId);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Channels exist only from API 26. Re-creating one with the same id keeps the user's
        // importance setting and updates only name and description.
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


        // This channel id must match the one created above.
        q.h_2.d_2 builder = new q.h_2.d_2(context, "VERBOSE_NOTIFICATION")
                .r(smallIcon)
                .k(title)
                .j(onlineVersion)
                .g(1)
                .q(1)
                .l(Notification.DEFAULT_ALL)
                .p(false)
                .f(true);

        // Large icon and expanded change log text
        if (showAppIcon) {
            // Zero means no large icon.
            if (largeIcon != 0)
                builder.n(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            // A null change log becomes empty text.
            if (changeLog == null) changeLog = "";

            q.h_2.b_2 s = new q.h_2.b_2()
                    .h(changeLog);
            builder.s(s);

        }

        // for opening app
        if (startIntent != null) {

            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // From API 31 a PendingIntent must declare mutability. With request code 0 and
            // FLAG_UPDATE_CURRENT, a later call with an equal intent replaces the earlier extras.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(context, 0, startIntent, currentapiVersion >= android.os.Build.VERSION_CODES.S ? android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT : android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            builder.i(pendingIntent);
        }
        return builder;
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Always passes showAppIcon as true, so the large icon and change log branch always runs.
     */
    public static void showNotification(int notificationId, Context context, int smallIcon, int largeIcon, String title, String version, String changeLog, Intent startIntent) {

        q.h_2.d_2 builder = NotificationHelper.buildNotification(context, smallIcon, largeIcon, title, version, changeLog, true, startIntent);
        Notification notification = builder.b();

        q.w_2 notificationManager = q.w_2.a(context);
        notificationManager.c(notificationId, notification);
    }

}
