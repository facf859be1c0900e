/*
 * Builds and posts one notification with the given title, body, tap intent and sound. On Android O
 * and later it first rebuilds the shared channel so that the channel carries the requested sound,
 * then posts with id 0. Each call replaces the builder and manager fields, so nothing carries over
 * between calls except the context.
 */
package com.lorbefen.layers.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorbefen.layers.R;

public class NotificationHelper {
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * The same channel id OreoNotification and MyFirebaseMessaging use, so the channel rebuilt
     * here is the one their notifications post to as well.
     */
    private static final String CHANNEL_ID = "com.lorbefen.layers.notifications";
    private static final String CHANNEL_NAME = "chatnotif";

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(String title, String body, PendingIntent pendingIntent, Uri defaultSound) {
        // The channel id is ignored below O, where the builder's setSound supplies the sound.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        mBuilder.setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSound)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true);

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // A channel's sound cannot be changed once the channel exists, so it is deleted and
            // created again with the new sound.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) != null){
                mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
            }
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    importance);

            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(defaultSound, audioAttributes);
            // Private visibility shows the notification on the lock screen with its content
            // hidden.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 0 is also the id sendOreoNotification posts with, so each replaces the other.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
