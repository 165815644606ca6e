package mic.app.gastosdiarios_clasico.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;

import mic.app.gastosdiarios_clasico.R;

/**
 * The daily reminder: a repeating alarm that fires AlarmReceiver at the chosen hour and minute.
 */
public class AlarmNotification {

    private final Context context;
    private final boolean showConfirmation;
    private final Function func;

    /**
     * @param showConfirmation when true, set() shows a toast with the time of the reminder
     */
    public AlarmNotification(Context context, boolean showConfirmation) {
        this.context = context;
        this.showConfirmation = showConfirmation;
        this.func = new Function(context);
    }

    /**
     * Schedules the alarm for the next hour:minute (today, or tomorrow if already past) and every
     * day after it. A new call replaces the previous alarm, since the PendingIntent is the same.
     */
    public void set(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getPendingIntent());

        if (showConfirmation) {
            String time = func.doubleDigit(hour) + ":" + func.doubleDigit(minute);
            Toast.makeText(context, context.getString(R.string.notification_set, time), Toast.LENGTH_SHORT).show();
        }
    }

    public void cancel() {
        getAlarmManager().cancel(getPendingIntent());
    }

    public void save(int hours, int minutes, boolean enabled) {
        func.getSharedPreferences().edit()
                .putInt("notification_hours", hours)
                .putInt("notification_minutes", minutes)
                .putBoolean("notifications_enabled", enabled)
                .apply();
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
