/*
 * Status of a call-back call, kept as public string fields on top of Response. There are no
 * accessors, so callers read and write the fields directly.
 */
package com.synelix.sdk.core.model;

import com.synelix.sdk.core.Response;

/**
 *回拨电话状态码
 *
 */
public class CallBackState extends Response{
	
	private static final long serialVersionUID = -3497497559197847530L;
	
	public String accountSid;
	public String callSid;
	public String from;
	public String to;
	public String uri;
	public String state;
	public String duration;
	public String price;
	public String dateCreated;
	public String dateUpdated;
	public String endTime;
	public String startTime;
	public String sipCode;
}
