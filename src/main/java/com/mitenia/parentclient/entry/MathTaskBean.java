package com.mitenia.parentclient.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A maths-level task as sent with createCourseTask (Gson):
 * {tid, ttp:"mathgq", uid, details:[{gid, otp:[mode]}]}, one detail per selected level.
 */
public class MathTaskBean {
	private String tid;
	private String ttp = "mathgq";
	private int uid;
	private List<Detail> details = new ArrayList<Detail>();
	private transient String otp;

	public MathTaskBean(int uid, String otp, String tid) {
		this.uid = uid;
		this.otp = otp;
		this.tid = tid;
	}

	/**
	 * Adds the level once; a gid already present is not added again.
	 */
	public void addGid(int gid) {
		for (Detail d : details) {
			if (d.gid == gid) {
				return;
			}
		}
		Detail d = new Detail();
		d.gid = gid;
		d.otp.add(otp);
		details.add(d);
	}

	public void removeGid(int gid) {
		for (int i = details.size() - 1; i >= 0; i--) {
			if (details.get(i).gid == gid) {
				details.remove(i);
			}
		}
	}

	/** No level is selected. */
	public boolean isEmpty() {
		return details.isEmpty();
	}

	private static class Detail {
		int gid;
		List<String> otp = new ArrayList<String>();
	}
}
