/*
 * Turns an XML server reply into a Response, with an integer key choosing the Response type and
 * how child elements are read. doParser checks the root, fills statusCode and statusMsg for any
 * key, passes other children to per-key helpers, requires the document to end after the root, and
 * always closes the stream. Message-arrival replies instead read a var attribute and skip the
 * body.
 */
package com.synelix.sdk.net;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.model.CallBackState;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.setup.SubAccount;
import com.synelix.sdk.exception.CCPXmlParserException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ApiParser {
	
	
	/**服务器IP、端口*/
	public static final int KEY_SOFTSWITCH_ADDRESS = 980100;
	
	/**多点登录*/
	public static final int KEY_MULTI_SOFTSWITCH_ADDRESS = 980101;
	
	/**即时消息收件箱*/
	public static final int KEY_MESSAGE_ARRIVED = 980102;
	
	/**创建群组*/
	public static final int KEY_CREATE_GROUP = 980103;
	
	/**给应用回调网络状态*/
	public static final int KEY_NETWORK_CALLBACK = 980104;

	private ApiParser() {
	}
	
	public static Response doParser(int queryResult, InputStream res) throws CCPXmlParserException {
		
		// This check is outside the try block, so a null stream surfaces as
		// IllegalArgumentException rather than CCPXmlParserException.
		if(res==null){
			throw new IllegalArgumentException("resource is null.");
		}
		
		Response t = null;
		
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser p = factory.newPullParser();
			
			p.setInput(res, null);

			// The root must be Response, VoiceMessage or InstanceMessage in any letter case;
			// otherwise the exception is caught below and wrapped.
			p.nextTag();
			String root = p.getName();
			if (!isRootNode(root)) {
				throw new java.lang.IllegalArgumentException("xml root node is invalid.");
			}
			
			if(queryResult!=KEY_MESSAGE_ARRIVED){
				t = getResponseByKey(queryResult);
				
				p.require(XmlPullParser.START_TAG, null, root);
				
				// Each pass starts on one child's start tag; the helpers and nextText consume that
				// child through its end tag, so nextTag then reaches a sibling or the root's end.
				while (p.nextTag() != XmlPullParser.END_TAG) {
					String name = p.getName();
					
					// Status fields are read for every key, and both spellings of statusCode are
					// accepted.
					if (null != name && (name.equals("statusCode") || name.equals("statuscode"))) {
						t.statusCode = p.nextText();
						
					} else if (null != name && name.equals("statusMsg")) {
						t.statusMsg = p.nextText();
						
					} else if (queryResult == KEY_SOFTSWITCH_ADDRESS) {
						parseSigleSoftSwitchBody(p, t);
						
					} else if (queryResult == KEY_MULTI_SOFTSWITCH_ADDRESS) {
						parseMulitSoftSwitchBody(p, t);
						
					} else if (queryResult == KEY_CREATE_GROUP) {// ignore
						p.nextText();
					} else if (queryResult == KEY_NETWORK_CALLBACK){
						// The cast holds because getResponseByKey returns a CallBackState for this
						// key.
						parseCallBackBody(p, (CallBackState) t);
						
					} else {
						p.nextText();
					}
						
					
				
			}
			// After the last child the parser must sit on the root end tag and then reach the end
			// of the document.
			p.require(XmlPullParser.END_TAG, null, root);
			p.next();
			p.require(XmlPullParser.END_DOCUMENT, null, null);
			
			}else{
				// The var value is passed on, but getResponseByVar builds a plain Response
				// whatever it is, and the body fields are not stored.
				int queryVar = parseReceiveMsgVar(p);
				/**即时消息处理，未使用response对象*/
				t = getResponseByVar(queryVar);
				
				parseReceiveMsg(p, t,queryVar);

			}
			
			print(t);

		} catch (Exception e) {
			e.printStackTrace();
			if(t!=null){
				t.released();
			}
			
			throw new CCPXmlParserException("ApiParser.doParser parse xml occur errors:"+e.getMessage());
			
		}finally{
			// A failing close is only printed, never thrown.
			if(res!=null){
				try {
					res.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return t;
	}

	/**
	 * Reads callSid and dateCreated from the current element's children; empty text leaves the
	 * field unchanged.
	 */
	private static void parseCallBackBody(XmlPullParser p, CallBackState t) throws Exception {
		while (p.nextTag() != XmlPullParser.END_TAG) {
			String name = p.getName();
			if (name.equals("callSid")) {
				String callSid =p.nextText();
				if(callSid != null && !callSid.equals("")) {
					t.callSid = callSid;
				}
			} else if (name.equals("dateCreated")) {
				String dateCreated =p.nextText();
				if(dateCreated != null && !dateCreated.equals("")) {
					t.dateCreated = dateCreated;
				}
			} else {
				p.nextText();
			}
		}
	}

	/**
	 * Returns a SoftSwitch for the single- and multi-address keys, a CallBackState for the
	 * network-callback key and a plain Response for every other key.
	 */
	private static Response getResponseByKey(int key) {
		if (key == KEY_SOFTSWITCH_ADDRESS || key == KEY_MULTI_SOFTSWITCH_ADDRESS) {
			return new SoftSwitch();
		}else if (key == KEY_NETWORK_CALLBACK){
		    return new CallBackState();
		}
		return new Response();
	}
	
	private static Response getResponseByVar(int key) {
	        return new Response();
	}

	private static void print(Response t) {
		if (t != null) {
			t.print();
		}
	}
	
	/**
	 * 校验xml根节点
	 */
	private static boolean isRootNode(String root) {
		return root != null && (root.equalsIgnoreCase("Response")
			|| root.equalsIgnoreCase("VoiceMessage")
			|| root.equalsIgnoreCase("InstanceMessage"));
	}


	/**
	 * Each clpss element, matched in any letter case, becomes a new Clpss filled from its ip and
	 * port children and appended to the SoftSwitch; p2p, control and nwgid are trimmed and stored
	 * on the SoftSwitch itself.
	 */
	private static void parseMulitSoftSwitchBody(XmlPullParser p, Response t) throws Exception {
		
		SoftSwitch ss = (SoftSwitch) t;
		while (p.nextTag() != XmlPullParser.END_TAG) {
			String name = p.getName();			
			if(!TextUtils.isEmpty(name) && "clpss".equals(name.toLowerCase())) {
				SoftSwitch.Clpss ce = new SoftSwitch.Clpss();
				while(p.nextTag() != XmlPullParser.END_TAG){
					parseSoftSwitchClpssBody(p,ce);
				}
				ss.addSoftClpsses(ce);				
			} else if (name.equals("p2p")) {
				String p2p =p.nextText();
				if(p2p != null && !p2p.equals("")) {
					ss.setP2PServerPort(p2p.trim());
				}
			} else if (name.equals("control")) {
				String control =p.nextText();
				if(control != null && !control.equals("")) {
					ss.setControl(control.trim());
				}
			} else if(name.equals("nwgid")) {
				String gid =p.nextText();
				if(gid != null && !gid.equals("")) {
					ss.setNetworkGroupId(gid.trim());
				}

			} else {
				p.nextText();
			}
		}	
	}	
	
	
	
	/**
	 * Collects ip and port, which are siblings of p2p, control and nwgid, into one Clpss; ip and
	 * port are stored untrimmed, so text ' x ' stays ' x ' there but becomes 'x' for the other
	 * three.
	 */
	private static void parseSigleSoftSwitchBody(XmlPullParser p, Response t) throws Exception {
		
		SoftSwitch ss = (SoftSwitch) t;

		SoftSwitch.Clpss ce = new SoftSwitch.Clpss();
		
		while (p.nextTag() != XmlPullParser.END_TAG) {
			String name = p.getName();
			if (name.equals("p2p")) {
				String p2p =p.nextText();
				if(p2p != null && !p2p.equals("")) {
					ss.setP2PServerPort(p2p.trim());
				}
			} else if (name.equals("control")) {
				String control =p.nextText();
				if(control != null && !control.equals("")) {
					ss.setControl(control.trim());
				}				
			} else if(name.equals("nwgid")) {
				String gid =p.nextText();
				if(gid != null && !gid.equals("")) {
					ss.setNetworkGroupId(gid.trim());
				}

			}else if(name.equals("ip")) {
				String ip =p.nextText();
				if(ip != null && !ip.equals("")) {
					ce.setIp(ip);
				}

			} else if(name.equals("port")) {
				String port =p.nextText();
				if(port != null && !port.equals("")) {
					ce.setPort(port);
				}

			} else {
				p.nextText();
			}
		}
		// Added once after the loop, even if no ip or port child appeared.
		ss.addSoftClpsses(ce);
		
	}	
	
	/**
	 * The caller has already moved onto the child's start tag, and each branch consumes it.
	 */
	private static void parseSoftSwitchClpssBody(XmlPullParser p, SoftSwitch.Clpss ce) throws Exception {
		
		String name = p.getName();
		if(name.equals("ip")) {
			String ip =p.nextText();
			if(ip != null && !ip.equals("")) {
				ce.setIp(ip);
			}
		} else if(name.equals("port")) {
			String port =p.nextText();
			if(port != null && !port.equals("")) {
				ce.setPort(port);
			}
		} else {
			p.nextText();
		}
		
	}
	
	/**
	 * Fills a SubAccount from child elements, trimming each non-empty value; empty text leaves the
	 * field unchanged.
	 */
	private static void parseSubAccountBody(XmlPullParser p, SubAccount t) throws Exception {
		while (p.nextTag() != XmlPullParser.END_TAG) {
			String name = p.getName();
			if (name.equals("subAccountSid")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.accountSid = o.trim();
				}
			} else if (name.equals("appId")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.appId = o.trim();
				}			
			} else if(name.equals("subToken")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.authToken = o.trim();
				}
			} else if(name.equals("dateCreated")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.dateCreated = o.trim();
				}			
			} else if(name.equals("friendlyName")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.friendlyName = o.trim();
				}
			} else if(name.equals("parentAccountSid")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.parentAccountSid = o.trim();
				}	
			} else if(name.equals("voipAccount")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.sipCode = o.trim();
				}		
			} else if(name.equals("voipPwd")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.sipPwd = o.trim();
				}	
			} else if(name.equals("status")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.status = o.trim();
				}	
			} else if(name.equals("type")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.type = o.trim();
				}				
			} else if(name.equals("uri")) {
				String o =p.nextText();
				if(o != null && !o.equals("")) {
					t.uri = o.trim();
				}	
			} else if(name.equals("SubresourceUris")) {
				
				// The calls, conferences and smsMessages values are stored on
				// SubAccount.SubresourceUris rather than on t.
				p.require(XmlPullParser.START_TAG, null, "SubresourceUris");
				
				while (p.nextTag() != XmlPullParser.END_TAG) {
					String name1 = p.getName();
					if(name1.equals("calls")) {
						String o =p.nextText();
						if(o != null && !o.equals("")) {
							SubAccount.SubresourceUris.calls = o.trim();
						}
					} else if(name1.equals("conferences")) {
						String o =p.nextText();
						if(o != null && !o.equals("")) {
							SubAccount.SubresourceUris.conferences = o.trim();
						}							
					} else if(name1.equals("smsMessages")) {
						String o =p.nextText();
						if(o != null && !o.equals("")) {
							SubAccount.SubresourceUris.smsMessages = o.trim();
						}						
					} 
				}
				
				p.require(XmlPullParser.END_TAG, null, "SubresourceUris");
				
					
			} else {
				p.nextText();
			}
		}
	}	
	
	
	/**
	 * Returns the integer var attribute for a VoiceMessage or InstanceMessage root and 0 for any
	 * other root; names match case-sensitively here, unlike isRootNode.
	 */
	private static int parseReceiveMsgVar(XmlPullParser p)throws Exception{
		String name = p.getName();
		int len = 0;
		if(name!=null&&(name.equals("VoiceMessage")||name.equals("InstanceMessage"))){
			String v =p.getAttributeValue(null,"var");
			// A missing or non-numeric attribute makes parseInt throw NumberFormatException, which
			// doParser wraps.
			len= Integer.parseInt(v);
		}
		return len;
	}
	
	private static void parseReceiveMsg(XmlPullParser p, Response t,int queryByVar) throws Exception {
		String name = p.getName();
		if(name!=null&&(name.equals("VoiceMessage")||name.equals("InstanceMessage"))){
			while (p.nextTag() != XmlPullParser.END_TAG) {
				p.nextText();
			}
		}else{
			p.nextText();
		}

	}

}
