// Stand-in for material-calendar-view's CalendarView (com.applandeo.materialcalendarview): a month
// grid with previous/next month buttons, the events' markers under their day numbers, a selected
// day, and a listener called when a day is tapped. Built in code; no layout resource is needed.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    private static final int WEEKS = 6;

    private final Calendar page = Calendar.getInstance();      // first day of the shown month
    private final Calendar selected = Calendar.getInstance();
    private final List<EventDay> events = new ArrayList<>();
    private OnDayClickListener onDayClickListener;

    private TextView title;
    private final TextView[] numbers = new TextView[WEEKS * 7];
    private final ImageView[] markers = new ImageView[WEEKS * 7];
    private final LinearLayout[] cells = new LinearLayout[WEEKS * 7];
    private final Calendar[] cellDays = new Calendar[WEEKS * 7];
    /**
     * Months change here only through the previous and next buttons built below; the library's
     * calendar can also be swiped from month to month.
     */
    private int accent;

    public CalendarView(Context context) {
        super(context);
        build(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    /** Shows the month of date and selects that day. */
    public void setDate(Calendar date) throws OutOfDateRangeException {
        // This stub has no minimum or maximum date, so only a null date throws here; the library
        // throws OutOfDateRangeException for a date outside the range set on it.
        if (date == null) throw new OutOfDateRangeException("no date");
        setDay(selected, date);
        setDay(page, date);
        page.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    /** Replaces the events; a day with several shows the marker of the last one. */
    public void setEvents(List<EventDay> eventDays) {
        events.clear();
        if (eventDays != null) events.addAll(eventDays);
        render();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    public Calendar getSelectedDate() {
        return (Calendar) selected.clone();
    }

    public Calendar getCurrentPageDate() {
        return (Calendar) page.clone();
    }

    /* ---- view ---- */

    private void build(Context c) {
        setOrientation(VERTICAL);
        accent = accentColor(c);
        setDay(selected, selected);
        setDay(page, page);
        page.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(c);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerButton(c, "\u2039");
        TextView next = headerButton(c, "\u203A");
        previous.setContentDescription("Previous month");
        next.setContentDescription("Next month");
        title = new TextView(c);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page.add(Calendar.MONTH, -1);
                render();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page.add(Calendar.MONTH, 1);
                render();
            }
        });
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(c);
        weekDays.setOrientation(HORIZONTAL);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar d = Calendar.getInstance();
        d.set(Calendar.DAY_OF_WEEK, d.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(c);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setText(dayName.format(d.getTime()));
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                final int index = w * 7 + i;
                LinearLayout cell = new LinearLayout(c);
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setPadding(0, dp(2), 0, dp(2));
                TextView number = new TextView(c);
                number.setGravity(Gravity.CENTER);
                number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.addView(number, new LayoutParams(dp(30), dp(30)));
                ImageView marker = new ImageView(c);
                marker.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.addView(marker, new LayoutParams(dp(36), dp(18)));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped(index);
                    }
                });
                cells[index] = cell;
                numbers[index] = number;
                markers[index] = marker;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    private TextView headerButton(Context c, String text) {
        TextView b = new TextView(c);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        b.setTextColor(accent);
        b.setClickable(true);
        return b;
    }

    private void render() {
        if (title == null) return;
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(page.getTime()));
        Calendar day = (Calendar) page.clone();
        int back = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -back);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < cells.length; i++) {
            Calendar cellDay = (Calendar) day.clone();
            cellDays[i] = cellDay;
            TextView number = numbers[i];
            number.setText(String.valueOf(cellDay.get(Calendar.DAY_OF_MONTH)));
            boolean inMonth = cellDay.get(Calendar.MONTH) == page.get(Calendar.MONTH);
            boolean isSelected = sameDay(cellDay, selected);
            if (isSelected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(accent);
                number.setBackground(circle);
                number.setTextColor(Color.WHITE);
            } else {
                number.setBackground(null);
                number.setTextColor(sameDay(cellDay, today) ? accent
                        : inMonth ? Color.BLACK : Color.LTGRAY);
            }
            number.setTypeface(sameDay(cellDay, today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            EventDay event = eventOn(cellDay);
            ImageView marker = markers[i];
            if (event != null && event.getDrawable() != null) {
                marker.setImageDrawable(event.getDrawable());
            } else if (event != null && event.getDrawableRes() != 0) {
                marker.setImageResource(event.getDrawableRes());
            } else {
                marker.setImageDrawable(null);
            }
            marker.setAlpha(inMonth ? 1f : 0.4f);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void onDayTapped(int index) {
        Calendar day = (Calendar) cellDays[index].clone();
        setDay(selected, day);
        if (day.get(Calendar.MONTH) != page.get(Calendar.MONTH) || day.get(Calendar.YEAR) != page.get(Calendar.YEAR)) {
            setDay(page, day);
            page.set(Calendar.DAY_OF_MONTH, 1);
        }
        render();
        if (onDayClickListener != null) {
            EventDay event = eventOn(day);
            onDayClickListener.onDayClick(event != null ? event : new EventDay(day));
        }
    }

    private EventDay eventOn(Calendar day) {
        EventDay found = null;
        for (EventDay e : events) {
            if (e.getCalendar() != null && sameDay(e.getCalendar(), day)) found = e;
        }
        return found;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Sets target to source's day at midnight. */
    private static void setDay(Calendar target, Calendar source) {
        int y = source.get(Calendar.YEAR), m = source.get(Calendar.MONTH), d = source.get(Calendar.DAY_OF_MONTH);
        target.clear();
        target.set(y, m, d, 0, 0, 0);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        int attr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
        if (attr != 0 && context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.parseColor("#3F51B5");
    }
}
