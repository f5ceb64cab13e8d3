package com.mitenia.parentclient.entry;

/**
 * Task counts of one course (Gson): running and finished tasks, course id and extra info.
 */
public class CourseTaskModel {
	public String course;
	public int running;
	public int finished;
	public int cid;
	public String ext;
}
