package com.mitenia.parentclient.entry;

/**
 * One lesson of the lesson list (Gson). taskid, status, star and percent come from the task list
 * and are merged in by lid; percent is a fraction (0.456 = 46 %).
 */
public class LessonEntry extends XBaseBean {
	public int lid;
	public String name;
	public String img;
	public String type;
	public String tdesc;
	public String lnd;
	public String chapters;
	public int status;
	public int taskid;
	public int star;
	public double percent;
}
