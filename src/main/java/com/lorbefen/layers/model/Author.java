package com.lorbefen.layers.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant as the message list shows it. online is a boxed Boolean because
 * Users/<uid>/online may be missing; isOnline treats null as false.
 */
public class Author implements IUser {
    private String id;
    private String name;
    private String avatar;
    private Boolean online;

    public Author(String id, String name, String avatar, Boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online != null && online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
