/*
 * Carries a mid, subcate and format through plain getters and setters; isNeedSearchMid is static
 * and starts true, so one value is shared by every instance and every caller.
 */
package com.mitenia.parentclient.entry;

public class QueryMidInfo {

	private int mid;
	private String subcate;
	private String format;

	public static boolean isNeedSearchMid = true;

	public QueryMidInfo() {
	}

	public QueryMidInfo(int mid, String subcate, String format) {
		super();
		this.mid = mid;
		this.subcate = subcate;
		this.format = format;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getSubcate() {
		return subcate;
	}

	public void setSubcate(String subcate) {
		this.subcate = subcate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
