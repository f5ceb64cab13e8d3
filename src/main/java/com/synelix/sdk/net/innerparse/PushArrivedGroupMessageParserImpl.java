/*
 * Maps pushed group notifications and pushed file instant messages onto response objects, then
 * fills them one XML element per call. getResponseByVar picks the notice class from the push
 * variant var. handleParseReceiveMsg, given the same var, casts the response back to that class
 * and stores the element text, so the var-to-class pairing in the two methods must stay aligned or
 * the cast fails. Every branch reads the element text with nextText, so unknown elements are
 * skipped and the parser always ends on the element's end tag. Nothing is parsed on the response
 * side here.
 */
package com.synelix.sdk.net.innerparse;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.im.group.IMGroupDismissMsg;
import com.synelix.sdk.im.group.IMInviterJoinGroupReplyMsg;
import com.synelix.sdk.im.group.IMInviterMsg;
import com.synelix.sdk.im.group.IMProposerMsg;
import com.synelix.sdk.im.group.IMQuitGroupMsg;
import com.synelix.sdk.im.group.IMRemoveMemeberMsg;
import com.synelix.sdk.im.group.IMReplyGroupApplyMsg;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.ECSDKUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Description : 组 增 删 改 产生的通知 解析
 */
public class PushArrivedGroupMessageParserImpl extends BaseParser{


	/**
	 * Only key 980118 yields a response, a new text-type ECMessage; every other key yields null.
	 */
	@Override
	protected Response getResponseByKey(int key) {
		if(key == ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED) {
			return  ECMessage.createECMessage(ECMessage.Type.TXT);
		}
		return null;
	}

	/**
	 * Apply-to-join and no-validation invite both become an IMProposerMsg of type APPLY_JOIN, so
	 * one filler branch below serves both; a variant not listed here yields null.
	 */
	@Override
	protected Response getResponseByVar(int var) {
		//申请加入群消息
		if(var == ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG
				|| var == ParseMatrix.GroupPushVar.VAR_INVITE_JOIN_GROUP_UNVALIDATION_MSG) // 邀请不需要验证的通知
			return new IMProposerMsg(ECGroupNotice.ECGroupMessageType.APPLY_JOIN);
		//主动申请加入群组回复通知
		else if(var == ParseMatrix.GroupPushVar.VAR_ACCEPT_OR_REJECT_JOIN_GROUP_MSG)
			return new IMReplyGroupApplyMsg(ECGroupNotice.ECGroupMessageType.REPLY_GROUP_APPLY);
		//邀请加入群消息
		else if(var == ParseMatrix.GroupPushVar.VAR_INVITE_JOIN_GROUP_MSG) // 邀请需要验证的通知
			return new IMInviterMsg(ECGroupNotice.ECGroupMessageType.INVITE);
		//管理员删除群成员消息
		else if(var == ParseMatrix.GroupPushVar.VAR_DELETE_FROM_GROUP_MSG)
			return new IMRemoveMemeberMsg(ECGroupNotice.ECGroupMessageType.REMOVEMEMBER);
		//退出群组消息
		else if(var ==  ParseMatrix.GroupPushVar.VAR_EXIT_FROM_GROUP_MSG)
			return new IMQuitGroupMsg(ECGroupNotice.ECGroupMessageType.QUIT);
		//群主解散群组消息
		else if(var == ParseMatrix.GroupPushVar.VAR_DELETE_GROUP_MSG)
			return new IMGroupDismissMsg(ECGroupNotice.ECGroupMessageType.DISMISS);
		//被邀请人的回复（接受/拒绝）
		else if(var == ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY)
			return new IMInviterJoinGroupReplyMsg(ECGroupNotice.ECGroupMessageType.REPLY_INVITE);
		else if(var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG)
			return ECMessage.createECMessage(ECMessage.Type.FILE);
			
		return null;
	}

	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser parser,
			Response response, int var) throws Exception {
		
		// getName returns null when the parser is not positioned on a tag, which is why every
		// comparison below tests tagName for null first.
		String tagName = parser.getName();
		
		//申请加入群消息
		if(var == ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG
				|| var == ParseMatrix.GroupPushVar.VAR_INVITE_JOIN_GROUP_UNVALIDATION_MSG) //邀请不需要验证的通知
		{
			// These are the same two variants that getResponseByVar maps to IMProposerMsg, so this
			// cast matches the object built there.
			IMProposerMsg receiveMessage = (IMProposerMsg) response;
			// dateCreated is passed through ECSDKUtils.formatTime before it is stored, while the
			// other fields keep the raw element text.
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("proposer"))
				receiveMessage.setProposer(parser.nextText());
			else if(tagName != null && tagName.equals("dateCreated"))
				receiveMessage.setDateCreated(ECSDKUtils.formatTime(parser.nextText()));
			else if (tagName != null && tagName.equals("declared"))
				receiveMessage.setDeclared(parser.nextText());
			else
				parser.nextText();
		}
		//主动申请加入群组时回复通知
		else if(var == ParseMatrix.GroupPushVar.VAR_ACCEPT_OR_REJECT_JOIN_GROUP_MSG)
		{
			// confirm is the only non-string field of this notice and is stored as an int from
			// ECSDKUtils.getInt.
			IMReplyGroupApplyMsg receiveMessage = (IMReplyGroupApplyMsg) response;
			
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("admin"))
				receiveMessage.setAdmin(parser.nextText());
			else if(tagName != null && tagName.equals("confirm"))
				receiveMessage.setConfirm(ECSDKUtils.getInt(parser.nextText(), 0));
			else if(tagName != null && tagName.equals("member"))
				receiveMessage.setMember(parser.nextText());
			else parser.nextText();
		}
		//邀请加入群组通知
		else if(var == ParseMatrix.GroupPushVar.VAR_INVITE_JOIN_GROUP_MSG)
		{
			// This branch reads the same fields as the apply reply, except that declared replaces
			// member.
			IMInviterMsg receiveMessage = (IMInviterMsg) response;
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("admin"))
				receiveMessage.setAdmin(parser.nextText());
			else if(tagName != null && tagName.equals("confirm"))
				receiveMessage.setConfirm(ECSDKUtils.getInt(parser.nextText(), 0));
			else if(tagName != null && tagName.equals("declared"))
				receiveMessage.setDeclared(parser.nextText());
			else parser.nextText();
		}
		//删除群成员消息
		else if(var == ParseMatrix.GroupPushVar.VAR_DELETE_FROM_GROUP_MSG)
		{
			// Removal and quit notices, here and below, carry only groupId and member.
			IMRemoveMemeberMsg receiveMessage = (IMRemoveMemeberMsg) response;
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("member"))
				receiveMessage.setMember(parser.nextText());
			else parser.nextText();
		}
		//退出群组消息
		else if(var == ParseMatrix.GroupPushVar.VAR_EXIT_FROM_GROUP_MSG)
		{
			IMQuitGroupMsg receiveMessage = (IMQuitGroupMsg) response;
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("member"))
				receiveMessage.setMember(parser.nextText());
			else parser.nextText();
		}
		//群被邀请人回复
		else if(var == ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY)
		{
			// The invitee reply is the widest notice, with five fields, and confirm is again the
			// only integer among them.
			IMInviterJoinGroupReplyMsg receiveMessage =  (IMInviterJoinGroupReplyMsg) response;
			if(tagName != null && tagName.equals("groupId"))
				receiveMessage.setGroupId(parser.nextText());
			else if(tagName != null && tagName.equals("inviter"))
				receiveMessage.setInviter(parser.nextText());
			else if(tagName != null && tagName.equals("declared"))
				receiveMessage.setDeclared(parser.nextText());
			else if(tagName != null && tagName.equals("confirm"))
				receiveMessage.setConfirm(ECSDKUtils.getInt(parser.nextText(), 0));
			else if(tagName != null && tagName.equals("member"))
				receiveMessage.setMember(parser.nextText());
			else parser.nextText();
		}
		//即时消息
		else if(var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG)
		{
			// getResponseByVar built a FILE-type ECMessage for this variant, so the body is read
			// as an ECFileMessageBody.
			ECMessage ecMessage = (ECMessage) response;
			ECFileMessageBody body = (ECFileMessageBody )ecMessage.getBody();
			
			// When the message has no body yet, one is created and attached, so later calls for
			// the same message reuse it and the file fields accumulate on a single body.
			if(body == null) {
				body = new ECFileMessageBody();
				ecMessage.setBody(body);
			}
		    // sender is stored through setForm. The type element becomes the chunk flag: only an
		    // integer value of exactly 1 sets it true, and any other value sets it false.
		    if(tagName != null && tagName.equals("sender"))
		    	ecMessage.setForm(parser.nextText());
		    else if(tagName != null && tagName.equals("receiver"))
		    	ecMessage.setTo(parser.nextText());
			else if(tagName != null && tagName.equals("msgId"))
				ecMessage.setMsgId(parser.nextText());
			else if(tagName != null && tagName.equals("dateCreated"))
				ecMessage.setMsgTime(ECSDKUtils.formatTime(parser.nextText()));
			else if(tagName != null && tagName.equals("fileSize"))
				body.setLength(ECSDKUtils.getLong(parser.nextText(), 0));
			else if(tagName != null && tagName.equals("thumbnailFileUrl"))
				body.setThumbnailFileUrl(parser.nextText());
			else if(tagName != null && tagName.equals("fileUrl"))
				body.setRemoteUrl(parser.nextText());
			else if(tagName != null && tagName.equals("fileExt"))
				body.setFileExt(parser.nextText());
			else if(tagName != null && tagName.equals("type"))
				body.setChunk(ECSDKUtils.getInt(parser.nextText(), 0) == 1);
			else if(tagName != null && tagName.equals("userData"))
				ecMessage.setUserData(parser.nextText());
			else parser.nextText();
				
		}
		// Returns false for every variant, including those handled above.
		return false;
	}

	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser,
			Response response, int var) throws Exception {
		// Always returns false.
		return false;
	}

}
