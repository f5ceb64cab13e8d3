/*
 * Instant-message record holding IDs, session, type, direction, body, time, sender, recipient,
 * user data and status. Instances come from createECMessage, which sets only the type, and setters
 * fill in the rest. writeToParcel and the private Parcel constructor serialize every field in one
 * fixed order, with enums written as ordinals and the body as a nested Parcelable, so type,
 * direction and msgStatus must be non-null before writing. clone defers to the superclass clone.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.sdk.core.Response;

/**
 * 即时消息实体类
 */
@SuppressWarnings("serial")
public class ECMessage extends Response implements Cloneable {

	private static final String TAG = "ECSDK."
			+ ECMessage.class.getSimpleName();

	/**
	 * 方向性
	 * 
	 */
	public enum Direction {
		/**
		 * 发送的消息
		 */
		SEND,
		/**
		 * 接收的消息
		 */
		RECEIVE,
		/**
		 * 草稿消息
		 */
		DRAFT
	}

	/**
	 * IM消息类型
	 * 
	 */
	public enum Type {
		/**
		 * 普通文本
		 */
		TXT,
		/**
		 * 图片
		 */
		IMAGE,
		/**
		 * 视频
		 */
		VIDEO,
		/** 位置消息 */
		LOCATION,
		/** 语音 */
		VOICE,
		/**
		 * 文件消息
		 */
		FILE,
		/** 扩展消息格式 */
		NONE

	};

	/**
	 * 消息状态
	 */
	public enum MessageStatus {
		/**
		 * 发送中
		 */
		SENDING,
		/**
		 * 成功
		 */
		SUCCESS,
		/**
		 * 失败
		 */
		FAILED,
		/**
		 * 接收
		 */
		RECEIVE
	}

	/**
	 * 数据库唯一ID
	 */
	private long id;
	/**
	 * 消息关联的会话ID
	 */
	private String sessionId;
	/**
	 * 消息类型 TXT 文本类型 FILE 文件消息 IMAGE 图片 VIDEO 视频 VOICE 语音消息 LOCATION 位置消息
	 */
	private Type type;
	/**
	 * 消息发向 SEND 发送方向 RECEIVE 接收方向 DRAFT 草稿箱
	 */
	private Direction direction;
	/**
	 * 消息体 跟消息类型相关
	 */
	private ECMessageBody body;
	/**
	 * 消息ID
	 */
	private String msgId;
	/**
	 * 消息时间
	 */
	private long msgTime;
	/**
	 * 用户数据 用来标示第三方应用需要透传的消息数据
	 */
	private String userData;
	/**
	 * 发送方VoIP帐号
	 */
	private String form;
	/**
	 * 接收方VoIP帐号 点对点为对方号码 讨论组为组ID
	 */
	private String to;
	/**
	 * 消息状态 发送中，发送失败，未处理
	 */
	private MessageStatus msgStatus;

	/**
	 * 初始化 ECMessage
	 * 
	 * @param type
	 *            消息 Type
	 */
	private ECMessage(Type type) {
		// Private, so outside code creates messages only through createECMessage or a parcel;
		// every field except type stays null or zero until it is set.
		this.type = type;
	}

	/**
	 * 创建消息
	 * 
	 * @param type
	 *            消息 Type
	 * @return
	 */
	public static ECMessage createECMessage(Type type) {
		// Sets only the type; direction and msgStatus must be set before the message is parceled.
		return new ECMessage(type);
	}

	/**
	 * 获取消息ID
	 * 
	 * @return 返回消息ID
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * 消息id
	 * 
	 * @param msgId
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * 获取用户数据
	 * 
	 * @return 返回自定义数据
	 */
	public String getUserData() {
		return userData;
	}

	/**
	 * 设置用户数据
	 * 
	 * @param userData
	 *            自定义数据
	 */
	public void setUserData(String userData) {
		this.userData = userData;
	}

	/**
	 * 获取消息体
	 * 
	 * @return 返回消息体 ECMessageBody
	 */
	public ECMessageBody getBody() {
		return body;
	}

	/**
	 * 设置消息体
	 * 
	 * @param body
	 *            ECMessageBody
	 */
	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	/**
	 * 发送者
	 * 
	 * @return
	 */
	public String getForm() {
		return form;
	}

	/**
	 * 消息发送方 VoIP账号
	 * 
	 * @param sender
	 */
	public void setForm(String sender) {
		// The sender is stored in the field named form, which getForm returns.
		this.form = sender;
	}

	/**
	 * 消息接收方 VioceID,聊天室为对方号码,讨论组为房间ID
	 * 
	 * @return
	 */
	public String getTo() {
		return to;
	}

	/**
	 * 消息接收方 VioceID,聊天室为对方号码,讨论组为房间ID
	 * 
	 * @param to
	 */
	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * 获取消息类型
	 * 
	 * @return
	 */
	public Type getType() {
		return type;
	}

	/**
	 * 设置消息类型
	 * 
	 * @param type
	 */
	public void setType(Type type) {
		// Changing the type does not check or replace the body, so the caller keeps the two
		// consistent.
		this.type = type;
	}

	/**
	 * 获取消息创建时间
	 * 
	 * @return
	 */
	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * 设置消息创建时间
	 * 
	 * @param createAt
	 */
	public void setMsgTime(long createAt) {
		this.msgTime = createAt;
	}

	/**
	 * 获取消息发送状态
	 * 
	 * @return
	 */
	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	/**
	 * 设置消息发送状态
	 * 
	 * @param status
	 */
	public void setMsgStatus(MessageStatus status) {
		this.msgStatus = status;
	}

	/**
	 * 获取数据库主键ID
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 数据库主键ID
	 * 
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取会话ID
	 * 
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * 设置会话ID
	 * 
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * 获取消息方向，判断消息属于发送还是接收
	 * 
	 * @return
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * 设置消息方向
	 * 
	 * @param direction
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 静态属性对象 Creator
	 */
	public static final Parcelable.Creator<ECMessage> CREATOR = new Parcelable.Creator<ECMessage>() {
		@Override
		public ECMessage createFromParcel(Parcel source) {
			return new ECMessage(source);
		}

		@Override
		public ECMessage[] newArray(int size) {
			return new ECMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(sessionId);
		// Enums are written as ordinal ints, so reordering or inserting constants in Type,
		// Direction or MessageStatus changes what stored parcels decode to; calling ordinal() on a
		// null field throws NullPointerException.
		dest.writeInt(type.ordinal());
		dest.writeInt(direction.ordinal());
		// writeParcelable records the body's class name along with its data, so the reader can
		// rebuild the right subclass.
		dest.writeParcelable(body, flags);
		dest.writeString(msgId);
		dest.writeLong(msgTime);
		dest.writeString(form);
		dest.writeString(to);
		dest.writeString(userData);
		dest.writeInt(msgStatus.ordinal());
	}

	private ECMessage(Parcel source) {
		id = source.readLong();
		sessionId = source.readString();
		// Each stored ordinal indexes back into values(); for example, a stored 1 yields
		// Type.IMAGE, and an out-of-range int throws ArrayIndexOutOfBoundsException.
		type = Type.values()[source.readInt()];
		direction = Direction.values()[source.readInt()];
		// The ECMessageBody class loader is used to find the concrete body class named in the
		// parcel.
		body = source.readParcelable(ECMessageBody.class.getClassLoader());
		msgId = source.readString();
		msgTime = source.readLong();
		form = source.readString();
		to = source.readString();
		userData = source.readString();
		msgStatus = MessageStatus.values()[source.readInt()];
	}

	/**
	 * override clone method
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

}
