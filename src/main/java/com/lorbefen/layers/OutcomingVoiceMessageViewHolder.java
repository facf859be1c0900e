/*
 * Shows the length of the user's own voice message as minutes and seconds under the base outgoing
 * holder's time.
 */
package com.lorbefen.layers;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.Locale;

/**
 * Own voice message: its length (m:ss) and the time; a tap plays it (GroupMessageActivity).
 */
public class OutcomingVoiceMessageViewHolder
        extends MessageHolders.BaseOutcomingMessageViewHolder<Message> {

    private TextView tvDuration;

    public OutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        tvDuration = (TextView) itemView.findViewById(R.id.duration);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The duration is in whole seconds; 65 gives 65 / 60 = 1 and 65 % 60 = 5, shown as "1:05",
        // and Locale.US keeps the digits ASCII.
        int seconds = message.getVoice().getDuration();
        tvDuration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
