package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.MyNet;

import java.util.ArrayList;

/**
 * Lists members with an arrive switch and a leave switch. Each toggle reports the member's id and
 * name plus both flags through OnAdapterCallback.
 */
public class GroupNotifAdapter extends RecyclerView.Adapter<GroupNotifAdapter.MemberViewHolder> {
    protected String TAG = GroupNotifAdapter.class.getSimpleName();
    private OnAdapterCallback onAdapterCallback;
    private ArrayList<MyNet> vertMemberList;
    Context context;
    private String place, memId, memName;
    private boolean entBool, extBool = false;
    private ArrayList<String> entNames = new ArrayList<>();
    private ArrayList<String> extNames = new ArrayList<>();

    public GroupNotifAdapter(ArrayList<MyNet> vertMemberList, Context context, OnAdapterCallback onAdapterCallback) {
        this.vertMemberList = vertMemberList;
        this.context = context;
        this.onAdapterCallback = onAdapterCallback;
    }
    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_notif_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberViewHolder holder, final int position) {
        // Re-read from DataHolder on every bind. Switches are matched against these lists by
        // member name, not id.
        entNames = DataHolder.getEntNames();
        extNames = DataHolder.getExtNames();
        Glide.with(context).load(vertMemberList.get(position).getMemberImage()).into(holder.memberIv);
        holder.memberTv.setText(vertMemberList.get(position).getMemberName());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) holder.itemView.getTag();
            }
        });
        /* set switch checked from datas */
        // A reused holder still has the previous row's listeners and states: they are detached and
        // cleared first, so setting this row's states reports nothing and leaves no stale switch on.
        holder.arriveSwitch.setOnCheckedChangeListener(null);
        holder.leaveSwitch.setOnCheckedChangeListener(null);
        holder.arriveSwitch.setChecked(false);
        holder.leaveSwitch.setChecked(false);
        if (entNames != null) {
            for(int i=0;i<entNames.size();i++) {
                if (entNames.get(i).equals(vertMemberList.get(position).getMemberName())){
                    holder.arriveSwitch.setChecked(true);
                }
            }
        }
        holder.arriveSwitch.setTag(position);
        // Each callback sends this switch's new value together with the other switch of the same
        // row. The member is looked up by the position captured at bind time.
        holder.arriveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                place = DataHolder.getPlace();
                memId = vertMemberList.get(position).getMemberId();
                memName = vertMemberList.get(position).getMemberName();
                extBool = holder.leaveSwitch.isChecked();
                if (isChecked){
                    entBool = true;
                    onAdapterCallback.onMethodCallback(memId,memName,entBool,extBool);
                } else {
                    entBool = false;
                    onAdapterCallback.onMethodCallback(memId,memName,entBool,extBool);
                }
            }
        });
        if (extNames != null) {
            for(int i=0;i<extNames.size();i++) {
                if (extNames.get(i).equals(vertMemberList.get(position).getMemberName())) {
                    holder.leaveSwitch.setChecked(true);
                }
            }
        }
        holder.leaveSwitch.setTag(position);
        holder.leaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                place = DataHolder.getPlace();
                memId = vertMemberList.get(position).getMemberId();
                memName = vertMemberList.get(position).getMemberName();
                entBool = holder.arriveSwitch.isChecked();
                if (isChecked){
                    extBool = true;
                    onAdapterCallback.onMethodCallback(memId,memName,entBool,extBool);
                } else {
                    extBool = false;
                    onAdapterCallback.onMethodCallback(memId,memName,entBool,extBool);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (vertMemberList != null) {
            return vertMemberList.size();
        } else {
            return 0;
        }
    }
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView memberIv;
        TextView memberTv;
        Switch arriveSwitch, leaveSwitch;
        public MemberViewHolder(View view) {
            super(view);
            memberIv = (ImageView) view.findViewById(R.id.vertmem_iv);
            memberTv = (TextView) view.findViewById(R.id.member_tv);
            arriveSwitch= view.findViewById(R.id.arriveSwitch);
            leaveSwitch=view.findViewById(R.id.leaveSwitch);
        }
    }
    public interface OnAdapterCallback {
        void onMethodCallback(String memId, String memName, boolean entOn, boolean extOn);
    }
}
