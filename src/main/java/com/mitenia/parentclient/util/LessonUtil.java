/*
 * Converts between dates stored as yyyyMMdd integers, Calendar objects and "HH:mm:ss" strings, and
 * encodes weekly repeat sets as a seven-bit mask in which bit 0 is Monday and bit 6 is Sunday. The
 * mask methods turn that mask into boolean arrays, repeat labels, check box states and the dates
 * of the current week. All of them index Monday first, so they line up with getDayOfWeek. Calendar
 * is lenient by default, so the field arithmetic here lets out-of-range days, minutes and seconds
 * roll into the neighbouring unit. A few small helpers toggle view visibility and close a popup.
 */
package com.mitenia.parentclient.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.mitenia.parentclient.entry.HabitEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LessonUtil {
		
	 /**
	  * Formats the date in the default time zone and parses the eight digits back, so a later day
	  * gives a larger int and dates compare as plain numbers.
	  */
	 public static int dateToInt(Date date) {
	        // "yyyy" is the calendar year that yyyyMMdd callers expect, not the week-based year.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateString = sdf.format(date);
            return Integer.valueOf(dateString);
	 }
	 		
	 /**
	  * Same yyyyMMdd encoding as dateToInt, taken for the current moment.
	  */
	 public static int getCurIntDate() {
		Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sdf.format(curDate);
        return Integer.valueOf(dateString);
	 }
	 
	 	 
	 public static Date intToDate(int iDate) {
		 
		return null;		 
	 }
	 
	 /**
	  * Flips only between VISIBLE and GONE; a view that is INVISIBLE is left as it is.
	  */
	 public static void changeViewVisible(View v) {
		 if (v.getVisibility() == View.VISIBLE) {
			 v.setVisibility(View.GONE);
		 } else if (v.getVisibility() == View.GONE) {
			 v.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 /**
	  * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 makes Monday 0 through
	  * Saturday 5. Sunday's -1 is then mapped to 6, which matches the bit order of the week mask.
	  */
	 public static int getDayOfWeek() {
		int realWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
		realWeek = realWeek == -1 ? 6 : realWeek;
		return realWeek;
	}
	 
	/**
	 * Same Monday-first index as getDayOfWeek, but for a yyyyMMdd date instead of today.
	 */
	public static int getDayOfWeekByDate(int date) {
		int realWeek = getCalByTaskDate(date).get(Calendar.DAY_OF_WEEK) - 2;
		realWeek = realWeek == -1 ? 6 : realWeek;
		return realWeek;
	}
	 
	/**
	 * Array order is relied on. getRepeatInfoFromWeek and getWeeksFromRepeatInfo map masks 127, 31
	 * and 0 to indexes 0, 1 and 2 of repeatInfos, and weeks[i] labels bit i of the mask.
	 */
	public static final String[] categorys = {"起床", "睡觉", "午睡"};
	public static final String[] repeatInfos = {"每天", "周一至周五", "只响一次"};
	public static final String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	

	/**
	 * 检查分类是否有效
	 * @param category
	 * @return
	 */
	public static boolean checkCatValid(String category) {
		// Returns false for null as well as for an empty string.
		return !TextUtils.isEmpty(category);
	}
	
	/**
	 * Replaces any click listener already set on outSideView.
	 */
	public static void setOutsideCloseListener(final PopupWindow popupWindow, View outSideView) {
		outSideView.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
			    popupWindow.dismiss();
			}
		});
	}
	
	// 在当前时间上增加分钟和秒
	public static Calendar getIncrementMinuAndSecCal(int min, int sec) {
		// Starts from now and adds to the minute and second fields. Because the Calendar is
		// lenient, overflow carries: second 50 plus 20 becomes second 10 of the next minute.
		// Milliseconds keep their current value.
		Calendar cal = Calendar.getInstance();
		int curMin = cal.get(Calendar.MINUTE);		
		int curSec = cal.get(Calendar.SECOND);
		
		curMin = curMin + min;
		curSec = curSec + sec;
		cal.set(Calendar.MINUTE, curMin);
		cal.set(Calendar.SECOND, curSec);
		return cal;
	}
	
	public static Calendar getHourAndMinCal(int hour, int minu) {
		// Only hour and minute are set, so the date, seconds and milliseconds stay at the current
		// time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minu);
		return cal;
	}
	
	/**
	 * 根据传入的周信息设置选择框
	 * @param groupView
	 * @param week
	 */
	public static void setCheckBoxViewBySettleWeek(ViewGroup groupView, int week) {
		// Needs at least seven CheckBox children, Monday first. Days up to and including today
		// show their bit from the mask: a checked day is locked and grey, an unchecked one stays
		// editable. Days after today are cleared and locked. As a result, getSettleBoolsFromView,
		// which reads only enabled boxes, returns just the days the user ticks that the mask did
		// not already hold.
		int dayOfWeek = getDayOfWeek();
		boolean[] checks = getBoolsFromWeek(week);
		int length = checks.length;
		CheckBox checkBox;
		for (int i = 0; i < length; i++) {
			checkBox = (CheckBox) groupView.getChildAt(i);
			if (i <= dayOfWeek) {
				checkBox.setChecked(checks[i]);
				if (checks[i]) {
					//设置不可选
					checkBox.setEnabled(false);
					checkBox.setTextColor(Color.GRAY);					
				} else {
					checkBox.setEnabled(true);
		            checkBox.setTextColor(Color.BLACK);   				
				}
			} else {
				checkBox.setChecked(false);
				checkBox.setEnabled(false);
				checkBox.setTextColor(Color.GRAY);
			}
						
	    }	
	}
		
	
	public static Calendar getCalByTaskDate(int iDate) {
		// Splits the digits: dividing by 10000 keeps yyyy, dividing by 100 and then taking mod 100
		// keeps MM, and mod 100 alone keeps dd.
		int year = iDate / 10000;
		int month = iDate / 100 % 100;
	    int day = iDate % 100;  
        System.out.println("y:" + year + "M:" + month + "D:" + day);
	    // Only year, month and day are set, so the time of day stays at the current time. Calendar
	    // months are zero-based, hence month - 1.
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR, year);
	    cal.set(Calendar.MONTH, month - 1); 
	    cal.set(Calendar.DAY_OF_MONTH, day);
	    return cal;
	}
		
	public static int getTaskDateByCalendar(Calendar cal) {
		// Inverse of getCalByTaskDate; the +1 undoes Calendar's zero-based month.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1)* 100 + cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public static int getTomorrowTaskDateByCalendar(Calendar cal) {
		// 在副本上加一天，月末和年末也能得到正确日期
		Calendar tomorrow = (Calendar) cal.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return tomorrow.get(Calendar.YEAR) * 10000 + (tomorrow.get(Calendar.MONTH) + 1)* 100 + tomorrow.get(Calendar.DAY_OF_MONTH);
	}
	

	public static String getTimingTaskTimeByCalendar(Calendar cal) {
	    // Seconds are written as a fixed 00, so a timed task always falls on a whole minute: 9:05
	    // gives "09:05:00".
	    String myTime = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
	    		  String.format("%02d", cal.get(Calendar.MINUTE)) + ":" + 
	    		  String.format("%02d", 0);		
		return myTime;
	}
	
	public static String getImmediateTaskTimeByCalendar(Calendar cal) {
	    // Unlike getTimingTaskTimeByCalendar, this keeps the real seconds.
	    String myTime = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
	    		  String.format("%02d", cal.get(Calendar.MINUTE)) + ":" + 
	    		  String.format("%02d", cal.get(Calendar.SECOND));		
		return myTime;
	}
	
	 /**
     * 通过布尔数组获取周int信息
     * @return
     */
    public static int getWeeksFromBools(boolean[] weekChecks) {
    	// Adds 2^i for each true entry, so Monday and Wednesday ([true, false, true, ...]) give 1
    	// + 4 = 5.
    	int week = 0;
    	for (int i = 0; i < weekChecks.length; i++) {
    		if (weekChecks[i]) {
    			week = week + (int)Math.pow(2, i);
			}
		}
    	return week;
    }
    
    /**
     * 通过weeks获取boolean吧
     * @param weeks 
     * @return boolean[]
     */
    public static boolean[] getBoolsFromWeek(int weeks) {
    	// Tests bits 0 to 6 only, so higher bits are ignored; a mask of 5 gives true at indexes 0
    	// and 2.
    	boolean[] result = new boolean[7];
    	int temp;
    	for (int i = 0; i < 7; i++) {
    		temp = (int)Math.pow(2, i);
    		if (temp == (weeks & temp)) {
    			result[i] = true;
    		}
    	}
    	return result;
    }
    
    public static String getRepeatInfoFromWeek(int weeks) {
    	String text = "";
    	// 127 has all seven bits set and 31 has bits 0 to 4 (Monday to Friday), while 0 means no
    	// repeat day. These masks are checked first so each gets its single label.
    	if (weeks == 127) {
    		return repeatInfos[0];
    	}
    	if (weeks == 31) {
    		return repeatInfos[1];
    	}
    	if (weeks == 0) {
    		return repeatInfos[2];
    	}
    	
    	int temp;
    	// Any other mask lists its day labels Monday first with no separator. A mask whose only
    	// bits lie above bit 6 gives an empty string.
    	for (int i = 0; i < 7; i++) {
    		temp = (int)Math.pow(2, i);
    		if (temp == (weeks & temp)) {
    			text = text + LessonUtil.weeks[i];
    		}
    	}
		return text;
    	
    }
    
    public static int[] getDateArrayFromWeek(int week) {
    	// Steps back from today's day of month by the Monday-first index. The result can be zero
    	// or negative early in a month; the lenient set then moves it into the previous month.
    	Calendar cal = Calendar.getInstance();
    	int curTaskDay = cal.get(Calendar.DAY_OF_MONTH);
    	int mondayDate = curTaskDay - getDayOfWeek();
    	System.out.println(mondayDate);
    	boolean[] weekChecks = getBoolsFromWeek(week);
    	int[] dateArray = new int[weekChecks.length];
    	cal.set(Calendar.DAY_OF_MONTH, mondayDate);
    	// Each selected day is Monday plus i days on a copy, so month ends roll over. Slots for
    	// unselected days stay 0.
    	for (int i = 0; i < weekChecks.length; i++) {
    		if (weekChecks[i]) {
    			Calendar dayCal = (Calendar) cal.clone();
    			dayCal.add(Calendar.DAY_OF_MONTH, i);
        		dateArray[i] = getTaskDateByCalendar(dayCal);
			}
    	}
    	
		return dateArray;
    }

	
	/**
     * 通过选择框获取周表
     * @return
     */
    public static boolean[] getSettleBoolsFromView(ViewGroup groupView) {
    	// A group that does not have exactly seven children yields all false. Only boxes that are
    	// both checked and enabled count, so days locked by setCheckBoxViewBySettleWeek are left
    	// out.
    	boolean[] weekChecks = new boolean[7];
    	int count = groupView.getChildCount();
    	if (count != 7) {
    		DLog.e("check box group's length illegal :" + count);
    		return weekChecks;
    	}
    	CheckBox checkBox;
    	for (int i = 0; i < count; i++) {
    		checkBox = (CheckBox) groupView.getChildAt(i);
    		if (checkBox.isChecked() && checkBox.isEnabled()) {
				weekChecks[i] = true;
				DLog.e("index " + i + "is checked");
			}
		}
    	return weekChecks;
    }
    
    public static int booleanArrayToint(boolean[] portion) {  
        // Uses the same bit encoding as getWeeksFromBools, except that an array longer than seven
        // gives 0.
        int number = 0;  
        if (portion.length > 7) {  
            return number;  
        }  
        for (int i = 0; i < portion.length; i++) {  
            if (portion[i] == true) {  
                number += (int)Math.pow(2, i) ;  
            }  
        }  
        return number;  
    }
    
    /**
     * 根据重复信息获取周int信息
     * @param repeatInfo
     * @return
     */
    public static int getWeeksFromRepeatInfo(String repeatInfo) {
    	// Inverse of getRepeatInfoFromWeek for the three labels. The constant is the receiver of
    	// equals, so a null or unknown string falls through to 0.
    	if (repeatInfos[0].equals(repeatInfo)) {
    		return 127;
    	}
    	
    	if (repeatInfos[1].equals(repeatInfo)) {
    		return 31;
    	}
    	//其他都是只响一次
    	return 0;
    }
    
    public static boolean checkTheSameWeek(int date) {
    	Calendar cal = getCalByTaskDate(date);
    	Calendar curCal = Calendar.getInstance();
        // Compares the first day of each date's week, so the year is taken into account.
        return getWeekStartTaskDate(cal) == getWeekStartTaskDate(curCal);
    }
    
    private static int getWeekStartTaskDate(Calendar cal) {
    	// offset is how many days the date lies after the locale's first day of the week; adding 7
    	// before % 7 keeps it non-negative. For example, with Monday first, a Sunday gives (1 - 2
    	// + 7) % 7 = 6. The week start therefore follows the default locale, not getDayOfWeek's
    	// Monday-first index.
    	Calendar start = (Calendar) cal.clone();
    	int offset = (start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7;
    	start.add(Calendar.DAY_OF_MONTH, -offset);
    	return getTaskDateByCalendar(start);
    }
    
    public static boolean checkImmeHabitTimePassed(HabitEntity habit) {
		// A task date before today counts as passed and a later one as not passed. On the same
		// day, the "HH:mm:ss" time is compared with now, and an equal time counts as passed.
		int taskDate = habit.getTaskDate();
		Calendar cal = Calendar.getInstance();
		int curDate = LessonUtil.getTaskDateByCalendar(cal);
		
		if (taskDate < curDate) {
			return true;
		} 
		
		if (taskDate == curDate) {
			String taskTime = habit.getTaskTime();
			// taskTime needs three colon-separated numbers; fewer parts or non-digits throw, and a
			// null taskTime throws NullPointerException. Milliseconds keep the current value.
			String[] strings = taskTime.split(":");
			int hour = Integer.valueOf(strings[0]);
			int minu = Integer.valueOf(strings[1]);
			int sec = Integer.valueOf(strings[2]);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minu);
			cal.set(Calendar.SECOND, sec);
			long timeInMillis = cal.getTimeInMillis();
			if (timeInMillis <= System.currentTimeMillis()) {
				return true;
			}
		}
    	
    	return false;
    }
    
    /**
     * 获取对应格式时间的毫秒数
     * 
     * @param taskDate
     * @param taskTime
     * @return
     */
    public static long getLongTime(int taskDate, String taskTime) {
    	// Uses the same digit split as getCalByTaskDate and takes the time parts from the
    	// "HH:mm:ss" string. Milliseconds keep the value of the current moment.
    	int year = taskDate / 10000;
		int month = taskDate / 100 % 100;
	    int day = taskDate % 100;  
	    
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR, year);
	    cal.set(Calendar.MONTH, month - 1); 
	    cal.set(Calendar.DAY_OF_MONTH, day);
	    
		String[] strings = taskTime.split(":");
		int hour = Integer.valueOf(strings[0]);
		int minu = Integer.valueOf(strings[1]);
		int sec = Integer.valueOf(strings[2]);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minu);
		cal.set(Calendar.SECOND, sec);
    	return cal.getTimeInMillis();
    }
    
    /**
	 * 根据毫秒数来获取时间格式
	 * 
	 * @param ms
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String stringForTime(long ms) {
		// Formats as mm:ss, with minutes not wrapped into hours. For example, 75000 gives 75 s and
		// "01:15", and 3700000 gives "61:40".
		int int_sec = (int) ms / 1000;
		String time = "";
		if (int_sec < 60) {
			time = "00:" + String.format("%02d", int_sec);
		} else {
			int minutes = int_sec / 60;
			int seconds = int_sec % 60;
			time = String.format("%02d", minutes) + ":"
					+ String.format("%02d", seconds);
		}

		return time;
	}
    
}
