/*
 * Turns a JSON reply into a result code, plus a message when the code is nonzero, and posts itself
 * on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMachineName extends CommunicateEvent {
	public int    mEid = -1;
	public String mEmsg;

	public ModifyMachineName(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			// getInt throws if "eid" is absent or not numeric, so mEid stays -1 and mEmsg stays
			// null.
			mEid = jsonObj.getInt("eid");
			if (mEid != 0) {
				mEmsg = jsonObj.getString("emsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post() { EventBus.getDefault().post(this); }
}
