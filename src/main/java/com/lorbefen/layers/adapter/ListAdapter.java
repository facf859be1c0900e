/*
 * Lists ListModel names in a RecyclerView, with one TextView per row. When the ViewHolder is
 * created it registers itself as the click and long-click handler, so no listener is attached on
 * each bind. It reports getAdapterPosition to whichever ItemClickListener or ItemLongClickListener
 * has been set, and ignores taps when none is set.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbefen.layers.R;
import com.lorbefen.layers.model.ListModel;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
    private ArrayList<ListModel> lists;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemLongClickListener mLongClickListener;



    public ListAdapter(Context context, ArrayList<ListModel> lists) {
        // The inflater is taken from the constructor's context once and reused for every row.
        this.mInflater = LayoutInflater.from(context);
        this.lists =  lists;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String listName = lists.get(position).getListName();
        holder.listnameTV.setText(listName);
    }
    @Override
    public int getItemCount() {
        // There is no null check here, so lists must be non-null for the adapter to work.
        return lists.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView listnameTV;

        ViewHolder(View itemView) {
            super(itemView);
            listnameTV = itemView.findViewById(R.id.tdListName);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the current position in the adapter. It is
            // RecyclerView.NO_POSITION (-1) while the row is being removed or a layout update is
            // pending.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if(mLongClickListener != null) mLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it, even when
            // no long-click listener is set.
            return true;
        }

    }


    public void setClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setLongClickListener(ItemLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }
    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
