/*
 * Holds a group's data in plain fields that stay null, or 0 for the int fields, until a setter
 * fills them. No getter or setter checks or converts its value. Because the class extends
 * Response, a group can travel wherever a Response is expected.
 */
package com.synelix.sdk.im;

import com.synelix.sdk.core.Response;

/**
 * A group as created by the user or described by the server.
 */
public class ECGroup extends Response {

    private String groupId;
    private String name;
    /**
     * Group's declaration text, kept as given with no length or null check.
     */
    private String declare;
    private String owner;
    /**
     * Kept as the raw text; ECSDKUtils.formatTime can turn it into milliseconds when it is in the
     * default server format.
     */
    private String dateCreated;
    /**
     * The int fields have no named values here and are stored as given, so 0 can mean either unset
     * or a real value.
     */
    private int groupType;
    private int permission;
    private int count;

    public ECGroup() {
    }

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

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
