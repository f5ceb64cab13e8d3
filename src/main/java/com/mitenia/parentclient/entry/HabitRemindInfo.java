package com.mitenia.parentclient.entry;

/**
 * One remind item of a habit-remind section. position is the index of the owning section row
 * (the list sets it when the section is bound); bgid picks the item's background.
 */
public class HabitRemindInfo {
	public int position;
	public int bgid;
	public boolean isChecked;

	public HabitRemindInfo(int position, int bgid) {
		this.position = position;
		this.bgid = bgid;
	}
}
