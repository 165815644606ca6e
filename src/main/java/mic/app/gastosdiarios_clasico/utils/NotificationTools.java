package mic.app.gastosdiarios_clasico.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import mic.app.gastosdiarios_clasico.R;

/**
 * Creates the notification channel of the daily reminder. AlarmReceiver posts on CHANNEL_ID.
 */
public class NotificationTools {

    public static final String CHANNEL_ID = "daily_reminder";

    public NotificationTools(Context context) {
        // Channels exist only from Android 8; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
}
