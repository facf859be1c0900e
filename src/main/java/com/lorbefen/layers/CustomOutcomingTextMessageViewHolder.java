/*
 * Extends ChatKit's outgoing text bubble with a read-status view. After the base text binding, a
 * double tick is shown in blue when the message is read and in light grey otherwise.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    String twoTicks = "✓✓";
    private TextView readStatus;

    public CustomOutcomingTextMessageViewHolder(View view, Object payload) {
        super(view, payload);
        // Looked up once per holder rather than per bind, since a recycled holder keeps the same
        // view tree.
        readStatus = (TextView) view.findViewById(R.id.readStatus);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        if (message.getRead()) {
            readStatus.setTextColor(Color.parseColor("#0000ff"));
            readStatus.setText(twoTicks);
        } else {
            readStatus.setTextColor(Color.parseColor("#bfbfbf"));
            readStatus.setText(twoTicks);
        }

        time.setText(time.getText());
    }
}
