/*
 * Binds an outgoing one-to-one image message. After ChatKit's base image binding, the timestamp is
 * set white and the caption is filled from the message's image. The double tick is then colored by
 * read state.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    /**
     * Same tick text in both states; color alone marks read versus unread.
     */
    String twoTicks = "✓✓";
    private TextView readStatus;
    private TextView imageCaption;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        readStatus = (TextView) itemView.findViewById(R.id.readStatus);
        imageCaption = (TextView) itemView.findViewById(R.id.imageCaption);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));



        if (message.getImage().getImageCaption() != null) {
            imageCaption.setText(message.getImage().getImageCaption());
        }
        else {
            imageCaption.setText("");
        }

        // Read shows blue (#0000ff) and unread light grey (#bfbfbf). Both branches set the color,
        // so a recycled row never keeps the previous message's state.
        if (message.getRead()) {
            readStatus.setTextColor(Color.parseColor("#0000ff"));
            readStatus.setText(twoTicks);
        } else {
            readStatus.setTextColor(Color.parseColor("#bfbfbf"));
            readStatus.setText(twoTicks);
        }
    }
}
