// Stand-in for ChatKit's message model interface (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** A chat message; the adapter compares getUser().getId() with its sender id. */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
