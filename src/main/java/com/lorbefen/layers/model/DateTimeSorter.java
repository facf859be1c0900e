/*
 * Pairs an int index with a date-time string and exposes both as public fields, with getters and
 * setters that read and write those same fields.
 */
package com.lorbefen.layers.model;

public class DateTimeSorter {

    public int mIndex;
    public String mDateTime;

    public DateTimeSorter(int index, String dateTime)
    {
        this.mIndex = index;
        this.mDateTime = dateTime;
    }

    /**
     * Leaves mIndex at 0 and mDateTime null until the setters run or the fields are assigned.
     */
    public DateTimeSorter()
    {

    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }
}
