// Stand-in for the Google Maps BitmapDescriptor: names the image of a marker, either a drawable
// resource id or a Bitmap. Nothing is drawn; the map keeps it so that tests can see which icon a
// marker has.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in accessor: the drawable id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in accessor: the Bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
