package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.HelpItem;

import java.util.ArrayList;

/**
 * Shows one image and title per HelpItem. A click passes the row position to the
 * OnItemClickListener set through setClickListener.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpsViewHolder>{
    protected String TAG = HelpAdapter.class.getSimpleName();
    OnItemClickListener onItemClickListener;
    private ArrayList<HelpItem> mHelps;
    private ListAdapter.ItemClickListener mClickListener;
    private Context context;

    public HelpAdapter(ArrayList<HelpItem> helpItems, Context context) {
        this.mHelps = helpItems;
        this.context = context;
    }
    @NonNull
    @Override
    public HelpsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false);
        return new HelpsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HelpsViewHolder helpsViewHolder, int position) {
        Glide.with(context).load(mHelps.get(position).getDrawable()).into(helpsViewHolder.helpIv);
        helpsViewHolder.helpTv.setText(mHelps.get(position).getHelpTitle());
        // The position is stored on the row and read back when it is clicked, so the click handler
        // reports this row's position.
        helpsViewHolder.itemView.setTag(position);
        helpsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) helpsViewHolder.itemView.getTag();
                // setClickListener must be called before the first click.
                onItemClickListener.onItemClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (mHelps != null){
            return mHelps.size();
        } else {
            return 0;
        }
    }
    public void setClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public class HelpsViewHolder extends RecyclerView.ViewHolder {
        ImageView helpIv;
        TextView helpTv;
        public HelpsViewHolder(View view) {
            super(view);
            helpIv = (ImageView) view.findViewById(R.id.helpIV);
            helpTv = (TextView) view.findViewById(R.id.helpTV);
        }
    }
}
