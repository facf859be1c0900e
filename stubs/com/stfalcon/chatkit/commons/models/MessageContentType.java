// Stand-in for ChatKit's content-type marker interfaces (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

/** Marks a message that may carry content other than text. */
public interface MessageContentType extends IMessage {

    /** A message that may carry a picture; a non-null URL makes it an image message. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
