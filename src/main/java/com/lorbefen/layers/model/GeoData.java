/*
 * Describes one saved place and what to do when the device enters or leaves it. It holds a name
 * and string coordinates, an enable check box, an integer radius, and an entry and an exit
 * selection code. For each direction it also holds an SMS option with recipient name, phone number
 * and text, plus a notification option with its text. The entry and exit settings mirror each
 * other field for field. All fields are private with getters only, so an instance cannot change
 * after construction.
 */
package com.lorbefen.layers.model;

public class GeoData {
    private String name;
    private String lat;
    private String lng;
    private boolean checkBox;
    /**
     * The radius is an int here, while GeoActData and GeoNotif keep theirs as float.
     */
    private int geoRadius;
    private int entrySelection;
    private int exitSelection;
    /**
     * Each SMS and notification group is a flag followed by its data; the strings are stored
     * whatever the flag is, so a false flag may still come with text.
     */
    private boolean entrySMS;
    private String entrySMSName;
    private String entryPhoneNo;
    private String entrySMSText;
    private boolean exitSMS;
    private String exitSMSName;
    private String exitPhoneNo;
    private String exitSMSText;
    private boolean entryNotif;
    private String entryNotifText;
    private boolean exitNotif;
    private String exitNotifText;

    /**
     * Takes nineteen positional parameters, with runs of adjacent Strings in both halves; entry
     * and exit arguments of the same type can be swapped without a compile error.
     */
    public GeoData(String name, String lat, String lng, boolean checkBox, int geoRadius, int entrySelection, int exitSelection, boolean entrySMS, String entrySMSName, String entryPhoneNo, String entrySMSText, boolean exitSMS, String exitSMSName, String exitPhoneNo, String exitSMSText, boolean entryNotif, String entryNotifText, boolean exitNotif, String exitNotifText) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.checkBox = checkBox;
        this.geoRadius = geoRadius;
        this.entrySelection = entrySelection;
        this.exitSelection = exitSelection;
        this.entrySMS = entrySMS;
        this.entrySMSName = entrySMSName;
        this.entryPhoneNo = entryPhoneNo;
        this.entrySMSText = entrySMSText;
        this.exitSMS = exitSMS;
        this.exitSMSName = exitSMSName;
        this.exitPhoneNo = exitPhoneNo;
        this.exitSMSText = exitSMSText;
        this.entryNotif = entryNotif;
        this.entryNotifText = entryNotifText;
        this.exitNotif = exitNotif;
        this.exitNotifText = exitNotifText;
    }

    public String getName() {
        return name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public boolean isCheckBox() {
        return checkBox;
    }

    public int getGeoRadius() {
        return geoRadius;
    }

    public int getEntrySelection() {
        return entrySelection;
    }

    public int getExitSelection() {
        return exitSelection;
    }

    public boolean isEntrySMS() {
        return entrySMS;
    }

    public String getEntrySMSName() {
        return entrySMSName;
    }

    public String getEntryPhoneNo() {
        return entryPhoneNo;
    }

    public String getEntrySMSText() {
        return entrySMSText;
    }

    public boolean isExitSMS() {
        return exitSMS;
    }

    public String getExitSMSName() {
        return exitSMSName;
    }

    public String getExitPhoneNo() {
        return exitPhoneNo;
    }

    public String getExitSMSText() {
        return exitSMSText;
    }

    public boolean isEntryNotif() {
        return entryNotif;
    }

    public String getEntryNotifText() {
        return entryNotifText;
    }

    public boolean isExitNotif() {
        return exitNotif;
    }

    public String getExitNotifText() {
        return exitNotifText;
    }
}
