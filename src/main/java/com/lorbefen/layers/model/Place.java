/*
 * Read-only record of a place: a name, vicinity text, coordinates, an identifier and an int icon
 * value, all fixed by the constructor and exposed only through getters.
 */
package com.lorbefen.layers.model;

public class Place {
    private String name;
    private String vicinity;
    /**
     * Boxed Doubles, so lat and lng may be null; unboxing a null into a double throws
     * NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String placeId;
    private int icon;

    public Place(String name, String vicinity, Double lat, Double lng, String placeId, int icon) {
        this.name = name;
        this.vicinity = vicinity;
        this.lat = lat;
        this.lng = lng;
        this.placeId = placeId;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getIcon() {
        return icon;
    }
}
