/*
 * Callback that returns a list of strings for a requested step number.
 */
package com.mitenia.parentclient.widget;

import java.util.List;

public interface OnStepDataRequestedListener {
	public List<String> onStepDataRequest(int step);
}
