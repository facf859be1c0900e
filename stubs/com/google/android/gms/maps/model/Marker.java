// Stand-in for the Google Maps Marker: a marker kept by the stand-in GoogleMap. Removing it takes
// it off that map; the info window state is kept so that tests can check it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addMarker, which passes its marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in accessor: the icon last set, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        if (!removed) infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        synchronized (owner) {
            owner.remove(this);
        }
    }

    /** Stand-in accessor: true once remove() or GoogleMap.clear() took it off the map. */
    public boolean isRemoved() {
        return removed;
    }

    void markRemoved() {
        removed = true;
        infoWindowShown = false;
    }

    /** Called by GoogleMap.clear(). */
    public static void clearAll(List<Marker> markers) {
        synchronized (markers) {
            for (Marker m : markers) m.markRemoved();
            markers.clear();
        }
    }

    @Override
    public String toString() {
        return "Marker{" + title + " @ " + position + "}";
    }
}
