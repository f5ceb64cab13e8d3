package com.mitenia.parentclient.entry;

/**
 * One shared textbook lesson (Gson). key1 (category) and key2 (grade) are the filter keys and
 * travel with the lesson push.
 */
public class ShareLessonInfo {
	public int id;
	private String title;
	private String url;
	private String key1;
	private String key2;
	private String owner;
	private String hits;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getOwner() {
		return owner;
	}

	public String getHits() {
		return hits;
	}
}
