/*
 * Carries the lesson url, its key1 and key2 filter values and a request code. Each setter stores
 * its value as given, and Gson writes the fields under the same names.
 */
package com.mitenia.parentclient.entry;

/**
 * Body of the "lesson_push" control command (Gson).
 */
public class TextbookPushParam {
	private String url;
	private String key1;
	private String key2;
	private int requestCode;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
