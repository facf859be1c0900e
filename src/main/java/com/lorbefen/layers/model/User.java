/*
 * Holds a user's id, name, image and phone number in public fields, readable directly or through
 * the getters.
 */
package com.lorbefen.layers.model;

public class User {
    public String uId;
    public String username;
    public String image;
    public String phonenumber;

    public User(String uId, String username, String image, String phonenumber) {
        this.uId = uId;
        this.username = username;
        this.image = image;
        this.phonenumber = phonenumber;
    }

    /**
     * No-argument constructor; every field stays null until it is assigned directly.
     */
    public User() {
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

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
