/*
 * Holds one task as display text alongside values that can be compared or sorted: the deadline as
 * text and as a long, and the priority as text and as an int. It also holds completion text, an
 * image string, a checked flag and the creator's id. Every field has a getter and a setter, so
 * instances are changed in place. The fields are package-private, so classes in this package can
 * also read and write them directly, bypassing the setters.
 */
package com.lorbefen.layers.model;

public class TDL {
    /**
     * Nothing here checks taskId or creatorId for null, empty or duplicate values.
     */
    String taskId;
    String listName;
    String deadineTxt;
    /**
     * The deadline as a long, kept beside deadineTxt; they are separate fields, and setting one
     * does not update the other.
     */
    long dlDate;
    String priorityTxt;
    /**
     * Numeric priority held beside priorityTxt; the two are not kept in step by this class.
     */
    int priorityNum;
    String completionTxt;
    String profilePicString;
    /**
     * The false initialiser is always overwritten by the constructor argument, since the only
     * constructor assigns isChecked.
     */
    boolean isChecked = false;
    String creatorId;

    public TDL(String taskId, String listName, String deadineTxt, long dlDate, String priorityTxt, int priorityNum, String completionTxt, String profilePicString, boolean isChecked, String creatorId) {
       this.taskId = taskId;
       this.listName = listName;
       this.deadineTxt = deadineTxt;
       this.dlDate = dlDate;
       this.priorityTxt = priorityTxt;
       this.priorityNum = priorityNum;
       this.completionTxt = completionTxt;
       this.profilePicString = profilePicString;
       this.isChecked = isChecked;
       this.creatorId = creatorId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getDeadineTxt() {
        return deadineTxt;
    }

    public void setDeadineTxt(String deadineTxt) {
        this.deadineTxt = deadineTxt;
    }

    public long getDlDate() {
        return dlDate;
    }

    public void setDlDate(long dlDate) {
        this.dlDate = dlDate;
    }

    public String getPriorityTxt() {
        return priorityTxt;
    }

    public void setPriorityTxt(String priorityTxt) {
        this.priorityTxt = priorityTxt;
    }

    public int getPriorityNum() {
        return priorityNum;
    }

    public void setPriorityNum(int priorityNum) {
        this.priorityNum = priorityNum;
    }

    public String getCompletionTxt() {
        return completionTxt;
    }

    public void setCompletionTxt(String completionTxt) {
        this.completionTxt = completionTxt;
    }

    public String getProfilePicString() {
        return profilePicString;
    }

    public void setProfilePicString(String profilePicString) {
        this.profilePicString = profilePicString;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
