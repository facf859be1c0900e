/*
 * Pairs a group name with a location flag, and both can be changed through setters.
 */
package com.lorbefen.layers.model;

public class LocOp {
    private String groupName;
    /**
     * This is a primitive boolean, so it holds true or false and is never null.
     */
    private boolean locBool;

    public LocOp(String groupName, boolean locBool) {
        this.groupName = groupName;
        this.locBool = locBool;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isLocBool() {
        return locBool;
    }

    public void setLocBool(boolean locBool) {
        this.locBool = locBool;
    }
}
