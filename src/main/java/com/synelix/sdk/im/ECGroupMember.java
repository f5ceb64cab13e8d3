/*
 * Group member record holding a VoIP account, display name, phone, email, remark, belong value and
 * a ban flag, built on Response. It is written to an Android Parcel by writeToParcel and rebuilt
 * by the private Parcel constructor through CREATOR, and both must keep the same field order. A
 * new member starts with null strings and isBan false, so it is neither muted nor
 * recording-blocked until setBan(true) is called.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.sdk.core.Response;

/**
 * 群成员管理类
 */
@SuppressWarnings("serial")
public class ECGroupMember extends Response {
	/**
	 * 添加成员VoIP帐号
	 */
	private String voipAccount;
	/**
	 * 创建成员昵称
	 */
	private String displayName;
	/**
	 * 创建成员号码信息
	 */
	private String tel;
	/**
	 * 成员邮箱信息
	 */
	private String email;
	/**
	 * 成员自定义备注
	 */
	private String remark;
	/**
	 * 默认自定义字段
	 */
	private String belong;
	/**
	 * 群禁言或则禁录设置 默认不禁言，不禁录
	 */
	private boolean isBan;

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public boolean isBan() {
		return isBan;
	}

	public void setBan(boolean isBan) {
		this.isBan = isBan;
	}

	/**
	 * 构造初始化群成员管理类
	 */
	public ECGroupMember() {
		// DO nothing ...
	}

	/**
	 * Outside code can rebuild a member from a parcel only through this creator, because the
	 * Parcel constructor is private.
	 */
	public static final Parcelable.Creator<ECGroupMember> CREATOR = new Parcelable.Creator<ECGroupMember>() {
		@Override
		public ECGroupMember createFromParcel(Parcel source) {
			return new ECGroupMember(source);
		}

		@Override
		public ECGroupMember[] newArray(int size) {
			return new ECGroupMember[size];
		}
	};

	/**
	 * Writes six strings and then one byte for isBan, 1 for true and 0 for false; the reader must
	 * consume the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(voipAccount);
		dest.writeString(displayName);
		dest.writeString(tel);
		dest.writeString(email);
		dest.writeString(remark);
		dest.writeString(belong);
		dest.writeByte((byte) (isBan ? 1 : 0));
	}

	/**
	 * Mirrors the write order in writeToParcel exactly; any nonzero final byte restores isBan as
	 * true.
	 */
	private ECGroupMember(Parcel source) {
		voipAccount = source.readString();
		displayName = source.readString();
		tel = source.readString();
		email = source.readString();
		remark = source.readString();
		belong = source.readString();
		isBan = source.readByte() != 0;
	}

}
