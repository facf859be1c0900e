/*
 * Group-chat variant of the outgoing document bubble. It binds the base fields, sets the timestamp
 * black, loads the preview image with Glide, and fills the title and page labels, but has no
 * read-status indicator.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingGroupDocumentMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    private TextView title;
    private TextView pages;

    public CustomOutcomingGroupDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        title = (TextView) itemView.findViewById(R.id.docTitletv);
        pages = (TextView) itemView.findViewById(R.id.docPages);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#000000"));
        // Glide is skipped entirely when there is no preview URL.
        if (message.getDocuments().getImageUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getDocuments().getImageUrl()).into(image);
        }

        String docTitle = message.getDocuments().getTitle();
        // A null title or zero page count empties the label; 5 pages reads "5 pages".
        if (docTitle != null) {
            title.setText(docTitle);
        } else {
            title.setText("");
        }

        // Concatenation turns the int into text, so 12 becomes "12 pages". There is no singular
        // form, so 1 reads "1 pages".
        int pageCount = message.getDocuments().getPages();
        if (pageCount != 0) {
            pages.setText(pageCount + " pages");
        } else {
            pages.setText("");
        }



    }

}
