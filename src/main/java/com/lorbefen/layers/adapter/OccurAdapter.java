/*
 * Spinner adapter for occurrence types that shows every entry as black text from the
 * occurence_type string resource, in both the closed spinner and the drop-down. The count comes
 * from the objects array given to the constructor, so that array must not be longer than the
 * resource array. Unlike the notification-time and priority adapters, this one has no isEnabled
 * override, so the first entry can be selected.
 */
package com.lorbefen.layers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbefen.layers.R;

public class OccurAdapter extends ArrayAdapter {

    public String[] occurTypes;
    public OccurAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        occurTypes = context.getResources().getStringArray(R.array.occurence_type);

    }

    @SuppressLint("ResourceAsColor")
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh view on each call without reusing convertView.
        View spinnerOccur = inflater.inflate(R.layout.occur, parent, false);

        TextView tvDesc = spinnerOccur.findViewById(R.id.tvDesc);
        tvDesc.setText(occurTypes[position]);
        tvDesc.setTextColor(Color.BLACK);

        // Only the first entry gets the medium text appearance, and other entries keep the
        // layout's default size. The color is applied again after the appearance, because an
        // appearance can replace the text color.
        if (position == 0) {
            tvDesc.setTextAppearance(android.R.style.TextAppearance_Medium);
            tvDesc.setTextColor(Color.BLACK);
        }
        return spinnerOccur;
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
