/*
 * Shows the robot's app list for permission settings. onCreate binds the ListView to an adapter
 * built on mAppList, onStart asks the TCP service for the full list on every start, and the reply
 * event refills mAppList in place and notifies the adapter.
 */
package com.mitenia.parentclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.ToySettingAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.AppMsg;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.tcp.ParentGetAppListEvent;

import java.util.ArrayList;
import java.util.List;

public class ToyThirdPartyApp extends SubscriberActivity {
	
	private static final String TAG = "ToyThirdPartyApp";
	
	private ListView mListView = null;
	private ToySettingAdapter adapter = null;
	/**
	 * The adapter is built on this list, so it must be changed in place rather than reassigned.
	 */
	private List<AppMsg> mAppList = new ArrayList<AppMsg>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toy_third_party_app);
		mListView = (ListView) findViewById(R.id.toy_setting_app_list);
		adapter = new ToySettingAdapter(this, mAppList);
		mListView.setAdapter(adapter);
		setSimpleTitle("机器人应用权限设置");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The reply arrives as a ParentGetAppListEvent handled below.
		MyApp.getTcpService().getAllAppList();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Looks up the title view on each call.
	 */
	public void setSimpleTitle(String result) {
		TextView simpleTitle = (TextView) findViewById(R.id.simple_title_text);
		simpleTitle.setText(result);
	}
	
	
	/**
	 * Replaces the whole list on every reply. A missing, empty, "null" or malformed description
	 * leaves the list empty.
	 */
	public void onEventMainThread(ParentGetAppListEvent event) {
		DLog.p(TAG, "ParentGetAppListEvent");
		mAppList.clear();
		Log.e(TAG, String.valueOf(event.mDesc));
		try {
			@SuppressWarnings("serial")
			List<AppMsg> appList = new Gson().fromJson(event.mDesc, new TypeToken<List<AppMsg>>() {}.getType());
			if (appList != null) {
				mAppList.addAll(appList);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		// Called in every case, so a failed parse shows the emptied list.
		adapter.notifyDataSetChanged();
	}
}
