/*
 * Pairs a group header string with an on/off flag, both readable and writable through getters and
 * setters.
 */
package com.lorbefen.layers.model;

public class GroupSw {

    private String groupHeader;
    /**
     * This is a primitive boolean, so unlike a boxed Boolean it cannot be null.
     */
    private boolean swBool;

    public GroupSw(String groupHeader, boolean swBool) {
        this.groupHeader = groupHeader;
        this.swBool = swBool;
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public boolean isSwBool() {
        return swBool;
    }

    public void setSwBool(boolean swBool) {
        this.swBool = swBool;
    }
}
