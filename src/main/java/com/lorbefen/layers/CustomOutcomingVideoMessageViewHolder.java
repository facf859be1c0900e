/*
 * Binds an outgoing one-to-one video message, the fullest of the outgoing variants. After
 * ChatKit's base image binding, it whitens the timestamp, writes the icon-prefixed duration, and
 * loads the thumbnail from the video URL with Glide. It then fills or clears the caption and
 * colors the double tick by read state.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingVideoMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    String twoTicks = "✓✓";
    /**
     * Prefix for the duration label, followed by three spaces before the value.
     */
    String vidIcon = "\uD83D\uDCF9" + "   ";
    private TextView readStatus;
    private TextView vidDuration;
    private TextView videoCaption;


    public CustomOutcomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        readStatus = (TextView) itemView.findViewById(R.id.readStatus);
        videoCaption = (TextView) itemView.findViewById(R.id.videoCaption);
        vidDuration = (TextView) itemView.findViewById(R.id.vidDuration);

    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#ffffff"));

        String vidDurationValue = vidIcon + message.getVideo().getDuration();
        vidDuration.setText(vidDurationValue);

        // Glide loads asynchronously, so the thumbnail may appear after onBind returns. A null URL
        // skips the request.
        if (message.getVideo().getUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getVideo().getUrl()).into(image);

        }

        if (message.getVideo().getVideoCaption() != null) {
            videoCaption.setText(message.getVideo().getVideoCaption());
        }
        else {
            videoCaption.setText("");
        }

        // Blue for read and light grey for unread. The tick text is identical in both branches.
        if (message.getRead()) {
            readStatus.setTextColor(Color.parseColor("#0000ff"));
            readStatus.setText(twoTicks);
        } else {
            readStatus.setTextColor(Color.parseColor("#bfbfbf"));
            readStatus.setText(twoTicks);
        }
    }
}
