/*
 * Shows a vertical RecyclerView of Group entries, each card with the group picture loaded by Glide
 * and the group name. A tap on a card is passed to the listener registered through
 * setOnVerticalGroupItemClickListener as the card's position in the list. The position is stored
 * as the item view's tag on each bind and read back when the tap happens.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.Group;

import java.util.ArrayList;

public class VerticalGroupAdapter extends RecyclerView.Adapter<VerticalGroupAdapter.GroupViewHolder> {

    protected String TAG = VerticalGroupAdapter.class.getSimpleName();
    private ArrayList<Group> vertGroupList;
    Context context;
    OnVerticalGroupItemClickListener onVerticalGroupItemClickListener;

    /**
     * The list is kept by reference; a null list gives an empty RecyclerView because getItemCount
     * returns 0.
     */
    public VerticalGroupAdapter(ArrayList<Group> vertGroupList, Context context) {
        this.vertGroupList = vertGroupList;
        this.context = context;
    }


    /**
     * Looks up the picture and name views once for each inflated card.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        ImageView groupIv;
        TextView groupTv;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupIv = (ImageView)itemView.findViewById(R.id.vertgroup_iv);
            groupTv = (TextView)itemView.findViewById(R.id.vertgrouptv_Name);

        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vert_group_item, parent, false);

        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder groupViewHolder, int position) {
        // bind the data at the specific position from the given list to the viewholder fields
        //called everytime when a new viewholder is binded to a view


        //show profile pic
        Glide.with(context)
                .load(vertGroupList.get(position).getGroupPic())
                .into(groupViewHolder.groupIv);



        //text
        groupViewHolder.groupTv.setText(vertGroupList.get(position).getGroupName());


        //for click action
        groupViewHolder.itemView.setTag(position);
        // The handler reads the tag rather than the bind's position argument, so after recycling
        // it reports the row most recently bound to this holder. The listener is called without a
        // null check, so it has to be set before any tap.
        groupViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final int position =(Integer) groupViewHolder.itemView.getTag();
                onVerticalGroupItemClickListener.onVerticalGroupItemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // get the size of dataset
        if(vertGroupList!=null) {
            // Returns the current size, so rows added to the shared list count once the adapter is
            // notified.
            return vertGroupList.size();
        }else{
            return 0;
        }
    }

    public interface OnVerticalGroupItemClickListener {
        void onVerticalGroupItemClick(int position);
    }
    public void setOnVerticalGroupItemClickListener(OnVerticalGroupItemClickListener onVerticalGroupItemClickListener) {
        this.onVerticalGroupItemClickListener = onVerticalGroupItemClickListener;
    }

}
