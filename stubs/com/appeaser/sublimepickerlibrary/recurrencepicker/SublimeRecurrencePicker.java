// Stand-in for SublimePicker's SublimeRecurrencePicker (com.appeaser.sublimepickerlibrary): the
// repeat choice (none, daily, weekly, monthly, yearly, or a custom RRULE) inside SublimePicker.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SublimeRecurrencePicker extends LinearLayout {

    public enum RecurrenceOption { DOES_NOT_REPEAT, DAILY, WEEKLY, MONTHLY, YEARLY, CUSTOM }

    private static final String[] OPTION_LABELS =
            {"Does not repeat", "Daily", "Weekly", "Monthly", "Yearly", "Custom..."};
    private static final String[] FREQS = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final String[] FREQ_LABELS = {"day(s)", "week(s)", "month(s)", "year(s)"};

    private RadioGroup options;
    private LinearLayout customPanel;
    private Spinner freqSpinner;
    private EditText intervalText;
    private RadioGroup endGroup;
    private RadioButton endForever, endUntil, endCount;
    private Button untilButton;
    private EditText countText;
    private final Calendar untilDate = Calendar.getInstance();

    public SublimeRecurrencePicker(Context context) {
        super(context);
        build(context);
    }

    public SublimeRecurrencePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(final Context c) {
        setOrientation(VERTICAL);
        options = new RadioGroup(c);
        for (int i = 0; i < OPTION_LABELS.length; i++) {
            RadioButton b = new RadioButton(c);
            b.setId(View.generateViewId());
            b.setText(OPTION_LABELS[i]);
            b.setTag(RecurrenceOption.values()[i]);
            options.addView(b);
        }
        addView(options);

        customPanel = new LinearLayout(c);
        customPanel.setOrientation(VERTICAL);
        LinearLayout every = new LinearLayout(c);
        every.setOrientation(HORIZONTAL);
        TextView everyLabel = new TextView(c);
        everyLabel.setText("Every ");
        every.addView(everyLabel);
        intervalText = new EditText(c);
        intervalText.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalText.setText("1");
        intervalText.setEms(3);
        every.addView(intervalText);
        freqSpinner = new Spinner(c);
        freqSpinner.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_spinner_dropdown_item, FREQ_LABELS));
        every.addView(freqSpinner);
        customPanel.addView(every);

        endGroup = new RadioGroup(c);
        endForever = radio(c, "Forever");
        endUntil = radio(c, "Until a date");
        endCount = radio(c, "For a number of events");
        endGroup.addView(endForever);
        endGroup.addView(endUntil);
        endGroup.addView(endCount);
        endGroup.check(endForever.getId());
        customPanel.addView(endGroup);

        untilButton = new Button(c);
        untilDate.add(Calendar.MONTH, 1);
        showUntil();
        untilButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(c, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        untilDate.set(year, month, day);
                        showUntil();
                    }
                }, untilDate.get(Calendar.YEAR), untilDate.get(Calendar.MONTH),
                        untilDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        customPanel.addView(untilButton);
        countText = new EditText(c);
        countText.setInputType(InputType.TYPE_CLASS_NUMBER);
        countText.setText("10");
        customPanel.addView(countText);
        addView(customPanel);

        endGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateEndViews();
            }
        });
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                customPanel.setVisibility(getRecurrenceOption() == RecurrenceOption.CUSTOM ? VISIBLE : GONE);
            }
        });
        setRecurrenceOption(RecurrenceOption.DOES_NOT_REPEAT);
        updateEndViews();
    }

    private static RadioButton radio(Context c, String label) {
        RadioButton b = new RadioButton(c);
        b.setId(View.generateViewId());
        b.setText(label);
        return b;
    }

    private void showUntil() {
        untilButton.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(untilDate.getTime()));
    }

    private void updateEndViews() {
        untilButton.setVisibility(endUntil.isChecked() ? VISIBLE : GONE);
        countText.setVisibility(endCount.isChecked() ? VISIBLE : GONE);
    }

    public void setRecurrenceOption(RecurrenceOption option) {
        options.check(options.getChildAt(option.ordinal()).getId());
    }

    public RecurrenceOption getRecurrenceOption() {
        View checked = options.findViewById(options.getCheckedRadioButtonId());
        return checked != null ? (RecurrenceOption) checked.getTag() : RecurrenceOption.DOES_NOT_REPEAT;
    }

    /** The RRULE for CUSTOM (e.g. "FREQ=WEEKLY;INTERVAL=2;COUNT=5"), null for the presets. */
    public String getRecurrenceRule() {
        if (getRecurrenceOption() != RecurrenceOption.CUSTOM) return null;
        // A custom rule here carries only FREQ, INTERVAL and UNTIL or COUNT; the library's custom
        // editor can also pick week days (BYDAY) for a weekly rule.
        StringBuilder rule = new StringBuilder("FREQ=").append(FREQS[freqSpinner.getSelectedItemPosition()]);
        int interval = parsePositive(intervalText.getText().toString(), 1);
        if (interval > 1) rule.append(";INTERVAL=").append(interval);
        if (endUntil.isChecked()) {
            rule.append(";UNTIL=")
                    .append(new SimpleDateFormat("yyyyMMdd", Locale.US).format(untilDate.getTime()))
                    .append("T235959Z");
        } else if (endCount.isChecked()) {
            rule.append(";COUNT=").append(parsePositive(countText.getText().toString(), 1));
        }
        return rule.toString();
    }

    private static int parsePositive(String text, int fallback) {
        try {
            int v = Integer.parseInt(text.trim());
            return v > 0 ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
