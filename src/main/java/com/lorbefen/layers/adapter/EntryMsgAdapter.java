/*
 * Renders a spinner of message strings with one row layout for both the closed spinner and its
 * drop-down. getView and getDropDownView both hand off to getCustomView, which inflates
 * R.layout.smtrpl and writes the string at that position into its tvDesc in black.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbefen.layers.R;

/**
 * Spinner adapter for the preset replies sent on entry or exit (R.array.entryRpl_type or
 * exitRpl_type, given as objects). Every row is selectable, including index 4, the custom message.
 */
public class EntryMsgAdapter extends ArrayAdapter {

    /**
     * This is the same array that is handed to the superclass; getCustomView indexes it by
     * position, so a position past its end throws.
     */
    public String[] msgTypes;
    public EntryMsgAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        msgTypes = objects;
    }

    /**
     * A new row is inflated on every call; convertView is passed in but not used.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View spinnerMsg = inflater.inflate(R.layout.smtrpl, parent, false);

        TextView tvDesc = spinnerMsg.findViewById(R.id.tvDesc);
        tvDesc.setText(msgTypes[position]);
        tvDesc.setTextColor(Color.BLACK);
        return spinnerMsg;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
