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
 * Spinner adapter for the preset replies sent on exit; the texts come from
 * R.array.exitRpl_type. Every row is selectable, including index 4, the custom message.
 */
public class ExitMsgAdapter extends ArrayAdapter {

    public String[] msgTypes;
    public ExitMsgAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        msgTypes = context.getResources().getStringArray(R.array.exitRpl_type);
    }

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
