/*
 * Binds a list of TDL to-do entries to RecyclerView cards, showing a name, an optional picture,
 * deadline, priority and completion text, and a checkbox that strikes through the name. Taps, long
 * presses and checkbox changes go to three listener interfaces that the host registers through
 * setters. Each bind stores the card's position as its view tag, and every handler reads the
 * position back from that tag, so callers get an index into the list they supplied. The adapter
 * never changes a TDL itself; the checkbox only mirrors isChecked at bind time.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.TDL;

import java.util.ArrayList;

public class TDListAdapter extends RecyclerView.Adapter<TDListAdapter.TDViewHolder> {

    protected String TAG = TDListAdapter.class.getSimpleName();
    private ArrayList<TDL> todoList;
    Context context;
    OnVerticalItemClickListener onVerticalItemClickListener;
    OnVerticalItemLongClickListener onVerticalItemLongClickListener;
    OnVerticalCheckChangeListener onVerticalCheckChangeListener;

    /**
     * The list is held by reference, so later changes to it appear once the adapter is notified.
     */
    public TDListAdapter(ArrayList<TDL> vertMemberList, Context context) {
        this.todoList = vertMemberList;
        this.context = context;
    }


    /**
     * Finds the card's child views once per holder so that later binds can reuse them without
     * searching the layout again.
     */
    public class TDViewHolder extends RecyclerView.ViewHolder {

        CheckBox tdlCB;
        TextView taskNameTv;
        TextView deadlineTv;
        TextView priorityTv;
        TextView completionTv;
        ImageView tdlPicIv;

        public TDViewHolder(View itemView) {
            super(itemView);
            tdlCB = (CheckBox)itemView.findViewById(R.id.tdl_cb);
            taskNameTv = (TextView)itemView.findViewById(R.id.taskNameTV);
            deadlineTv = (TextView)itemView.findViewById(R.id.deadlineTV);
            priorityTv = (TextView)itemView.findViewById(R.id.priorityTV);
            completionTv = (TextView)itemView.findViewById(R.id.completionTV);
            tdlPicIv= (ImageView)itemView.findViewById(R.id.tdl_iv);

        }
    }

    @Override
    public TDViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tdlcard_item, parent, false);

        return new TDViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TDViewHolder tdViewHolder, final int position) {
        // bind the data at the specific position from the given list to the viewholder fields
        //called everytime when a new viewholder is binded to a view

        //show list profile pic
        Glide.with(context)
                .load(todoList.get(position).getProfilePicString())
                .into(tdViewHolder.tdlPicIv);

        //list name
        if(todoList!= null && !todoList.isEmpty()) {
            tdViewHolder.taskNameTv.setText(todoList.get(position).getListName());
        }

        //List Profile pic
        if(todoList.get(position).getProfilePicString()!=null && !todoList.get(position).getProfilePicString().isEmpty()){
            // Each optional field is shown only when its text is non-null and non-empty; otherwise
            // it is set to GONE, which also clears whatever a recycled holder showed for an
            // earlier row.
            tdViewHolder.tdlPicIv.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(todoList.get(position).getProfilePicString())
                    .into(tdViewHolder.tdlPicIv);

        }else{
            tdViewHolder.tdlPicIv.setVisibility(View.GONE);

        }

        //Deadline Text
        if(todoList.get(position).getDeadineTxt()!=null && !todoList.get(position).getDeadineTxt().isEmpty()){
            tdViewHolder.deadlineTv.setVisibility(View.VISIBLE);
            tdViewHolder.deadlineTv.setText(todoList.get(position).getDeadineTxt());

        }else{
            tdViewHolder.deadlineTv.setVisibility(View.GONE);

        }

        //Priority Txt
        if(todoList.get(position).getPriorityTxt()!=null && !todoList.get(position).getPriorityTxt().isEmpty()){
            tdViewHolder.priorityTv.setVisibility(View.VISIBLE);
            // Prefixes a label, so a priority text of High shows as Priority: High.
            tdViewHolder.priorityTv.setText("Priority: " + todoList.get(position).getPriorityTxt());

        }else{
            tdViewHolder.priorityTv.setVisibility(View.GONE);

        }

        //Completion Txt
        if(todoList.get(position).getCompletionTxt()!=null && !todoList.get(position).getCompletionTxt().isEmpty()){
            tdViewHolder.completionTv.setVisibility(View.VISIBLE);
            tdViewHolder.completionTv.setText(todoList.get(position).getCompletionTxt());
            // This block runs after the deadline and priority blocks, so an entry with completion
            // text hides both even when they have text; placing it earlier would let them show
            // again.
            tdViewHolder.deadlineTv.setVisibility(View.GONE);
            tdViewHolder.priorityTv.setVisibility(View.GONE);


        }else{
            tdViewHolder.completionTv.setVisibility(View.GONE);

        }





        //check change
        //check list if it's complete
        tdViewHolder.tdlCB.setOnCheckedChangeListener(null);
        // The previous listener was removed just above, so setting the checked state here on a
        // recycled holder does not fire the old row's listener and report a change the user never
        // made.
        if(todoList.get(position).isChecked()) {
            tdViewHolder.tdlCB.setChecked(true);

            //adding strike thru on task name
            tdViewHolder.taskNameTv.setPaintFlags(tdViewHolder.taskNameTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }else{
            // The strike-through bit is added with OR and removed with AND NOT, which leaves any
            // other paint flags on the name unchanged.
            tdViewHolder.tdlCB.setChecked(false);

            //removing strike thru from task name
            tdViewHolder.taskNameTv.setPaintFlags(tdViewHolder.taskNameTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        }

        // The new listener is attached only after the checked state is set, so it fires only on
        // user taps. It reads the position from the tag set further down in this bind, and it
        // needs setOnVerticalCheckChangeListener to have been called first.
        tdViewHolder.tdlCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                final int position =(Integer) tdViewHolder.itemView.getTag();

                if(isChecked) {
                    onVerticalCheckChangeListener.onVerticalCheckChange(position, true);
                }else{
                    onVerticalCheckChangeListener.onVerticalCheckChange(position, false);
                }
            }
        });

        //for click action
        tdViewHolder.itemView.setTag(position);
        // The click and long-click handlers read the tag instead of the captured position, so a
        // holder reused for another row reports the position of its latest bind. A listener has to
        // be registered before the first tap because it is called without a null check.
        tdViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final int position =(Integer) tdViewHolder.itemView.getTag();
                onVerticalItemClickListener.onVerticalItemClick(position);
            }
        });

        tdViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                final int position =(Integer) tdViewHolder.itemView.getTag();
                onVerticalItemLongClickListener.onVerticalItemLongClick(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });





    }

    /**
     * Requires a non-null list from the constructor, since size is read directly.
     */
    @Override
    public int getItemCount() {
        // get the size of dataset
        return todoList.size();
    }

    /**
     * Receives the position of the tapped card in the supplied list.
     */
    public interface OnVerticalItemClickListener {
        void onVerticalItemClick(int position);
    }
    public void setOnVerticalItemClickListener(OnVerticalItemClickListener onVerticalItemClickListener) {
        this.onVerticalItemClickListener = onVerticalItemClickListener;
    }

    //long item click
    public interface OnVerticalItemLongClickListener {
        void onVerticalItemLongClick(int position);
    }
    public void setOnVerticalItemLongClickListener(OnVerticalItemLongClickListener onVerticalItemLongClickListener) {
        this.onVerticalItemLongClickListener= onVerticalItemLongClickListener;
    }


    //check change
    public interface OnVerticalCheckChangeListener{
        /**
         * Receives the card's position and the new checked state of its checkbox.
         */
        void onVerticalCheckChange(int position, boolean checked);
    }
    public void setOnVerticalCheckChangeListener(OnVerticalCheckChangeListener onVerticalCheckChangeListener) {
        this.onVerticalCheckChangeListener = onVerticalCheckChangeListener;
    }

}
