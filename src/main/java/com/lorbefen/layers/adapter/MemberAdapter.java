/*
 * Shows Member entries with a profile picture, a name, and an add button that is swapped for a
 * pending button once the member is marked. Each member's isChecked flag decides, on bind, which
 * of the two buttons is visible. Taps on the add button and taps on the row go to separate
 * listeners along with the bound position, and the pending button has no handler. The adapter does
 * not change isChecked itself, so the owner must set it and notify the adapter for the row to
 * switch to pending.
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
import com.lorbefen.layers.model.Member;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
    protected String TAG = MemberAdapter.class.getSimpleName();

    ArrayList<Member> mMember;
    Context context;
    OnMemberClickListener onMemberClickListener;
    OnMemberAddClickListener onMemberAddClickListener;




    public MemberAdapter(ArrayList<Member> mMember, Context context) {
        this.mMember = mMember;
        this.context = context;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_item, parent, false);
        return new MemberAdapter.MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberViewHolder memberViewHolder, int position) {

        Glide.with(context).load(mMember.get(position).getProfilePicString()).into(memberViewHolder.memberprofileIv);
        memberViewHolder.memberNameTv.setText(mMember.get(position).getName());


        // Both buttons get their visibility on every bind because holders are recycled, and
        // setting only one would leave a previous row's button showing. GONE also removes the
        // hidden button from the layout, so the visible one takes its place.
        if (mMember.get(position).isChecked){
            memberViewHolder.memberAddBtn.setVisibility(View.GONE);
            memberViewHolder.memberPendingBtn.setVisibility(View.VISIBLE);
        } else {
            memberViewHolder.memberAddBtn.setVisibility(View.VISIBLE);
            memberViewHolder.memberPendingBtn.setVisibility(View.GONE);

        }

        // The position is saved in the tag at bind time and read back on click, so a recycled
        // holder reports its current row.
        memberViewHolder.memberAddBtn.setTag(position);
        memberViewHolder.memberAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) memberViewHolder.memberAddBtn.getTag();
                onMemberAddClickListener.onMemberAddClick(position);
            }
        });

        // Row taps outside the add button go to the member listener, because the add button
        // consumes its own clicks.
        memberViewHolder.itemView.setTag(position);
        memberViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) memberViewHolder.itemView.getTag();
                onMemberClickListener.onMemberClick(position);
            }
        });

    }


    public class MemberViewHolder extends RecyclerView.ViewHolder{
        ImageView memberprofileIv;
        TextView memberNameTv;
        Button memberAddBtn, memberPendingBtn;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            memberprofileIv = (ImageView)itemView.findViewById(R.id.memberprofileIv);
            memberNameTv = (TextView)itemView.findViewById(R.id.memtvName);
            memberAddBtn = (Button)itemView.findViewById(R.id.memAdd);
            memberPendingBtn =(Button)itemView.findViewById(R.id.memPending);
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        if (mMember != null){
            return mMember.size();
        }else {
            return 0;
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener){this.onMemberClickListener = onMemberClickListener;}

    public void setOnMemberAddClickListener(OnMemberAddClickListener onMemberAddClickListener){this.onMemberAddClickListener = onMemberAddClickListener;}

    public interface OnMemberClickListener{
        void onMemberClick(int position);
    }

    public interface OnMemberAddClickListener{
        void onMemberAddClick(int position);
    }

}
