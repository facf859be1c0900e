/*
 * Binds Author rows to a RecyclerView. Each bound row may own one live database listener, held in
 * its ViewHolder: onBindViewHolder always drops the previous one before attaching a new one for
 * the row's partner, and onViewRecycled drops it too. The listener recomputes the preview text,
 * date and unread badge from the whole Messages node on each change; preview and dateText turn one
 * message node into the shown text. Clicks report the row's current adapter position to the
 * registered listener.
 */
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
import com.lorbefen.layers.model.Author;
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
 * Binds each chat partner to a dialog_chat_item row. When ischat is true, each row listens to the
 * "Messages" node and shows the last direct message between the signed-in user and that partner,
 * its date and the number of unread messages the partner sent. A recycled row drops the listener
 * of the partner it showed before, and all counts are kept per row.
 */
public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder> {
    protected String TAG = DialogAdapter.class.getSimpleName();
    OnDialogItemClickListener onDialogItemClickListener;
    private ArrayList<Author> mUsers;
    private Context mContext;
    private boolean ischat;

    public DialogAdapter(Context mContext, ArrayList<Author> mUsers, boolean ischat) {
        this.mUsers = mUsers;
        this.mContext = mContext;
        this.ischat = ischat;
    }

    @NonNull
    @Override
    public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_chat_item, parent, false);
        return new DialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DialogViewHolder holder, int position) {
        final Author user = mUsers.get(position);
        holder.username.setText(user.getName());

        // A null or empty avatar URL shows the launcher icon, so a recycled row never keeps the
        // previous user's picture.
        if (user.getAvatar() == null || user.getAvatar().isEmpty()) {
            holder.user_image.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(mContext).load(user.getAvatar()).into(holder.user_image);
        }

        // Removes the listener of the partner this holder showed before, so a recycled row cannot
        // receive updates for two partners.
        holder.stopListening();
        if (ischat) {
            holder.listen(user.getId());
        } else {
            // Without chat mode the row shows only the picture and name.
            holder.last_msg.setVisibility(View.GONE);
            holder.dialDate.setVisibility(View.GONE);
            holder.mBadge.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than from the bound position, since items may move
                // after binding; NO_POSITION means the row is being removed, and that click is
                // ignored.
                int position = holder.getAdapterPosition();
                if (onDialogItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onDialogItemClickListener.onDialogItemClick(position);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull DialogViewHolder holder) {
        // Stops the database listener once the row leaves the screen, so off-screen rows do no
        // work.
        holder.stopListening();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        if (mUsers != null) {
            return mUsers.size();
        } else {
            return 0;
        }
    }

    public class DialogViewHolder extends RecyclerView.ViewHolder {
        public ImageView user_image;
        public TextView username;
        private TextView last_msg;
        private TextView dialDate;
        public NotificationBadge mBadge;
        /**
         * Set together by listen and cleared together by stopListening; either both are null or
         * both are set.
         */
        private DatabaseReference reference;
        private ValueEventListener listener;

        public DialogViewHolder(@NonNull View itemView) {
            super(itemView);
            user_image = itemView.findViewById(R.id.dialogchat_iv);
            username = itemView.findViewById(R.id.dialogchat_Name);
            last_msg = itemView.findViewById(R.id.dialogchat_Msg);
            dialDate = itemView.findViewById(R.id.dialogchat_date);
            mBadge = itemView.findViewById(R.id.badge);
        }

        void stopListening() {
            if (reference != null && listener != null) {
                reference.removeEventListener(listener);
            }
            reference = null;
            listener = null;
        }

        /**
         * Walks all of "Messages" on every change. A message belongs to this dialog when its
         * groupId is "" and it went from the user to the partner or back; the last one in key
         * order is shown. Messages from the partner whose isRead is false count as unread.
         */
        void listen(final String partnerId) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // With no signed-in user the id is "", so only messages whose sender or receiver is ""
            // could match.
            final String uid = firebaseUser != null ? firebaseUser.getUid() : "";
            reference = FirebaseDatabase.getInstance().getReference("Messages");
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    String lastMessage = null;
                    String lastDate = null;
                    int unread = 0;
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        String gid = ds.child("groupId").getValue(String.class);
                        String sid = ds.child("senderId").getValue(String.class);
                        String rid = ds.child("receiverId").getValue(String.class);
                        // Nodes with no groupId, a non-empty groupId, or a missing sender or
                        // receiver are skipped.
                        if (gid == null || !gid.isEmpty() || sid == null || rid == null) {
                            continue;
                        }
                        boolean fromMe = sid.equals(uid) && rid.equals(partnerId);
                        boolean toMe = sid.equals(partnerId) && rid.equals(uid);
                        if (!fromMe && !toMe) {
                            continue;
                        }
                        // Overwritten for each match, so after the loop it holds the last matching
                        // message in the order the children were read.
                        lastMessage = preview(ds);
                        String dts = ds.child("dateTime").getValue(String.class);
                        lastDate = dts != null ? dateText(dts) : null;
                        Boolean isRead = ds.child("isRead").getValue(Boolean.class);
                        // Only an explicit false counts; a message from the partner with no isRead
                        // field is not counted as unread.
                        if (toMe && isRead != null && !isRead) {
                            unread = unread + 1;
                        }
                    }
                    if (lastMessage != null) {
                        last_msg.setVisibility(View.VISIBLE);
                        last_msg.setText(lastMessage);
                    } else {
                        // With no message the text is cleared, but the view keeps its visibility.
                        last_msg.setText("");
                    }
                    if (lastDate != null) {
                        dialDate.setVisibility(View.VISIBLE);
                        dialDate.setText(lastDate);
                    } else {
                        dialDate.setVisibility(View.GONE);
                    }
                    // Example: three messages from the partner with isRead false, true, false give
                    // a badge of 2; zero hides it.
                    if (unread > 0) {
                        mBadge.setVisibility(View.VISIBLE);
                        mBadge.setNumber(unread);
                    } else {
                        mBadge.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
            reference.addValueEventListener(listener);
        }
    }

    /**
     * The message text, or a label for the kind of attachment it carries.
     */
    private static String preview(DataSnapshot ds) {
        String txt = ds.child("text").getValue(String.class);
        if (txt != null && !txt.isEmpty()) {
            return txt;
        } else if (notEmpty(ds, "image")) {
            return "\uD83D\uDCF7 Photo";
        } else if (notEmpty(ds, "video")) {
            return "\uD83D\uDCF9 Video";
        } else if (notEmpty(ds, "voice")) {
            return "\uD83D\uDD09 Audio";
        } else if (notEmpty(ds, "locationUrl")) {
            return "\uD83D\uDCCD Location";
        } else if (notEmpty(ds, "docUrl")) {
            return "\uD83D\uDCC3 Document";
        }
        // "" when the message has no text and none of the listed attachment fields.
        return "";
    }

    private static boolean notEmpty(DataSnapshot ds, String key) {
        String value = ds.child(key).getValue(String.class);
        return value != null && !value.isEmpty();
    }

    /**
     * dateTime is Date.toString() text. Today shows the time ("h:mm a"), yesterday "Yesterday",
     * anything older "dd/MM/yy". Unparsable text gives null.
     */
    private static String dateText(String dts) {
        SimpleDateFormat sdfSource = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        try {
            Date date = sdfSource.parse(dts);
            if (DateUtils.isToday(date.getTime())) {
                return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
            } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
                return "Yesterday";
            } else {
                return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date);
            }
        } catch (ParseException e) {
            // null makes the caller hide the date view.
            return null;
        }
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        this.onDialogItemClickListener = onDialogItemClickListener;
    }

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int position);
    }
}
