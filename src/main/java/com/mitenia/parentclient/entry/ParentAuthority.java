package com.mitenia.parentclient.entry;

/**
 * Approval state of one permission. Both flags false means it was never requested; see
 * hasNotAppliedBefore.
 */
public class ParentAuthority {
	public int authorityTypeIconId;
	public String authorityName;
	public String type;
	public boolean hasBeenApprovaled;
	public boolean isPendingApproval;
	
	/**
	 * return true if the authority has not been applied before.
	 */
	public boolean hasNotAppliedBefore(){
		return !hasBeenApprovaled && !isPendingApproval;
	}
}
