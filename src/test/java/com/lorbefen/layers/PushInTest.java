/*
 * Feeds push messages to `MyFirebaseMessaging` and checks the notifications, vibration and tone
 * players they produce. It also checks where a tap on a notification leads. Each test first writes
 * the notification settings into the SharedPreferences files NotifSettActivity uses, then calls
 * `receive`. It then reads back the `NotificationManager` shadow, the vibrator shadow and the
 * `MediaPlayer` shadows collected by `phoneHas`. A tap is replayed by building MainActivity from
 * the notification's saved content Intent.
 */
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

/** Pushes in: shown as the notification settings say; a tap opens the app at the deeplink. */
@RunWith(RobolectricTestRunner.class)
public class PushInTest {


    /** Hands a push to the service as Firebase Messaging does (data as the push service sends it). */
    private static void receive(String body, String deeplink) {
        // A new service instance is built for each push. Its data carries a fixed "title" and the
        // given "msg" and "deeplink".
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("layers@push").addData("title", "New message from Bob Durand")
                .addData("msg", body).addData("deeplink", deeplink).build());
    }

    /** The phone has this tone; the players made from now on are collected. */
    private static List<ShadowMediaPlayer> phoneHas(Uri tone) {
        // The tone is registered as playable media with a 400 ms duration and no preparation
        // delay, so players given that URI can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone), new ShadowMediaPlayer.MediaInfo(400, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every shadow player created after this call is added to the returned list, which is how
        // the tests see which data source each player was given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void pushIsShownAsTheSettingsSayAndATapOpensItsChat() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tone and vibration picked in NotifSettActivity; the phone has that tone.
        Uri tone = Uri.parse("content://media/internal/audio/media/31");
        app.getSharedPreferences("mNotifUri", Context.MODE_PRIVATE).edit().putString("mNotifUri_", tone.toString()).commit();
        app.getSharedPreferences("mss", Context.MODE_PRIVATE).edit().putInt("mss_", 2).commit();
        List<ShadowMediaPlayer> players = phoneHas(tone);

        // Two pushes from different senders are received. The first notification listed then
        // carries the second push's text.
        receive("See you at 7", "u2,Bob Durand,,false");
        receive("On my way", "u3,Chloe Petit,,false");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("On my way", shown.extras.getString(Notification.EXTRA_TEXT));
        // With "mss_" set to 2, the vibrator runs for 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Index 1 is the second player created, and it plays the stored tone.
        assertEquals(DataSource.toDataSource(app, tone), players.get(1).getDataSource());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap Intent carries the deeplink string unchanged. MainActivity then opens
        // MessageActivity with "dialogId" set to its first comma-separated field, "u3".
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

    @Test
    public void aSilentToneStillShowsThePush() {
        Application app = RuntimeEnvironment.getApplication();
        // "No tone" as NotifSettActivity keeps a silent choice.
        app.getSharedPreferences("mNotifUri", Context.MODE_PRIVATE).edit().putString("mNotifUri_", "").commit();
        receive("See you at 7", "u2,Bob Durand,,false");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With this stored tone value, the push still yields exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void calendarAndListPushesFollowTheirOwnSettings() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri tone = Uri.parse("content://media/internal/audio/media/32");
        app.getSharedPreferences("cNotifUri", Context.MODE_PRIVATE).edit().putString("cNotifUri_", tone.toString()).commit();
        app.getSharedPreferences("tNotifUri", Context.MODE_PRIVATE).edit().putString("tNotifUri_", tone.toString()).commit();
        // "cal_" set to 2 gives the same 500 ms vibration as "mss_" set to 2 for messages.
        app.getSharedPreferences("cal", Context.MODE_PRIVATE).edit().putInt("cal_", 2).commit();
        List<ShadowMediaPlayer> players = phoneHas(tone);
        WebStandIn.pointAppAtMe();
        Launcher.phone(48.8566, 2.3522);

        receive("\uD83D\uDCC5 : Picnic", "calendar");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("\uD83D\uDCC5 : Picnic", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The last player created is the one for this push, and it plays the calendar tone.
        assertEquals(DataSource.toDataSource(app, tone), players.get(players.size() - 1).getDataSource());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Launcher.run(1500);
        // The "calendar" deeplink leads MainActivity to put a CalendarFragment in
        // `fragment_container`.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarFragment);

        // A to-do-list push: shown or not by the To-do-list switch, and its tap opens the lists.
        manager.cancelAll();
        app.getSharedPreferences("tdlNotif", Context.MODE_PRIVATE).edit().putBoolean("tdlNotifBool_", false).commit();
        receive("\u2611\uFE0F : Chores", "todolist");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        app.getSharedPreferences("tdlNotif", Context.MODE_PRIVATE).edit().putBoolean("tdlNotifBool_", true).commit();
        // Messaging is switched off while To-do-list is on. The push is still shown, so to-do
        // pushes follow only "tdlNotifBool_".
        app.getSharedPreferences("messNotif", Context.MODE_PRIVATE).edit().putBoolean("messNotifBool_", false).commit();
        receive("\u2611\uFE0F : Chores", "todolist");
        shown = shadowOf(manager).getAllNotifications().get(0);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Launcher.run(1500);
        assertEquals(TDListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
