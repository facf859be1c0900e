/*
 * Holds one conversation row: its id, the other participant as an Author, the last message's text,
 * sender name and time, a read flag and an unread count. The constructor sets every field, and
 * each one can be changed later through its setter or directly, since all are public.
 */
package com.lorbefen.layers.model;

public class Dialog {
    public String dialogId;
    public Author user;
    public String lastMessageTxt;
    public String lastMessageName;
    public String lastMessageTime;
    /**
     * This is a boxed Boolean, so it can be null; a caller unboxing getRead() into a boolean would
     * then get a NullPointerException.
     */
    public Boolean isRead;
    public int unreadCount;

    /**
     * The fourth and fifth arguments are lastMessageTime then lastMessageName, the reverse of the
     * field order above; swapped String arguments still compile, so check the order at each call.
     */
    public Dialog(String dialogId, Author user, String lastMessageTxt, String lastMessageTime, String lastMessageName, Boolean isRead, int unreadCount) {
        this.dialogId = dialogId;
        this.user = user;
        this.lastMessageTxt = lastMessageTxt;
        this.lastMessageTime = lastMessageTime;
        this.lastMessageName = lastMessageName;
        this.isRead = isRead;
        this.unreadCount = unreadCount;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Author getUser() {
        return user;
    }

    public void setUser(Author user) {
        this.user = user;
    }

    public String getLastMessageTxt() {
        return lastMessageTxt;
    }

    public void setLastMessageTxt(String lastMessageTxt) {
        this.lastMessageTxt = lastMessageTxt;
    }

    public String getLastMessageName() {
        return lastMessageName;
    }

    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    public void setLastMessageName(String lastMessageName) {
        this.lastMessageName = lastMessageName;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
