/*
 * Parcelable pair of a group ID and its join-rule integer, written and read back in the order ID,
 * then rule.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 讨论组审批状态
 */
public class ECGroupOption implements Parcelable {
	/**
	 * 群ID
	 */
	private String groupId;
	/**
	 * 0：自动加入，1：需要审核
	 */
	private int rule;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getRule() {
		return rule;
	}

	public void setRule(int rule) {
		this.rule = rule;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ECGroupOption> CREATOR = new Creator<ECGroupOption>() {
		@Override
		public ECGroupOption createFromParcel(Parcel source) {
			return new ECGroupOption(source);
		}

		@Override
		public ECGroupOption[] newArray(int size) {
			return new ECGroupOption[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		// The rule integer is stored unchanged; no check limits it to 0 or 1, so any value
		// survives the round trip as is.
		dest.writeInt(rule);
	}

	/**
	 * Private, and no other constructor exists, so outside code obtains instances only from a
	 * parcel through CREATOR.
	 */
	private ECGroupOption(Parcel source) {
		groupId = source.readString();
		rule = source.readInt();
	}
}
