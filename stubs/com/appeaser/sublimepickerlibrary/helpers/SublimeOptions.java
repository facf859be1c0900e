// Stand-in for SublimePicker's SublimeOptions (com.appeaser.sublimepickerlibrary): which picker
// (date, time, repeat) SublimePicker shows first and which ones it offers.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {

    public enum Picker { DATE_PICKER, TIME_PICKER, REPEAT_OPTION_PICKER, INVALID }

    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;
    public static final int ACTIVATE_RECURRENCE_PICKER = 0x04;

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER | ACTIVATE_RECURRENCE_PICKER;
    private Picker pickerToShow = Picker.DATE_PICKER;

    public SublimeOptions() {
    }

    private SublimeOptions(Parcel in) {
        displayOptions = in.readInt();
        pickerToShow = Picker.values()[in.readInt()];
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        this.pickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        if ((displayOptions & (ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER | ACTIVATE_RECURRENCE_PICKER)) == 0) {
            throw new IllegalArgumentException("no picker activated: " + displayOptions);
        }
        this.displayOptions = displayOptions;
        return this;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public boolean isPickerActive(Picker picker) {
        switch (picker) {
            case DATE_PICKER: return (displayOptions & ACTIVATE_DATE_PICKER) != 0;
            case TIME_PICKER: return (displayOptions & ACTIVATE_TIME_PICKER) != 0;
            case REPEAT_OPTION_PICKER: return (displayOptions & ACTIVATE_RECURRENCE_PICKER) != 0;
            default: return false;
        }
    }

    /** The picker to show first; an inactive choice falls back to the first active one. */
    public Picker getPickerToShow() {
        if (pickerToShow != null && isPickerActive(pickerToShow)) return pickerToShow;
        for (Picker p : Picker.values()) {
            if (isPickerActive(p)) return p;
        }
        return Picker.INVALID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the display options and the picker to show go into the parcel in this stub;
        // SublimePicker's own SublimeOptions also parcels its date, time, recurrence and range
        // settings, which this stub does not have.
        dest.writeInt(displayOptions);
        dest.writeInt(pickerToShow == null ? Picker.INVALID.ordinal() : pickerToShow.ordinal());
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
