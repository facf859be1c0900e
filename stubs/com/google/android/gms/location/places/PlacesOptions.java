// Stand-in for the old Places client's PlacesOptions (the old client is no longer served). The app
// passes null.
package com.google.android.gms.location.places;

public final class PlacesOptions {
}
