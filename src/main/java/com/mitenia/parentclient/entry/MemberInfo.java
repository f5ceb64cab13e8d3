package com.mitenia.parentclient.entry;

/**
 * One member card of the member list: either a parent (parenet) or a friend (friend).
 */
public class MemberInfo {
	public ParentInfo parenet;
	public FriendsInfo friend;
}
