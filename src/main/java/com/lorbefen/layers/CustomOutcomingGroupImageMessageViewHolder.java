/*
 * Binds an outgoing group image message. After ChatKit's base image binding, the timestamp is set
 * white and the caption label is filled from the message's image. This group variant has no
 * read-status indicator.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingGroupImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    private TextView imageCaption;

    public CustomOutcomingGroupImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        imageCaption = (TextView) itemView.findViewById(R.id.imageCaption);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));



        // A null caption clears the label so recycled rows don't show a stale caption.
        if (message.getImage().getImageCaption() != null) {
            imageCaption.setText(message.getImage().getImageCaption());
        }
        else {
            imageCaption.setText("");
        }
    }
}
