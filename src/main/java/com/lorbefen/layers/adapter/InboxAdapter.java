/*
 * Shows inbox messages in a RecyclerView, one row per Inbox entry with the sender's picture, the
 * message text and accept and decline buttons. onCreateViewHolder inflates a row, and
 * InboxViewHolder looks up its views once. onBindViewHolder fills those views and stores the row
 * position in the tag of each clickable view. A tap on accept, decline or the row itself reads
 * that tag back and passes the position to the matching listener, which maps it to mInbox. All
 * three listeners must be set through their setters before rows can be tapped, because the click
 * handlers call them directly.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.Inbox;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {
    protected String TAG = InboxAdapter.class.getSimpleName();

    ArrayList<Inbox> mInbox;
    Context context;
    OnInboxAcceptClickListener onInboxAcceptClickListener;
    OnInboxDeclineClickListener onInboxDeclineClickListener;
    OnInboxItemClickListener onInboxItemClickListener;

    public InboxAdapter(ArrayList<Inbox> mInbox, Context context) {
        this.mInbox = mInbox;
        this.context = context;
    }

    @NonNull
    @Override
    public InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.memberinbox_item, parent, false);
        return new InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final InboxViewHolder inboxViewHolder, int position) {
        // Glide loads the sender image asynchronously into the recycled ImageView and replaces any
        // earlier request on that view.
        Glide.with(context).load(mInbox.get(position).getSenderImage()).into(inboxViewHolder.profileIv);
        inboxViewHolder.inbxTv.setText(mInbox.get(position).getMessage());

        // The tag holds the position from this bind. The click handler reads the tag instead of
        // capturing position, so a recycled holder reports the row it was last bound to. The value
        // stays right only while list changes are followed by a notify call that rebinds the rows.
        inboxViewHolder.inbxAcceptBtn.setTag(position);
        inboxViewHolder.inbxAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) inboxViewHolder.inbxAcceptBtn.getTag();
                onInboxAcceptClickListener.onInboxAcceptClick(position);
            }
        });

        inboxViewHolder.inbxDeclineBtn.setTag(position);
        inboxViewHolder.inbxDeclineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) inboxViewHolder.inbxDeclineBtn.getTag();
                onInboxDeclineClickListener.onInboxDeclineClick(position);
            }
        });

        // Taps on the row outside the two buttons land here, because the buttons handle their own
        // clicks.
        inboxViewHolder.itemView.setTag(position);
        inboxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) inboxViewHolder.itemView.getTag();
                onInboxItemClickListener.onInboxItemClick(position);
            }
        });

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder and the get
        // calls there are never reached.
        if (mInbox != null){
            return mInbox.size();
        }else {
            return 0;
        }
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder{
    ImageView profileIv;
    TextView inbxTv;
    Button inbxAcceptBtn, inbxDeclineBtn;

        public InboxViewHolder(@NonNull View itemView) {
            super(itemView);
            profileIv = (ImageView)itemView.findViewById(R.id.inbxprofileIv);
            inbxTv = (TextView)itemView.findViewById(R.id.inbxTv);
            inbxAcceptBtn = (Button)itemView.findViewById(R.id.inbxAccept);
            inbxDeclineBtn = (Button)itemView.findViewById(R.id.inbxDecline);

        }
    }
    public interface OnInboxItemClickListener{
        void onInboxItemClick(int position);
    }

    public void setOnInboxItemClickListener(OnInboxItemClickListener onInboxItemClickListener) {
        this.onInboxItemClickListener = onInboxItemClickListener;
    }

    public interface OnInboxAcceptClickListener{
        void onInboxAcceptClick(int position);
    }

    public void setOnInboxAcceptClickListener(OnInboxAcceptClickListener onInboxAcceptClickListener){
        this.onInboxAcceptClickListener = onInboxAcceptClickListener;
    }

    public interface OnInboxDeclineClickListener{
        void onInboxDeclineClick(int position);
    }

    public void setOnInboxDeclineClickListener(OnInboxDeclineClickListener onInboxDeclineClickListener){
        this.onInboxDeclineClickListener = onInboxDeclineClickListener;
    }

}
