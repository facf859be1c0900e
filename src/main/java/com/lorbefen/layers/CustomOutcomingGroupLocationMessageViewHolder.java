/*
 * Binds an outgoing group location message into ChatKit's image bubble. After the base binding,
 * the timestamp turns white and the map snapshot URL, if any, is loaded with Glide. Unlike the
 * one-to-one variant, there is no read indicator.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingGroupLocationMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {
    public CustomOutcomingGroupLocationMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));


        if (message.getLocation().getMapImageUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getLocation().getMapImageUrl()).into(image);

        }

    }
}
