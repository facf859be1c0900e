package com.lorbefen.layers.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Details of a place picked in the address search, filled one setter at a time. Every value may be
 * null when the place lookup did not return it.
 */
public class PlaceInfo {
    private String name;
    private String address;
    private String id;
    private LatLng latlng;
    private String phoneNumber;
    private Uri websiteUri;

    public PlaceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    public void setWebsiteUri(Uri websiteUri) {
        this.websiteUri = websiteUri;
    }
}
