/*
 * Holds pic, txt and audio strings and moves them through a Parcel. writeToParcel and
 * createFromParcel both use the order pic, txt, audio, and the two must stay aligned, or values
 * land in the wrong fields on read.
 */
package com.mitenia.parentclient.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pic);
		dest.writeString(txt);
		dest.writeString(audio);
	}
	
	@Override
	public String toString() {
		return "RecordInfo [pic=" + pic + ", txt=" + txt + ", title=" + audio
				+ "]";
	}

	public static final Parcelable.Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {

		@Override
		public RecordInfo[] newArray(int size) {
			return new RecordInfo[size];
		}

		@Override
		public RecordInfo createFromParcel(Parcel source) {
			RecordInfo d = new RecordInfo();
			d.pic = source.readString();
			d.txt = source.readString();
			d.audio = source.readString();
			return d;
		}
	};	
	
	
	public String pic, txt, audio;
}
