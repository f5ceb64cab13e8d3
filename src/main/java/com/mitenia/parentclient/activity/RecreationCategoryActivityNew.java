/*
 * Implements the on-demand media control callbacks with empty bodies, so starting or closing any
 * media here does nothing.
 */
package com.mitenia.parentclient.activity;

import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.widget.OnDemandMediaControl;

public class RecreationCategoryActivityNew implements OnDemandMediaControl {

	@Override
	public void startPlayMedia(DemandMedia media) {
	}

	@Override
	public void closeFormatMedia(DemandMedia media) {
	}

	@Override
	public void closeOtherFormatMedia(DemandMedia media) {
	}

}
