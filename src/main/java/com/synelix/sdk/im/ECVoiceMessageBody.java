/*
 * Voice message body that extends the file body with a duration. Its parcel form is the file
 * body's fields followed by the duration int, because both writeToParcel and the Parcel
 * constructor call super first. Its CREATOR replaces the parent's, so a parcel written from a
 * voice body is read back as a voice body.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 
 * 语音消息体
 * 
 */
public class ECVoiceMessageBody extends ECFileMessageBody implements
		Parcelable {

	int duration;

	/**
	 * 构造发送消息
	 * 
	 * @param file
	 *            语音文件 {@link File}
	 * @param duration
	 *            语音时长
	 */
	public ECVoiceMessageBody(File file, int duration) {
		// localUrl gets the absolute path and fileName the bare name; for example, /sdcard/a.amr
		// gives fileName a.amr. The duration argument goes into the duration field.
		localUrl = file.getAbsolutePath();
		fileName = file.getName();
		this.duration = duration;
	}

	/**
	 * 构造接收消息
	 * 
	 * @param fileName
	 *            文件名
	 * @param remoteUrl
	 *            文件远程地址
	 * @param length
	 *            文件长度
	 */
	public ECVoiceMessageBody(String fileName, String remoteUrl, long length) {
		// This form for received messages leaves localUrl null and downloaded false.
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.length = length;
	}

	protected ECVoiceMessageBody(android.os.Parcel source) {
		super(source);
		// Reads duration last, after super has consumed the file fields, which matches the write
		// order in writeToParcel.
		duration = source.readInt();
	}

	@Override
	public String toString() {
		// Reports only the duration, not the inherited file fields.
		return "ECVoiceMessageBody [duration=" + duration + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(duration);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public static final Creator<ECVoiceMessageBody> CREATOR = new Creator<ECVoiceMessageBody>() {
		@Override
		public ECVoiceMessageBody createFromParcel(Parcel source) {
			return new ECVoiceMessageBody(source);
		}

		@Override
		public ECVoiceMessageBody[] newArray(int size) {
			return new ECVoiceMessageBody[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
