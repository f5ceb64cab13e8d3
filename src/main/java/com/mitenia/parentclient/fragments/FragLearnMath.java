/*
 * Shows the math lessons for the toy currently bound to the parent and the task state of each
 * lesson. On start, the fragment clears the list, shows a loading animation and asks the TCP
 * service for the lesson list. The lesson-list event fills mMathList and then requests the task
 * list, whose event merges status, star and percent into the entries by lid. The add, cancel and
 * reward events change the entry at the list position carried in their comma-separated tag. The
 * connection events hide the loading view and choose between the list and the no-network image.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

/**
 * The no-argument constructor is the one the framework uses when it recreates the fragment. The
 * TabLayout constructor is the non-default form that the ValidFragment suppression allows.
 */
@SuppressLint("ValidFragment")
public class FragLearnMath extends SubscriberFragment {

	/**
	 * Wraps mMathList directly, so any change to that list only shows after notifyDataSetChanged.
	 */
	private LearnFragAdapter mAdapter;

	private ListView mListview;
	private AnimationDrawable animationDrawable;
	private LinearLayout loading;
	private ImageView noNet;
	private String TAG="FragLearnMath";
	/**
	 * Set once the views exist in onCreateView. setUserVisibleHint checks it so that it never
	 * touches views or sends requests before the fragment is inflated.
	 */
	private boolean isPrepared;
	private TabLayout ta;
	public FragLearnMath(){

	}
	public FragLearnMath(TabLayout ta){
		this.ta=ta;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.learn_listivew_frag, null);
		mListview = (ListView) rootView.findViewById(R.id.learn_listview);

		View headView = inflater.inflate(R.layout.frag_learn_listview_head, null);
		ImageView image = (ImageView) headView.findViewById(R.id.head_image);

		image.setBackgroundResource(R.drawable.learn_math);
		mListview.addHeaderView(headView);
		// The adapter holds the same list instance that the event handlers clear and refill, so
		// mMathList must never be reassigned.
		mAdapter = new LearnFragAdapter(mMathList, getActivity());
		mListview.setAdapter(mAdapter);

		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		ImageView loadingbg = (ImageView) rootView.findViewById(R.id.loading_bg);
		noNet = (ImageView) rootView.findViewById(R.id.no_net_bg);
		animationDrawable = (AnimationDrawable) loadingbg.getBackground();
		isPrepared=true;
		return rootView;
	}
	@Override
	public void onStart() {
		Log.e(TAG, "onStart");

		super.onStart();

			// Each start resets the screen to the loading state and empties the list before the
			// lesson request goes out, so stale lessons from an earlier toy never show while
			// waiting.
			loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			noNet.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);

			mMathList.clear();
			mAdapter.notifyDataSetChanged();
			requestLessonList();

		// Registered on every start and unregistered in onStop, so each registration is matched by
		// one unregistration.
		registerReceiver();
	}
	private void requestLessonList() {
		String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
		// With no bound toy, no request is sent and the loading view stays up until some other
		// event hides it.
		if(toyid==null){
			Utils.showToast(getActivity(),"尚未绑定机器人 ,请添加至少一个机器人");
		}else {
			MyApp.getTcpService().getLessonListNew(toyid,"数学",0,"数学");
		}
	}
	@Override
	public void onResume() {
		Log.e(TAG, "onResume");

		super.onResume();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab becomes visible after inflation, only the task list is requested, not
		// the lessons. The result is merged into the lessons already loaded.
		if (isVisibleToUser && isPrepared){

				String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
				if(toyid==null){
					Utils.showToast(getActivity(),"尚未绑定机器人 ,请添加至少一个机器人");
				}else {
					MyApp.getTcpService().getTaskListNew(toyid,"数学");

				}


			// Cleared on every visible switch, whether or not a toy is bound.
			mIsRobotChanged=false;
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");

		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	/**
	 * Set to true by mBroadcastReceiver when a "switch_toy" broadcast arrives.
	 */
	private boolean mIsRobotChanged;
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_toy");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("switch_toy")) {
				mIsRobotChanged = true;
			}
		}
	};
	/**
	 * Entries are indexed by the position carried in tag[1] of the add, cancel and reward events,
	 * and matched by lid in the task-list merge.
	 */
	List<LessonEntry> mMathList = new ArrayList<LessonEntry>();


	public void onEventMainThread(ParentGetLessonListNewEvent event) {
		// Only responses tagged with this fragment's subject are handled, because the other
		// subject fragments share the same event type.
		if ("数学".equals(event.mTag)) {

			loading.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
			animationDrawable.stop();
			noNet.setVisibility(View.GONE);

			String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			mMathList.clear();
			Gson gson = new Gson();
			// The whole list is replaced by the Gson result rather than merged. Any task state
			// from earlier merges is discarded here.
			List<LessonEntry> LessonList = gson.fromJson(event.mDesc,new TypeToken<List<LessonEntry>>(){}.getType());
			mMathList.addAll(LessonList);
			// The task list is requested only after the lessons are in place, because the merge
			// finds entries by lid and would match nothing in an empty list.
			MyApp.getTcpService().getTaskListNew(toyid,"数学");
			mAdapter.notifyDataSetChanged();

		}
	}
	/**
	 * Runs off the main thread, but the merge into the LessonEntry objects in mMathList is posted
	 * to the UI thread, where the main-thread handlers also change them.
	 */
	public void onEventBackgroundThread(ParentGetTaskListNewEvent event) {
		try {
			if ("数学".equals(event.mTag)) {

				final JSONArray jsonArray = new JSONArray(event.mDesc);
				final int length = jsonArray.length();
				// The merge, adapter refresh and view changes must run on the UI thread, because
				// this handler runs on a background thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
						for (int i = 0; i < length; i++) {

							JSONObject js_task = jsonArray.getJSONObject(i);
							// optInt and optDouble never throw on a missing key. Missing ints
							// become 0 and a missing percent becomes NaN.
							final int lid = js_task.optInt("lid");
							int taskid = js_task.optInt("taskid");
							int status = js_task.optInt("status");
							int star = js_task.optInt("star");
							double percent = js_task.optDouble("percent");
							for (int k = 0; k < mMathList.size(); k++) {
								LessonEntry le = mMathList.get(k);
								// Only the first entry with a matching lid is updated, and task
								// objects with no matching lesson are ignored. For example,
								// {"lid":5,"status":0,"percent":0.5} sets percent 0.5 on lesson 5,
								// while status 2 would leave its percent unchanged.
								if(le.lid!=lid){
									continue;
								}

								le.status=status;
								le.taskid=taskid;
								le.star=star;
								if(status==0){
									le.percent=percent;
								}
								break;
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loading.setVisibility(View.GONE);
						mListview.setVisibility(View.VISIBLE);
						animationDrawable.stop();
						noNet.setVisibility(View.GONE);

						if(mAdapter!=null)mAdapter.notifyDataSetChanged();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onEventMainThread(ParentAddTaskNewEvent event) {
		// The tag has the form subject,position[,kind]. tag[0] filters by subject and tag[1]
		// indexes mMathList.
		String[] tag = event.mTag.split(",");
		if (!"数学".equals(tag[0]))
			return;
		// eid 1 means another parent already assigned this lesson. The task list is fetched again
		// so the real state replaces the local one.
		if (event.mEid == 1) {
			String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid,"数学");
			Utils.showToast(getActivity(), "该课程已被其他家长布置");
			return;
		}
		if (event.mEid == 0)
			Utils.showToast(getActivity(), "布置成功");
		refreshTaskState(event.mDesc, event.mEid, event.mTag);
	}

	public void onEventMainThread(ParentCancelTaskNewEvent event) {
		String[] tag = event.mTag.split(",");
		if (!"数学".equals(tag[0]))
			return;
		if (event.mEid == 1) { //取消作业的时候有人抢先了
			String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid,"数学");
			Utils.showToast(getActivity(), "该课程已被其他家长取消");
			return;
		}
		
		if(event.mEid==0&&"数学".equals(tag[0])){
			Utils.showToast(getActivity(), "您已取消该作业");
			// The percent is zeroed before refreshTaskState copies the new taskid and status from
			// desc.
			mMathList.get(Integer.parseInt(tag[1])).percent=0;
		}
		refreshTaskState(event.mDesc, event.mEid, event.mTag);


	}
	public void onEventMainThread(ParentRewardedNewEvent event) {
		String[] tag = event.mTag.split(",");
		if (!"数学".equals(tag[0]))
			return;
		if (event.mEid == 0) {
			// The success toast only shows when tag[2] is "reward". Status 3 is still set locally
			// for any eid 0 reply, without reading desc.
			if("reward".equals(tag[2]))Utils.showToast(getActivity(), "奖励发送成功");
			// tag[1] 是列表中的位置

			mMathList.get(Integer.parseInt(tag[1])).status=3;
			mAdapter.notifyDataSetChanged();
		} else {
			String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
			MyApp.getTcpService().getTaskListNew(toyid,"数学");
			Utils.showToast(getActivity(), event.mEmsg);
		}
	}

	/**
	 * On eid 0, the taskid and status from the desc JSON are written into the entry at tag[1]. Any
	 * other eid only shows a failure toast and redraws the list.
	 */
	public void refreshTaskState(String desc, int eid, String tag) {

		if (eid == 0) {
			String[] spTag = tag.split(",");
			if (!"数学".equals(spTag[0]))
				return;
			if (mMathList != null) {
				JSONObject jo;
				try {
					jo = new JSONObject(desc);
					int taskid = jo.optInt("taskid");
					int status = jo.optInt("status");
					LessonEntry le = mMathList.get(Integer.parseInt(spTag[1]));
					le.taskid=taskid;
					le.status=status;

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
		// A connection error or a disconnect hides the list and shows the no-network image. A
		// timeout or a not-logged-in reply keeps the list visible and only stops the loading
		// animation.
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
