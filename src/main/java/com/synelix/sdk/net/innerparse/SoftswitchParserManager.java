/*
 * Parses soft-switch configuration responses into a SoftSwitch. Key 910100 is parsed as one server
 * given by top-level ip and port elements. Key 910101 is parsed as any number of clpss groups,
 * each holding its own ip and port. Both loops walk child tags with nextTag until the enclosing
 * end tag, store trimmed p2p, control and nwgid values, and add one Clpss per server. getInstance
 * offers a lazily created shared instance, and the constructor also allows separate ones.
 */
package com.synelix.sdk.net.innerparse;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.ParseMatrix;

import org.xmlpull.v1.XmlPullParser;

public class SoftswitchParserManager extends BaseParser{
	
	private static final String TAG = "SoftswitchParserManager";
	private static SoftswitchParserManager sInstance;
	
	public SoftswitchParserManager() {}
	
	/**
	 * Creates the instance on the first call; the null test is repeated inside the class lock so
	 * that two threads racing past the outer test do not each construct one.
	 */
	public static SoftswitchParserManager getInstance() {
    	if(sInstance == null) {
    		synchronized (SoftswitchParserManager.class) {
    			if(sInstance == null) {
    				sInstance = new SoftswitchParserManager();
    			}
			}
    	}
		return sInstance;
    }

	@Override
	protected Response getResponseByKey(int key) {
		// Both soft-switch keys produce a SoftSwitch; any other key yields null.
		if(key == ParseMatrix.KEY_SOFTSWITCH_ADDRESS || key == ParseMatrix.KEY_MULTI_SOFTSWITCH_ADDRESS) // 软交换
			return new SoftSwitch();
		return null;
	}

	@Override
	protected Response getResponseByVar(int var) {
		return null;
	}

	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser parser,
			Response response, int var) {
		return false;
	}

	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser,
			Response response, int key) throws Exception {
		// The key selects the layout: 910100 goes to the single-server parser and 910101 to the
		// multi-server one, and both return true; other keys return false.
		if(key == ParseMatrix.KEY_SOFTSWITCH_ADDRESS) {
			parseSigleSoftSwitchBody(parser, response);
			return true;
		} else if (key == ParseMatrix.KEY_MULTI_SOFTSWITCH_ADDRESS) {
			parseMulitSoftSwitchBody(parser, response);
			return true;
		}
		return false;
	}
	
	private void parseMulitSoftSwitchBody(XmlPullParser parser, Response response) throws Exception {
		
		String tagName = null;
		SoftSwitch im = (SoftSwitch) response;
		
		// nextTag skips whitespace and stops at the next start or end tag, so the loop ends at the
		// end tag of the enclosing element. Each branch must therefore leave the parser on the
		// child's end tag, which both nextText and the inner clpss loop do.
		while(parser.nextTag() != XmlPullParser.END_TAG) {

			tagName = parser.getName();
			// clpss is matched case-insensitively, while the other names must match exactly.
			if(!TextUtils.isEmpty(tagName) && "clpss".equals(tagName
					.toLowerCase())) {
				SoftSwitch.Clpss styClpss = new SoftSwitch.Clpss();
				// Reads the ip and port children until the clpss element's own end tag. One Clpss
				// is added per clpss element, so two clpss elements give two entries.
				while(parser.nextTag() != XmlPullParser.END_TAG) {
					parseSoftSwitchClpssBody(parser, styClpss);
				}
				im.addSoftClpsses(styClpss);
			}
			else if(tagName.equals("p2p")) {
			    // Empty values are ignored, and non-empty ones are trimmed before they are stored.
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
				im.setP2PServerPort(value.trim());
		    }
			else if(tagName.equals("control")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
			    	im.setControl(value.trim());
		    } else if(tagName.equals("nwgid")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
				im.setNetworkGroupId(value.trim());
		    }
			else parser.nextText();
		}
	}

	/**
	 * Top-level ip and port fill a single Clpss, stored without trimming. That Clpss is added
	 * after the loop even when neither element appeared, so each call adds exactly one entry.
	 */
	private void parseSigleSoftSwitchBody(XmlPullParser parser, Response response) throws Exception{
		
		String tagName = null;
		SoftSwitch im = (SoftSwitch) response;
		SoftSwitch.Clpss styClpss = new SoftSwitch.Clpss();
		
		while(parser.nextTag() != XmlPullParser.END_TAG) {

			tagName = parser.getName();
			if(tagName.equals("p2p")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
				im.setP2PServerPort(value.trim());
		    }
			else if(tagName.equals("control")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
			    	im.setControl(value.trim());
		    } else if(tagName.equals("nwgid")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
				im.setNetworkGroupId(value.trim());
		    } else if (tagName.equals("ip")) {
		    	String value = parser.nextText();
			    if(value != null && !value.equals(""))
				styClpss.setIp(value); 
		    } else if(tagName.equals("port")) {
			    String value = parser.nextText();
			    if(value != null && !value.equals(""))
				    styClpss.setPort(value); 
		    }
			
			else parser.nextText();
		}
		
		im.addSoftClpsses(styClpss);
	}
	
	/**
	 * Handles one child of a clpss element: ip and port are stored when non-empty, and any other
	 * element's text is read and dropped so the parser reaches its end tag.
	 */
	private static void parseSoftSwitchClpssBody(XmlPullParser parser, SoftSwitch.Clpss im) throws Exception{

		String tagName = parser.getName();
		 if(tagName.equals("ip")) {
			 String value = parser.nextText();
				if(value != null && !value.equals(""))
					im.setIp(value); 
		} else if(tagName.equals("port")) {
			 String value = parser.nextText();
				if(value != null && !value.equals(""))
					im.setPort(value); 
		}
		else parser.nextText();
	}
	
}
