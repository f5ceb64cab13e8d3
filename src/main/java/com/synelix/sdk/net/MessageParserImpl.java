/*
 * Fills group, member and media-upload Responses from server XML replies. BaseParser handles the
 * root and status elements and calls handleParseResponseMsg once for each remaining child of the
 * root. The parse key picks one body reader, which reads that child and leaves the parser on its
 * end tag. getResponseByKey pairs with this dispatch by building the Response subtype the reader
 * casts to, and the field readers share the rule that empty text leaves a field untouched.
 */
package com.synelix.sdk.net;

import com.synelix.sdk.core.ECFileService;
import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMember;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageParserImpl extends BaseParser {
	private static final String TAG = "MessageParserImpl";

	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser parser,
			Response response, int key) throws Exception {
		// Push children are neither read nor skipped here, and BaseParser's push loop ignores the
		// returned value.
		return false;
	}

	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser,
			Response response, int key) throws Exception {
		// Returning true tells BaseParser the child was consumed; false makes it skip the child as
		// plain text.
		if(key == ParseMatrix.KEY_MESSAGE_CREATE_GROUP) {
			// The cast needs an ECGroup, which getResponseByKey builds for this key; an R passed
			// by the caller must also be an ECGroup.
			parserCreateGroupBody(parser, (ECGroup)response);
			return true;
		} else if(key == ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS) {
			parseQueryGroupsBody(parser, response);
			return true;
		} else if(key == ParseMatrix.KEY_MESSAGE_QUERY_GROUP_INFO) {
			parseQueryGroupInfoBody(parser, (ECGroup)response);
			return true;
		} else if(key == ParseMatrix.KEY_MESSAGE_QUERY_GROUPCARD) {
			// As with group creation, getResponseByKey gives an ECGroupMember for this key, and an
			// R passed by the caller must also be one.
			parseQueryGroupCardBody(parser, (ECGroupMember)response);
			return true;
		} else if(key == ParseMatrix.KEY_MESSAGE_QUERY_GROUP_MEMBERS) {
			parseQueryGroupMembersBody(parser, response);
			return true;
		} else if(key == ParseMatrix.KEY_SEND_MEIDAMSG) {
			// parseMultiMedia walks the children of the current child, so the media fields must be
			// nested in one wrapper element under the root.
			parseMultiMedia(parser, (ECFileService.UploadImessage)response);
			return true;
		}
		return false;
	}
	
	@Override
	protected Response getResponseByKey(int key) {
		if(key == ParseMatrix.KEY_SEND_MEIDAMSG) {
			return new ECFileService.UploadImessage();
		} else if(key == ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS || key == ParseMatrix.KEY_MESSAGE_QUERY_GROUP_INFO) {
			// For public groups the list is stored through setDataList on this ECGroup, while
			// group info fills the ECGroup's own fields.
			return new ECGroup();
		} else if(key == ParseMatrix.KEY_MESSAGE_CREATE_GROUP) {
			return new ECGroup();
		} else if(key == ParseMatrix.KEY_MESSAGE_QUERY_GROUPCARD) {
			return new ECGroupMember();
		}
		return new Response();
	}

	@Override
	protected Response getResponseByVar(int var) {
		// Every push var gets a plain Response.
		return new Response();
	}
	
	
	
	/**
	 * 解析创建群组返回的groupId
	 * @param parser
	 * @param group
	 * @throws Exception
	 */
	private void parserCreateGroupBody(XmlPullParser parser, ECGroup group) throws Exception {

		// 取子节点名，是groupId
		String tagName = parser.getName();
		if (tagName != null && tagName.equals("groupId")) {
			
			// The id is stored untrimmed, unlike in parseQueryGroupInfoBody.
			group.setGroupId(parser.nextText());
		} else {
			parser.nextText();
		}
	}
	
	private void parseQueryGroupsBody(XmlPullParser parser, Response response) throws Exception {
		// 取子节点名，是<groups
		String tagName = parser.getName();
		if(tagName.equals("groups")) {
			ArrayList<ECGroup> groups = new ArrayList<ECGroup>();
			// Each group element's children fill a new ECGroup; for example, <group><groupId> g1
			// </groupId><count>3</count></group> gives id g1 and count 3, and an empty <groups/>
			// sets an empty list.
			while(parser.nextTag() != XmlPullParser.END_TAG) {
				if(parser.getName().equals("group")) {
					ECGroup group = new ECGroup();
					while (parser.nextTag() != XmlPullParser.END_TAG) {
						parseQueryGroupInfoBody(parser, group);
					}
					groups.add(group);
				}
			}
			// The list is attached to the response even when no group was found.
			response.setDataList(groups);
		} else {
			parser.nextText();
		}
	}
	
	private void parseQueryGroupInfoBody(XmlPullParser parser, ECGroup group) throws Exception {
		String tagName = parser.getName();
		if(tagName.equals("groupId")) {
			String _value = parser.nextText();
			// Empty text leaves the field at its prior value, and non-empty text is trimmed before
			// it is stored.
			if(_value != null && !_value.equals("")) {
				group.setGroupId(_value.trim());
			}
		} else if(tagName.equals("name")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setName(_value.trim());
			}
		} else if(tagName.equals("type")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				// type, permission and count go through Integer.parseInt, so non-numeric text
				// fails the whole parse; this includes text of only whitespace, which passes the
				// empty check.
				group.setGroupType(Integer.parseInt(_value.trim()));
			}
		} else if(tagName.equals("declared")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setDeclare(_value.trim());
			}
		} else if(tagName.equals("dateCreated")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setDateCreated(_value.trim());
			}
		} else if(tagName.equals("owner")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setOwner(_value.trim());
			}
		} else if(tagName.equals("permission")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setPermission(Integer.parseInt(_value.trim()));
			}
		} else if(tagName.equals("count")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				group.setCount(Integer.parseInt(_value.trim()));
			}
		}else {
			parser.nextText();
		}
	}
	
	private void parseQueryGroupCardBody(XmlPullParser parser, ECGroupMember member) throws Exception {
		String tagName = parser.getName();
		if(tagName.equals("voipAccount")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setVoipAccount(_value.trim());
			}
		} else if(tagName.equals("display")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setDisplayName(_value.trim());
			}
		} else if(tagName.equals("tel")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setTel(_value.trim());
			}
		} else if(tagName.equals("mail")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setEmail(_value.trim());
			}
		} else if(tagName.equals("remark")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setRemark(_value.trim());
			}
		} else if(tagName.equals("belong")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				member.setBelong(_value.trim());
			}
		} else if(tagName.equals("isBan")) {
			String _value = parser.nextText();
			if(_value != null && !_value.equals("")) {
				// Only the trimmed text 1 marks the member as banned; 0 or any other non-empty
				// text clears it.
				member.setBan("1".equals(_value.trim()));
			}
		} else{
			parser.nextText();
		}
	}
	
	private void parseQueryGroupMembersBody(XmlPullParser parser, Response response) throws Exception {
		ArrayList<ECGroupMember> members = new ArrayList<ECGroupMember>();
		// Unlike parseQueryGroupsBody, this does not check the container tag's name; member
		// children become ECGroupMember entries, and any other child is skipped as text.
		while(parser.nextTag() != XmlPullParser.END_TAG) {
			if(parser.getName().equals("member")) {
				ECGroupMember member = new ECGroupMember();
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					parseQueryGroupCardBody(parser, member);
				}
				members.add(member);
			} else {
				parser.nextText();
			}
		}
		response.setDataList(members);
	}
	
	private void parseMultiMedia(XmlPullParser parser, ECFileService.UploadImessage im) throws XmlPullParserException, IOException {
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String tagName = parser.getName();
			if(tagName.equals("msgId")) {
				String _value = parser.nextText();
				if(_value != null && !_value.equals("")) {
					// Media values are stored as received, without trimming.
					im.msgId = _value;
				}
			} else if(tagName.equals("uploadUrl")) {
				String _value = parser.nextText();
				if(_value != null && !_value.equals("")) {
					im.uploadUrl = _value;
				}
			} else if(tagName.equals("uploadToken")) {
				String _value = parser.nextText();
				if(_value != null && !_value.equals("")) {
					im.token = _value;
				}
			} else if(tagName != null && tagName.equals("dateCreated")) {
				String _value = parser.nextText();
				if(_value != null && !_value.equals("")) {
					im.dateCreated = _value;
				}
			}else {
				parser.nextText();
			}
		}
	}
}
