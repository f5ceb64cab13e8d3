package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * One selectable task item of a unit (Gson): a text part, a word type, a knowledge point or a
 * maths level (gid/gname), with its learning modes in otp. check and selected are list state.
 */
public class DetailModel extends XBaseBean {
	private String part;
	private String wtype;
	private String kp;
	private int gid;
	private String gname;
	private String mname;
	private List<String> otp;
	private String content;
	private String learnMode;
	private boolean check;
	private boolean selected;

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getWtype() {
		return wtype;
	}

	public void setWtype(String wtype) {
		this.wtype = wtype;
	}

	public String getKp() {
		return kp;
	}

	public void setKp(String kp) {
		this.kp = kp;
	}

	public int getGid() {
		return gid;
	}

	public String getGname() {
		return gname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public List<String> getOtp() {
		return otp;
	}

	public void setOtp(List<String> otp) {
		this.otp = otp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLearnMode() {
		return learnMode;
	}

	public void setLearnMode(String learnMode) {
		this.learnMode = learnMode;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
