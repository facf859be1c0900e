/*
 * Spinner adapter for notification times, whose first entry acts as a disabled grey hint. The item
 * count comes from the objects array passed to the constructor, while the text comes from the
 * notif_time string resource at the same index. The objects array must therefore not be longer
 * than that resource. The closed spinner and the drop-down both build their rows through
 * getCustomView.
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

public class NotifTimeAdapter extends ArrayAdapter {

    public String[] notifTimes;
    public NotifTimeAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);

        notifTimes = context.getResources().getStringArray(R.array.notif_time);
    }

    @SuppressLint("ResourceAsColor")
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, and convertView is not reused.
        View spinnerplus = inflater.inflate(R.layout.notif_time_item, parent, false);

        TextView tvDesc = spinnerplus.findViewById(R.id.notifTimeTv);
        tvDesc.setText(notifTimes[position]);
        tvDesc.setTextColor(Color.BLACK);

        if (position == 0) {
            // The color is set after the text appearance because applying an appearance can
            // replace the text color.
            tvDesc.setTextAppearance(android.R.style.TextAppearance_Medium);
            tvDesc.setTextColor(Color.GRAY);
        } else {
            tvDesc.setTextAppearance(android.R.style.TextAppearance_Medium);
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
        // The drop-down does not let the user pick a disabled row, so index 0 serves only as a
        // hint.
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
