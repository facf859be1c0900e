/*
 * A public, mutable pair of an id and a boxed count; unreadCount may be null.
 */
package com.lorbefen.layers.model;

public class UnreadCount {
    public String dialogId;
    public Integer unreadCount;

    public UnreadCount(String dialogId, Integer unreadCount) {
        this.dialogId = dialogId;
        this.unreadCount = unreadCount;
    }

}
