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
import com.lorbefen.layers.model.Member;

import java.util.ArrayList;

/**
 * A horizontal strip of members, each showing a profile picture and a name. Taps on the picture
 * report the member's position.
 */
public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.MemberViewHolder> {
    protected String TAG = HorizontalListAdapter.class.getSimpleName();
    OnHorizontalItemClickListener onHorizontalItemClickListener;
    private ArrayList<Member> hortMemberList;
    Context context;

    public HorizontalListAdapter(ArrayList<Member> hortMemberList, Context context) {
        this.hortMemberList = hortMemberList;
        this.context = context;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hort_member_item,parent,false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberViewHolder memberViewHolder, int position) {
        Glide.with(context).load(hortMemberList.get(position).getProfilePicString()).into(memberViewHolder.memberIv);
        memberViewHolder.memberTv.setText(hortMemberList.get(position).getName());

        // Only the picture is clickable, not the whole row. The position travels on the image's
        // tag.
        memberViewHolder.memberIv.setTag(position);
        memberViewHolder.memberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) memberViewHolder.memberIv.getTag();
                // setOnHorizontalItemClickListener must be called before the first tap.
                onHorizontalItemClickListener.onHorizontalItemClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        // hortMemberList must be non-null; unlike the other adapters, there is no null check here.
        return hortMemberList.size();
    }
    public void setOnHorizontalItemClickListener(OnHorizontalItemClickListener onHorizontalItemClickListener) {
        this.onHorizontalItemClickListener = onHorizontalItemClickListener;
    }
    public interface OnHorizontalItemClickListener {
        void onHorizontalItemClick(int position);
    }
    public class MemberViewHolder extends RecyclerView.ViewHolder{
        ImageView memberIv;
        TextView memberTv;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            memberIv = (ImageView) itemView.findViewById(R.id.hortmem_iv);
            memberTv = (TextView) itemView.findViewById(R.id.hortmen_tv);
        }
    }
}
