/*
 * Plain holder for one reminder row, with no checks or conversion anywhere. The full constructor
 * assigns every column. The shorter one is for a reminder that has no row yet. Getters and setters
 * read or replace one column at a time.
 */
package com.lorbefen.layers.model;

/**
 * A calendar reminder as kept in the local reminder database. date is "d/M/yyyy" and time "H:mm";
 * repeat and active hold the strings "true" or "false". The ID is 0 until the database has given
 * the row one.
 */
public class Reminder {
    /**
     * Row key. setID lets a key be attached to a reminder that was built with the shorter
     * constructor.
     */
    private int mID;
    private String mTitle;
    private String mDate;
    private String mTime;
    private String mRepeat;
    /**
     * A count kept as text, like the other repeat fields. Nothing here parses it, so any string is
     * accepted.
     */
    private String mRepeatNo;
    private String mRepeatType;
    private String mActive;
    /**
     * Text describing the reminder's timing; the calendar tests store "Starting now" here.
     */
    private String mTimeTo;
    /**
     * Key of the calendar event the reminder belongs to. The calendar tests tie a reminder to
     * event "e1" through this field, which makes that event's row show its bell.
     */
    private String mEventId;
    /**
     * The only non-text column besides the ID; the calendar tests pass 1.
     */
    private int mSelectedNotif;

    public Reminder(int ID, String title, String date, String time, String repeat, String repeatNo, String repeatType, String active, String timeTo, String eventId, int selectedNotif) {
        this.mID = ID;
        this.mTitle = title;
        this.mDate = date;
        this.mTime = time;
        this.mRepeat = repeat;
        this.mRepeatNo = repeatNo;
        this.mRepeatType = repeatType;
        this.mActive = active;
        this.mTimeTo = timeTo;
        this.mEventId = eventId;
        this.mSelectedNotif = selectedNotif;
    }

    /**
     * Chains to the full constructor with ID 0, so every column is assigned in one place. A new
     * column has to be added there first.
     */
    public Reminder(String title, String date, String time, String repeat, String repeatNo, String repeatType, String active, String timeTo, String eventId, int selectedNotif) {
        this(0, title, date, time, repeat, repeatNo, repeatType, active, timeTo, eventId, selectedNotif);
    }

    public int getID() {
        return mID;
    }

    public void setID(int ID) {
        mID = ID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public void setRepeat(String repeat) {
        mRepeat = repeat;
    }

    public String getRepeatNo() {
        return mRepeatNo;
    }

    public void setRepeatNo(String repeatNo) {
        mRepeatNo = repeatNo;
    }

    public String getRepeatType() {
        return mRepeatType;
    }

    public void setRepeatType(String repeatType) {
        mRepeatType = repeatType;
    }

    public String getActive() {
        return mActive;
    }

    public void setActive(String active) {
        mActive = active;
    }

    public String getTimeTo() {
        return mTimeTo;
    }

    public void setTimeTo(String timeTo) {
        mTimeTo = timeTo;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public int getSelectedNotif() {
        return mSelectedNotif;
    }

    public void setSelectedNotif(int selectedNotif) {
        mSelectedNotif = selectedNotif;
    }
}
