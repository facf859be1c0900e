/*
 * Shows a vertical RecyclerView of Member entries, each card with a Glide-loaded profile picture,
 * the member's name and a check mark shown when the member's isGroupSelected flag is true. A tap
 * is reported to the registered OnVerticalItemClickListener with the card's position. That
 * position is written to the item view's tag on every bind and read back in the click handler.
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
import com.lorbefen.layers.model.Member;

import java.util.ArrayList;

public class VerticalListAdapter extends RecyclerView.Adapter<VerticalListAdapter.MemberViewHolder> {

    protected String TAG = VerticalListAdapter.class.getSimpleName();
    private ArrayList<Member> vertMemberList;
    Context context;
    OnVerticalItemClickListener onVerticalItemClickListener;

    /**
     * Keeps the caller's list by reference, so changing isGroupSelected on an entry shows or hides
     * its check mark the next time that row is bound.
     */
    public VerticalListAdapter(ArrayList<Member> vertMemberList, Context context) {
        this.vertMemberList = vertMemberList;
        this.context = context;
    }


    /**
     * Holds the picture, name and check mark views, found once per inflated card.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView memberIv;
        TextView memberTv;
        ImageView checkMark;
        public MemberViewHolder(View itemView) {
            super(itemView);
            memberIv = (ImageView)itemView.findViewById(R.id.vertmem_iv);
            memberTv = (TextView)itemView.findViewById(R.id.vertmemtv_Name);
            checkMark = (ImageView)itemView.findViewById(R.id.vertcheck_iv);

        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vert_member_item, parent, false);

        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder memberViewHolder, int position) {
        // bind the data at the specific position from the given list to the viewholder fields
        //called everytime when a new viewholder is binded to a view


        //show profile pic
        Glide.with(context)
                .load(vertMemberList.get(position).getProfilePicString())
                .into(memberViewHolder.memberIv);

        //text
        memberViewHolder.memberTv.setText(vertMemberList.get(position).getName());

        //show checkmark
        if(vertMemberList.get(position).isGroupSelected == true) {
            // Visibility is set in both branches because holders are reused; without the GONE
            // branch a recycled card would keep the check mark of the row it showed before.
            memberViewHolder.checkMark.setVisibility(View.VISIBLE);
        }else{
            memberViewHolder.checkMark.setVisibility(View.GONE);
        }


        //for click action
        memberViewHolder.itemView.setTag(position);
        // Reading the tag at tap time gives the position from the latest bind. The listener is
        // called without a null check, so it has to be registered before the first tap.
        memberViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final int position =(Integer) memberViewHolder.itemView.getTag();
                onVerticalItemClickListener.onVerticalItemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // get the size of dataset
        if(vertMemberList!=null) {
            // A null list is treated as empty and gives zero rows instead of failing.
            return vertMemberList.size();
        }else{
            return 0;
        }
    }

    /**
     * Receives the position of the tapped member in the supplied list.
     */
    public interface OnVerticalItemClickListener {
        void onVerticalItemClick(int position);
    }
    public void setOnVerticalItemClickListener(OnVerticalItemClickListener onVerticalItemClickListener) {
        this.onVerticalItemClickListener = onVerticalItemClickListener;
    }

}
