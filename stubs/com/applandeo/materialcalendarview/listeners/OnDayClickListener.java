// Stand-in for material-calendar-view's day click listener (com.applandeo.materialcalendarview).
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

/** Called with the tapped day (and its event marker, if it has one). */
public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
