// Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary): the day (or range
// of days) picked.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A picked day, or a range of days. toString() gives "MMM dd, yyyy" (default locale). */
public class SelectedDate {
    private final Calendar first;
    private final Calendar second;

    public SelectedDate(Calendar date) {
        this(date, date);
    }

    public SelectedDate(Calendar startDate, Calendar endDate) {
        this.first = (Calendar) startDate.clone();
        this.second = (Calendar) (endDate != null ? endDate : startDate).clone();
    }

    public Calendar getFirstDate() {
        return first;
    }

    public Calendar getSecondDate() {
        return second;
    }

    public Calendar getStartDate() {
        return first.compareTo(second) <= 0 ? first : second;
    }

    public Calendar getEndDate() {
        return first.compareTo(second) <= 0 ? second : first;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        String start = format.format(getStartDate().getTime());
        return sameDay(first, second) ? start : start + " - " + format.format(getEndDate().getTime());
    }
}
