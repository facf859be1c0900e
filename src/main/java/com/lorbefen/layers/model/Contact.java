package com.lorbefen.layers.model;

import java.util.ArrayList;

/**
 * A phone-book contact with its numbers in the order they were added. name is the display name
 * and may be null for a contact without one.
 */
public class Contact {
    public String id;
    public String name;
    public ArrayList<ContactPhone> numbers;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
        this.numbers = new ArrayList<ContactPhone>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * type is the phone type label, e.g. "Mobile".
     */
    public void addNumber(String number, String type) {
        numbers.add(new ContactPhone(number, type));
    }

    public static class ContactPhone {
        public String number;
        public String type;

        public ContactPhone(String number, String type) {
            this.number = number;
            this.type = type;
        }
    }
}
