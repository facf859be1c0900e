// Stand-in for the Google Maps GoogleMap (play-services-maps needs the Google Play services app,
// which Robolectric does not have). Nothing is rendered: the map keeps its markers, circles and
// camera, calls the info-window listener through performInfoWindowClick, and snapshot() gives a
// plain bitmap the size of the map view.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** The plain colour of the (unrendered) map and of its snapshots. */
    static final int MAP_COLOR = 0xffe8e4dc;

    private final Context context;
    private View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnInfoWindowClickListener infoWindowClickListener;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        synchronized (circles) {
            circles.add(circle);
        }
        return circle;
    }

    /** Removes all markers and circles. */
    public final void clear() {
        Marker.clearAll(markers);
        synchronized (circles) {
            circles.clear();
        }
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    /** No animation: the camera is where it ends at once. */
    public final void animateCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    /** Throws SecurityException without a location permission, as the real map does. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Calls back on the main looper with a plain bitmap the size of the map view. */
    public final void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int w = view != null && view.getWidth() > 0 ? view.getWidth() : 640;
                int h = view != null && view.getHeight() > 0 ? view.getHeight() : 480;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(MAP_COLOR);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    // ---- Stand-in accessors for tests and the launcher (not part of the real API) ----

    /** The markers now on the map, oldest first. */
    public final List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    /** The circles now on the map, oldest first. */
    public final List<Circle> getCircles() {
        synchronized (circles) {
            return new ArrayList<>(circles);
        }
    }

    /** Does what a tap on the marker's info window does: calls the info-window listener. */
    public final void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
