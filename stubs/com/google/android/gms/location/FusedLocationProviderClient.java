// Stand-in for the fused location FusedLocationProviderClient. It hands on to
// android.location.LocationManager, which Robolectric's ShadowLocationManager feeds:
// getLastLocation is the newest last-known fix of the GPS, network, "fused" and passive providers;
// requestLocationUpdates listens to GPS_PROVIDER and passes every fix to the LocationCallback on
// the given looper (or the calling thread's, or the main one).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] LAST_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused",
            LocationManager.PASSIVE_PROVIDER};

    /** Callbacks of all clients, so that a new client can remove what another one added. */
    private static final Map<LocationCallback, LocationListener> LISTENERS =
            Collections.synchronizedMap(new IdentityHashMap<LocationCallback, LocationListener>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A completed task: the newest last-known fix, or null when there is none. */
    public Task<Location> getLastLocation() {
        LocationManager lm = locationManager();
        Location best = null;
        try {
            for (String provider : LAST_LOCATION_PROVIDERS) {
                Location l;
                try {
                    l = lm.getLastKnownLocation(provider);
                } catch (IllegalArgumentException unknownProvider) {
                    continue;
                }
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(best);
    }

    /**
     * Registers the callback (replacing an earlier registration of the same callback). Throws
     * SecurityException without a location permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (LISTENERS.get(callback) != this) return; // removed meanwhile
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LISTENERS.put(callback, listener);
        try {
            // Every fix is passed on; the request's intervals only matter to a real device.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper);
        } catch (RuntimeException e) {
            LISTENERS.remove(callback);
            throw e;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
