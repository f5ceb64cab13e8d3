package com.mitenia.parentclient.entry;

/**
 * One picture-book course of the story machine (Gson); the list copies course and grade into
 * key1/key2 for filtering.
 */
public class StoryMachineChapterInfo extends ShareLessonInfo {
	public int cid;
	public String grade;
	private String course;
	private String img;
	private String tdesc;

	public String getCourse() {
		return course;
	}

	public String getImg() {
		return img;
	}

	public String getTdesc() {
		return tdesc;
	}
}
