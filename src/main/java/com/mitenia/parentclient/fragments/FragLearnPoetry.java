/*
 * Shows a list of poetry lessons for the current robot and the task state of each lesson, kept in
 * mPoetryList. onStart clears the list and asks the TCP service for lessons. The lesson reply
 * fills the list and then asks for the task list. The task reply is merged into the entries by
 * lid. Replies to adding a task, cancelling one or sending a reward carry a comma-separated tag
 * whose second field is an index into mPoetryList, and they update that one entry. Connection
 * events replace the loading animation with the list or with the no-network image.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.LearnFragAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.LessonEntry;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentAddTaskNewEvent;
import com.mitenia.tcp.ParentCancelTaskNewEvent;
import com.mitenia.tcp.ParentGetLessonListNewEvent;
import com.mitenia.tcp.ParentGetTaskListNewEvent;
import com.mitenia.tcp.ParentRewardedNewEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragLearnPoetry extends SubscriberFragment {

	private String TAG = "FragLearnPoetry";

	/**
	 * 列表
	 */
	private ListView mListview;

	/**
	 * Shared by the adapter and every event handler below; entries are changed in place, and
	 * notifyDataSetChanged redraws them.
	 */
	List<LessonEntry> mPoetryList = new ArrayList<LessonEntry>();
	/**
	 * 列表适配器
	 */
	private LearnFragAdapter mAdapter;

	/**
	 * 加载状态动画
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * 加载状态父布局
	 */
	private LinearLayout loading;

	/**
	 * 无网络状态图片
	 */
	private ImageView noNet;

	/**
	 * Only stored by the one-argument constructor; nothing else in this class reads it.
	 */
	private TabLayout ta;

	public FragLearnPoetry(){}

	public FragLearnPoetry(TabLayout ta) {
		this.ta = ta;
	}

	/**
	 * Set once the views exist, so setUserVisibleHint sends no request while the view fields are
	 * still null.
	 */
	private boolean isPrepared;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e(TAG,"onCreateView");
		View rootView = inflater.inflate(R.layout.learn_listivew_frag,null);
		View headView = inflater.inflate(R.layout.frag_learn_listview_head, null);
		ImageView image = (ImageView) headView.findViewById(R.id.head_image);
		image.setBackgroundResource(R.drawable.learn_peotry);
		mListview = (ListView) rootView.findViewById(R.id.learn_listview);
		mAdapter = new LearnFragAdapter(mPoetryList, getActivity());
		// The header becomes row 0 of the ListView, but the handlers below index mPoetryList
		// directly, so the header does not shift their positions.
		mListview.addHeaderView(headView);
		mListview.setAdapter(mAdapter);

		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		ImageView loadingBg = (ImageView) rootView.findViewById(R.id.loading_bg);
		noNet = (ImageView) rootView.findViewById(R.id.no_net_bg);
		// The cast needs loading_bg to have an animation-list drawable as its background.
		animationDrawable = (AnimationDrawable) loadingBg.getBackground();
		isPrepared = true;
		return rootView;
	}

	@Override
	public void onStart() {
		Log.e(TAG,"onStart");
		super.onStart();
		loading.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.VISIBLE);
		animationDrawable.start();
		noNet.setVisibility(View.GONE);
		// Clearing before the request means a reply from an earlier start cannot be appended to
		// stale entries.
		mPoetryList.clear();
		mAdapter.notifyDataSetChanged();
		requestLessonList();
		// Paired with the unregisterReceiver call in onStop, so each start registers the receiver
		// once and each stop removes it.
		registerReceiver();
	}

	private void requestLessonList() {
		// A null id means no robot is bound, so a toast is shown and no request is sent.
		String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
		if (mToyid == null) {
			Utils.showToast(getActivity(),"尚未绑定机器人 ,请添加至少一个机器人");
			return;
		}
		MyApp.getTcpService().getLessonListNew(mToyid, "诗词", 0, "国学");
	}
	@Override
	public void onResume() {
		Log.e(TAG,"onResume");
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible after its views exist, it fetches only the task list.
		// The lessons already in mPoetryList are then refreshed in place.
		if (isVisibleToUser && isPrepared){
			String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			if (mToyid == null) {
				Utils.showToast(getActivity(),"尚未绑定机器人 ,请添加至少一个机器人");
			} else {
				MyApp.getTcpService().getTaskListNew(mToyid, "国学");
			}
			mIsRobotChanged = false;
		}
	}

	/**
	 * Set true by the switch_toy broadcast and reset to false when the page becomes visible.
	 */
	private boolean mIsRobotChanged;
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,"onStop");
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"onDestroy");
	}

	/**
	 * Listens only for the switch_toy action registered in registerReceiver.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action){
				case "switch_toy":
					mIsRobotChanged = true;
					break;
			}
		}
	};

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_toy");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}


	public void onEventMainThread(ParentGetLessonListNewEvent e) {
		// Read before the tag check because the task-list request below needs it.
		String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
		// Lesson and task replies are told apart from other pages' replies by the tag given in the
		// request.
		if ("国学".equals(e.mTag)){
			loading.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
			animationDrawable.stop();
			noNet.setVisibility(View.GONE);
			mPoetryList.clear();
			String mJsondata = e.mDesc;
			Gson gson = new Gson();
			// Gson turns the JSON array in mDesc into LessonEntry objects, using the TypeToken to
			// keep the generic element type.
			List<LessonEntry> lessonList = gson.fromJson(mJsondata, new TypeToken<List<LessonEntry>>() {}.getType());
			// Takes the last element only when the list is not empty; a null body from fromJson
			// fails on isEmpty(). The value is only logged.
			if (!lessonList.isEmpty()) {
				String mType = lessonList.get(lessonList.size() - 1).type;
				Log.e(TAG, "国学获取的type是:::" + mType);
			}
			mPoetryList.addAll(lessonList);
			// The task list is requested only after the lessons are in place, because its reply is
			// matched against entries already in mPoetryList.
			MyApp.getTcpService().getTaskListNew(mToyid, "国学");
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs off the main thread to parse the reply; status, taskid, star and percent are written
	 * into mPoetryList entries on the UI thread together with the view updates.
	 */
	public void onEventBackgroundThread(ParentGetTaskListNewEvent e){
		try {
			if (!"国学".equals(e.mTag)){
                return;
			}
			// Parsing happens on the background thread, and a malformed body only prints the
			// JSONException. The list is then left unchanged.
			final JSONArray array = new JSONArray(e.mDesc);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = array.optJSONObject(i);
						if (object == null) {
							continue;
						}
						// Missing fields read as 0. A missing percent reads as NaN.
						int lid = object.optInt("lid");
						int taskid = object.optInt("taskid");
						int status = object.optInt("status");
						int star = object.optInt("star");
						double percent = object.optDouble("percent");
						// Only the first entry with a matching lid is updated. Task rows with no
						// matching lesson are ignored.
						for (LessonEntry lessonEntry : mPoetryList) {
							if (lessonEntry.lid == lid){
								lessonEntry.status = status;
								lessonEntry.taskid = taskid;
								lessonEntry.star = star;
								// Example:
								// {"lid":12,"taskid":40,"status":0,"star":2,"percent":0.5} sets
								// entry 12 to status 0, taskid 40, star 2 and percent 0.5. With
								// status 1, its earlier percent is kept.
								if (status == 0){
									lessonEntry.percent = percent;
								}
								break;
							}
						}
					}
					loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					animationDrawable.stop();
					noNet.setVisibility(View.GONE);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void onEventMainThread(ParentAddTaskNewEvent e) {
		String tag = e.mTag;
		// Example tag "诗词,3": the type is the first field, and the second field, 3, is the
		// position used in refreshTaskState.
		String type = tag.split(",")[0];
		if (!"诗词".equals(type)) {
			return;
		}

		// eid 1 means another parent already changed this task, so the whole task list is fetched
		// again instead of editing one entry.
		if (e.mEid == 1) {
			String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(mToyid, "国学");
			Utils.showToast(getActivity(), "该课程已被其他家长布置");
		} else {
			if (e.mEid == 0) {
				Utils.showToast(getActivity(), "布置成功");
			}
			// Any eid other than 1 goes here. refreshTaskState applies the reply when eid is 0 and
			// shows a failure toast for any other value.
			refreshTaskState(e.mDesc, e.mEid, e.mTag);
		}
	}

	public void onEventMainThread(ParentCancelTaskNewEvent e) {
		String tag = e.mTag;
		String[] split = tag.split(",");
		String type = split[0];
		if (!"诗词".equals(type)) {
			return;
		}
		if (e.mEid == 1) {
			String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(mToyid, "国学");
			Utils.showToast(getActivity(), "该课程已被其他家长取消");
		} else {
			if (e.mEid == 0 && "诗词".equals(type)){
				Utils.showToast(getActivity(), "您已取消该作业");
				// The second tag field must be a valid index into mPoetryList; percent is reset
				// only for the entry at that index.
				int position = Integer.parseInt(split[1]);
				mPoetryList.get(position).percent = 0d;
			}
			refreshTaskState(e.mDesc,e.mEid, e.mTag);
		}
	}

	public void onEventMainThread(ParentRewardedNewEvent e) {
		String currTag = e.mTag;
		String[] tags = currTag.split(",");
		String type = tags[0];
		if (!"诗词".equals(type)){
			return;
		}
		if (e.mEid == 0) {
			// Example tag "诗词,5,reward": a toast is shown and entry 5 gets status 3. A third field
			// other than reward skips only the toast.
			if ("reward".equals(tags[2])) {
				Utils.showToast(getActivity(), "奖励发送成功");
			}
			mPoetryList.get(Integer.parseInt(tags[1])).status = 3;
			mAdapter.notifyDataSetChanged();
		} else {
			// On failure the task list is fetched again and the server's eid message is shown.
			String mToyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(mToyid, "国学");
			Utils.showToast(getActivity(), e.mEmsg);
		}
	}

	public void refreshTaskState(String mDesc,int eid, String currTag) {
		// Example: tag "诗词,2" with mDesc {"taskid":7,"status":1} sets entry 2 to taskid 7 and
		// status 1. A missing key reads as 0.
		if (eid == 0) {//eid = 0 发布、取消作业
			String[] tags = currTag.split(",");
			if (!"诗词".equals(tags[0])){
				return;
			}
			if (mPoetryList != null) {
				try {
					JSONObject mJson = new JSONObject(mDesc);
					LessonEntry lessonEntry = mPoetryList.get(Integer.parseInt(tags[1]));
					lessonEntry.taskid = mJson.optInt("taskid");
					lessonEntry.status = mJson.optInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			Utils.showToast(getActivity(), "操作失败");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEventMainThread(ConnectErrorEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	@Override
	public void onEventMainThread(CommuTimeoutEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	public void onEventMainThread(CommuNotLoginEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	@Override
	public void onEventMainThread(DisconnectEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		animationDrawable.stop();
	}

}
