/*
 * Group notice holding a proposer account, verification text and a creation time in milliseconds
 * with the inherited groupId. Setters fill it after it is built with a message type, and it
 * crosses processes as a Parcelable that CREATOR rebuilds.
 */
package com.synelix.sdk.im.group;

import android.os.Parcelable;

/**
 * 提供IMSDK提供的群主发起解散群组/讨论组实体类．
 *
 */
public class IMProposerMsg extends ECGroupNotice{
	private String proposer;
	private String declared;
    /**
     * Kept as a long so the millisecond value survives writeLong and readLong unchanged.
     */
    private long dateCreated;
	/** 群主账号 */
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}

    /** 解散申请验证信息 */
	public String getDeclared() {
		return declared;
	}
	public void setDeclared(String declared) {
		this.declared = declared;
	}


    /** 群主发起申请的时间毫秒值 */
    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

	public IMProposerMsg(ECGroupMessageType type) {
		super(type);
	}

    /**
     * Reads groupId, proposer, declared and dateCreated in the order writeToParcel writes them
     * after the superclass data; keep both in step when adding fields.
     */
    private IMProposerMsg(android.os.Parcel in) {
        super(ECGroupMessageType.APPLY_JOIN);
        groupId = in.readString();
        proposer = in.readString();
        declared = in.readString();
        dateCreated = in.readLong();
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(groupId);
        out.writeString(proposer);
        out.writeString(declared);
        out.writeLong(dateCreated);
    }

    public static final Parcelable.Creator<IMProposerMsg> CREATOR = new Parcelable.Creator<IMProposerMsg>() {
        @Override
        public IMProposerMsg createFromParcel(android.os.Parcel source) {
            return new IMProposerMsg(source);
        }

        @Override
        public IMProposerMsg[] newArray(int size) {
            return new IMProposerMsg[size];
        }
    };
}
