package com.mitenia.parentclient.entry;

/**
 * A favourite media item with its check state in the batch-push list.
 */
public class FavoritesPushMediaInfo {
	private DemandMedia media;
	private boolean is_checked;

	public DemandMedia getMedia() {
		return media;
	}

	public void setMedia(DemandMedia media) {
		this.media = media;
	}

	public boolean is_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
