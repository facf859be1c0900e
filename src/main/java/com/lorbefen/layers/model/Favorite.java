package com.lorbefen.layers.model;

/**
 * A saved favourite place. It is stored with Gson as part of a JSON array, so the field names are
 * the stored keys and must not be renamed. lat and lng are kept as Strings.
 */
public class Favorite {
    private String name;
    private String address;
    private String phone;
    private String url;
    private String lat;
    private String lng;

    public Favorite(String name, String address, String phone, String url, String lat, String lng) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.url = url;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
