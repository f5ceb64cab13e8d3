package com.mitenia.parentclient.entry;

/**
 * One chapter of a lesson.
 */
public class LessonChapter {
	public String uidcn;
	public String uimg;
	public int isFinished;
	public boolean isInTask;
}
