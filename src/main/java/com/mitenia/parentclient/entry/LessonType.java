package com.mitenia.parentclient.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the lesson list: the lessons of one subject.
 */
public class LessonType {
	public List<LessonEntry> lessonList = new ArrayList<LessonEntry>();
}
