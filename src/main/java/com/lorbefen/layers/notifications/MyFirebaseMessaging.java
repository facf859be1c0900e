/*
 * Receives Firebase push messages and turns each one into a notification whose visibility, sound
 * and vibration follow per-section user settings. onCreate reads those settings once into fields,
 * and onMessageReceived consults them for every message. onMessageReceived parses the deeplink
 * with Batch and picks a section. On Android O and later it vibrates and plays the tone itself,
 * then calls sendOreoNotification, which posts through OreoNotification's channel. Below O it
 * calls sendNotification, which puts the sound on the notification. The deeplink and defaultSound
 * fields are written by onMessageReceived and read by the send methods, so they must be set before
 * those calls.
 */
package com.lorbefen.layers.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.batch.android.BatchPushPayload;
import com.lorbefen.layers.MainActivity;
import com.lorbefen.layers.MessageActivity;
import com.lorbefen.layers.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    protected String TAG = MyFirebaseMessaging.class.getSimpleName();
    public String title;
    public String body;
    private Uri defaultSound;
    private Uri mNotifUri;
    private Uri cNotifUri;
    private Uri tNotifUri;
    /**
     * Show switches for the chat, calendar and to-do sections; each defaults to true when unset.
     */
    private boolean messBool;
    private boolean calBool;
    private boolean tdlBool;
    /**
     * Vibration choices: 0 none, 1 two short pulses, 2 one 500 ms pulse, 3 four long pulses; each
     * defaults to 1.
     */
    private int checkedFRVib;
    private int checkedMssVib;
    private int checkedCalVib;
    private int checkedTdlVib;
    private Intent intent;
    private NotificationManager mNotificationManager;
    private static final String CHANNEL_ID = "com.lorbefen.layers.notifications";
    private static final String CHANNEL_NAME = "chatnotif";
    private String deeplink;
    private Uri NOTIFICATION_SOUND_URI;

    @Override
    public void onCreate() {
        super.onCreate();

        // Also reassigned whenever a message is shown, so after that it holds the last chosen tone
        // rather than the system default.
        defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Preferences are read only here, once per service instance, so a setting changed later
        // takes effect only after the service is created again.
        SharedPreferences messNotif = getSharedPreferences("messNotif", MODE_PRIVATE);
        messBool = messNotif.getBoolean("messNotifBool_", true);
        SharedPreferences calNotif = getSharedPreferences("calNotif", MODE_PRIVATE);
        calBool = calNotif.getBoolean("calNotifBool_", true);
        SharedPreferences tdlNotif = getSharedPreferences("tdlNotif", MODE_PRIVATE);
        tdlBool = tdlNotif.getBoolean("tdlNotifBool_", true);
        SharedPreferences mNotif = getSharedPreferences("mNotifUri", MODE_PRIVATE);
        // The sound URIs fall back to the system notification sound when none is stored.
        mNotifUri = Uri.parse(mNotif.getString("mNotifUri_", defaultSound.toString()));
        SharedPreferences cNotif = getSharedPreferences("cNotifUri", MODE_PRIVATE);
        cNotifUri = Uri.parse(cNotif.getString("cNotifUri_", defaultSound.toString()));
        SharedPreferences tNotif = getSharedPreferences("tNotifUri", MODE_PRIVATE);
        tNotifUri = Uri.parse(tNotif.getString("tNotifUri_", defaultSound.toString()));

        SharedPreferences fr = getSharedPreferences("fr", MODE_PRIVATE);
        checkedFRVib = fr.getInt("fr_", 1);
        SharedPreferences mss = getSharedPreferences("mss", MODE_PRIVATE);
        checkedMssVib = mss.getInt("mss_", 1);
        SharedPreferences cal = getSharedPreferences("cal", MODE_PRIVATE);
        checkedCalVib = cal.getInt("cal_", 1);
        SharedPreferences tdl = getSharedPreferences("tdl", MODE_PRIVATE);
        checkedTdlVib = tdl.getInt("tdl_", 1);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // When the PREFS flag userBool is true, every incoming push is dropped with no
        // notification, sound or vibration.
        if (!userBool()){
        try {
            // Kept in a field because sendOreoNotification reads it to build the launch intent.
            deeplink = BatchPushPayload.payloadFromFirebaseMessage(remoteMessage).getDeeplink();
        } catch (BatchPushPayload.ParsingException e) {
            e.printStackTrace();
        }

            // Each section has its own switch, tone and vibration. The exact deeplinks "calendar"
            // and "todolist" pick the Calendar and To-do-list settings. Any other value, including
            // null, is handled as a chat message.
            boolean show = messBool;
            Uri tone = mNotifUri;
            int vib = checkedMssVib;
            // Calling equals on the literal means a null deeplink does not throw.
            if ("calendar".equals(deeplink)) {
                show = calBool;
                tone = cNotifUri;
                vib = checkedCalVib;
            } else if ("todolist".equals(deeplink)) {
                show = tdlBool;
                tone = tNotifUri;
                vib = checkedTdlVib;
            }

            // On Android O and later, vibration comes from the Vibrator service here, because the
            // OreoNotification channel disables vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // With the section's switch off, nothing is vibrated, played or posted.
                if (show) {
                    defaultSound = tone;

                    // Any value other than 1, 2 or 3 gives no vibration.
                    if (vib != 0) {
                        if (vib == 1) {
                            // Timings alternate off and on, starting with off: 0 ms wait, 250 on,
                            // 250 off, 250 on, which gives two short pulses; repeat index -1 plays
                            // it once.
                            long[] mVib = {0, 250, 250, 250};
                            Vibrator vMss = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vMss.vibrate(VibrationEffect.createWaveform(mVib, -1));
                        } else if (vib == 2) {
                            Vibrator vMss = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vMss.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else if (vib == 3) {
                            // Amplitude 0 marks the off steps and 255 the on steps: pulses of 400,
                            // 600, 800 and 1000 ms with 800 ms gaps, 5200 ms in all, played once.
                            long[] mVib = {0, 400, 800, 600, 800, 800, 800, 1000};
                            Vibrator vMss = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vMss.vibrate(VibrationEffect.createWaveform(mVib, new int[]{0, 255, 0, 255, 0, 255, 0, 255}, -1));
                        }
                    }

                    // The ringtone is played directly because the channel used for the
                    // notification has no sound. A silent choice ("") gives no ringtone.
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultSound);
                    if (r != null) {
                        r.play();
                    }

                    sendOreoNotification(remoteMessage);
                }
            } else {
                // Below O the chat branch checks messBool directly; show holds the same value
                // here, because show is changed only for calendar or to-do. No Vibrator call is
                // made on this path.
                if (!"calendar".equals(deeplink) && !"todolist".equals(deeplink)) {
                    if (messBool) {

                        // A stored URI containing "25" or "26" is swapped for the bundled beep or
                        // bell. Any other URI is played as it is stored.
                        defaultSound = mNotifUri;
                        if (mNotifUri.toString().contains("25")) {
                            defaultSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.beep);
                        } else if (mNotifUri.toString().contains("26")) {
                            defaultSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.bell);
                        }

                        sendNotification(remoteMessage);
                    }
                }else {
                    if (show) {
                        // Calendar and to-do tones are used as stored, without the substitution
                        // the chat branch applies.
                        defaultSound = tone;
                        sendNotification(remoteMessage);
                    }
                }
            }
        }
    }

    /**
     * Takes the title from the data key "title" and the body from "msg", unlike sendNotification,
     * which reads "body"; onMessageReceived must already have set deeplink.
     */
    private void sendOreoNotification(RemoteMessage remoteMessage){
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("msg");

        // MainActivity gets the deeplink as the "deeplink" extra; when deeplink is null the extra
        // is absent.
        intent = new Intent(this, MainActivity.class);
        if (deeplink != null) {
            intent.putExtra("deeplink", deeplink);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, so the intent can be sent only once; the latest
        // push's deeplink replaces the one a pending earlier notification holds.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // A new instance per message, so its constructor submits the channel again each time.
        OreoNotification oreoNotification = new OreoNotification(this);

        Notification.Builder builder = oreoNotification.getOreoNotification(title, body, resultPendingIntent, defaultSound);

        // Fixed id 0, so each push replaces whatever notification of id 0 is still showing.
        oreoNotification.getManager().notify(0, builder.build());
        Log.d(TAG, "defaultSound is " + defaultSound);
    }

    /**
     * Path below Android O: reads user, icon, title and body from the data map and uses the
     * defaultSound field chosen by onMessageReceived.
     */
    private void sendNotification(RemoteMessage remoteMessage){

        String user = remoteMessage.getData().get("user");
        String icon = remoteMessage.getData().get("icon");
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        remoteMessage.getNotification();
        // Made from the whole of user, so any sender id gives a number of at least 0, letters and
        // long ids included. A null user throws.
        int requestCode = user.hashCode() & Integer.MAX_VALUE;
        Intent intent = new Intent(this, MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", user);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is per sender, so each sender's tap intent stays separate. For user
        // "ab", hashCode 3105 gives request code 3105; a hash of -5 gives 2147483643.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        // The data value "icon" must be a decimal int resource id; a missing or non-numeric value
        // makes parseInt throw NumberFormatException.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Integer.parseInt(icon))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);


        NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since requestCode is never negative, notificationId always equals it. Each sender gets
        // one notification, which that sender's next message replaces.
        int notificationId = 0;
        if (requestCode > 0){
            notificationId = requestCode;
        }

        noti.notify(notificationId, builder.build());
    }

    /**
     * Reads "userBool" from the "PREFS" file on every call, defaulting to false, so a change
     * applies to the next message without recreating the service.
     */
    private Boolean userBool() {
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        return prefs.getBoolean("userBool", false);
    }
}
