/*
 * Shared int and String constants: message codes that tag VoIP call events, bundle keys for
 * reading event details, request-type codes, network-type codes and a ring timeout. Nothing here
 * has behaviour; other code compares incoming message values against these codes to pick a branch.
 */
package com.synelix.sdk.core;

public class ECGlobalConstants {

	/************************************************************************************************************************************/
	/** 当VoIP呼叫返回信息时，先通过WHAT的值来进行判断，再通过对应的 KEY在bundle中进行取值 */
	public static final int VOIP_CALL_FAILED 			= 8194;
	/**
	 * The call-event codes run consecutively from 8194 to 8203, so each event has its own value.
	 */
	public static final int VOIP_CALL_INCOMING			= 8195;
	public static final int VOIP_CALL_ALERTING			= 8196;
	public static final int VOIP_CALL_ANSWERED			= 8197;
	public static final int VOIP_CALL_PAUSED 			= 8198;
	public static final int VOIP_CALL_REMOTE_PAUSED 	= 8199;
	public static final int VOIP_CALL_RELEASED			= 8200;
	public static final int VOIP_CALL_TRANSFERRED		= 8201;
	public static final int VOIP_CALL_VIDEO 			= 8202;
	public static final int VOIP_CALL_PROCEEDING 		= 8203;

	/** 更新媒体类型 */
	public static final int VOIP_CALL_VIDEO_UPDATE_REQUEST = 8204;
	/**
	 * Media-update request and response codes, the remote video ratio code, the media-init failure
	 * code and the callback code continue the numbering from 8204 to 8208.
	 */
	public static final int VOIP_CALL_VIDEO_UPDATE_RESPONSE = 8205;
	public static final int VOIP_REMOTE_VIDEO_RATIO = 8206;
	/** 初始化媒体服务 */
	public static final int VOIP_MEDIA_INIT_FAILED = 8207;
	/** 发送呼叫更新(包括被叫后回复)回调 */
	public static final int VOIP_MAKECALLBACK = 8208;
	
	/**
	 * 呼叫相关KEY
	 */
	public final static String CONFNO = "com.ccp.phone.interphone.confNo";
	/**
	 * Bundle key strings used to read the conference number and failure reasons from a call event.
	 */
	public final static String CLOOPEN_REASON = "com.ccp.phone.cloopenreason";
	public final static String REASON = "com.ccp.phone.reason";
	
	/************************************************************************************************************************************/
	
	
	static final int USERDATA_FOR_TOKEN = 0;
	/**
	 * USERDATA indices 0 to 2 are package-private, so only classes in com.synelix.sdk.core can
	 * use them.
	 */
	static final int USERDATA_FOR_USER_AGENT = 1;
	static final int USERDATA_FOR_INVITE = 2;

	/** Call the top layer request command */
	public static final int WHAT_REST_CHATROOM = 1;
	/**
	 * Request-type codes 1 to 7 sit far below the 8194 and higher event codes, so the two ranges
	 * never overlap.
	 */
	public static final int WHAT_REST_INTERPHONE = 2;
	public static final int WHAT_REST_IM = 3;
	public static final int WHAT_REST_VIDEOCONFERENCE = 4;
	public static final int WHAT_VOIP_CALL = 5;
	public static final int WHAT_VOIP_CALL_RECORD = 6;
	public static final int WHAT_DEVICE = 7;
	
	
    /**
     * The later event codes resume the high range at 8236 to 8240, though the source lists them
     * out of numeric order.
     */
    public static final int WHAT_TRANSFER_STATE_STATE_SUCCESS = 8238;//呼叫转移状态改变回调success或failed
    
    public static final int WHAT_VIDEO_PUBLISH = 8240;//视频会议视频发布成功后回调
    public static final int WHAT_CHATROOM_MEMBER_SPRAK_OPT = 8239;//聊天室成员发言操作（禁言/允许发言）回调
    public static final int WHAT_CALL_RECORDING_OVER = 8236;//录音文件录制超大小，系统会停止呼叫录制
    public static final int WHAT_CALL_RECORDING_ERROR = 8237;//录音文件录制错误，系统会停止呼叫录制

    /** 60 seconds */
	public static final int RING_TIME = 60 * 1000;

	/**
	 * NETWORK_NONE is 0, which sets "no network" apart from the four connected types, numbered 1
	 * to 4.
	 */
	public static final int NETWORK_LAN = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_GPRS = 3;
	public static final int NETWORK_3G = 4;
	public static final int NETWORK_NONE = 0;

}
