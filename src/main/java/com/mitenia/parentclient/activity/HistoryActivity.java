/*
 * Shows a toy's growth record: a new-trajectory dot, an icon for the toy's sex, and a list of
 * recent actions grouped by category. onStart loads the list only when it is empty, through
 * requestRecentAction. That method first shows the per-toy cache file or three placeholder groups,
 * then fetches over HTTP unless the last fetch was under 30 seconds ago, and saves the reply as
 * the new cache. A "history_guji" broadcast turns the dot on, and tapping the trajectory row turns
 * it off in the preference and opens HistoryGuiJiActivity when the network is up. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mitenia.parentclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.GrowingUPAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.ScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HistoryActivity extends SubscriberActivity
{
	private GrowingUPAdapter mAdapter;
	private ImageView noti,sex;
	private List<RecentAction> mList;
	/**
	 * Each inner list is one category row, and a click uses only its first action.
	 */
	private List<List<RecentAction>> mData = new ArrayList<List<RecentAction>>();
	private ScrollListView mGrowingLv;
	private LinearLayout mGuiJi;
	private String notiDaty;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history_activity);
		IntentFilter myIntentFilter=new IntentFilter();
		myIntentFilter.addAction("history_guji");
		registerReceiver(mBroadcastReceiver,myIntentFilter);
		initView();
	}
	private void initView(){
		noti = (ImageView) findViewById(R.id.notify);
		// The stored value has the form "count.suffix". For example "3.abc" gives toyGrowNotify 3
		// and notiDaty "abc", and the dot is shown because the count is above 0.
		String	toyNotifyData = Pref.getToyGrowNotify(this,Pref.getCurrentToyidWithPid(this, MyApp.s_pid),MyApp.s_pid+"");
		int	toyGrowNotify = 0;
		if(toyNotifyData.length()>0 && toyNotifyData!= null)
		{
			String []notifyData = toyNotifyData.split("\\.");
			toyGrowNotify = Integer.parseInt( notifyData[0] );
			notiDaty = notifyData[1];
		}
		if(toyGrowNotify >0)
		{	
			noti.setVisibility(View.VISIBLE);
		}else
		{
			noti.setVisibility(View.GONE);
		}
		
		
		((TextView) this.findViewById(R.id.chat_toy_name)).setText("成长记录");

		sex = (ImageView) findViewById(R.id.growing_sex);
		if (MyApp.curToyinfo().sex == 0)
			sex.setBackgroundResource(R.drawable.growing_nv_icon);
		else
			sex.setBackgroundResource(R.drawable.growing_nan_icon);
		mGuiJi =  (LinearLayout)findViewById(R.id.growing_guiji);
		mGuiJi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears the count but keeps the suffix, storing "0." plus notiDaty. This happens
				// before the network check, so the dot is cleared even when the screen does not
				// open.
				Pref.setToyGrowNotify(HistoryActivity.this,
						Pref.getCurrentToyidWithPid(
								HistoryActivity.this, MyApp.s_pid), MyApp.s_pid+"","0."+notiDaty);
				noti.setVisibility(View.GONE);
				if (!Utils.isNetworkAvaible(HistoryActivity.this))
				{
					Utils.showToast(
							HistoryActivity.this,
							getApplicationContext().getString(
									R.string.http_network_disconnect));
					return;
				}
				startActivity(new Intent(HistoryActivity.this,
						HistoryGuiJiActivity.class));
			}
		});
		mGrowingLv = (ScrollListView) this.findViewById(R.id.growing_listview);
		mAdapter = new GrowingUPAdapter(this, mData);
		mGrowingLv.setAdapter(mAdapter);
		mGrowingLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				RecentAction act = mData.get(position).get(0); 
				goToSubRecent(act);
			}
		});
	}
	/**
	 * Listens for "history_guji" so the dot turns on while this screen is alive, whatever the
	 * stored count.
	 */
	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {               
	    @Override                
	    public void onReceive(Context context, Intent intent) {                       
	    	String intentAction = intent.getAction(); 
	    	switch (intentAction) {
            case "history_guji":
            	noti.setVisibility(View.VISIBLE);
	            break;
	    	}
	    }
	}; 
	public void goToSubRecent(RecentAction act)
	{
		
		// Constants.location is cleared before the detail screen opens.
		Constants.location.clear();
		Intent i = null;
		// The category picks the detail screen: "chat", "lesson" or "video". Any other value opens
		// nothing.
		if (act.category == "chat")
		{
			i = new Intent(this, QueActivity.class);
		} else if (act.category == "lesson")
		{
			i = new Intent(this, StuActivity.class);
		} else if (act.category == "video")
		{
			i = new Intent(this, RecActivity.class);
		}

		if (i != null)
		{
			startActivity(i);
		}
	
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Loads only when the list is empty, so coming back to the screen keeps the data it
		// already has.
		if (mData.isEmpty())
		{
			requestRecentAction();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void requestRecentAction()
	{
		// One cache file per toy id in the app's cache directory, holding the last HTTP reply as
		// text.
		final String filePath = getApplicationContext().getCacheDir()
				+ File.separator
				+ Pref.getCurrentToyidWithPid(this, MyApp.s_pid)
				+ "_recent_action.obj";
		if (new File(filePath).exists())
		{
			String json = (String) Utils.readObjectFromFile(filePath);
			if (!TextUtils.isEmpty(json))
			{	mData.clear();
				mData.addAll(RecentAction.parseJsonStrForMain(json));
				mAdapter.notifyDataSetChanged();
			}
		} else
		{
			// With no cache file, three placeholder groups are shown, one for each of the first
			// three entries of ACTION_CATEGORY_ARRAY, until a reply arrives.
			mData.clear();
			for (int i=0;i<3;i++)
			{
				mList = new ArrayList<RecentAction>();
				RecentAction act = new RecentAction();
				act.category = RecentAction.ACTION_CATEGORY_ARRAY[i];
				mList.add(act);
				mData.add(mList);
			}
			mAdapter.notifyDataSetChanged();
		}
		int lastCacheTime = Pref.getRecentActCacheTime(this,
				Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
		// Throttles the network fetch: if the last save was at 1000 s and now is 1020 s, then 20 <
		// 30 and only the cached or placeholder data is shown.
		if (System.currentTimeMillis() / 1000 - lastCacheTime < 30)
		{
			return;
		}
		String url = "http://robot.example:8031/action2?tid="
				+ Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
		MyApp application = (MyApp) getApplication();
		
		application.httpGetJSON(url, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				if (response == null)
				{
					return;
				}
				// A reply replaces the list, is written to the cache file and records the current
				// time in seconds, which restarts the 30-second window.
				mData.clear();
				mData.addAll(RecentAction.parseJsonStrForMain(response));
				mAdapter.notifyDataSetChanged();
				Utils.writeObjectToFile(filePath, response.toString());
				Pref.setRecentActCacheTime(HistoryActivity.this, Pref
						.getCurrentToyidWithPid(HistoryActivity.this,
								MyApp.s_pid), (int) (System.currentTimeMillis() / 1000));
			}

		});

	}
}
