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
 * Spinner adapter whose selected view and dropdown rows both show an event icon tinted gray_dark.
 */
public class IconAdapter extends ArrayAdapter {
    public String[] eventIcons;
    /**
     * Indexed directly by spinner position, so the 11 entries cover positions 0 to 10. The items
     * passed to the constructor must line up with this order and count.
     */
    public Integer[] drawables = new Integer[] { R.drawable.ic_dot_black,
            R.drawable.ic_restaurant,
            R.drawable.ic_movies,
            R.drawable.ic_cake,
            R.drawable.ic_fav_black,
            R.drawable.ic_bicycle,
            R.drawable.ic_jogging,
            R.drawable.ic_pool,
            R.drawable.ic_gym,
            R.drawable.ic_pets,
            R.drawable.ic_school};


    public IconAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        eventIcons = context.getResources().getStringArray(R.array.event_icons);
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView. The same row is used for
     * the selected view and the dropdown.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate(R.layout.event_icon_item, parent, false);
        TextView label = (TextView) row.findViewById(R.id.eventIconTV);
        ImageView eventIconIV = row.findViewById(R.id.eventIconIV);
        eventIconIV.setImageResource(drawables[position]);
        ImageViewCompat.setImageTintList(eventIconIV, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.gray_dark)));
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
