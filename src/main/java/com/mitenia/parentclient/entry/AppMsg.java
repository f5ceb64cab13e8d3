package com.mitenia.parentclient.entry;

/**
 * A third-party app installed on the toy (Gson).
 */
public class AppMsg {
	public String name;
	public String iconurl;
}
