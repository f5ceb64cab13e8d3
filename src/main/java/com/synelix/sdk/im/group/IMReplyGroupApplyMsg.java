/*
 * Group notice holding an admin account, a member account and a confirm value with the inherited
 * groupId; setters fill it, and it crosses processes as a Parcelable that CREATOR rebuilds through
 * the private constructor.
 */
package com.synelix.sdk.im.group;

import android.os.Parcelable;

/**
 * 提供IMSDK提供的管理员回复加群申请实体类．
 *
 */
public class IMReplyGroupApplyMsg extends ECGroupNotice {
	private String admin;
	private int confirm;
	private String member;
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public int getConfirm() {
		return confirm;
	}
	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}
	public String getMember() {
		return member;
	}
	public void setMember(String member) {
		this.member = member;
	}
    
	public IMReplyGroupApplyMsg(ECGroupMessageType type) {
		super(type);
	}

    /**
     * Reads groupId, admin, confirm and member, the exact order in which writeToParcel writes
     * them.
     */
    private IMReplyGroupApplyMsg(android.os.Parcel in) {
        super(ECGroupMessageType.REPLY_GROUP_APPLY);
        groupId = in.readString();
        admin = in.readString();
        confirm = in.readInt();
        member = in.readString();
    }

    /**
     * Writes groupId and this class's own fields only; the private constructor relies on this
     * order.
     */
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeString(groupId);
        out.writeString(admin);
        out.writeInt(confirm);
        out.writeString(member);
    }

    public static final Parcelable.Creator<IMReplyGroupApplyMsg> CREATOR = new Parcelable.Creator<IMReplyGroupApplyMsg>() {
        @Override
        public IMReplyGroupApplyMsg createFromParcel(android.os.Parcel source) {
            return new IMReplyGroupApplyMsg(source);
        }

        @Override
        public IMReplyGroupApplyMsg[] newArray(int size) {
            return new IMReplyGroupApplyMsg[size];
        }
    };
}
