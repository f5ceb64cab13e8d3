package com.mitenia.parentclient.entry;

/**
 * One unit (or module) of a course (Gson). mname "NONAME" means the unit has no module; check and
 * select are list state.
 */
public class TaskListUnitCourseModel extends XBaseBean {
	private int uid;
	private String name;
	private String mname;
	private boolean check;
	private boolean select;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getMname() {
		return mname;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
