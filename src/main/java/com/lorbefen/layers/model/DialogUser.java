/*
 * Describes a chat participant by id, username, image and online flag. online is the only field
 * with a setter, though all four are public and can be assigned directly.
 */
package com.lorbefen.layers.model;

public class DialogUser {
    public String uId;
    public String username;
    public String image;
    public boolean online;

    public DialogUser(String uId, String username, String image, boolean online) {
        this.uId = uId;
        this.username = username;
        this.image = image;
        this.online = online;
    }

    public String getuId() {
        return uId;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
