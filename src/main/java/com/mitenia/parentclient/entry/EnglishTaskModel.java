/*
 * Holds one course task as parsed from the server's reply. Every field except unitStr has only a
 * getter, so the parsed values stay as received and only unitStr is filled in afterwards.
 */
package com.mitenia.parentclient.entry;

/**
 * One assigned course task (Gson). unitStr is not sent; the list fills it from the unit name.
 */
public class EnglishTaskModel extends XBaseBean {
	/**
	 * Gson matches these fields by name, so renaming one stops that value from being read.
	 */
	private int tno;
	private int uid;
	private String name;
	private String mname;
	private String gname;
	private String part;
	private String kp;
	private String wtype;
	/**
	 * Unlike DetailModel, otp is a single string here, not a list.
	 */
	private String otp;
	private String ttp;
	private String unitStr;

	public int getTno() {
		return tno;
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getMname() {
		return mname;
	}

	public String getGname() {
		return gname;
	}

	public String getPart() {
		return part;
	}

	public String getKp() {
		return kp;
	}

	public String getWtype() {
		return wtype;
	}

	public String getOtp() {
		return otp;
	}

	public String getTtp() {
		return ttp;
	}

	public String getUnitStr() {
		return unitStr;
	}

	public void setUnitStr(String unitStr) {
		this.unitStr = unitStr;
	}
}
