package com.mitenia.parentclient.entry;

/**
 * One alarm clock set on the robot itself, from the "view_alarm_clock" feedback (Gson).
 */
public class AlarmInfo {
	public String time;
	public String title;
}
