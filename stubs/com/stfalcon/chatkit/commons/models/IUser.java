// Stand-in for ChatKit's user model interface (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

/** A chat participant. */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
