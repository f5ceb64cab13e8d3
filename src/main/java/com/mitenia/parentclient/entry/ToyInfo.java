/*
 * Describes one toy with its names, owner ids, picture and device settings. Only ten fields go
 * through the Parcel, in the order name, tName, birthday, sex, toyId, fullName, parentId,
 * relation, id, picurl, and createFromParcel must read them in that same order. Settings such as
 * volume, cartoonLimit and SleepTime are not parcelled, so a copy read back holds defaults:
 * SleepTime 5 and the rest zero, false or null.
 */
package com.mitenia.parentclient.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;

public class ToyInfo implements Parcelable {

	public String name;
	/** toy nickname */
	public String tName;

	public String birthday;

	public int sex;
	public String toyId;
	public String fullName;
	public int parentId;// 用户的pid，即宝宝成员的父pid
	public String relation;// 成员代表用户与宝宝的关系
	public int id;
	public String picurl;
	
	public int cartoonLimit;
	public int usage_limit;
	public String userdef_name;
	public int tsex;  //GENDER_INDEX_GIRL,GENDER_INDEX_BOY
	
	public int volume;//音量
	
	public int eyecare;

	public int anti_addition;//反沉迷
	
	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	/**
	 * Starts at 5 on every new instance, including one built from a Parcel.
	 */
	public int SleepTime=5;

	public int recSnapVideo;
	public int brightness;
	public int cooldown;    //冷却时间

	public static final int GENDER_INDEX_GIRL = 0;
	public static final int GENDER_INDEX_BOY = 1;

	public boolean isShowMenu;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToyId() {
		return toyId;
	}

	public void setToyId(String toyId) {
		this.toyId = toyId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Looks up the toy id stored for the current parent pid MyApp.s_pid and calls equals on that
	 * stored value with this toyId, so a null toyId yields false.
	 */
	public boolean isSelected(Context context) {
		String currentId = Pref.getCurrentToyidWithPid(context, MyApp.s_pid);
		return (currentId.equals(toyId));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(tName);
		dest.writeString(birthday);
		dest.writeInt(sex);
		dest.writeString(toyId);
		dest.writeString(fullName);
		dest.writeInt(parentId);
		dest.writeString(relation);
		dest.writeInt(id);
		dest.writeString(picurl);
	}


	public static final Creator<ToyInfo> CREATOR = new Creator<ToyInfo>() {

		@Override
		public ToyInfo[] newArray(int size) {
			return new ToyInfo[size];
		}

		@Override
		public ToyInfo createFromParcel(Parcel source) {
			ToyInfo d = new ToyInfo();
			d.name = source.readString();
			d.tName = source.readString();
			d.birthday = source.readString();
			d.sex = source.readInt();
			d.toyId = source.readString();
			d.fullName = source.readString();
			d.parentId = source.readInt();
			d.relation = source.readString();
			d.id = source.readInt();
			d.picurl = source.readString();
			return d;
		}
	};
}
