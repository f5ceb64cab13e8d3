/*
 * Shows a paged grid of English lesson items fetched from the server under a header image, and
 * fades the tab bar's background in as that header scrolls off. Each view creation asks for page 1
 * and appends each non-empty reply for the expected page; an idle stop on the last row asks again.
 * The scroll callbacks share scrollY, alpha and lastPonsition to pick the tab color, and the idle
 * callback saves alpha under the selected tab position in Constants.location. The tab bar must be
 * passed through the one-argument constructor because the scroll callbacks use it unchecked.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 学习主界面的英语页面 
 * <p/>
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FragStuEnlish extends Fragment implements AbsListView.OnScrollListener {

	private GridViewsWithHeaderAndFooter gridView;
	private List<RecentAction> list;
	private MyGridViewAdapter adapter;
	private RelativeLayout view;
	private TabLayout mTabLayout;
	// Current tab opacity, 0 to 255; only onScroll's ratio and an idle stop past the header change
	// it.
	private double alpha = 0;
	private int scrollY;
	private ImageView imageView;
	private LinearLayout mLayout;
	private int position;
	// Last nonzero screen Y of the header; 0 means nothing is recorded yet and both fade branches
	// in onScroll are skipped.
	private int lastPonsition = 0;
	private int imagePonsition = 0;
	private int lastScollY;
	// Paging starts at 1 and advances by one each time a reply for the next page brings items.
	private int page = 1;
	private ImageView iv_imageView;
	private List<RecentAction> mList;

	public FragStuEnlish() {
	}

	@SuppressLint("ValidFragment")
	public FragStuEnlish(TabLayout mTabLayout) {
		this.mTabLayout = mTabLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh list and page 1 on every view creation, so a rebuilt view starts empty and pages
		// again from the start.
		mList = new ArrayList<>();
		page = 1;
		view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);

		iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
		iv_imageView.setBackgroundResource(R.drawable.icon_yingyu);

		mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.icon_yingyu);

		gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
		// The reply handler reads adapter, which is assigned on the next line.
		requestRecentActions(page);
		adapter = new MyGridViewAdapter(getActivity(), 1, mList, gridView, view, "study");
		gridView.addHeaderView(mLayout);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollY = getScrollY();
			int height = imageView.getHeight();
			// Touch and fling also turn the tab opaque past the header height, but only this idle
			// branch sets alpha to 255 and records it.
			if (scrollY >= height) {
				alpha = 255;
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			position = mTabLayout.getSelectedTabPosition();
			Constants.location.put(position, (int) alpha);

			// Bottom reached: ask for the next page of 12 items; repeated idle stops at the bottom
			// ask for the same page until it brings items.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				requestRecentActions(page);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrollY = getScrollY();
			int height1 = imageView.getHeight();
			if (scrollY >= height1) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrollY = getScrollY();
			int height2 = imageView.getHeight();
			if (scrollY >= height2) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		int height = imageView.getHeight();
		int locationY = location[1];

		lastScollY = scrollY;
		scrollY = getScrollY();

		System.out.println("scrollYs:" + scrollY);
		if (locationY > lastPonsition && lastPonsition != 0) {

			// Header moving down with some opacity set: the tab fades with the ratio of scrollY to
			// header height, e.g. 150 of 300 gives 127; a result of exactly 0 shows a faint
			// translucent black.
			if (alpha > 0) {
				alpha = (scrollY / (double) height) * 255;
				Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
				if (alpha == 0) {
					mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
				}
			}
		}

		// Header moving up: if the computed scroll dropped since the last call, the tab goes fully
		// opaque at once; otherwise alpha follows the same ratio, reaching 255 at the full header
		// height or whenever scrollY exceeds 530.
		if (!(locationY >= lastPonsition) && alpha < 255 && lastPonsition != 0) {
			if (scrollY <= height) {
				if (lastScollY > scrollY) {
					scrollY = lastPonsition;
					alpha = 255;
				} else {
					alpha = (scrollY / (double) height) * 255;
					if (alpha >= 255 || scrollY > 530) {
						alpha = 255;
					}
				}
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
			}
		}
		if (locationY != 0) {
			lastPonsition = locationY;// 旧的顶部位置
		}
		if (lastPonsition != 0 && imagePonsition == 0) {
			imagePonsition = lastPonsition;
		}
	}

	// Approximate pixel offset: rows above the first visible one times that child's height, plus
	// how far that child is pushed up. Zero when nothing is laid out.
	public int getScrollY() {
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	public void requestRecentActions(final int page) {
		// Builds the request for the given page for the toy id tied to MyApp.s_pid, with the
		// category and subcategory URL-encoded.
		String url = "http://robot.vendor.example:8031/action2?tid="
				+ Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate="
				+ URLEncoder.encode("学习") + "&subcate=" + URLEncoder.encode("英语")
				+ "&page=" + page + "&pagesize=12";
		((MyApp) getActivity().getApplication()).httpGetJSON(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							return;
						}
						// Reached for any non-null reply: the placeholder is hidden and the grid
						// shown even when the reply holds no items.
						iv_imageView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						// Parses items of type "lesson" for this subcategory; list keeps just this
						// reply's items.
						list = RecentAction.parseJsonStrForType(response, "lesson",
								String.valueOf("英语"));
						// A reply for a page that is no longer the next one is dropped.
						if (list.size() != 0 && page == FragStuEnlish.this.page) {
							mList.addAll(list);
							FragStuEnlish.this.page = page + 1;
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onDestroy() {
		// Resets the saved alpha for the tab last recorded at an idle stop and clears the scroll
		// tracking.
		Constants.location.put(position, 0);
		alpha = 0;
		lastPonsition = 0;
		imagePonsition = 0;
		super.onDestroy();
	}
}
