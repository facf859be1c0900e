// Stand-in for material-calendar-view's OutOfDateRangeException (com.applandeo.materialcalendarview).
package com.applandeo.materialcalendarview.exceptions;

/** Thrown by CalendarView.setDate for a date outside the calendar's range. */
public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
