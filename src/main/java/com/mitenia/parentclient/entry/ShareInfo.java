package com.mitenia.parentclient.entry;

/**
 * One shared file or web page of the push-share lists (Gson); isCheck is the list selection.
 */
public class ShareInfo {
	public int id;
	public String title;
	public String url;
	public String pic;
	public String cate;
	public long cdt;
	public String owner;
	public int share;
	public boolean isCheck;
}
