/*
 * Shows one subcategory of recent actions as a grid under a header image, fetching it from a
 * server page by page. As the header scrolls out of view, the background of a shared tab bar fades
 * in. onCreateView resets mList and the page counter, requests page 0 and hands mList to the
 * adapter. Each reply appends its items and notifies the adapter, and stopping at the last item
 * requests the next page. The scroll handlers compute the tint alpha from getScrollY and record it
 * per selected tab in Constants.location, and onDestroy resets the entry for the last tab
 * recorded.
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

@SuppressLint({"NewApi", "ValidFragment"})
public class FragRecSong extends Fragment implements AbsListView.OnScrollListener {

	private GridViewsWithHeaderAndFooter gridView;
	private ImageView imageView;
	// Items parsed from the most recent reply.
	private List<RecentAction> list;
	// Accumulated items of every page received; shared with the adapter, which is notified after
	// each reply.
	private List<RecentAction> mList;
	private double alpha = 0;
	private LinearLayout mLayout;
	private int lastPonsition = 0;
	private int imagePonsition =0;
	private MyGridViewAdapter adapter;
	// Next page number to ask for.
	private int page;
	
	// Last offset from getScrollY, written by both scroll handlers; onScroll keeps the previous
	// value in lastScollY.
	private int scrollY;

	private RelativeLayout view;


	// Placeholder in the root layout, visible until a non-null reply arrives.
	private ImageView iv_imageView;


	private int lastScollY;
	private TabLayout mTabLayout;
	// Tab index last saved to Constants.location on idle, reset by onDestroy.
	private int position;
	
	
	public FragRecSong() {
	}

	// The scroll handlers tint the background of tabLayout.
	public FragRecSong(TabLayout tabLayout) {
		this.mTabLayout = tabLayout;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mList = new ArrayList<RecentAction>();
		page = 0;
		view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);
		
		iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
		// The placeholder and the header both use this category's drawable.
		iv_imageView.setBackgroundResource(R.drawable.icon_erge);
		
		mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.icon_erge);
		gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
		// Page 0 is requested before the adapter exists; the reply adds to mList, which the
		// adapter wraps.
		requestRecentActions(page);
		// Adapter type 0 matches the subcategory requested here.
		adapter = new MyGridViewAdapter(getActivity(),0,mList,gridView,view,"recreation");
		gridView.addHeaderView(mLayout);
		gridView.setAdapter(adapter);
		
		gridView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

			// 滚动条改变的时候，得到当前Grid的scrollY的值
			scrollY = this.getScrollY();
			int height = imageView.getHeight();
			if (scrollY >= height) {

				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滚动条静止
			scrollY = this.getScrollY();
			int height_stop = imageView.getHeight();
			// Past the header height alpha is pinned at 255 so that value is what gets saved for
			// the tab.
			if (scrollY >= height_stop) {
				alpha = 255;
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
			}
			position = mTabLayout.getSelectedTabPosition();
			Constants.location.put(position, (int) alpha);

			// Reaching the last item while idle asks for the next page; page starts at 0 and grows
			// by one only when a reply for it brings items.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				requestRecentActions(page);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 滚动式，得到当前Grid的scrollY的值
			scrollY = this.getScrollY();
			int height_push = imageView.getHeight();
			if (scrollY >= height_push) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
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
		int screenY = location[1];
		lastScollY = scrollY;
		scrollY = getScrollY();

		System.out.println("scrollYs:" + scrollY);
		// The header moved down toward its start. With alpha above 0, it is recomputed as scrollY
		// / height * 255, and a result of exactly 0 shows faint black.
		if (screenY > lastPonsition && lastPonsition!=0) {
			if (alpha>0) {
				alpha = ((double) scrollY / height) * 255;
				Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
				if (alpha==0) {
					mTabLayout.setBackgroundColor(Color.argb(50,0,0,0));
				}
			}
		}
		// The header moved up, alpha is below 255 and the offset is within the header height. If
		// the offset dropped since the last call, alpha goes to 255 and scrollY takes the header's
		// last screen Y for the next comparison. Otherwise alpha tracks the offset, e.g. 300 of
		// 400 gives 191.25, drawn as 191, and becomes 255 at its cap or past an offset of 530.
		if (screenY < lastPonsition &&alpha < 255&&lastPonsition != 0) {
			
			if (scrollY <= height) { 
				if (lastScollY > scrollY) { 
					scrollY = lastPonsition;
					alpha = 255;
				}else{
					alpha = ((double) scrollY / height) * 255;
					if (alpha >= 255|| scrollY > 530) {
						alpha = 255;
					}
				}
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
				
			}
		}
		// Only non-zero screen readings replace lastPonsition.
		if (screenY != 0) {
			lastPonsition = screenY;
		}
		if (lastPonsition != 0 && imagePonsition == 0) { //图片最开始的准确位置
			imagePonsition = lastPonsition;
		}
	}

	/**
	 * 返回Grid的滚动条的scrollY的值
	 **/
	public int getScrollY() {
		// Offset estimate: the first child's hidden top part plus firstVisiblePosition times its
		// height, e.g. 2, 250 and top -30 give 530; 0 with no child.
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	public void requestRecentActions(int page) {
		String subcategory = "儿歌";
		// The request holds the toy id, the encoded category and subcategory, the page and a page
		// size of 12, encoded with the platform's default charset.
		String url = "http://robot.example:8031/action2?tid=" + Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate=" + URLEncoder.encode("娱乐") +
				 "&subcate=" + URLEncoder.encode(subcategory) + "&page="+page+"&pagesize=12";
		MyApp myApp = (MyApp) getActivity().getApplication();
		myApp.httpGetJSON(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {

				// A null reply leaves the placeholder and the list as they were.
				if (jsonObject ==null) {
					return;
				}
				// The first non-null reply swaps the placeholder for the grid, even when it has no
				// items.
				iv_imageView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				
				list = RecentAction.parseJsonStrForType(jsonObject, "video", "儿歌");
				// An empty page adds nothing, but the adapter is still notified; a reply for a page
				// that is no longer the next one (a repeated request) is dropped.
				if (list.size()!=0 && page == FragRecSong.this.page) {
					mList.addAll(list);
					FragRecSong.this.page = page + 1;
				}
				adapter.notifyDataSetChanged();
				
			}
		});
	}

	@Override
	public void onDestroy() {
		// Resets the stored alpha of the last saved tab along with the state onScroll compares
		// against.
		Constants.location.put(position, 0);
		alpha = 0;
		lastPonsition = 0;
		imagePonsition = 0;
		super.onDestroy();
	}
}
