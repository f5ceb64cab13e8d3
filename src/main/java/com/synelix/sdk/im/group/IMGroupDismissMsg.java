/*
 * Group notice with no fields of its own that moves only groupId, beyond the superclass data,
 * across processes as a Parcelable; writeToParcel emits the superclass data then groupId, and
 * CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.synelix.sdk.im.group;

import android.os.Parcelable;

/**
 * 提供IMSDK提供的解散群组/讨论组实体类．
 *
 */
public class IMGroupDismissMsg extends ECGroupNotice{


    private IMGroupDismissMsg(android.os.Parcel in) {
        super(ECGroupMessageType.DISMISS);
        groupId = in.readString();
    }

    public IMGroupDismissMsg(ECGroupMessageType type) {
        super(type);
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(groupId);
    }

    /**
     * Android finds this static field by name when unparcelling.
     */
    public static final Parcelable.Creator<IMGroupDismissMsg> CREATOR = new Parcelable.Creator<IMGroupDismissMsg>() {
        @Override
        public IMGroupDismissMsg createFromParcel(android.os.Parcel source) {
            return new IMGroupDismissMsg(source);
        }

        @Override
        public IMGroupDismissMsg[] newArray(int size) {
            return new IMGroupDismissMsg[size];
        }
    };
}
