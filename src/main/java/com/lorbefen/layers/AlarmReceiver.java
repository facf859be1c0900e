/*
 * Keeps one alarm per reminder id with AlarmManager and turns each firing into a notification.
 * setAlarm, setRepeatAlarm and cancelAlarm all build their PendingIntent through pending, so a
 * later call for the same id replaces or cancels the earlier alarm. When the alarm fires,
 * onReceive looks the reminder up again in ReminderDatabase, so a reminder removed or switched off
 * since it was scheduled posts nothing.
 */
package com.lorbefen.layers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorbefen.layers.model.Reminder;

import java.util.Calendar;

/**
 * Schedules a reminder's alarm with AlarmManager, one PendingIntent per reminder id, and posts the
 * reminder as a notification when the alarm fires. A tap opens the app on the Calendar tab.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder_channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id reads as 0, which then goes to the database like any other id.
        int id = intent.getIntExtra(CalEventDetailActivity.EXTRA_REMINDER_ID, 0);
        Reminder reminder = new ReminderDatabase(context).getReminder(id);
        // Only the exact string "true" counts as active; null or any other value skips the
        // notification.
        if (reminder == null || !"true".equals(reminder.getActive())) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it as it is, so doing this on every
            // firing changes nothing after the first.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(CHANNEL_ID);
        }
        // The reminder id is the request code below, which keeps each reminder's tap intent
        // separate; FLAG_UPDATE_CURRENT refreshes the extras of the one with the same id.
        Intent open = new Intent().setClassName(context, "com.lorbefen.layers.MainActivity")
                .putExtra("deeplink", "calendar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(reminder.getTitle())
                .setContentText(reminder.getTimeTo())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Posting under the reminder id means a repeating reminder replaces its own earlier
        // notification instead of stacking a new one.
        nm.notify(id, builder.build());
    }

    private static PendingIntent pending(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(CalEventDetailActivity.EXTRA_REMINDER_ID, id);
        // Extras are not part of PendingIntent matching, so the request code id is what keeps
        // reminders apart; the same id gives the matching PendingIntent that cancelAlarm needs.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(Context context, Calendar calendar, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device to deliver the
        // alarm.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending(context, id));
    }

    public void setRepeatAlarm(Context context, Calendar calendar, int id, long repeatTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // repeatTime is the interval in milliseconds between firings after the first.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatTime, pending(context, id));
    }

    public void cancelAlarm(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending(context, id));
    }
}
