package com.mitenia.parentclient.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One alarm / habit task of the toy. type 0 is a repeating alarm, type 1 a one-shot countdown;
 * weeks is a 7-bit mask (bit 0 = Monday, 0 = ring once); taskDate is yyyyMMdd and taskTime
 * "HH:mm:ss". The server keeps the object that getJSONObject builds and sends it back in the habit
 * list, with rwid as the task id. timingSetted, expanding and settledInfoWeek are list state only.
 */
public class HabitEntity implements Parcelable {

	/** Category rows of the category dialog; row 3 opens the custom name editor. */
	public static final String[] cateStr = {"起床", "睡觉", "午睡", "自定义"};
	/** Repeat rows of the repeat dialog; row 3 opens the weekday picker. */
	public static final String[] weekStr = {"每天", "周一至周五", "只响一次", "自定义"};

	public int taskId;
	public String title;
	public int type;
	public int weeks;
	public int taskDate;
	public String taskTime;
	private boolean enable;
	private boolean template;
	private String ring;
	private String otherParam;
	private String ps;
	private boolean shouldShake;
	private boolean shouldNotify;

	private boolean timingSetted;
	private boolean expanding;
	private int settledInfoWeek;

	public HabitEntity() {
	}

	/**
	 * Parses the habit list reply, a JSON array of the objects getJSONObject builds. Returns an
	 * empty list for empty or invalid text; an entry that is not an object is skipped.
	 */
	public static List<HabitEntity> parseJSONArray(String json) {
		List<HabitEntity> list = new ArrayList<HabitEntity>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				HabitEntity entity = new HabitEntity();
				entity.taskId = obj.optInt("rwid");
				entity.title = obj.optString("title");
				entity.type = obj.optInt("type");
				entity.weeks = obj.optInt("weeks");
				entity.taskDate = obj.optInt("taskDate");
				entity.taskTime = obj.optString("taskTime");
				entity.enable = obj.optBoolean("enable");
				entity.template = obj.optBoolean("template");
				entity.ring = obj.optString("ring");
				entity.otherParam = obj.optString("otherParam");
				entity.ps = obj.optString("ps");
				entity.shouldShake = obj.optBoolean("shake");
				entity.shouldNotify = obj.optBoolean("notify");
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The task as sent to the server; rwid is the task id (create requests remove it).
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("rwid", taskId);
			obj.put("title", title);
			obj.put("type", type);
			obj.put("weeks", weeks);
			obj.put("taskDate", taskDate);
			obj.put("taskTime", taskTime);
			obj.put("enable", enable);
			obj.put("template", template);
			obj.put("ring", ring);
			obj.put("otherParam", otherParam);
			obj.put("ps", ps);
			obj.put("shake", shouldShake);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}

	public int getTaskDate() {
		return taskDate;
	}

	public void setTaskDate(int taskDate) {
		this.taskDate = taskDate;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public void setOtherParam(String otherParam) {
		this.otherParam = otherParam;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public void setShouldShake(boolean shouldShake) {
		this.shouldShake = shouldShake;
	}

	public boolean isShouldNotify() {
		return shouldNotify;
	}

	public boolean isTimingSetted() {
		return timingSetted;
	}

	public void setTimingSetted(boolean timingSetted) {
		this.timingSetted = timingSetted;
	}

	public boolean isExpanding() {
		return expanding;
	}

	public void setExpanding(boolean expanding) {
		this.expanding = expanding;
	}

	public int getSettledInfoWeek() {
		return settledInfoWeek;
	}

	public void setSettledInfoWeek(int settledInfoWeek) {
		this.settledInfoWeek = settledInfoWeek;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(taskId);
		dest.writeString(title);
		dest.writeInt(type);
		dest.writeInt(weeks);
		dest.writeInt(taskDate);
		dest.writeString(taskTime);
		dest.writeByte((byte) (enable ? 1 : 0));
		dest.writeByte((byte) (template ? 1 : 0));
		dest.writeString(ring);
		dest.writeString(otherParam);
		dest.writeString(ps);
		dest.writeByte((byte) (shouldShake ? 1 : 0));
		dest.writeByte((byte) (shouldNotify ? 1 : 0));
		dest.writeByte((byte) (timingSetted ? 1 : 0));
		dest.writeByte((byte) (expanding ? 1 : 0));
		dest.writeInt(settledInfoWeek);
	}

	public static final Parcelable.Creator<HabitEntity> CREATOR = new Creator<HabitEntity>() {

		@Override
		public HabitEntity[] newArray(int size) {
			return new HabitEntity[size];
		}

		@Override
		public HabitEntity createFromParcel(Parcel source) {
			HabitEntity h = new HabitEntity();
			h.taskId = source.readInt();
			h.title = source.readString();
			h.type = source.readInt();
			h.weeks = source.readInt();
			h.taskDate = source.readInt();
			h.taskTime = source.readString();
			h.enable = source.readByte() != 0;
			h.template = source.readByte() != 0;
			h.ring = source.readString();
			h.otherParam = source.readString();
			h.ps = source.readString();
			h.shouldShake = source.readByte() != 0;
			h.shouldNotify = source.readByte() != 0;
			h.timingSetted = source.readByte() != 0;
			h.expanding = source.readByte() != 0;
			h.settledInfoWeek = source.readInt();
			return h;
		}
	};
}
