/*
 * Notice that a member quit a group. It carries the group id and the member. The object is written
 * to a Parcel and rebuilt from one, with both strings kept in the same order on each side.
 */
package com.synelix.sdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member left the group.
 */
public class IMQuitGroupMsg extends ECGroupNotice {

    private String member;

    private IMQuitGroupMsg(Parcel in) {
        // A Parcel always yields a QUIT notice, because the type itself is never written.
        super(ECGroupMessageType.QUIT);
        // Reads must match writeToParcel: groupId first, then member.
        groupId = in.readString();
        member = in.readString();
    }

    /**
     * Whatever type the caller passes is kept, even if it is not QUIT.
     */
    public IMQuitGroupMsg(ECGroupMessageType type) {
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
        // The base class writes nothing, so groupId is the first value in the Parcel.
        super.writeToParcel(out, flags);
        out.writeString(groupId);
        out.writeString(member);
    }

    public static final Parcelable.Creator<IMQuitGroupMsg> CREATOR = new Parcelable.Creator<IMQuitGroupMsg>() {
        @Override
        public IMQuitGroupMsg createFromParcel(Parcel source) {
            return new IMQuitGroupMsg(source);
        }

        @Override
        public IMQuitGroupMsg[] newArray(int size) {
            return new IMQuitGroupMsg[size];
        }
    };
}
