/*
 * Binds an incoming location message into a ChatKit image bubble. The base holder binds the shared
 * fields first. Then the timestamp is turned white, and the map snapshot URL, when present, is
 * loaded into the bubble's image view with Glide.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingLocationMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    public CustomIncomingLocationMessageViewHolder(View itemView, Object payload) {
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
