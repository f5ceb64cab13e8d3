/*
 * Shows one paged category list under a header image and fades the shared TabLayout background
 * from transparent to opaque blue as that header scrolls away. onCreateView builds the list and
 * asks for page 0. The scroll callbacks measure a pixel offset with getScrollY and turn it into an
 * alpha against the header height. When the list settles, the alpha is stored per selected tab in
 * Constants.location. When it settles on its last row, the next page is requested. Each response
 * appends to mList and refreshes the adapter, while the loading flag blocks a second request until
 * the first one answers.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyListAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment for one category tab whose scrolling drives the alpha of the shared TabLayout
 * background; the TabLayout comes through the constructor, so a fragment the framework recreates
 * from its no-argument constructor has none.
 */
@SuppressLint({ "NewApi", "ValidFragment" }) public class SubFragCerebral extends Fragment implements
		OnScrollListener {
	private ListView listView;
	private JSONObject chatJSON;
	private List<RecentAction> list;
	private List<RecentAction> mList;
	private MyListAdapter adapter;
	private RelativeLayout view;
	private int page;
	private boolean loading;
	private int position;
	private String mType;
	private ImageView imageView;
	private ImageView iv_imageView;
	private int lastScollY;
	private int scrollY;
	// Current tab-bar alpha in 0..255. The fade-out branch in onScroll runs only while it is above
	// 0, and the fade-in branch only while it is below 255.
	private double alpha = 0;
	private TabLayout mTabLayout;
	private LinearLayout mLayout;
	// Last non-zero on-screen Y of the header image. Comparing a new Y with it gives the scroll
	// direction, and 0 means nothing has been measured yet.
	private int lastPonsition = 0;
	private int imagePonsition = 0;

	public SubFragCerebral() {
	}

	public SubFragCerebral(TabLayout mTabLayout) {
		this.mTabLayout = mTabLayout;

	}



	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mList = new ArrayList<>();
		page = 0;
		view = (RelativeLayout) View.inflate(getActivity(), R.layout.list_fragment, null);
		iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
		iv_imageView.setBackgroundResource(R.drawable.icon_naojinjizhuanwan);
		listView = (ListView) view.findViewById(R.id.lv);
		mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.icon_naojinjizhuanwan);
		Log.d("mmm", "requestRecentActions ===SubFragJoke");

		// The response handler calls adapter.notifyDataSetChanged. Volley delivers responses on a
		// later main-thread message, so the adapter created below exists by then.
		requestRecentActions(page);
		// The header holds the image whose height sets the distance over which the fade runs.
		listView.addHeaderView(mLayout);
		adapter = new MyListAdapter(4, mList, listView, view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		return view;

	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// On settle, alpha snaps to 255 once the scrolled offset reaches the header height,
			// and the current value is then stored in Constants.location keyed by the selected tab
			// index.
			scrollY = getScrollY();
			int height = imageView.getHeight();
			if(scrollY >= height) {
				alpha = 255;
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			position = mTabLayout.getSelectedTabPosition();
			Constants.location.put(position, (int) alpha);
			// Reaching the last row loads the next page; page is reset only when the view is
			// recreated, and no new page is asked for while one is still loading.
			if(!loading && view.getLastVisiblePosition() == (view.getCount() - 1)) //true即停止在最底部
			{
				loading = true;
				page++;
				requestRecentActions(page);
			}

			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrollY = getScrollY();
			int height1 = imageView.getHeight();
			if(scrollY >= height1) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}

			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			scrollY = getScrollY();
			height = imageView.getHeight();
			if(scrollY >= height) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			break;
		}

	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
		int height = imageView.getHeight();
		int y = location[1];

		lastScollY = scrollY;
		scrollY = getScrollY();
		System.out.println("scrollYs:" + scrollY);
		// The header moved down on screen, so alpha is recomputed as scrollY / height * 255. For
		// example, scrollY 100 over a 400-pixel header gives 63.75, drawn as 63. At exactly 0 the
		// bar switches to translucent black.
		if(y > lastPonsition && lastPonsition != 0 && alpha > 0) {
			alpha = (scrollY / (double) height) * 255;
			Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
			if(alpha == 0) {
				mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
			}
		}

		// The header moved up while the bar is not yet opaque and the offset is still within one
		// header height, so the bar fades in proportionally, capped at 255. If the measured offset
		// fell since the previous call, the bar is forced opaque instead.
		if(y < lastPonsition && alpha < 255 && lastPonsition != 0 && scrollY <= height) {

			if(lastScollY > scrollY) {
				scrollY = lastPonsition;
				alpha = 255;
			} else {
				alpha = (scrollY / (double) height) * 255;
				if(alpha >= 255 || scrollY > 530) {
					alpha = 255;
				}
			}
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
		}

		// A Y of 0 is not stored. imagePonsition keeps the first non-zero Y that was seen.
		if(y != 0) {
			lastPonsition = y;
		}
		if(lastPonsition != 0 && imagePonsition == 0) {
			imagePonsition = lastPonsition;
		}

	}

	// Counts the rows above the first visible one times that child's height, plus the part of the
	// child cut off at the top. For example, position 2, height 300 and top -50 give 650. With no
	// children it returns 0.
	public int getScrollY() {
		View c = listView.getChildAt(0);
		if(c == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		return -top + firstVisiblePosition * c.getHeight();

	}

	// Requests one page of 15 items for the fixed category pair, keyed by the current toy id for
	// the app's pid. Both callbacks clear loading, so the next settle at the bottom can ask again.
	public void requestRecentActions(int page) {
		int hasPid = MyApp.s_pid;
		String cate = URLEncoder.encode("问答");
		String sub_cate = URLEncoder.encode("脑筋急转弯");
		String qstr = "http://api.toyservice.example:8031/action2?tid=" +
				Pref.getCurrentToyidWithPid(getActivity(), hasPid)
				+
				"&cate=" + cate + "&subcate=" + sub_cate + "&page=" + page + "&pagesize=15";

		MyApp myApp = (MyApp) getActivity().getApplication();
		myApp.httpGetJSON(qstr, new com.android.volley.Response.Listener<JSONObject>() {

			@Override public void onResponse(JSONObject arg0) {
				loading = false;
				if(arg0 == null)
					return;
				System.out.println("response:" + arg0);
				Log.d("mmm", "response ===" + arg0);
				JSONObject chatJson = arg0.optJSONObject("chat");
				// The placeholder image is swapped for the list on the first reply. Parsed items
				// are appended, so pages build up in mList in the order they arrive.
				iv_imageView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				list = RecentAction.parseJsonStrFromTcpForType(chatJson, "chat",
						String.valueOf("脑筋急转弯"));

				if(list.size() != 0) {
					mList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				Log.d("mmm", "chatJson=" + chatJson + "---list:" + list.size());
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				loading = false;
			}
		});
	}

}
