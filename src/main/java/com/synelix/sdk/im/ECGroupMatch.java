package com.synelix.sdk.im;

/**
 * Search condition for public groups: a group id and/or a name.
 */
public class ECGroupMatch {

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
