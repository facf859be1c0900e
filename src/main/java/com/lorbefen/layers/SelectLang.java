package com.lorbefen.layers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lorbefen.layers.model.DataHolder;

import java.util.Arrays;

/**
 * Language dialog over R.array.language_array. The picked language's code (R.array.language_codes,
 * same order) is kept in prefs "langCode"/"langCode_", where MainActivity and the chat read it, and
 * in DataHolder; the host activity is told the position through Communicator.onLangSet.
 */
public class SelectLang extends DialogFragment {

    public interface Communicator {
        void onLangSet(int position);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        int checked = Arrays.asList(codes).indexOf(DataHolder.getLangCode());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Language");
        builder.setSingleChoiceItems(R.array.language_array, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSharedPreferences("langCode", Context.MODE_PRIVATE).edit()
                        .putString("langCode_", codes[which]).apply();
                DataHolder.setLangCode(codes[which]);
                ((Communicator) getActivity()).onLangSet(which);
                dismiss();
            }
        });
        return builder.create();
    }
}
