package com.lorbefen.layers;

import android.view.View;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Own group text message: the text and the time, with no read marker.
 */
public class CustomOutcomingGroupTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    public CustomOutcomingGroupTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
