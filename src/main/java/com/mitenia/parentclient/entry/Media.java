package com.mitenia.parentclient.entry;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A local audio or video file that can be pushed to the toy. state 1 means an upload is running;
 * isCheck is the selection in the file list.
 */
public class Media implements Serializable {
	private String id;
	private String path;
	private String displayName;
	private String mimeType;
	private long size;
	private long duration;
	private long updateTime;
	private String updateName;

	public boolean isCheck;
	public int state;

	public Media(String id, String path, String displayName, String mimeType, long size,
			long duration, long updateTime) {
		this.id = id;
		this.path = path;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.size = size;
		this.duration = duration;
		this.updateTime = updateTime;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	/**
	 * A byte count as text: "512B", "3.5K", "12.3M" or "1.2G".
	 */
	public String getSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
