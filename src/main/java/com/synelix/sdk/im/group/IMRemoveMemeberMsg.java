/*
 * Notice that a member was removed from a group, holding the group id and the member. It is
 * written to a Parcel and rebuilt from one, with the two strings in the same order both ways.
 */
package com.synelix.sdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member was removed from the group.
 */
public class IMRemoveMemeberMsg extends ECGroupNotice {

    private String member;

    private IMRemoveMemeberMsg(Parcel in) {
        // A notice rebuilt from a Parcel is always REMOVEMEMBER, since the type is not part of the
        // parcelled data.
        super(ECGroupMessageType.REMOVEMEMBER);
        // Read order mirrors writeToParcel: groupId, then member.
        groupId = in.readString();
        member = in.readString();
    }

    public IMRemoveMemeberMsg(ECGroupMessageType type) {
        super(type);
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // This order is what the Parcel constructor reads back; changing one side alone swaps the
        // values.
        out.writeString(groupId);
        out.writeString(member);
    }

    public static final Parcelable.Creator<IMRemoveMemeberMsg> CREATOR = new Parcelable.Creator<IMRemoveMemeberMsg>() {
        @Override
        public IMRemoveMemeberMsg createFromParcel(Parcel source) {
            return new IMRemoveMemeberMsg(source);
        }

        @Override
        public IMRemoveMemeberMsg[] newArray(int size) {
            return new IMRemoveMemeberMsg[size];
        }
    };
}
