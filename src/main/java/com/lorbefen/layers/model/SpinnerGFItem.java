/*
 * Wraps one string, given to the constructor and returned by getTitle.
 */
package com.lorbefen.layers.model;

public class SpinnerGFItem {
    private String occurence;

    public SpinnerGFItem(String occurence) {
        this.occurence = occurence;
    }

    public String getTitle(){
        return occurence;
    }
}
