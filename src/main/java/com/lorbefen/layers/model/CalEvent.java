package com.lorbefen.layers.model;

/**
 * One calendar event as stored under Calendar/<eventId>; the field names are the child names
 * there. startDate and endDate are "EEE, dd MMM, yyyy", startTime and endTime "hh:mm AM".
 * iconDrawable (0 to 10) and iconColor (0 to 5) are spinner positions, not resource ids.
 * repeatType is "none", "day", "week", "mth" or "yr"; repeatTillDate is "yyyyMMdd" or "".
 */
public class CalEvent {
    public String eventId;
    public String eventTitle;
    public String locationName;
    public String locationUrl;
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;
    public boolean alldayBool;
    public int iconDrawable;
    public int iconColor;
    public boolean repeatBool;
    public boolean foreverBool;
    public int repeatNo;
    public String repeatType;
    public String repeatTillDate;
    public int repeatCount;
    public String repeatText;
    public String noteText;
    public String groupId;
    public String creatorName;
    public long createTimeMillis;
    public String modifierName;
    public long modifyTimeMillis;
    /**
     * Shared by all events made from one repeating entry, so they can be deleted together.
     */
    public String groupEventId;
    /**
     * How many events fall on startDate (1 to 4); chooses the calendar marker.
     */
    public int sameDateCount;

    public CalEvent(String eventId, String eventTitle, String locationName, String locationUrl, String startDate, String endDate, String startTime, String endTime, boolean alldayBool, int iconDrawable, int iconColor, boolean repeatBool, boolean foreverBool, int repeatNo, String repeatType, String repeatTillDate, int repeatCount, String repeatText, String noteText, String groupId, String creatorName, long createTimeMillis, String modifierName, long modifyTimeMillis, String groupEventId, int sameDateCount) {
        this.eventId = eventId;
        this.eventTitle = eventTitle;
        this.locationName = locationName;
        this.locationUrl = locationUrl;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alldayBool = alldayBool;
        this.iconDrawable = iconDrawable;
        this.iconColor = iconColor;
        this.repeatBool = repeatBool;
        this.foreverBool = foreverBool;
        this.repeatNo = repeatNo;
        this.repeatType = repeatType;
        this.repeatTillDate = repeatTillDate;
        this.repeatCount = repeatCount;
        this.repeatText = repeatText;
        this.noteText = noteText;
        this.groupId = groupId;
        this.creatorName = creatorName;
        this.createTimeMillis = createTimeMillis;
        this.modifierName = modifierName;
        this.modifyTimeMillis = modifyTimeMillis;
        this.groupEventId = groupEventId;
        this.sameDateCount = sameDateCount;
    }

    public boolean isAlldayBool() {
        return alldayBool;
    }

    public boolean isRepeatBool() {
        return repeatBool;
    }
}
