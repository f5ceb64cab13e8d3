package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * A textbook (course, version, grade, term) with its id (Gson). ss and ext come with the
 * current-course reply only.
 */
public class CurrentCourseModel {
	private int cid;
	private String course;
	private String ver;
	private String grade;
	private String term;
	public String ext;
	public List<CourseTaskModel> ss;

	public int getCid() {
		return cid;
	}

	public String getCourse() {
		return course;
	}

	public String getVer() {
		return ver;
	}

	public String getGrade() {
		return grade;
	}

	public String getTerm() {
		return term;
	}
}
