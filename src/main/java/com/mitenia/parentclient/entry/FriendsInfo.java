package com.mitenia.parentclient.entry;

/**
 * A friend of the toy with its rights. isFrontMode tells whether the card shows its front side.
 */
public class FriendsInfo {
	public String friendId;
	public String friendName;
	public String friendHeadUrl;
	public int friendSex;
	public FriendRights friendRights;
	public boolean isFrontMode;

	/**
	 * A new card starts on its front side, as ParentInfo does.
	 */
	public FriendsInfo() {
		isFrontMode = true;
	}
}
