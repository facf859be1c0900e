/*
 * Displays MyNet entries, each with a member image and name, and treats taps on the image
 * separately from taps on the rest of the row. onBindViewHolder tags both the ImageView and the
 * row view with the position. A click on the image goes to OnIconClickListener, and a click on the
 * row goes to OnMyNetClickListener. Both listeners must be set before the list is used, since the
 * handlers call them directly.
 */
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
import com.lorbefen.layers.model.MyNet;

import java.util.ArrayList;

public class MyNetAdapter extends RecyclerView.Adapter<MyNetAdapter.MyNetViewHolder> {
    protected String TAG = MyNetAdapter.class.getSimpleName();

    ArrayList<MyNet> mMyNet;
    Context context;
    OnMyNetClickListener onMyNetClickListener;
    OnIconClickListener onIconClickListener;



    public MyNetAdapter(ArrayList<MyNet> mMyNet, Context context) {
        this.mMyNet = mMyNet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyNetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.membernetwork_item, parent, false);
        return new MyNetAdapter.MyNetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyNetViewHolder myNetViewHolder, int position) {

        // Glide fetches the image asynchronously, and binding a recycled holder starts a new load
        // into the same view.
        Glide.with(context).load(mMyNet.get(position).getMemberImage()).into(myNetViewHolder.netprofileIv);
        myNetViewHolder.netTv.setText(mMyNet.get(position).getMemberName());

        // The ImageView has its own click listener, so it handles taps on itself and those taps
        // never reach the row listener below.
        myNetViewHolder.netprofileIv.setTag(position);
        myNetViewHolder.netprofileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the tag instead of the bind parameter gives the position of the row the
                // holder currently shows.
                int position = (int) myNetViewHolder.netprofileIv.getTag();
                onIconClickListener.onIconClick(position);
            }
        });


        myNetViewHolder.itemView.setTag(position);
        myNetViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) myNetViewHolder.itemView.getTag();
                onMyNetClickListener.onMyNetClick(position);
            }
        });

    }





    public class MyNetViewHolder extends RecyclerView.ViewHolder{
        ImageView netprofileIv;
        TextView netTv;


        public MyNetViewHolder(@NonNull View itemView) {
            super(itemView);
            netprofileIv = (ImageView)itemView.findViewById(R.id.netprofileIv);
            netTv = (TextView)itemView.findViewById(R.id.netTv);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (mMyNet != null){
            return mMyNet.size();
        }else {
            return 0;
        }
    }

    public void setOnMyNetClickListener(OnMyNetClickListener onMyNetClickListener){
        this.onMyNetClickListener = onMyNetClickListener;

    }

    public interface OnMyNetClickListener{
            void onMyNetClick(int position);
    }

    public  void setOnIconClickListener(OnIconClickListener onIconClickListener){
        this.onIconClickListener = onIconClickListener;

    }
    public  interface OnIconClickListener{
        void onIconClick(int position);
    }
}
