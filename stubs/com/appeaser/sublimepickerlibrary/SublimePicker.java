// Stand-in for SublimePicker's picker view (com.appeaser.sublimepickerlibrary): a date picker,
// a time picker and a repeat picker (the ones SublimeOptions activates) with Cancel / OK, which
// report to a SublimeListenerAdapter. Built in code; no layout resource is needed.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends LinearLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private SublimeRecurrencePicker recurrencePicker;
    private SublimeListenerAdapter listener;

    public SublimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SublimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Builds the pickers the options activate, showing options.getPickerToShow() first. */
    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        if (options == null) options = new SublimeOptions();
        this.listener = listener;
        removeAllViews();
        Context c = getContext();

        Calendar now = Calendar.getInstance();
        datePicker = new DatePicker(c);
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(c);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(c));
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        recurrencePicker = new SublimeRecurrencePicker(c);

        final View[] pages = {datePicker, timePicker, recurrencePicker};
        final SublimeOptions.Picker[] kinds = {SublimeOptions.Picker.DATE_PICKER,
                SublimeOptions.Picker.TIME_PICKER, SublimeOptions.Picker.REPEAT_OPTION_PICKER};
        String[] labels = {"Date", "Time", "Repeat"};

        // Tabs to switch pickers, only when more than one is active.
        LinearLayout tabs = new LinearLayout(c);
        tabs.setOrientation(HORIZONTAL);
        int active = 0;
        for (int i = 0; i < pages.length; i++) {
            if (!options.isPickerActive(kinds[i])) continue;
            active++;
            Button tab = new Button(c, null, android.R.attr.borderlessButtonStyle);
            tab.setText(labels[i]);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < pages.length; j++) {
                        pages[j].setVisibility(j == page ? VISIBLE : GONE);
                    }
                }
            });
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (active > 1) addView(tabs);

        FrameLayout content = new FrameLayout(c);
        SublimeOptions.Picker first = options.getPickerToShow();
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(kinds[i] == first ? VISIBLE : GONE);
            content.addView(pages[i], new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(c, null, android.R.attr.borderlessButtonStyle);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SublimePicker.this.listener != null) SublimePicker.this.listener.onCancelled();
            }
        });
        Button ok = new Button(c, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void confirm() {
        if (listener == null) return;
        // The SelectedDate built here always covers a single day, unlike the library, whose
        // options can allow picking a range of days.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        listener.onDateTimeRecurrenceSet(this, new SelectedDate(day),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                recurrencePicker.getRecurrenceOption(), recurrencePicker.getRecurrenceRule());
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public TimePicker getTimePicker() {
        return timePicker;
    }

    public SublimeRecurrencePicker getRecurrencePicker() {
        return recurrencePicker;
    }
}
