/*
 * Binds an incoming document message: the base image-message holder binds first, then this sets
 * dark time text, loads the document preview image, and fills the title and page count fields,
 * clearing each when the document has no value.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingDocumentMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private TextView title, pages;

    public CustomIncomingDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        title = (TextView) itemView.findViewById(R.id.docTitletv);
        pages = (TextView) itemView.findViewById(R.id.docPages);

    }

    @Override
    public void onBind(Message message) {
        // The base binding runs first, so the settings below override what it set.
        super.onBind(message);

        time.setTextColor(Color.parseColor("#000000"));


        // With a null preview URL no load is started, and the image keeps whatever the base
        // binding left.
        if (message.getDocuments().getImageUrl() != null) {
            Glide.with(itemView.getContext())
                    .load(message.getDocuments().getImageUrl())
                    .into(image);
        }

        // A null title shows none, not the text a recycled view held.
        if (message.getDocuments().getTitle() != null) {
            title.setText(message.getDocuments().getTitle());

        } else {
            title.setText("");
        }

        // A page count of 0 shows no pages text.
        if (message.getDocuments().getPages() != 0) {
            // For example, a count of 12 gives the text 12 pages.
            pages.setText(message.getDocuments().getPages()+" pages");
        } else {
            pages.setText("");
        }
    }
}
