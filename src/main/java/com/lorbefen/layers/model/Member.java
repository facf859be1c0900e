/*
 * A Serializable contact entry with uid, profile picture string, name, phone number and a
 * membership flag, plus two public flags for checking and for group selection. The constructor
 * sets every field, so the false initializers on the two flags are always overwritten by the
 * arguments. Checking can only be switched on through setChecked, while group selection can be set
 * or flipped.
 */
package com.lorbefen.layers.model;

import java.io.Serializable;

public class Member implements Serializable
{
    private String uid;
    private String profilePicString;
    private String name;
    private String phonenumber;
    private Boolean member;
    public Boolean isChecked=false;
    /**
     * This is a boxed Boolean, so a null constructor argument replaces the false default, and
     * toggleGroupSelection then throws NullPointerException when it unboxes the value.
     */
    public Boolean isGroupSelected = false;

    public Member(String uid, String profilePicString, String name, String phonenumber, Boolean member, Boolean isChecked, Boolean isGroupSelected)
    {
        this.uid = uid;
        this.profilePicString = profilePicString;
        this.name = name;
        this.phonenumber = phonenumber;
        this.member = member;
        this.isChecked = isChecked;
        this.isGroupSelected = isGroupSelected;
    }

    public String getUid() {
        return uid;
    }

    public String getProfilePicString() {
        return profilePicString;
    }

    public String getName() {
        return name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public Boolean getMember() {
        return member;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    /**
     * Takes no argument and only sets true; clearing the flag means assigning the public field
     * directly.
     */
    public void setChecked() {
        isChecked = true;
    }

    public Boolean getGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(Boolean groupSelected) {
        isGroupSelected = groupSelected;
    }

    /**
     * Flips the current value, so two calls in a row restore it: false becomes true, then false
     * again.
     */
    public  void toggleGroupSelection() {
        isGroupSelected = !isGroupSelected;
    }
}
