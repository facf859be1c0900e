/*
 * Mutable pair of a video message id and its URL string. Both fields are package-private and have
 * setters, so either can change after construction.
 */
package com.lorbefen.layers.model;

public class VidModel {
    String vidMsgId;
    String vidMsgUrl;

    public VidModel (String vidMsgId, String vidMsgUrl){
        this.vidMsgId = vidMsgId;
        this.vidMsgUrl = vidMsgUrl;
    }

    public String getVidMsgId() {
        return vidMsgId;
    }

    public void setVidMsgId(String vidMsgId) {
        this.vidMsgId = vidMsgId;
    }

    public String getVidMsgUrl() {
        return vidMsgUrl;
    }

    public void setVidMsgUrl(String vidMsgUrl) {
        this.vidMsgUrl = vidMsgUrl;
    }
}
