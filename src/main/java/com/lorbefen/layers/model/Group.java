/*
 * Names a group by id, name and picture and holds its member list, which the constructor and
 * setGroupMembers store by reference.
 */
package com.lorbefen.layers.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialising a Group also serialises groupMembers, each MyNet inside being Serializable too.
 */
public class Group implements Serializable
{
    public String groupId;
    public String groupName;
    public String groupPic;
    /**
     * This is a public field, so it can also be reassigned directly without going through
     * setGroupMembers.
     */
    public ArrayList<MyNet> groupMembers;

    public Group(String groupId, String groupName, String groupPic, ArrayList<MyNet> groupMembers) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupPic = groupPic;
        this.groupMembers = groupMembers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPic() {
        return groupPic;
    }

    public ArrayList<MyNet> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Replaces the whole list; the list object held before is left as it was.
     */
    public void setGroupMembers(ArrayList<MyNet> groupMembers) {
        this.groupMembers = groupMembers;
    }
}
