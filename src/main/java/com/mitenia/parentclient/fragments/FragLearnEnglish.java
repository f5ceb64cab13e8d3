/*
 * Shows the English lesson list for the currently selected toy and keeps each lesson's task state
 * in step with replies from the TCP service. onStart shows a loading animation, empties the list
 * and requests lessons. The lesson-list reply fills mEnglishList through Gson and triggers a
 * task-list request, and that reply merges status, task id, stars and percent into lessons by lid.
 * Add, cancel and reward replies change one lesson, found by the position carried in a
 * comma-separated tag, or re-fetch the task list. Connection events switch between the loading,
 * list and no-network views.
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
public class FragLearnEnglish extends SubscriberFragment{

	private String TAG = "FragLearnEnglish";

	private TabLayout ta;

	private ListView mListview;

	/**
	 * This list is cleared and refilled in place and never reassigned, so the object handed to
	 * LearnFragAdapter stays the one every handler mutates.
	 */
	List<LessonEntry> mEnglishList = new ArrayList<LessonEntry>();
	private LearnFragAdapter mAdapter;
	private ImageView noNet;
	private AnimationDrawable animationDrawable;
	private LinearLayout loading;
	/**
	 * Set only once the views exist. setUserVisibleHint checks it because the hint can arrive
	 * before onCreateView, while the views and adapter are still null.
	 */
	private boolean isPrepared;
	/**
	 * Set to true by a "switch_toy" broadcast and reset to false each time the page becomes
	 * visible after its views are ready.
	 */
	private boolean mIsRobotChanged;

	public FragLearnEnglish(){}
	@SuppressLint("ValidFragment")
	public FragLearnEnglish(TabLayout ta){
		this.ta = ta;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup group, @Nullable Bundle bundle) {
		Log.e(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.learn_listivew_frag,null);
		View head_view = inflater.inflate(R.layout.frag_learn_listview_head,null);
		ImageView headImage = (ImageView) head_view.findViewById(R.id.head_image);
		headImage.setBackgroundResource(R.drawable.learn_english);
		mListview = (ListView) view.findViewById(R.id.learn_listview);
		// The header takes ListView position 0, so ListView row positions are one higher than the
		// matching mEnglishList indexes.
		mListview.addHeaderView(head_view);
		mAdapter = new LearnFragAdapter(mEnglishList, getActivity());
		mListview.setAdapter(mAdapter);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		ImageView iv = (ImageView) view.findViewById(R.id.loading_bg);
		noNet = (ImageView) view.findViewById(R.id.no_net_bg);
		// This cast assumes the loading_bg background is an AnimationDrawable; any other drawable
		// throws a ClassCastException here.
		animationDrawable = (AnimationDrawable) iv.getBackground();
		isPrepared = true;
		return view;
	}



	public void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
		// Every start resets to the loading state and empties the list before requesting, so
		// lessons from an earlier toy are not shown while waiting.
		loading.setVisibility(View.VISIBLE);
		animationDrawable.start();
		mListview.setVisibility(View.VISIBLE);
		noNet.setVisibility(View.GONE);
		
		mEnglishList.clear();
		mAdapter.notifyDataSetChanged();
		
		requestLessonList();


		// This registration is paired with unregisterReceiver in onStop, so the receiver is live
		// only between start and stop.
		registerReceiver();
	}

	private void requestLessonList() {
		String toyid =Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
		// With no bound toy, only a toast is shown and no request is sent.
		if(toyid==null){
			Utils.showToast(getActivity(), "尚未绑定机器人 ,请添加至少一个机器人");
			return;
		}
		// The reply comes back as ParentGetLessonListNewEvent, and that handler accepts it only
		// when mTag is "英语".
		MyApp.getTcpService().getLessonListNew(toyid, "英语", 0, "英语");
	}

	public void onResume(){
		Log.e(TAG, "onResume");
		super.onResume();
	}

	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// Only a visible page with views already created refreshes the task list.
		if(isVisibleToUser&&isPrepared){
			String toyid = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
			if(toyid==null){
				Utils.showToast(getActivity(), "尚未绑定机器人 ,请添加至少一个机器人");
			} else {
				MyApp.getTcpService().getTaskListNew(toyid, "英语");
			}
			mIsRobotChanged = false;
		}
	}
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}


	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context,  Intent intent) {
			if(intent.getAction().equals("switch_toy")){
				mIsRobotChanged = true;
			}
		}
	};
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_toy");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}
	/**
	 * Connect errors and disconnects hide the list and show the no-network image. The timeout and
	 * not-logged-in handlers below only stop the loading animation and leave the list visible.
	 */
	public void onEventMainThread(ConnectErrorEvent cee){
		super.onEventMainThread(cee);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	public void onEventMainThread(CommuTimeoutEvent cte){
		super.onEventMainThread(cte);
		loading.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	public void onEventMainThread(CommuNotLoginEvent ce){
		super.onEventMainThread(ce);
		loading.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	public void onEventMainThread(DisconnectEvent dce){
		super.onEventMainThread(dce);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	public void onEventMainThread(ParentGetLessonListNewEvent event) {
		// Other subjects' replies share this event type and are ignored here.
		if("英语".equals(event.mTag)){
			loading.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
			animationDrawable.stop();
			noNet.setVisibility(View.GONE);
			String subjectLessonList = event.mDesc;
			String toyid = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
			mEnglishList.clear();
			Gson gson = new Gson();
			List<LessonEntry> list = gson.fromJson(subjectLessonList, new TypeToken<List<LessonEntry>>(){}.getType());
			mEnglishList.addAll(list);
			// lesson list loaded, now fetch the task state of each lesson
			MyApp.getTcpService().getTaskListNew(toyid, "英语");
			mAdapter.notifyDataSetChanged();
		}

	}



	/**
	 * Runs on a background thread, so list and view updates are posted to the UI thread below,
	 * where the adapter reads the list.
	 */
	public void onEventBackgroundThread(ParentGetTaskListNewEvent event) {
		try {
			if(!"英语".equals(event.mTag)){
				return;
			}
			// Parsing runs on the background thread. Malformed JSON is caught below, and no UI
			// update is posted in that case.
			final JSONArray array = new JSONArray(event.mDesc);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject task = array.getJSONObject(i);
							// optInt yields 0 for a missing key, so a task without a lid matches a
							// lesson whose lid is 0. optDouble yields NaN for a missing percent.
							int lid = task.optInt("lid");
							int taskid = task.optInt("taskid");
							int status = task.optInt("status");
							int star = task.optInt("star");
							double percent = task.optDouble("percent");
							// Only the first lesson with a matching lid is updated, and tasks with
							// no match are skipped. Example: {"lid":7,"status":0,"percent":0.5}
							// gives lesson 7 a percent of 0.5; with status 1, its percent is left
							// unchanged.
							for (LessonEntry lesson : mEnglishList) {
								if (lesson.lid != lid) {
									continue;
								}
								lesson.status = status;
								lesson.taskid = taskid;
								lesson.star = star;
								if (status == 0) {
									lesson.percent = percent;
								}
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A failure partway through keeps the lessons already updated, but the
						// return skips the view reset below.
						return;
					}
					loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					animationDrawable.stop();
					noNet.setVisibility(View.GONE);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}



	}
	public void onEventMainThread(ParentAddTaskNewEvent event){
		// The tag is "<subject>,<position>"; only the subject part is checked here.
		if(!"英语".equals(event.mTag.split(",")[0])){
			return;
		}
		// An mEid of 1 re-fetches the whole task list. Any other value goes to refreshTaskState,
		// which applies the update when mEid is 0 and otherwise shows the failure toast.
		if (event.mEid==1){
			String toyid = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid, "英语");
			Utils.showToast( getActivity(),"该课程已被其他家长布置");
		}
		else {
			if (event.mEid == 0)
				Utils.showToast(getActivity(), "布置成功");
			refreshTaskState(event.mDesc,event.mEid,event.mTag);
		}
	}
	public void onEventMainThread(ParentCancelTaskNewEvent event){
		String[] tagSpit = event.mTag.split(",");
		if(!"英语".equals(tagSpit[0])){
			return;
		}
		if (event.mEid==1) {
			String toyid = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid, "英语");
			Utils.showToast( getActivity(),"该课程已被其他家长取消");
		}
		else {
			if (event.mEid == 0) {
				Utils.showToast(getActivity(), "您已取消该作业");
				if("英语".equals(tagSpit[0])) {
					// tagSpit[1] indexes mEnglishList directly, not a ListView row.
					mEnglishList.get(Integer.parseInt(tagSpit[1])).percent = 0;
				}

			}
			refreshTaskState(event.mDesc,event.mEid,event.mTag);

		}

	}

	public void onEventMainThread(ParentRewardedNewEvent event){
		String[] tagSpit = event.mTag.split(",");
		if(!"英语".equals(tagSpit[0])){
			return;
		}
		if ( event.mEid == 0){
			// A successful reply needs a tag with at least three parts; the third part decides
			// whether the reward toast is shown.
			if("reward".equals(tagSpit[2])){
				Utils.showToast( getActivity(),"奖励发送成功");
			}
			// The lesson's status is set to 3 locally, without asking the server for the task list
			// again.
			mEnglishList.get(Integer.parseInt(tagSpit[1])).status = 3;
			mAdapter.notifyDataSetChanged();
		}
		else {
			// On failure, the task list is re-fetched so the lessons show the server's state, and
			// the server's message is displayed.
			String toyid = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid, "英语");
			Utils.showToast(getActivity(), event.mEmsg);
		}

	}

	// tag is "<subject>,<list position>[,...]"
	public void refreshTaskState(String taskJsonStr,int eid,String tag)
	{
		// Only an eid of 0 changes a lesson; any other eid shows a failure toast and redraws the
		// list.
		if(eid==0){
			String[] tagSpit = tag.split(",");
			if(!"英语".equals(tagSpit[0])){
				return;
			}
			if (mEnglishList!=null){
				try {
					JSONObject jo = new JSONObject(taskJsonStr);
					// Example: tag "英语,2" with {"taskid":15,"status":1} sets the lesson at index 2
					// to task 15 with status 1. A JSON parse failure leaves the lesson unchanged,
					// but the adapter is still notified.
					LessonEntry lesson = mEnglishList.get(Integer.parseInt(tagSpit[1]));
					lesson.taskid = jo.optInt("taskid");
					lesson.status = jo.optInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
		else {
			Utils.showToast( getActivity(),"操作失败");
			mAdapter.notifyDataSetChanged();
		}

	}
}
