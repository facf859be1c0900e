// Stand-in for the Google Maps MapFragment (platform android.app.Fragment): shows a stand-in
// MapView and hands out its GoogleMap through getMapAsync.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    private GoogleMap map(Context context) {
        if (map == null) map = new GoogleMap(context);
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map(inflater.getContext()));
    }

    /** Calls back on the main looper, never from inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        MapView.postMapReady(map(getActivity()), callback);
    }
}
