/*
 * Wraps one title string, read back through getTitle.
 */
package com.lorbefen.layers.model;

public class SpinnerNavItem {
    private String title;

    public SpinnerNavItem (String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }
}
