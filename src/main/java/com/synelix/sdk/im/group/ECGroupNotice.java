package com.synelix.sdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.sdk.core.Response;

/**
 * A group notice pushed by the server. Subclasses add their own fields and write them to the
 * Parcel after this class's data (of which there is none: the type is fixed per subclass, and
 * each subclass's Parcel constructor sets it again).
 */
public class ECGroupNotice extends Response implements Parcelable {

    public enum ECGroupMessageType {
        APPLY_JOIN,
        REPLY_GROUP_APPLY,
        INVITE,
        REMOVEMEMBER,
        QUIT,
        DISMISS,
        REPLY_INVITE
    }

    protected String groupId;
    private ECGroupMessageType type;

    public ECGroupNotice() {
    }

    public ECGroupNotice(ECGroupMessageType type) {
        this.type = type;
    }

    public ECGroupMessageType getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
