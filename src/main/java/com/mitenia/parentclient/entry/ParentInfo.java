/*
 * Records one parent's phone number, relationship, icon, approval flags and list of authority
 * entries; the constructor turns front mode on, while right stays null until something assigns it.
 */
package com.mitenia.parentclient.entry;

import java.util.ArrayList;
import java.util.List;

public class ParentInfo {

	public String phonenumber;
	public String relationship;	
	public String iconUrl;	
	public int iconId;	
	public boolean isPendingApproval;
	public boolean hasBeenApprovaled;
	
	public int msgid;	//待同意验证消息id
	public boolean isFrontMode;
	public boolean isCurrentManager;
	public int pid;

	public List<ParentAuthority> authorities = new ArrayList<ParentAuthority>();

	public ParentInfo() {
		isFrontMode = true;
	}

	/**
	 * return true if the authority has not been applied before.
	 */
	public boolean hasNotAppliedBefore() {
		return !hasBeenApprovaled && !isPendingApproval;
	}

	
	
	/**
	 * Inner and not static, so each instance needs an enclosing ParentInfo, as in info.new
	 * ParentRights().
	 */
	public class ParentRights{
		public boolean isPlay,isMoment, isChat, isControl;
	}
	
	
	public ParentRights right;
}
