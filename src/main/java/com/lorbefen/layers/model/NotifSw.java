/*
 * Holds a group header, two child headers and a boolean switch state. Every field has both a
 * getter and a setter, so one object can be updated in place rather than replaced.
 */
package com.lorbefen.layers.model;

public class NotifSw {
    private String groupHeader;
    private String childHeader1;
    private String childHeader2;
    /**
     * The switch state has no default of its own; it comes from the constructor and changes only
     * through setSwBool.
     */
    private boolean swBool;

    public NotifSw(String groupHeader, String childHeader1, String childHeader2, boolean swBool){
        this.groupHeader = groupHeader;
        this.childHeader1 = childHeader1;
        this.childHeader2 = childHeader2;
        this.swBool = swBool;
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getChildHeader1() {
        return childHeader1;
    }

    public void setChildHeader1(String childHeader1) {
        this.childHeader1 = childHeader1;
    }

    public String getChildHeader2() {
        return childHeader2;
    }

    public void setChildHeader2(String childHeader2) {
        this.childHeader2 = childHeader2;
    }

    public boolean isSwBool() {
        return swBool;
    }

    public void setSwBool(boolean swBool) {
        this.swBool = swBool;
    }
}
