/*
 * Binds an incoming video message into ChatKit's image bubble. After the base binding, the
 * timestamp turns white and a duration label is built. The thumbnail is loaded from the video URL
 * with Glide, and the caption is filled or cleared.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingVideoMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    /**
     * Prefix for the duration label. Whatever getDuration returns is appended by string
     * concatenation after the icon and three spaces.
     */
    String vidIcon = "\uD83D\uDCF9" + "   ";
    private TextView vidDuration;
    private TextView videoCaption;


    public CustomIncomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        videoCaption = (TextView) itemView.findViewById(R.id.videoCaption);
        vidDuration = (TextView) itemView.findViewById(R.id.vidDuration);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));
        String vidDurationValue = vidIcon + message.getVideo().getDuration();
        vidDuration.setText(vidDurationValue);

        if (message.getVideo().getUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getVideo().getUrl()).into(image);

        }
        if (message.getVideo().getVideoCaption() != null) {
            videoCaption.setText(message.getVideo().getVideoCaption());
        }
        else {
            // Cleared explicitly because the holder is recycled and would otherwise keep an
            // earlier message's caption.
            videoCaption.setText("");
        }

    }
}
