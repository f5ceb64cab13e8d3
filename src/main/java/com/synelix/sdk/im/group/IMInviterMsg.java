/*
 * Group notice holding an admin account, verification text and a confirm value with the inherited
 * groupId; setters fill it, and it crosses processes as a Parcelable that CREATOR rebuilds through
 * the private constructor.
 */
package com.synelix.sdk.im.group;

import android.os.Parcelable;

/**
 * 提供IMSDK提供的邀请群组/讨论组实体类．
 *
 */
public class IMInviterMsg extends ECGroupNotice{
	private String admin;
	private String declared;
	/**
	 * Copied unchanged by the accessors and the parcel; no range check is made.
	 */
	private int confirm;
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getDeclared() {
		return declared;
	}
	public void setDeclared(String declared) {
		this.declared = declared;
	}
	public int getConfirm() {
		return confirm;
	}
	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}
    
    /**
     * The field order groupId, admin, declared, confirm matches what writeToParcel writes after
     * its superclass data, so both must change together.
     */
    private IMInviterMsg(android.os.Parcel in) {
        super(ECGroupMessageType.INVITE);
        groupId = in.readString();
        admin = in.readString();
        declared = in.readString();
        confirm = in.readInt();
    }

    public IMInviterMsg(ECGroupMessageType type) {
        super(type);
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(groupId);
        out.writeString(admin);
        out.writeString(declared);
        out.writeInt(confirm);
    }

    public static final Parcelable.Creator<IMInviterMsg> CREATOR = new Parcelable.Creator<IMInviterMsg>() {
        @Override
        public IMInviterMsg createFromParcel(android.os.Parcel source) {
            return new IMInviterMsg(source);
        }

        @Override
        public IMInviterMsg[] newArray(int size) {
            return new IMInviterMsg[size];
        }
    };
}
