/*
 * Holds a story's id, existence flag, title, media strings and a list of RecordInfo, and moves
 * them through a Parcel. Each boolean is written as one byte, 1 or 0, and is read back as true
 * when nonzero. audio is not parcelled, so a copy read back has audio set to null.
 */
package com.mitenia.parentclient.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TellStoryInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sid);
		dest.writeByte((byte) (exists ? 1 : 0));
		dest.writeString(title);
		dest.writeString(video);
		dest.writeString(cover);
		dest.writeString(parts);
		dest.writeByte((byte) (isResetRecord ? 1 : 0));
		// The list is read back with RecordInfo's class loader so its Parcelable elements can be
		// rebuilt; a null list comes back null.
		dest.writeList(recordInfo);
	}

	@Override
	public String toString() {
		return "TellStoryInfo [sid=" + sid + ", exists=" + exists + ", title="
				+ title + ", video=" + video + ", cover=" + cover + ", parts="
				+ parts + ", recordInfo=" + recordInfo + "]";
	}

	public static final Parcelable.Creator<TellStoryInfo> CREATOR = new Creator<TellStoryInfo>() {

		@Override
		public TellStoryInfo[] newArray(int size) {
			return new TellStoryInfo[size];
		}

		@Override
		public TellStoryInfo createFromParcel(Parcel source) {
			TellStoryInfo info = new TellStoryInfo();
			// Reads must follow the exact write order above, because moving one field shifts every
			// field after it.
			info.sid = source.readInt();
			info.exists = source.readByte() != 0;
			info.title = source.readString();
			info.video = source.readString();
			info.cover = source.readString();
			info.parts = source.readString();
			info.isResetRecord = source.readByte() != 0;
			info.recordInfo = source.readArrayList(RecordInfo.class
					.getClassLoader());
			return info;
		}
	};

	public int sid;

	private boolean exists;

	public boolean exist() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public String title, video, cover, parts;

	public String audio;

	public List<RecordInfo> recordInfo;
	public boolean isResetRecord;

}
