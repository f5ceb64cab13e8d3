/*
 * Callback pair that reports a picked year and step, or a dismissal.
 */
package com.mitenia.parentclient.widget;

public interface OnStepPickListener {
	public void onStepPicked(int year, int step);

	public void onDismissed();
}
