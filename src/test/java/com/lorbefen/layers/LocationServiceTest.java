/*
 * Checks MyLocationService end to end: geofences and a position notice are stored as JSON arrays
 * in shared preferences before anything starts, BootReceiver must queue the service, and the
 * service is built twice in a row as a restart would. Moving the phone with Launcher.phone and
 * turning the looper with Launcher.run lets the service publish u1's position, fire the entry and
 * exit actions and post the arrival notice. Results are read back from the database, the audio
 * manager and the notification manager.
 */
package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbefen.layers.model.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MyLocationService publishes the phone's position and runs the stored geofences and notices. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * The Robolectric application; services built by Robolectric share it, so preferences written
     * here are the ones the service reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The start point, 48.85, is 0.05 degrees of latitude north of Home's 48.80, so the
        // service starts outside Home and the later move into it counts as an entry.
        FirebaseDatabase.reset();
        DataHolder.setUid("u1");
        DataHolder.setUserName("Ann Martin");
        Launcher.phone(48.85, 2.30);
    }


    /**
     * Returns the snapshot, or null when the listener has not fired within the 200 ms run or the
     * read is cancelled.
     */
    static DataSnapshot read(String path) {
        final DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                got[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Launcher.run(200);
        return got[0];
    }

    @Test
    public void publishesPositionRunsGeofenceActionsAndPostsNotices() {
        // Home (48.80, 2.30): on entry messages to Bob and Chloe and silent mode. Work is where Bob is now,
        // with a notice when he arrives.
        app.getSharedPreferences("geofences", Context.MODE_PRIVATE).edit().putString("geofences_", "["
                + "{\"place\":\"Home\",\"lat\":\"48.80\",\"lng\":\"2.30\",\"radius\":0.2,\"entryBool\":true,\"actionSelect\":7,\"msgTxt\":\"I am home\",\"msgRecId\":\"u2\"},"
                + "{\"place\":\"Home\",\"lat\":\"48.80\",\"lng\":\"2.30\",\"radius\":0.2,\"entryBool\":true,\"actionSelect\":4},"
                + "{\"place\":\"Home\",\"lat\":\"48.80\",\"lng\":\"2.30\",\"radius\":0.2,\"exitBool\":true,\"actionSelect\":5},"
                + "{\"place\":\"Home\",\"lat\":\"48.80\",\"lng\":\"2.30\",\"radius\":0.2,\"entryBool\":true,\"actionSelect\":7,\"msgTxt\":\"Hi Chloe\",\"msgRecId\":\"u3\"}]").commit();
        // Four Home geofences share one center and radius: three fire on entry, one on exit, and
        // the two message ones carry a text and a receiver id. The notice lists ids and names for
        // entry and exit as parallel arrays.
        app.getSharedPreferences("geonotices", Context.MODE_PRIVATE).edit().putString("geonotices_", "[{\"place\":\"Work\","
                + "\"lat\":\"48.8606\",\"lng\":\"2.3376\",\"radius\":0.3,\"entIds\":[\"u2\"],\"entNames\":[\"Bob Durand\"],\"extIds\":[],\"extNames\":[]}]").commit();

        // It is started again at boot.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // BootReceiver must have queued a start for MyLocationService; its intent is reused for
        // both builds below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        // create and then startCommand with flags 0 and start id 1, after which the service must
        // be in the foreground with a notification.
        ServiceController<MyLocationService> first = Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
        assertNotNull("its foreground notification has an icon", shadowOf(first.get()).getLastForegroundNotification().getSmallIcon());
        // A geofence edit stops it and starts it again.
        first.destroy();
        // A fresh instance from the same intent stands for the restart after the first is
        // destroyed.
        Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
        Launcher.run(500);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The arrival notice is posted under id 0.
        Notification notice = shadowOf(nm).getNotification(0);
        assertNotNull(notice);
        assertEquals("Bob Durand has arrived at Work", shadowOf(notice).getContentText().toString());

        // The phone walks home.
        Launcher.phone(48.8005, 2.3001);
        // One second of run lets the location update reach the service and its database writes
        // finish.
        Launcher.run(1000);

        // GeoFire keeps the position under l as a latitude, longitude pair, so index 0 is the
        // latitude just set.
        assertEquals(48.8005, read("Location/u1/l/0").getValue(Double.class), 1e-9);
        // After entering Home the ringer must read vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        int sent = 0;
        for (DataSnapshot m : read("Messages").getChildren()) {
            // Each text maps to its intended receiver; a message with any other text gets an empty
            // receiver and so fails the match below.
            String to = "I am home".equals(m.child("text").getValue(String.class)) ? "u2" : "Hi Chloe".equals(m.child("text").getValue(String.class)) ? "u3" : "";
            // A message counts only when u1 sent it to that receiver with an empty groupId, the
            // shape of a direct chat message.
            if ("u1".equals(m.child("senderId").getValue(String.class)) && to.equals(m.child("receiverId").getValue(String.class))
                    && "".equals(m.child("groupId").getValue(String.class))) sent++;
        }
        assertEquals("direct messages to Bob and Chloe as the chats read them", 2, sent);

        // And out again: the ringer is turned back up.
        Launcher.phone(48.83, 2.30);
        // 48.83 is 0.03 degrees from Home's center, far enough out for the exit geofence to fire.
        Launcher.run(1000);
        assertEquals(48.83, read("Location/u1/l/0").getValue(Double.class), 1e-9);
        // The exit action returns the ringer to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }
}
