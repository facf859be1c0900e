/*
 * Holds one received message: its key, the sender's id, name, image and phone, and the message
 * text. All fields are private with getters only, so an instance is fixed once constructed.
 */
package com.lorbefen.layers.model;

public class Inbox {

    private String key;
    private String senderId;
    private String senderName;
    private String senderImage;
    private String senderPhone;
    private String message;

    /**
     * Takes six String parameters in a row, so a swapped pair compiles silently; keep calls in
     * this order.
     */
    public Inbox(String key, String senderId, String senderName, String senderImage, String senderPhone, String message) {
        this.key = key;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.senderPhone = senderPhone;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getMessage() {
        return message;
    }
}
