package com.mitenia.parentclient.entry;

/**
 * A photo, video or audio clip the toy sent (a "moment"), as kept in the local media table.
 * newNotifier marks an item not opened yet; isPlaying and select are list state.
 */
public class InterMedia {
	public int _id;
	public int pid;
	public String toyid;
	public String name;
	public String filePath;
	public String iconPath;
	public int datetime;
	public int mediaType;
	public int period;
	public boolean newNotifier;
	public int sizeInKb;
	public String url;
	public String classType;
	public long downloadId;
	public long sid;
	public int contentLength;
	public int fileLength;
	public String shareUrl;
	public String md5;
	public boolean isPlaying;

	private boolean select;

	public String getFilePath() {
		return filePath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
