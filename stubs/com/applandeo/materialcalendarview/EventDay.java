// Stand-in for material-calendar-view's EventDay (com.applandeo.materialcalendarview): a day with
// an optional marker drawable shown under its number in CalendarView.
package com.applandeo.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

public class EventDay {
    private final Calendar day;
    private final Drawable drawable;
    private final int drawableRes;

    public EventDay(Calendar day) {
        this(day, null, 0);
    }

    public EventDay(Calendar day, Drawable drawable) {
        this(day, drawable, 0);
    }

    public EventDay(Calendar day, int drawableRes) {
        this(day, null, drawableRes);
    }

    private EventDay(Calendar day, Drawable drawable, int drawableRes) {
        this.day = day;
        this.drawable = drawable;
        this.drawableRes = drawableRes;
    }

    public Calendar getCalendar() {
        return day;
    }

    Drawable getDrawable() {
        return drawable;
    }

    int getDrawableRes() {
        return drawableRes;
    }
}
