// Stand-in for the Google Maps MapView: a plain FrameLayout in the map's colour that hands out one
// stand-in GoogleMap. Nothing is rendered.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.map = new GoogleMap(context);
        init();
    }

    /** Used by the map fragments, which own the GoogleMap they hand out. */
    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        init();
    }

    private void init() {
        map.setView(this);
        setBackgroundColor(GoogleMap.MAP_COLOR);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Calls back on the main looper, never from inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        postMapReady(map, callback);
    }

    static void postMapReady(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
