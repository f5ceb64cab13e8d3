package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * The task items of one unit, as read from the server and as sent with createCourseTask (Gson):
 * {tid, ttp, uid, details}.
 */
public class TaskListUnitWord {
	private String tid;
	private String ttp;
	private int uid;
	private List<DetailModel> details;

	public List<DetailModel> getDetails() {
		return details;
	}

	public void setDetails(List<DetailModel> details) {
		this.details = details;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTtp(String ttp) {
		this.ttp = ttp;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
