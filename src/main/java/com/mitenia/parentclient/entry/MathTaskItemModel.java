package com.mitenia.parentclient.entry;

/**
 * One row of the maths task list (Gson for tasks). Title rows carry only title, type
 * ("running_title"/"finished_title") and noTask.
 */
public class MathTaskItemModel {
	private String name;
	private String gname;
	private String title;
	private String type;
	private boolean noTask;

	public String getName() {
		return name;
	}

	public String getGname() {
		return gname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isNoTask() {
		return noTask;
	}

	public void setNoTask(boolean noTask) {
		this.noTask = noTask;
	}
}
