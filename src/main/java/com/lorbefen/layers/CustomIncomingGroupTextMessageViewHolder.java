/*
 * Binds an incoming group text message and shows the sender's name above it, coloured by the
 * sender's position in the group member list that DataHolder returns.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Message;
import com.lorbefen.layers.model.MyNet;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.ArrayList;

public class CustomIncomingGroupTextMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView messageSenderName;
    public ArrayList<MyNet> groupMembers = new ArrayList<>();

    public CustomIncomingGroupTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageSenderName = (TextView) itemView.findViewById(R.id.messageSender);
        // Read once per holder, when it is built; a sender's colour depends on its index in this
        // list.
        groupMembers = DataHolder.getGrMembers();
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        // The loop does not stop at a match, so if an id appears twice the later index sets the
        // colour. Indices 0 to 4 get fixed colours, for example index 1 gives blue; a sender at
        // index 5 or later, or not in the list, leaves the text colour unchanged.
        for(int i=0; i<groupMembers.size();i++){
            if(groupMembers.get(i).getMemberId().equals(message.getUser().getId())){
                if (i == 0){
                    messageSenderName.setTextColor(Color.RED);
                } else if (i == 1){
                    messageSenderName.setTextColor(Color.BLUE);
                } else if (i == 2){
                    messageSenderName.setTextColor(Color.DKGRAY);
                } else if (i == 3){
                    messageSenderName.setTextColor(Color.parseColor("#2E7D32"));
                } else if (i == 4){
                    messageSenderName.setTextColor(Color.MAGENTA);
                }
            }
        }
        // The name always comes from the message's user, whether or not a colour was set.
        messageSenderName.setText(message.getUser().getName());
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }
}
