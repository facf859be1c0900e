/*
 * Hosts a SublimePicker as its dialog content. The fragment must be created with arguments holding
 * a SublimeOptions under "SUBLIME_OPTIONS", and the host sets the Callback through setCallback.
 * The picker's done or cancel is forwarded to that callback, and the dialog dismisses itself in
 * both cases.
 */
package com.lorbefen.layers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Dialog holding a SublimePicker set up by the "SUBLIME_OPTIONS" argument. The picked date, time
 * and repeat, or a cancel, go to the Callback, and the dialog closes.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * Set only through setCallback and not saved in the fragment's state, so a fragment recreated
     * by the system has none until it is set again.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SublimePicker picker = new SublimePicker(getActivity());
        // getArguments must not be null here; the fragment is expected to be created with its
        // options bundle.
        picker.initializePicker((SublimeOptions) getArguments().getParcelable("SUBLIME_OPTIONS"), new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate, int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                // With no callback the choice is dropped, but the dialog still closes.
                if (mCallback != null) {
                    mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);
                }
                dismiss();
            }

            @Override
            public void onCancelled() {
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                // Cancelling also closes the dialog, so the host never has to dismiss it.
                dismiss();
            }
        });
        return picker;
    }

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }
}
