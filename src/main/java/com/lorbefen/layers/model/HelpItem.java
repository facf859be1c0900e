/*
 * Pairs an int drawable value with a help title string, and both can be changed through setters.
 */
package com.lorbefen.layers.model;

public class HelpItem {

    /**
     * The int is stored and returned as given, with no check on its value.
     */
    private int drawable;
    private String helpTitle;

    public HelpItem(int drawable, String helpTitle) {
        this.drawable = drawable;
        this.helpTitle = helpTitle;
    }

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
