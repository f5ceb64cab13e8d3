package com.mitenia.parentclient.entry;

/**
 * One play list of a play-list listing (Gson).
 */
public class PlayMenuListInfo extends XBaseBean {
	public int mid;
	public String name;
	public String picurl;
	public String desc;
	public int clickCount;
	public int collectionCount;
}
