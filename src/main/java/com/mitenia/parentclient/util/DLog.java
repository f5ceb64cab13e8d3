/*
 * Thin wrappers over android.util.Log: d and i use the shared tag that useTag can change, e with
 * one argument logs under "debug", and the remaining methods take an explicit tag.
 */
package com.mitenia.parentclient.util;

import android.util.Log;

public class DLog {

	public static String tag = "exampleco.parent";
	
	public static void useTag(String tag) {
		DLog.tag = tag;
	}
	
	public final static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public final static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
	
	public final static void d(String msg) {
		Log.d(tag, msg);
	}
	
	public final static void i(String msg) {
		Log.i(tag, msg);
	}

	public final static void e(String msg){
		Log.e("debug", msg);
	}
	
	public final static void p(String tag, String msg) {
		Log.d(tag, msg);
	}
}
