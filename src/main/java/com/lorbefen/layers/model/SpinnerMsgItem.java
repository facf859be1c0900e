/*
 * Wraps one message string, set at construction and read through getMessage.
 */
package com.lorbefen.layers.model;

public class SpinnerMsgItem {
    private String message;

    public SpinnerMsgItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
