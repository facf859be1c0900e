/*
 * Links one member, with a display name and image, to a group id and name; groupName is the only
 * field with a setter.
 */
package com.lorbefen.layers.model;

public class GroupName {
    private String groupId;
    private String groupName;
    private String memberId;
    private String name;
    private String image;

    public GroupName(String groupId, String groupName, String memberId, String name, String image) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberId = memberId;
        this.name = name;
        this.image = image;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * memberId and groupId together identify the pairing, and neither can change after
     * construction.
     */
    public String getMemberId() {
        return memberId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
