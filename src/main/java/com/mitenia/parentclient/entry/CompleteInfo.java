/*
 * Holds one learning record read by Gson plus the item_type the list sets, and can be
 * shallow-cloned.
 */
package com.mitenia.parentclient.entry;

/**
 * One textbook learning record (Gson). item_type is set by the list: 0 = grade header, 1 = record.
 */
public class CompleteInfo implements Cloneable {
	/**
	 * Gson fills these from JSON keys of the same names; only item_type has a setter.
	 */
	private String category;
	private String date;
	private long dateStamp;
	private String grade;
	private String lesson;
	private int lessonId;
	private String method;
	private int score;
	private int item_type;

	/**
	 * Shallow copy: the String fields are shared, which is harmless because strings are immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getCategory() {
		return category;
	}

	public String getDate() {
		return date;
	}

	public long getDateStamp() {
		return dateStamp;
	}

	public String getGrade() {
		return grade;
	}

	public String getLesson() {
		return lesson;
	}

	public int getLessonId() {
		return lessonId;
	}

	public String getMethod() {
		return method;
	}

	public int getScore() {
		return score;
	}

	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}
}
