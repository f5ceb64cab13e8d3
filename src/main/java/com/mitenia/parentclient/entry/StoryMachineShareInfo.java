package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * One unit of a picture-book course (Gson) with its audio urls; playing is list state.
 */
public class StoryMachineShareInfo extends XBaseBean {
	public String format;
	private int uid;
	private String name;
	private List<String> audio;
	private boolean playing;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public List<String> getAudio() {
		return audio;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
