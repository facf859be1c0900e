// Stand-in for the old Places client's GeoDataClient (no longer served). The app creates it and calls
// nothing on it: place lookups go through the new Places widget and the Places web service.
package com.google.android.gms.location.places;

public class GeoDataClient {
    GeoDataClient() {
    }
}
