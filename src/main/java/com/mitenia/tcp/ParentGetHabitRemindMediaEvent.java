/*
 * Normalizes a JSON reply into an array, keeping an array body as is and wrapping a single object
 * in a one-element array, before posting on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentGetHabitRemindMediaEvent extends CommunicateEvent {

	public JSONArray jo;
	
	ParentGetHabitRemindMediaEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
        try {
            // Takes at most the first character, so an empty string gives an empty array and
            // leaves jo null instead of throwing.
            char[] charTest= jsonStr.substring(0, Math.min(1, jsonStr.length())).toCharArray();
            if(null != charTest && charTest.length > 0){
                if(charTest[0]=='['){
                    jo = new JSONArray(jsonStr);
                }else {
                    jo =  new JSONArray().put(new JSONObject(jsonStr));
                }
            }
        }catch (JSONException e){
        	e.printStackTrace();
        }
	}
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
