/*
 * Parses pushed text messages and pushed file instant messages into ECMessage objects, one XML
 * element per call. Key 980118 creates a text ECMessage in getResponseByKey, and
 * handleParseResponseMsg routes that key to parseReceiveTextMessage. The receive path for
 * VAR_RECEIVE_INSTANCE_MSG fills a file body instead, much like the group push parser but without
 * thumbnailFileUrl.
 */
package com.synelix.sdk.net.innerparse;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.ECSDKUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description : 单人或多人文本消息解析类
 */
public class PushTextArrivedMessageParserImpl extends BaseParser {

	@Override
	protected Response getResponseByKey(int key) {
		if(key == ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED) {
			return  ECMessage.createECMessage(ECMessage.Type.TXT);
		}
		return null;
	}
	
	@Override
	protected Response getResponseByVar(int var) {
		// The receive-instance variant gets a file ECMessage; every other variant gets a plain Response.
		if(var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
			return ECMessage.createECMessage(ECMessage.Type.FILE);
		}
		return new Response();
	}

	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser, Response response, int key) throws Exception {
		// Returns true only for key 980118, after parsing the current element into the ECMessage;
		// every other key returns false.
		if(key == ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED) {
			parseReceiveTextMessage(parser, (ECMessage)response);
			return true;
		}
		return false;
	}
	
	

	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser parser,
			Response response, int var) throws Exception {
		if(var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
			String tagName = parser.getName();
			ECMessage ecMessage = (ECMessage) response;
			// When the message has no body, a new file body is attached so the fileSize, fileUrl,
			// fileExt and type fields have a target. Later calls find and reuse that body.
			ECFileMessageBody body = (ECFileMessageBody )ecMessage.getBody();
			if(body == null) {
				body = new ECFileMessageBody();
				ecMessage.setBody(body);
			}
		    // The type element sets the chunk flag only when its integer value is exactly 1. Any
		    // other element's text is consumed and dropped.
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
		// Returns false in every case.
		return false;
	}
	
	/**
	 * This path uses the lowercase element names msgid and userdata, where the receive path uses
	 * msgId and userData. Each field is set only when its text is non-empty, so an empty element
	 * leaves any earlier value unchanged.
	 */
	private void parseReceiveTextMessage(XmlPullParser parser, ECMessage msg) throws XmlPullParserException, IOException {

		String tagName = parser.getName();
		 //消息id
	    if (tagName.equals("msgid"))
	    {
	        String messageId = parser.nextText();
	        if(messageId != null && !messageId.equals(""))
	        	msg.setMsgId(messageId);
	    }
	    //消息发送者的id
	    else if (tagName.equals("sender"))
	    {
	        String sender = parser.nextText();
	        if(sender != null && !sender.equals(""))
	        	msg.setForm(sender);
	    }
	    //消息接收者的id
	    else if (tagName.equals("receiver"))
	    {
	        String receiver = parser.nextText();
	        if(receiver != null && !receiver.equals(""))
	        	msg.setTo(receiver);
	    }
	    //消息的主体内容
	    else if (tagName.equals("message"))
	    {
	    	String txt = parser.nextText();
	    	// An empty message element leaves the body unset rather than attaching an empty
	    	// ECTextMessageBody.
	    	if(txt != null && !txt.equals(""))
	    		msg.setBody(new ECTextMessageBody(txt));
	    	
	    	//有部分不含有文本消息
	    }
	    //应用自定义数据
	    else if (tagName.equals("userdata"))
	    {
	        String userData = parser.nextText();
	        if(userData != null && !userData.equals(""))
	        	msg.setUserData(userData);
	    }
	    //消息发送时间，格式：yyyyMMddHHmmss
	    else if (tagName.equals("time"))
	    {
	        String time = parser.nextText();
	        if(time != null && !time.equals(""))
	        	msg.setMsgTime(ECSDKUtils.formatTime(time, "yyyyMMddHHmmss"));
	    }
	    else parser.nextText();
	}



}
