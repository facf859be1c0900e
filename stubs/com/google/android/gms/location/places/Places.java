// Stand-in for the old Places client's entry point (com.google.android.gms.location.places, no
// longer served).
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Context context, PlacesOptions options) {
        return new PlaceDetectionClient();
    }
}
