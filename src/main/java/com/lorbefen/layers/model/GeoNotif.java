/*
 * Records a place with its string coordinates and radius, the group it belongs to, and lists of
 * ids and names for entries and exits. The getters return the stored lists themselves, so changes
 * made through them reach this object.
 */
package com.lorbefen.layers.model;

import java.util.ArrayList;

public class GeoNotif {
    private String place;
    private String lat;
    private String lng;
    private float radius;
    private String groupId;
    private String groupName;
    /**
     * These empty lists are replaced in the constructor by the lists passed in, so a null argument
     * leaves the field null rather than empty.
     */
    private ArrayList<String> entIds = new ArrayList<String>();
    /**
     * entNames pairs with entIds and extNames with extIds by name only; nothing here checks that
     * each pair has the same length.
     */
    private ArrayList<String> entNames = new ArrayList<String>();
    private ArrayList<String> extIds = new ArrayList<String>();
    private ArrayList<String> extNames = new ArrayList<String>();

    public GeoNotif(String place, String lat, String lng, float radius, String groupId, String groupName, ArrayList<String> entIds, ArrayList<String> entNames, ArrayList<String> extIds, ArrayList<String> extNames) {
        this.place = place;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.groupId = groupId;
        this.groupName = groupName;
        this.entIds = entIds;
        this.entNames = entNames;
        this.extIds = extIds;
        this.extNames = extNames;
    }

    public String getPlace() {
        return place;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public float getRadius() {
        return radius;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }


    public ArrayList<String> getEntIds() {
        return entIds;
    }

    public ArrayList<String> getEntNames() {
        return entNames;
    }

    public ArrayList<String> getExtIds() {
        return extIds;
    }

    public ArrayList<String> getExtNames() {
        return extNames;
    }
}
