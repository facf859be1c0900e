/*
 * Binds an outgoing document message into ChatKit's image bubble. After the base binding, the
 * timestamp is set black and the document preview image is loaded with Glide. The title and
 * page-count labels are then filled, and a double tick is colored by whether the message has been
 * read.
 */
package com.lorbefen.layers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbefen.layers.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingDocumentMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    /**
     * Shared tick text for both read states; only its color tells read from unread.
     */
    String twoTicks = "✓✓";
    private TextView title;
    private TextView pages;

    private TextView readStatus;

    public CustomOutcomingDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        title = (TextView) itemView.findViewById(R.id.docTitletv);
        pages = (TextView) itemView.findViewById(R.id.docPages);
        readStatus = (TextView) itemView.findViewById(R.id.readStatus);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setTextColor(Color.parseColor("#000000"));
        if (message.getDocuments().getImageUrl() != null) {
            Glide.with(itemView.getContext()).load(message.getDocuments().getImageUrl()).into(image);
        }

        // A null title becomes an empty label rather than leaving stale text from a recycled row.
        String docTitle = message.getDocuments().getTitle();
        if (docTitle != null) {
            title.setText(docTitle);
        } else {
            title.setText("");
        }

        int pageCount = message.getDocuments().getPages();
        // Zero pages shows no label; 3 pages shows "3 pages".
        if (pageCount != 0) {
            pages.setText(pageCount + " pages");
        } else {
            pages.setText("");
        }

        // Read messages get blue ticks (#0000ff) and unread ones light grey (#bfbfbf). Both
        // branches set color and text, so a reused holder never keeps the previous row's state.
        if (message.getRead()) {
            readStatus.setTextColor(Color.parseColor("#0000ff"));
            readStatus.setText(twoTicks);
        } else {
            readStatus.setTextColor(Color.parseColor("#bfbfbf"));
            readStatus.setText(twoTicks);
        }
    }

}
