// Stand-in for the old Places client's AutocompleteFilter. The app only declares a field of this
// type (always null).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
