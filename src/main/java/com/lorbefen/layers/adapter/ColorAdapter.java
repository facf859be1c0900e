package com.lorbefen.layers.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.R;

/**
 * Spinner adapter for the event colour: each row shows the layout's dot tinted with the colour at
 * its position and the colour's name from the objects array, which must not be longer than
 * colors.
 */
public class ColorAdapter extends ArrayAdapter {
    public String[] colorNames;
    /**
     * Indexed by spinner position, in the same order as CalendarFragment.colors, because the
     * position is saved as the event's iconColor.
     */
    public Integer[] colors = new Integer[] { R.color.black,
            R.color.red,
            R.color.green_dark,
            R.color.blue_light,
            R.color.orange,
            R.color.purple};

    public ColorAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        colorNames = objects;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate(R.layout.icon_color_item, parent, false);
        TextView label = (TextView) row.findViewById(R.id.colorTv);
        ImageView colorIv = row.findViewById(R.id.colorIv);
        label.setText(colorNames[position]);
        ImageViewCompat.setImageTintList(colorIv, ColorStateList.valueOf(ContextCompat.getColor(getContext(), colors[position])));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
