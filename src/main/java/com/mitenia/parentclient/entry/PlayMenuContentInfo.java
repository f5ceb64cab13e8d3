package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * One page of a play list (Gson): its counters and the songs on this page. isfavourite 1 means
 * the list is a favourite; an empty items list is the last page.
 */
public class PlayMenuContentInfo {
	public int mid;
	public String name;
	public String desc;
	public int total;
	public int page;
	public int clickcount;
	public int collectcount;
	public int isfavourite;
	public List<DemandMedia> items;
}
