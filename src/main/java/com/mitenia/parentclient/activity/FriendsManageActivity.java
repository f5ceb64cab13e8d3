/*
 * Shows the current toy's friends as a grid of cards and lets the parent flip a card to see its
 * other face. The friend list is requested from the TCP service in onStart and arrives as a
 * ParentGetFriendsListEvent on the main thread, where it is parsed into friendsList, the same list
 * the adapter reads. A rights-change reply arrives as ParentChangeFriendRightsBackEvent and, on
 * failure, inverts one right of one friend by list index. Tapping a card runs a half-turn rotation
 * that swaps the card's front and back views halfway through, and isAnimaEnd lets only one flip
 * run at a time.
 */
package com.mitenia.parentclient.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.FriendsAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.FriendRights;
import com.mitenia.parentclient.entry.FriendsInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentChangeFriendRightsBackEvent;
import com.mitenia.tcp.ParentGetFriendsListEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsManageActivity extends SubscriberActivity implements
		AdapterView.OnItemClickListener
{
	private FriendsAdapter mAdapter;
	private ImageView mEmptyListLabel;
	/**
	 * The adapter is built over this exact list object, so it is cleared and refilled in place,
	 * never replaced, and each change must be followed by notifyDataSetChanged.
	 */
	private List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
	private GridView mListView;
	public boolean mHasRefreshed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsmanage);
		// The adapter takes friendsList itself, which is why the field is created at declaration
		// rather than here.
		mAdapter = new FriendsAdapter(getApplicationContext(), friendsList);
		mListView = (GridView) this.findViewById(R.id.friend_gridview);
		mEmptyListLabel = (ImageView) this.findViewById(R.id.friends_empty);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		setSimpleTitle("好友管理");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Fetches the list once per activity instance; after the first parsed reply later
		// restarts reuse the shown list.
		if (!mHasRefreshed) 
		{
			// 获取好友列表
			MyApp.getTcpService().getFriendsList(
					Pref.getCurrentToyidWithPid(MyApp.s_pid));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	public void setSimpleTitle(String title)
	{
		((TextView) this.findViewById(R.id.simple_title_text)).setText(title);
	}

	/**
	 * Rebuilds friendsList from a JSON array of friend objects; for example
	 * {"fid":"7","name":"A","picurl":"u","sex":1,"rights":{"audio":1,"video":0}} gives a friend
	 * with audio true and video, file and pushtalk false.
	 */
	public void onEventMainThread(ParentGetFriendsListEvent event)
	{
		friendsList.clear();
		try
		{
	         // If mDesc is not a JSON array this throws to the outer catch, and since the list was
	         // already cleared the grid ends up empty and the empty image is shown.
	         JSONArray jsonArray = new JSONArray(event.mDesc);
	         int length = jsonArray.length();
	         for (int i = 0; i < length; i++)
	         {
	           // getString, getInt and getJSONObject throw on a missing field; that friend is
	           // skipped and the later friends are kept.
	           JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
	           FriendsInfo friendsInfo = new FriendsInfo();
	           JSONObject friendRightsJson;
	           try
	           {
	             friendsInfo.friendId = jsonObject.getString("fid");
	             friendsInfo.friendName = jsonObject.getString("name");
	             friendsInfo.friendHeadUrl  = jsonObject.getString("picurl");
	             friendsInfo.friendSex = jsonObject.getInt("sex");
	             friendRightsJson = jsonObject.getJSONObject("rights");
	           } catch (JSONException e)
	           {
	             e.printStackTrace();
	             continue;
	           }
	           // 1 表示能力开放 0 表示关闭
	           FriendRights friendRights = new FriendRights();
	           // optInt returns 0 for a missing key, so a right absent from the reply counts as
	           // closed.
	           friendRights.audio = friendRightsJson.optInt("audio") == 1;
	           friendRights.file = friendRightsJson.optInt("file") == 1;
	           friendRights.pushtalk = friendRightsJson.optInt("pushtalk") ==1;
	           friendRights.video = friendRightsJson.optInt("video") == 1;
	           friendsInfo.friendRights = friendRights;
	           friendsList.add(friendsInfo);
	         }
			checkEmpty();
			mAdapter.notifyDataSetChanged();
			mHasRefreshed = true;
		} catch (JSONException e)
		{
			// The adapter is notified so the grid matches the list, and the list is fetched again
			// on the next start.
			checkEmpty();
			mAdapter.notifyDataSetChanged();
			mHasRefreshed = false;
			e.printStackTrace();
		}
	}

	/**
	 * Shows the empty-list image when there are no friends and hides it otherwise, and so must run
	 * after friendsList has been refilled.
	 */
	private void checkEmpty()
	{
		if (friendsList.size() == 0)
		{
			mEmptyListLabel.setVisibility(View.VISIBLE);
		}else 
		{
			mEmptyListLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * On a non-zero mEid, the tag "index;right" picks the friend by position in friendsList and
	 * inverts that flag; for example "2;video" flips friendsList.get(2).friendRights.video, while
	 * "audio" or an unknown name changes nothing. The grid is redrawn in every case.
	 */
	public void onEventMainThread(ParentChangeFriendRightsBackEvent event)
	{
		DLog.p(getClass().toString(), "ParentChangeFriendRightsBackEvent,tag=" + event.mTag);
		if (event.mEid != 0)
		{
			Toast.makeText(getApplicationContext(), "权限更改失败", Toast.LENGTH_SHORT)
					.show();
			String[] split = event.mTag.split(";");
			FriendRights friendRights = friendsList
					.get(Integer.parseInt(split[0])).friendRights;
			String right = split[1];
			switch (right)
			{
			case "video":
				friendRights.video = !friendRights.video;
				break;
			case "pushtalk":
				friendRights.pushtalk = !friendRights.pushtalk;
				break;
			case "file":
				friendRights.file = !friendRights.file;
				break;
	        }
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The item is looked up and any running view animation cleared before the gate, even when
		// the tap is then ignored.
		FriendsInfo friendInfo = friendsList.get(position);
		view.clearAnimation();
		// A tap during a running flip is ignored; isAnimaEnd is set back to true only in
		// onAnimationEnd.
		if (isAnimaEnd)
		{
			isAnimaEnd = false;
			initWaveAnimator(view, friendInfo);
		}
	}

	private void initWaveAnimator(final View view, final FriendsInfo friendInfo)
	{
		// Rotates the card around its vertical axis from 0 to 180 degrees, linearly over the 500
		// ms set on the AnimatorSet below.
		ObjectAnimator wave = ObjectAnimator.ofFloat(view, "rotationY", 0.0f,
				180.0F);
		wave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			private boolean hasFilped;

			public void onAnimationUpdate(ValueAnimator animation)
			{
				Log.e("FriendsManageActivity", animation.getAnimatedValue() + "");
				float values = (float) animation.getAnimatedValue();
				// The faces are swapped once, on the first frame past 90 degrees, when the card is
				// edge-on (about 250 ms in with the linear interpolator). hasFilped keeps later
				// frames from swapping the faces back.
				if (!hasFilped && values > 90)
				{
					hasFilped = true;
					// The grid cell's tag is expected to be the adapter's ViewHolder with its
					// frontView and backView.
					FriendsAdapter.ViewHolder holder = (FriendsAdapter.ViewHolder) view
							.getTag();
					if (friendInfo.isFrontMode)
					{
						holder.frontView.setVisibility(View.GONE);
						holder.backView.setVisibility(View.VISIBLE);
					} else
					{
						holder.frontView.setVisibility(View.VISIBLE);
						holder.backView.setVisibility(View.GONE);
					}

					// Records which face is now showing, so the next tap on this friend swaps the
					// other way.
					friendInfo.isFrontMode = !friendInfo.isFrontMode;
				}
			}

		});
		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(500);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.play(wave);
		animSet.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{

			}

			public void onAnimationEnd(Animator animation)
			{
				// Puts the rotation back to 0 so the card is not left mirrored at 180 degrees,
				// then rebinds the grid and reopens the gate for the next tap.
				view.setRotationY(0f);
				mAdapter.notifyDataSetChanged();
				isAnimaEnd = true;
			}

			public void onAnimationCancel(Animator animation)
			{
			}

			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		// 动画执行
		animSet.start();
	}

	/**
	 * True while no flip is running. Only the UI thread reads and writes it, from clicks and
	 * animator callbacks.
	 */
	boolean isAnimaEnd = true;
}
