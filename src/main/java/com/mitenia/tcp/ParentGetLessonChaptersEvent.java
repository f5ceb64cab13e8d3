/*
 * Reads the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentGetLessonChaptersEvent extends CommunicateEvent {
    public int mEid  = 0;

    ParentGetLessonChaptersEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            // A missing key yields 0 via optInt; a body that is not a JSON object is logged under
            // this class's tag and also leaves 0.
            mEid  = jsonObj.optInt("eid");
        } catch (JSONException e) {
            Log.d("ParentGetLessonChaptersEvent", "JSONObject Exception");
        }
    }

    @Override public void post() { EventBus.getDefault().post(this); }
}
