/*
 * Group notice holding an inviter account, a member account, optional verification text and a
 * confirm value, alongside the inherited groupId. It is filled through setters after being built
 * with a message type, then sent between processes as a Parcelable, with CREATOR rebuilding it
 * through the private constructor.
 */
package com.synelix.sdk.im.group;

import android.os.Parcelable;

/**
 * 提供IMSDK提供的被邀请人回复是否确认入群实体类．
 *
 */
public class IMInviterJoinGroupReplyMsg extends ECGroupNotice {
	/** 邀请人账号，长度不大于64个字节 */
	private String inviter;
	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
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

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    /** 邀请验证信息．该字段可为空，长度不大于128个字节 */
	private String declared;

    /**
     * Reply flag passed through unchanged by the accessors and the parcel; no range is checked.
     */
    private int confirm;
    /**
     * 被邀请人账号，长度不大于64个字节
     */
    private String member;


    public IMInviterJoinGroupReplyMsg(ECGroupMessageType type) {
        super(type);
    }

    /**
     * Reads groupId, inviter, declared, confirm and member in the same order writeToParcel writes
     * them after the superclass data; a new field must go at the same position in both methods or
     * later values land in the wrong fields.
     */
    private IMInviterJoinGroupReplyMsg(android.os.Parcel in) {
        super(ECGroupMessageType.REPLY_INVITE);
        groupId = in.readString();
        inviter = in.readString();
        declared = in.readString();
        confirm = in.readInt();
        member = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(groupId);
        out.writeString(inviter);
        out.writeString(declared);
        out.writeInt(confirm);
        out.writeString(member);
    }

    public static final Parcelable.Creator<IMInviterJoinGroupReplyMsg> CREATOR = new Parcelable.Creator<IMInviterJoinGroupReplyMsg>() {
        @Override
        public IMInviterJoinGroupReplyMsg createFromParcel(android.os.Parcel source) {
            return new IMInviterJoinGroupReplyMsg(source);
        }

        @Override
        public IMInviterJoinGroupReplyMsg[] newArray(int size) {
            return new IMInviterJoinGroupReplyMsg[size];
        }
    };
}
