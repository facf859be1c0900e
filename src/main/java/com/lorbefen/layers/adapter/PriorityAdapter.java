/*
 * Spinner adapter for priorities, whose first entry is a grey hint that cannot be selected.
 * getView and getDropDownView both build rows through getCustomView. That method reads each label
 * from the priority_array resource by position, while the item count comes from the constructor's
 * objects array.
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

public class PriorityAdapter extends ArrayAdapter {
    public String[] priorities;
    public PriorityAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        priorities = context.getResources().getStringArray(R.array.priority_array);

    }

    @SuppressLint("ResourceAsColor")
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time, and convertView is ignored.
        View spinnerplus = inflater.inflate(R.layout.priority, parent, false);

        TextView tvDesc = (TextView) spinnerplus.findViewById(R.id.tvDesc);
        tvDesc.setText(priorities[position]);



        // Both branches set the color because the hint differs from the other rows only by being
        // grey, and a recycled layout would otherwise keep no fixed color.
        if (position == 0) {
            tvDesc.setTextColor(Color.GRAY);
        } else {
            tvDesc.setTextColor(Color.BLACK);
        }
        return spinnerplus;
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false stops the hint from being chosen in the drop-down.
        if(position == 0){
            // Disable the first item from Spinner
            // First item will be use for hint
            return false;
        }
        else{
            return true;
        }
    }
}
