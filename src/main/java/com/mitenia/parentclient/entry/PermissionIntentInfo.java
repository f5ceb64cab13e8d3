package com.mitenia.parentclient.entry;

import android.content.Intent;

/**
 * One row of the permission settings list: its label and the settings screen it opens.
 */
public class PermissionIntentInfo {
	private String content;
	private Intent intent;

	public PermissionIntentInfo(String content, Intent intent) {
		this.content = content;
		this.intent = intent;
	}

	public String getContent() {
		return content;
	}

	public Intent getIntent() {
		return intent;
	}
}
