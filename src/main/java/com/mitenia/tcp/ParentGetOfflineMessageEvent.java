/*
 * Parses one offline message. A reply carrying "eid" is treated as an error; any other reply
 * supplies a message id, sender id and two dates, and its raw packet is decoded into a nested
 * event built from the header's type and subtype. Tags go to that nested event, and the event is
 * posted only when a message id or error code is positive.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentGetOfflineMessageEvent extends CommunicateEvent {
	public int    mEid    = -1;
	public int    mMsgid  = -1;
	public String mToyid  = "";
	public int    mMsgdate = -1;
	public int    mCurServerDate = -1;
	public CommunicateEvent mEmbeddedRealEvent;
	
	public ParentGetOfflineMessageEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("eid")) {
				mEid = jsonObj.getInt("eid");
			} else {
				// Each getInt or getString throws if its key is missing, which skips the nested
				// decode and leaves the later fields at their defaults.
				mMsgid = jsonObj.getInt("msgid");
				mToyid = jsonObj.getString("suid");
				mMsgdate = jsonObj.getInt("msgdate");
				mCurServerDate = jsonObj.getInt("curdate");
				short mt = PkxTcpUtil.getMT(rawData);
				short st = PkxTcpUtil.getST(rawData);
				
				ByteArrayOutputStream jsonOS = new ByteArrayOutputStream();
				ByteArrayOutputStream binaryOS = new ByteArrayOutputStream();
				// Splitting begins at byte offset 16 of rawData; the JSON part is then decoded as
				// UTF-8.
				PkxTcpUtil.parseMixStream(rawData, 16, jsonOS, binaryOS);
				mEmbeddedRealEvent = CommunicateEvent.NewEventOfType(mt, st,
						new String(jsonOS.toByteArray(), "utf-8"), binaryOS.toByteArray(), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	@Override
	void setTag(String s) {
		if (mEmbeddedRealEvent != null) {
			mEmbeddedRealEvent.setTag(s);
		}
	}
	
	@Override public void post()
	{ 
		// A reply with neither a positive msgid nor a positive eid, for example eid 0 or a parse
		// failure, is never posted.
		if (mMsgid > 0 || mEid > 0) {
			EventBus.getDefault().post(this); 
		}
	}
}
