/*
 * Shows group names in a spinner, using the caller's row layout for both the selected item and the
 * drop-down rows. getView and getDropDownView both go through getCustomView, which inflates that
 * layout, finds R.id.calGroupTv in it and writes the name at the given position in black.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbefen.layers.R;

import java.util.ArrayList;

/**
 * Spinner adapter showing one group name per row. Positions follow groupNames, so the caller can
 * map a position to its group id list.
 */
public class EventGroupAdapter extends ArrayAdapter<String> {

    /**
     * This is the layout id from the constructor; every row built from it must contain a TextView
     * with id calGroupTv, or setText is called on null and throws.
     */
    private int resource;
    private ArrayList<String> groupNames;

    public EventGroupAdapter(Context context, int resource, ArrayList<String> groupNames) {
        super(context, resource, groupNames);
        this.resource = resource;
        this.groupNames = groupNames;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(resource, parent, false);

        TextView groupNameTv = row.findViewById(R.id.calGroupTv);
        // The position indexes groupNames directly, e.g. position 2 shows the third name.
        groupNameTv.setText(groupNames.get(position));
        groupNameTv.setTextColor(Color.BLACK);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
