package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbefen.layers.notifications.MyFirebaseMessaging;
import com.lorbefen.layers.stub.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Pushes in (J25): shown as the notification settings say; a tap opens the app at the deeplink. */
@RunWith(RobolectricTestRunner.class)
public class PushInTest {


    /** Hands a push to the service as Firebase Messaging does (data as the push service sends it). */
    private static void receive(String body, String deeplink) {
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("layers@push").addData("title", "New message from Bob Durand")
                .addData("msg", body).addData("deeplink", deeplink).build());
    }

    @Test
    public void pushIsShownAsTheSettingsSayAndATapOpensItsChat() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tone and vibration picked in NotifSettActivity; the phone has that tone.
        Uri tone = Uri.parse("content://media/internal/audio/media/31");
        app.getSharedPreferences("mNotifUri", Context.MODE_PRIVATE).edit().putString("mNotifUri_", tone.toString()).commit();
        app.getSharedPreferences("mss", Context.MODE_PRIVATE).edit().putInt("mss_", 2).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(400, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        receive("See you at 7", "u2,Bob Durand,,false");
        receive("On my way", "u3,Chloe Petit,,false");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("On my way", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(DataSource.toDataSource(app, tone), players.get(1).getDataSource());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("u3,Chloe Petit,,false", tap.getStringExtra("deeplink"));
        WebStandIn.pointAppAtMe();
        Launcher.phone(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Launcher.run(1500);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lorbefen.layers.MessageActivity", chat.getAction());
        assertEquals("u3", chat.getStringExtra("dialogId"));

        // Switched off in the notification settings: nothing is shown.
        manager.cancelAll();
        app.getSharedPreferences("messNotif", Context.MODE_PRIVATE).edit().putBoolean("messNotifBool_", false).commit();
        receive("Still there?", "u2,Bob Durand,,false");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
