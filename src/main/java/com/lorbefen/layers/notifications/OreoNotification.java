/*
 * Wraps a Context to create the app's notification channel and to supply a Notification.Builder
 * aimed at it. On Android O and later the constructor creates the channel, so an instance can post
 * straight away. getManager caches the NotificationManager. getOreoNotification returns an unbuilt
 * builder, which the caller builds and posts.
 */
package com.lorbefen.layers.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import com.lorbefen.layers.R;

public class OreoNotification extends ContextWrapper {

    private NotificationManager notificationManager;
    private static final String CHANNEL_ID = "com.lorbefen.layers.notifications";
    private static final String CHANNEL_NAME = "chatnotif";

    public OreoNotification(Context base) {
        super(base);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                importance);
        // Sound, lights and vibration are all off on this channel, so anything heard or felt must
        // come from the caller, as MyFirebaseMessaging does with Ringtone and Vibrator.
        notificationChannel.setSound(null,null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Creating a channel whose id already exists does not reset its settings, so building many
        // instances does not change the channel.
        getManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getManager() {
        // Looked up on first use, then reused for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * The two-argument Notification.Builder constructor exists only from API 26, so callers must
     * check the version first, as MyFirebaseMessaging does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getOreoNotification(String title, String body, PendingIntent pendingIntent, Uri defaultSound){
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher_round)
            .setAutoCancel(true);
    }
}
