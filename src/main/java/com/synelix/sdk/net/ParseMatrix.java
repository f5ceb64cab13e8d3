/*
 * Holds the integer constants shared by the parsers. The KEY_ values are the parse keys that
 * callers pass to doParser and that MessageParserImpl branches on, while the nested classes group
 * numeric var codes for push messages.
 */
package com.synelix.sdk.net;

public class ParseMatrix {
	/*********************************************** KEY start **************************************************/
	
	public final static int KEY_BASE = 900000;
	
	/** RestfulAPI 获取软交换地址 */
	public final static int KEY_SOFTSWITCH_ADDRESS = 910100;
	/** RestfulAPI 获取多个软交换地址 */
	public final static int KEY_MULTI_SOFTSWITCH_ADDRESS = 910101;
	/** 消息 */
	public final static int KEY_MESSAGE_CREATE_GROUP = 920100;
	/**
	 * Keys that MessageParserImpl does not match get a plain Response, filled only with statusCode
	 * and statusMsg, and their other text-only children are skipped.
	 */
	public final static int KEY_MESSAGE_MODIFY_GROUP = 920101;
	public final static int KEY_MESSAGE_DELETE_GROUP = 920102;
	public final static int KEY_MESSAGE_GET_PUBLIC_GROUPS = 920103;
	public final static int KEY_MESSAGE_QUERY_GROUP_INFO = 920104;
	public final static int KEY_MESSAGE_QUERY_GROUPCARD = 920105;
	public final static int KEY_MESSAGE_QUERY_GROUP_MEMBERS = 920106;
	public final static int KEY_MESSAGE_FORBIDS_SPEAK = 920107;
	
	/**
	 * Only KEY_PUSH_MESSAGE_ARRIVED sends BaseParser down the push path, so this key is parsed
	 * like an ordinary reply.
	 */
	public final static int KEY_TEXT_MESSAGE_ARRIVED = 980118;
	
	/** RestfulAPI Multi-media */
	public final static int KEY_SEND_MEIDAMSG = 980116;
	
	/** Push notification */
	public final static int KEY_PUSH_MESSAGE_ARRIVED = 980107;
	/**
	 * These fields are static but not final, so they are not compile-time constants and cannot
	 * serve as switch case labels.
	 */
	public static class PushVar {
        public static int VAR_RECEIVE_INSTANCE_MSG = 501;
	}
	
	public static class GroupPushVar {
	    /**申请加入群组消息*/
	    public static int VAR_APPLY_JOIN_GROUP_MSG = 401;
	    /**审核申请加入群组消息*/
	    public static int VAR_ACCEPT_OR_REJECT_JOIN_GROUP_MSG = 402;
	    /**邀请加入群组消息*/
	    public static int VAR_INVITE_JOIN_GROUP_MSG = 403;
	    /**从群组中删除成员消息*/
	    public static int VAR_DELETE_FROM_GROUP_MSG = 404;
	    /**退出群组消息*/
	    public static int VAR_EXIT_FROM_GROUP_MSG = 405;
	    /**解散群组消息*/
	    public static int VAR_DELETE_GROUP_MSG = 406;
	    /**邀请加入群组验证通过后的消息*/
	    public static int VAR_INVITE_JOIN_GROUP_UNVALIDATION_MSG = 407;
	    /**回复群组申请信息*/
	    public static int VAR_REPLY_GROUP_APPLY = 408;
	    
	}

/*********************************************** KEY end **************************************************/
}
