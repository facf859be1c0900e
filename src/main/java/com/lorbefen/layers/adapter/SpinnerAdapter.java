/*
 * Supplies spinner rows from a list of MyNet entries, each row showing an image loaded by Glide
 * and a name. The same row layout serves both the closed spinner and its dropdown. The first entry
 * is drawn in gray and cannot be selected.
 */
package com.lorbefen.layers.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.MyNet;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<MyNet> {

    private int layoutId;
    private ArrayList<MyNet> groupMembers;
    private Activity context;
    private LayoutInflater inflater;

    /**
     * Keeps the passed list so rows can be read by position, and gets the inflater from the
     * activity. The layout passed as layoutId must contain vertmem_iv and memNameTv.
     */
    public SpinnerAdapter(Activity context, int layoutId, ArrayList<MyNet> object){
        super(context, layoutId, object);
        this.groupMembers = object;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the gray color set below for position 0 never
        // carries over to another row; other rows keep the layout's default color.
        View itemView = this.inflater.inflate(this.layoutId, parent, false);

        //ImageView
        ImageView imageView = (ImageView)itemView.findViewById(R.id.vertmem_iv);
        Glide.with(getContext())
                .load(this.groupMembers.get(position).getMemberImage())
                .into(imageView);


        //TextView
        TextView textView = (TextView)itemView.findViewById(R.id.memNameTv);
        textView.setText(this.groupMembers.get(position).getMemberName());

        if(position ==0){
            textView.setTextColor(Color.GRAY);
        }

        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Reporting position 0 as disabled keeps that entry from being picked in the dropdown,
        // matching its gray text.
        if(position == 0){
            return false;
        }
        else{
            return true;
        }
    }
}
