/*
 * Describes one collapsible section: a name fixed at construction, expand and empty flags, a date
 * string, and label data kept in two lists and a map that iterates in insertion order.
 */
package com.mitenia.parentclient.entry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Section {
	public int type;
	public List<String> label = new ArrayList<String>();
	public ArrayList<Integer> labelinterval = new ArrayList<Integer>();
	public LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
	public String title;
	/**是否没有数据*/
	public boolean isEmpty;
	/** 当前是展开还是收起的状态 */
	public boolean isExpanded;
	public String time;// y-m-d

	private final String name;
	public boolean enable;

	public Section(String name, boolean isExpanded) {
		this.name = name;
		this.isExpanded = isExpanded;
	}

	public String getName() {
		return name;
	}
}
