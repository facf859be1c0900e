/*
 * Carries the settings for one location-triggered action: the place and its coordinates, a radius,
 * whether to fire on entry and on exit, an action choice code, notification and message texts with
 * a recipient id, and location link data. All fields are private with getters only, so an instance
 * is fixed once built.
 */
package com.lorbefen.layers.model;

public class GeoActData {
    private String place;
    /**
     * Latitude and longitude are kept as strings, not numbers, so any numeric use needs a parse
     * first.
     */
    private String lat;
    private String lng;
    private float radius;
    private boolean entryBool;
    private boolean exitBool;
    private int actionSelect;
    private String notifTxt;
    private String msgTxt;
    private String msgRecId;
    private boolean locationMsgBool;
    private String locationUrl;
    private String chatMapUrl;

    /**
     * Takes thirteen positional arguments, with several adjacent Strings and booleans; a swapped
     * pair compiles without error, so match each call to the field order.
     */
    public GeoActData(String place, String lat, String lng, float radius, boolean entryBool, boolean exitBool, int actionSelect, String notifTxt,String msgTxt, String msgRecId, boolean locationMsgBool, String locationUrl, String chatMapUrl) {
        this.place = place;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.entryBool = entryBool;
        this.exitBool = exitBool;
        this.actionSelect = actionSelect;
        this.notifTxt = notifTxt;
        this.msgTxt = msgTxt;
        this.msgRecId = msgRecId;
        this.locationMsgBool = locationMsgBool;
        this.locationUrl = locationUrl;
        this.chatMapUrl = chatMapUrl;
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

    public int getActionSelect() {
        return actionSelect;
    }

    public String getNotifTxt() {
        return notifTxt;
    }

    public String getMsgTxt() {
        return msgTxt;
    }

    public String getMsgRecId() {
        return msgRecId;
    }

    public boolean isEntryBool() {
        return entryBool;
    }

    public boolean isExitBool() {
        return exitBool;
    }

    public boolean isLocationMsgBool() {
        return locationMsgBool;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getChatMapUrl() {
        return chatMapUrl;
    }
}
