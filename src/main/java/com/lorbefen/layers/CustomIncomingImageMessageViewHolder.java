/*
 * Binds an incoming image message on top of the base image holder, setting white time text and a
 * caption for the image.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private TextView imageCaption;

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        imageCaption = (TextView) itemView.findViewById(R.id.imageCaption);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        time.setTextColor(Color.parseColor("#ffffff"));
        // A null caption sets empty text so a reused view does not keep the caption of an earlier
        // message.
        if (message.getImage().getImageCaption() != null) {
            imageCaption.setText(message.getImage().getImageCaption());
        }
        else{
            imageCaption.setText("");
        }
    }
}
