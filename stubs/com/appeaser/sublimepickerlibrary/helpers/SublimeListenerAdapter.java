// Stand-in for SublimePicker's SublimeListenerAdapter (com.appeaser.sublimepickerlibrary): what
// SublimePicker reports when the user confirms or cancels.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

public abstract class SublimeListenerAdapter {

    /**
     * The user confirmed. recurrenceRule is an RRULE ("FREQ=..;INTERVAL=..;UNTIL=..|COUNT=..")
     * for RecurrenceOption.CUSTOM and null otherwise.
     */
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                 SelectedDate selectedDate,
                                                 int hourOfDay, int minute,
                                                 SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    public abstract void onCancelled();
}
