/*
 * A Serializable value holding an event's title, time and venue as strings; the fields are public
 * and have getters but no setters.
 */
package com.lorbefen.layers.model;

import java.io.Serializable;

public class Event implements Serializable
{
    public String eventTitle;
    public String eventTime;
    public String eventVenue;

    public Event(String eventTitle, String eventTime, String eventVenue) {
        this.eventTitle = eventTitle;
        this.eventTime = eventTime;
        this.eventVenue = eventVenue;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventVenue() {
        return eventVenue;
    }
}
