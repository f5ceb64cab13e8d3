/*
 * Represents one chat message with type, status, timing and file fields. compareTo sorts by
 * datetime with the newest first, getIsSelf decides the direction from status, and getFilePath
 * builds a receive path from type, datetime and _id.
 */
package com.mitenia.parentclient.entry;

import com.mitenia.parentclient.util.Constants;

public class TalkMsg implements Comparable {

	public enum Type {
		TEXT(0), VOICE(1), IMAGE(2),VIDEO(3),VIDEOCHAT(4);
		int value;

		Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int _id;
	public int pid;//parent pid
	public int datetime;// 发布时间
	/**
	 * Defaults to 1, which also equals the Sound constant; the Type enum values and the int
	 * constants agree only from 0 to 2.
	 */
	public int type = Type.VOICE.getValue();// 消息内容的类型，取值见Text、Sound、Image等常量
	public String toyid;// 聊天对话中的对话者

	public String name;

	public String content = "";

	public String url;

	public int fileLength;

	public int contentLength;

	public int status; // UNSEND、SENDED、UNREAD等状态

	public int second;// 对于语音消息，表示语音的时长

	public String filePath = "";
	
	public long downloadId;  /// 下载ID
	
	public String mimeType = "";
	
	public String thumburl;
	
	public boolean isPlaying;

	/** 未发送 **/
	public final static int UNSEND = 0;
	/** 已发送 **/
	public final static int SENDED = 1;
	/** 未阅读 **/
	public final static int UNREAD = 2;
	/** 已阅读 **/
	public final static int READED = 3;
	/** 发送中 **/
	public final static int SENDING = 4;
	/** 收听中 **/
	public final static int READING = 5;
	
	public final static int Text = 0;
	public final static int Sound = 1;
	public final static int Image = 2;
	public final static int File = 3;
	public final static int Video = 4;
	public final static int Chat = 5;
	public final static int ChatState = 6;

	/**
	 * Casts the argument, so a non-TalkMsg throws ClassCastException; a larger datetime returns -1
	 * and so sorts first.
	 */
	@Override
	public int compareTo(Object another) {
		int anotherTime = ((TalkMsg)another).datetime;
		if(anotherTime < datetime)
			return -1;
		else if(anotherTime == datetime)
			return 0;
		else 
			return 1;
	}

	/**
	 * Only the three sending states count as one's own messages; UNREAD, READED and READING do
	 * not.
	 */
	public boolean getIsSelf() {
		return (status == UNSEND || status == SENDED || status == SENDING);
	}

	public int getType() {
		return type;
	}

	public int getTime() {
		return datetime;
	}

	/**
	 * Example: type 4, datetime 1000 and _id 7 give RECV_MSG_VIDEO_DIR + "1000_7_recv.3gp"; types
	 * other than 4 and 2 get RECV_VIDEO_DIR plus the datetime alone.
	 */
	public String getFilePath() {
		if(type == Video)
			return Constants.RECV_MSG_VIDEO_DIR + datetime + "_" + _id + "_recv.3gp";
		if(type == Image)
			return Constants.RECV_MSG_IMAGE_DIR  + datetime + "_" + _id + "_recv.jpg";
		return Constants.RECV_VIDEO_DIR + datetime;
	}
}
