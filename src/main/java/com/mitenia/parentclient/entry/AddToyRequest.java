package com.mitenia.parentclient.entry;

/**
 * A request from another parent to join a toy, as kept in the local "request" table.
 */
public class AddToyRequest {
	public int _id;
	public int adminpid;
	public int requestpid;
	public String toyid;
	public int msgid;
	public String msg;
	public int exptime;
	public String extinfo;
	public String relation;
	public String username;
}
