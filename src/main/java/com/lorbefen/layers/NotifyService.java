/*
 * Started service that, when it is created, posts one notification with the default alarm sound.
 * Tapping the notification opens MainActivity through a PendingIntent. The notification id is
 * always 1, so a later post replaces the earlier one instead of adding another.
 */
package com.lorbefen.layers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class NotifyService extends Service {
    private String eventTitle;
    private String eventText;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service, only start it.
        return null;
    }

    @Override
    public void onCreate() {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notify = new Notification.Builder(this).setContentTitle(eventTitle).setContentText(eventText)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setSound(alarmSound)
                .build();

        nm.notify(1, notify);
    }




}
