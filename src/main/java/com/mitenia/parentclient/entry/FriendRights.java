package com.mitenia.parentclient.entry;

/**
 * What a friend may do with the toy: video chat, push-to-talk, audio and files.
 */
public class FriendRights {
	public boolean video;
	public boolean pushtalk;
	public boolean audio;
	public boolean file;
}
