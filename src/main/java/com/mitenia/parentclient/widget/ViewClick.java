/*
 * Callback interface that passes the clicked View to setclick.
 */
package com.mitenia.parentclient.widget;

import android.view.View;

public interface ViewClick {
	void setclick(View v);
}
