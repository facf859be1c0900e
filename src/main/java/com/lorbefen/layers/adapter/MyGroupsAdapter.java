/*
 * Renders Group entries as rows with a picture, a name and a member count, and reports row taps
 * through the OnItemClickListener passed to setClickListener. Binding stores the position in the
 * row's tag, so the click handler can read it back for whichever row the recycled holder now
 * shows.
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
import com.lorbefen.layers.model.Group;

import java.util.ArrayList;

public class MyGroupsAdapter extends RecyclerView.Adapter<MyGroupsAdapter.MyGroupsViewHolder> {
    protected String TAG = MyGroupsAdapter.class.getSimpleName();
    private ArrayList<Group> mGroups;

    private ListAdapter.ItemClickListener mClickListener;
    private Context context;

    OnItemClickListener onItemClickListener;


    // data is passed into the constructor
    public MyGroupsAdapter(ArrayList<Group> groups, Context context) {
        this.mGroups = groups;
        this.context = context;
    }


    @NonNull
    @Override
    public MyGroupsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_group_item, parent, false);
        return new MyGroupsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyGroupsViewHolder myGroupsViewHolder, int position) {
        Glide.with(context).load(mGroups.get(position).getGroupPic()).into(myGroupsViewHolder.groupProfileIv);
        myGroupsViewHolder.groupNameTv.setText(mGroups.get(position).getGroupName());
        // Java evaluates the expression left to right, so the integer addition happens before the
        // string join. A group whose getGroupMembers() has 3 entries shows "4 members", and an
        // empty one shows "1 members". getGroupMembers must not return null here.
        myGroupsViewHolder.groupMembersNoTv.setText(mGroups.get(position).getGroupMembers().size()+ 1 +" members");

        myGroupsViewHolder.itemView.setTag(position);
        myGroupsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) myGroupsViewHolder.itemView.getTag();
                // The listener must be set through setClickListener before rows are tapped,
                // because it is called directly.
                onItemClickListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the RecyclerView shows nothing rather than failing.
        if (mGroups != null){
            return mGroups.size();
        }else {
            return 0;
        }


    }

    public class MyGroupsViewHolder extends RecyclerView.ViewHolder{
        ImageView groupProfileIv;
        TextView groupNameTv, groupMembersNoTv;

        public MyGroupsViewHolder(@NonNull View itemView) {
            super(itemView);
            groupProfileIv = (ImageView)itemView.findViewById(R.id.groupprofileIv);
            groupNameTv = (TextView)itemView.findViewById(R.id.grouptvName);
            groupMembersNoTv = (TextView)itemView.findViewById(R.id.groupMembersNo);

        }
    }


    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }


}
