package com.lorbefen.layers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.lorbefen.layers.model.DataHolder;

/**
 * Starts MyLocationService again once the phone has booted, for the signed-in user. The chat
 * screens also use it as the base of their local broadcast receivers, which override onReceive.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        // After a reboot no screen has run, so the service's user is taken from the sign-in.
        if (DataHolder.getUid() == null) {
            DataHolder.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        ContextCompat.startForegroundService(context, new Intent(context, MyLocationService.class));
    }
}
