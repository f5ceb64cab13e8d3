package com.mitenia.parentclient.entry;

/**
 * One learning-mode option of the task assignment page (desc is the mode name). An option starts
 * disabled until the chosen unit offers it.
 */
public class PartDetailModel extends XBaseBean {
	private String desc;
	private int imgResource;
	private boolean check;
	private boolean enable;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
