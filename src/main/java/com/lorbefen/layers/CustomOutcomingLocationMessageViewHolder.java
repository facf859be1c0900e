/*
 * Binds an outgoing one-to-one location message. After ChatKit's base image binding, it whitens
 * the timestamp and loads the map snapshot URL with Glide when present. It then colors the double
 * tick by read state.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingLocationMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    String twoTicks = "✓✓";
    private TextView readStatus;

    public CustomOutcomingLocationMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        readStatus = (TextView) itemView.findViewById(R.id.readStatus);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));


        if (message.getLocation().getMapImageUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getLocation().getMapImageUrl()).into(image);

        }

        // The color is set in both branches because the holder is reused across rows. Otherwise a
        // read color could carry over onto an unread message.
        if (message.getRead()) {
            readStatus.setTextColor(Color.parseColor("#0000ff"));
            readStatus.setText(twoTicks);
        } else {
            readStatus.setTextColor(Color.parseColor("#bfbfbf"));
            readStatus.setText(twoTicks);
        }
    }
}
