package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.R;
import com.lorbefen.layers.model.Group;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nex3z.notificationbadge.NotificationBadge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Binds each Group to a dialog_chat_item row. When ischat is true, every bind attaches a live
 * listener on the "Messages" node that fills in the row's last message, date and unread badge.
 */
public class GroupDialAdapter extends RecyclerView.Adapter<GroupDialAdapter.GroupDialViewHolder>{
    protected String TAG = GroupDialAdapter.class.getSimpleName();
    OnGroupDialogItemClickListener onGroupDialogItemClickListener;
    private ArrayList<Group> mGroups;
    private Context mContext;
    private boolean ischat;

    public GroupDialAdapter(Context mContext, ArrayList<Group> mGroups, boolean ischat) {
        this.mGroups = mGroups;
        this.mContext = mContext;
        this.ischat = ischat;
    }
    @NonNull
    @Override
    public GroupDialAdapter.GroupDialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_chat_item,parent,false);
        return new GroupDialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupDialAdapter.GroupDialViewHolder holder, int position) {
        final Group group = mGroups.get(position);
        holder.groupname.setText(group.getGroupName());

        // getGroupPic() must be non-null here. An empty string falls back to the launcher icon.
        if (group.getGroupPic().isEmpty()){
            holder.group_image.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(mContext).load(group.getGroupPic()).into(holder.group_image);
        }
        // Outside chat mode only the message line is hidden. The date and badge keep whatever
        // state the layout or an earlier bind left them in.
        if (ischat){
            holder.listener = lastMessage(group.getGroupId(),holder.last_msg,holder.dialDate,holder.mBadge);
        } else {
            holder.last_msg.setVisibility(View.GONE);
        }
        // The position is stored as a tag and read back when clicked.
        // setOnGroupDialogItemClickListener must be called before any row is clicked.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) holder.itemView.getTag();
                onGroupDialogItemClickListener.onGroupDialogItemClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    /**
     * A recycled row stops listening for the group it showed; its next bind listens for its new one.
     */
    @Override
    public void onViewRecycled(@NonNull GroupDialViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.listener != null) {
            FirebaseDatabase.getInstance().getReference("Messages").removeEventListener(holder.listener);
        }
    }

    public class GroupDialViewHolder extends RecyclerView.ViewHolder{
        public ImageView group_image;
        public TextView groupname;
        private TextView last_msg;
        private TextView dialDate;
        public NotificationBadge mBadge;
        private ValueEventListener listener;
        public GroupDialViewHolder(@NonNull View itemView) {
            super(itemView);
            group_image = itemView.findViewById(R.id.dialogchat_iv);
            groupname = itemView.findViewById(R.id.dialogchat_Name);
            last_msg = itemView.findViewById(R.id.dialogchat_Msg);
            dialDate = itemView.findViewById(R.id.dialogchat_date);
            mBadge = itemView.findViewById(R.id.badge);
        }
    }
    /**
     * Listens to the whole "Messages" node. On each change it walks all children in order, so the
     * last message with this groupId sets the text and date. readCount adds up every unread
     * message from other senders in that group.
     */
    private ValueEventListener lastMessage(String groupId, TextView last_msg,TextView msg_date, NotificationBadge mBadge) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Messages");
        return reference.addValueEventListener(new ValueEventListener() {
            /**
             * These fields belong to this row's listener, so no row reads or writes another row's
             * values.
             */
            private String theLastMessage = "default", theMessage, sName;
            private boolean isSender = false;
            private int readCount = 0;
            private String lastMessageDate;
            private Date date;

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // readCount is reset on every change, before this group's unread messages are counted.
                readCount = 0;
                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    String gid = snapshot1.child("groupId").getValue(String.class);
                    String sid = snapshot1.child("senderId").getValue(String.class);
                    String sn = snapshot1.child("senderName").getValue(String.class);
                    String txt = snapshot1.child("text").getValue(String.class);
                    String dts = snapshot1.child("dateTime").getValue(String.class);
                    String imgT = snapshot1.child("image").getValue(String.class);
                    String vidT = snapshot1.child("video").getValue(String.class);
                    String audT = snapshot1.child("voice").getValue(String.class);
                    String locT = snapshot1.child("locationUrl").getValue(String.class);
                    String docT = snapshot1.child("docUrl").getValue(String.class);
                    Iterable<DataSnapshot> grpRead = snapshot1.child("groupRead").getChildren();
                    if (gid != null && gid.equals(groupId)) {
                        // The preview is chosen in this order: text, image, video, voice,
                        // location, document. If none of these is set, theMessage keeps its
                        // earlier value.
                        if (txt != null && !txt.isEmpty()) {
                            theMessage = txt;
                        } else if (imgT != null && !imgT.isEmpty()) {
                            theMessage = "\uD83D\uDCF7 Photo";
                        } else if (vidT != null && !vidT.isEmpty()) {
                            theMessage = "\uD83D\uDCF9 Video";
                        } else if (audT != null && !audT.isEmpty()) {
                            theMessage = "\uD83D\uDD09 Audio";
                        } else if (locT != null && !locT.isEmpty()) {
                            theMessage = "\uD83D\uDCCD Location";
                        } else if (docT != null && !docT.isEmpty()) {
                            theMessage = "\uD83D\uDCC3 Document";
                        }
                        if (dts != null) {
                            // dateTime must match this pattern, including a numeric zone offset,
                            // in English (as Date.toString writes it) whatever the phone's language.
                            // If parsing fails, only a stack trace is printed and lastMessageDate
                            // keeps its earlier value.
                            SimpleDateFormat sdfSource = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                            try {
                                date = sdfSource.parse(dts);
                                // A message from today shows the time only ("h:mm a", so 14:05
                                // shows as 2:05 PM), one from yesterday shows "Yesterday", and
                                // anything older shows "dd/MM/yy".
                                if (isToday(date)) {
                                    SimpleDateFormat onlyTime = new SimpleDateFormat("h:mm a");
                                    lastMessageDate = onlyTime.format(date).toString();
                                } else if (isYesterday(date)) {
                                    lastMessageDate = "Yesterday";
                                } else {
                                    SimpleDateFormat onlyDate = new SimpleDateFormat("dd/MM/yy");
                                    lastMessageDate = onlyDate.format(date).toString();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Requires a signed-in user. For a message sent by someone else, each
                        // groupRead entry keyed by the current uid with value false counts as
                        // unread, and the preview is prefixed with "senderName : ".
                        if (sid != null && sn != null && !sid.equals(firebaseUser.getUid())) {
                            for (DataSnapshot snapshot2 : grpRead) {
                                String memberId = snapshot2.getKey();
                                Boolean statusRd = snapshot2.getValue(Boolean.class);
                                if (memberId != null && memberId.equals(firebaseUser.getUid())) {
                                    if (statusRd != null && statusRd.equals(false)) {
                                        readCount = readCount + 1; // CHeCK READ STATUS FOR BADGE NOTIF
                                    }
                                }
                            }
                            isSender = false;
                            theLastMessage = sn + " : " + theMessage;
                        } else {
                            theLastMessage = theMessage;
                            isSender = true;
                        }
                    }
                }
                if (theLastMessage != null) {
                    last_msg.setText(theLastMessage);
                    if (lastMessageDate != null){
                        msg_date.setVisibility(View.VISIBLE);
                        msg_date.setText(lastMessageDate);
                    } else {
                        msg_date.setVisibility(View.GONE);
                    }
                } else {
                    last_msg.setText("");
                }
                // A count of zero hides the badge completely instead of showing 0.
                if (readCount > 0) {
                    mBadge.setVisibility(View.VISIBLE);
                    mBadge.setNumber(readCount); // SET NOTIF NUMBER IF UNREAD
                }
                else {
                    mBadge.setVisibility(View.GONE);
                }
            }

            // If the read is cancelled, the row keeps whatever it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    public static boolean isToday(Date date){
        return DateUtils.isToday(date.getTime());
    }
    /**
     * True when the date falls on the day before today: moving it forward 24 hours lands it on
     * today, so 23:00 yesterday becomes 23:00 today.
     */
    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }
    public void setOnGroupDialogItemClickListener(OnGroupDialogItemClickListener onGroupDialogItemClickListener) {
        this.onGroupDialogItemClickListener = onGroupDialogItemClickListener;
    }
    public interface OnGroupDialogItemClickListener {
        void onGroupDialogItemClick(int position);
    }
}
