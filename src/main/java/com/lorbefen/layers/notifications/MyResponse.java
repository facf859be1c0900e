package com.lorbefen.layers.notifications;

/**
 * Response body with a single public success field, which is 0 unless set.
 */
public class MyResponse {

    public int success;
}
