// Stand-in for the fused location Geofence. The app only declares a list of it and never builds
// one (its geofences are GeoFire queries in MyLocationService), so this is the bare type.
package com.google.android.gms.location;

public interface Geofence {
    String getRequestId();
}
