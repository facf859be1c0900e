// Stand-in for the new Places SDK PlacesClient. The app creates one and calls nothing on it
// (its searches go through the Autocomplete widget), so it has no members.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
