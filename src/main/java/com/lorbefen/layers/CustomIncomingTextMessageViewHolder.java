/*
 * Extends ChatKit's incoming text bubble with a second text view that shows a translation under
 * the message. Whether it shows depends on the message's own translated text and on the global
 * translate switch in DataHolder.
 */
package com.lorbefen.layers;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    TextView translatedText;

    public CustomIncomingTextMessageViewHolder(View view, Object payload) {
        super(view, payload);
        translatedText = (TextView) view.findViewById(R.id.translatedText);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        // All three conditions must hold. Holders are recycled, so the else branch must hide the
        // view, or a previous message's translation would stay visible.
        if (message.getTranslatedText() != null && !message.getTranslatedText().isEmpty() && DataHolder.isTranslate()) {
            translatedText.setVisibility(View.VISIBLE);
            translatedText.setText(message.getTranslatedText());
        }
        else {

            translatedText.setVisibility(View.GONE);
        }
    }
}
