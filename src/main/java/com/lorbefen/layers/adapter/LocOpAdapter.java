/*
 * Shows one row per LocOp with its group name and an on/off switch, and reports switch changes to
 * an OnSelectorCheckListener. onBindViewHolder sets the switch from the model's isLocBool and
 * keeps the row position in the switch's tag. The adapter never writes back to the model, so the
 * listener's owner must update isLocBool itself. Otherwise a rebind puts the switch back to its
 * old state.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorbefen.layers.R;
import com.lorbefen.layers.model.LocOp;

import java.util.ArrayList;

public class LocOpAdapter extends RecyclerView.Adapter<LocOpAdapter.LocationViewHolder> {
    protected String TAG = LocOpAdapter.class.getSimpleName();

    ArrayList<LocOp> mGroup;
    Context context;
    OnSelectorCheckListener onSelectorCheckListener;


    public LocOpAdapter(ArrayList<LocOp> mGroup, Context context) {
        this.mGroup = mGroup;
        this.context = context;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.locate_options_item, parent, false);
        return new LocOpAdapter.LocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final LocationViewHolder locationViewHolder, int position) {
        locationViewHolder.groupnameTv.setText(mGroup.get(position).getGroupName());

        // The switch state is set on every bind because holders are recycled and would otherwise
        // keep the previous row's state. The previous row's listener is detached first, so that
        // setting the state reports nothing.
        locationViewHolder.selectorSw.setOnCheckedChangeListener(null);
        locationViewHolder.selectorSw.setChecked(mGroup.get(position).isLocBool());
        // The position is read from the tag inside the callback, so the value belongs to the row
        // this holder shows now, not the one it was first bound to.
        locationViewHolder.selectorSw.setTag(position);
        locationViewHolder.selectorSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (int) locationViewHolder.selectorSw.getTag();
                // This fires only for changes made after the listener is attached, which in
                // practice means user toggles. The listener must be set before then, since it is
                // called directly.
                onSelectorCheckListener.onSelectorCheck(position,isChecked);
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (mGroup != null){
            return mGroup.size();
        }else {
            return 0;
        }
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder{
        TextView groupnameTv;
        Switch selectorSw;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            groupnameTv = (TextView)itemView.findViewById(R.id.groupTv);
            selectorSw = (Switch) itemView.findViewById(R.id.select_switch);
        }
    }

    public interface OnSelectorCheckListener{
        void onSelectorCheck(int position, boolean onCheck);
    }

    public void setOnSelectorCheckListener(OnSelectorCheckListener onSelectorCheckListener) {
        this.onSelectorCheckListener = onSelectorCheckListener;
    }



}
