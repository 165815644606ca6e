/*
 * Receiver run by the daily alarm. It stops at once when the preference is off, makes sure the
 * channel exists, then builds and posts a single notification whose tap opens ActivityIntro.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityIntro;

/**
 * Fired by AlarmNotification's daily alarm: posts the reminder on NotificationTools' channel,
 * unless the reminder was turned off. Tapping it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each day's reminder replaces one that is still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default is true, so a missing preference counts as enabled.
        if (!new Function(context).getSharedPreferences().getBoolean("notifications_enabled", true)) {
            return;
        }
        // The channel must exist before posting; creating it again is harmless.
        new NotificationTools(context);

        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. FLAG_UPDATE_CURRENT
        // reuses the existing one with the new intent.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityIntro.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel constructor exists only from Android 8.0 (API 26); older versions take the
        // builder without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, NotificationTools.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon_expenses_2)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(open)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
