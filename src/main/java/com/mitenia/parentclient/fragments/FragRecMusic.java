/*
 * Shows a paged grid of music video items below a header image and darkens a shared TabLayout to
 * opaque as the header scrolls off. onCreateView requests page 0 and attaches the header, the
 * adapter over mList and this scroll listener; each reply adds items to mList and advances page.
 * onScroll turns the ratio of estimated scroll offset to header height into an alpha for the tab
 * colour, using the header image's screen Y to tell direction. onScrollStateChanged pins alpha at
 * 255 past the header, records it per tab in Constants.location and loads the next page at the
 * end; onDestroy resets it.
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

/***
 * 
 * 音乐
 * 
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FragRecMusic extends Fragment implements AbsListView.OnScrollListener{

	private RelativeLayout view;
	private TabLayout mTabLayout;
	private GridViewsWithHeaderAndFooter gridView;
	private MyGridViewAdapter adapter;
	private ImageView iv_imageView;
	private ImageView imageView;
	private List<RecentAction> list;
	private List<RecentAction> mList;
	private int page;
	
	private LinearLayout mLayout;
	public FragRecMusic() {
	}

	// Receives the tab bar whose background this fragment tints.
	public FragRecMusic(TabLayout mTabLayout) {
		super();
		this.mTabLayout=mTabLayout;
	}
	// Tab tint opacity, 0 to 255, written by onScroll and the idle state and saved per tab.
	private double alpha = 0.0;
	// Last nonzero header image screen Y; a value of 0 keeps onScroll from recolouring.
	private int lastPonsition = 0;
	private int imagePonsition = 0;
	// Previous scrollY, compared with the new one to detect a shrinking offset.
	private int lastScollY;
	private int scrollY;
	private int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fresh list and page 0 for each view, so recreated views reload from page 0.
		mList=new ArrayList<RecentAction>();
		page = 0;
		view = (RelativeLayout) View.inflate(getActivity(),
				R.layout.gird_fragment, null);
		iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
		iv_imageView.setBackgroundResource(R.drawable.icon_yinyue);
		
		mLayout=(LinearLayout) View.inflate(getActivity(),R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.icon_yinyue);
		gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
		// The request precedes adapter creation, and the reply's notifyDataSetChanged needs
		// adapter, so this depends on the reply arriving after onCreateView returns.
		requestRecentActions(page);
		gridView.addHeaderView(mLayout);
		// The adapter reads mList directly, so appended pages show after each notify.
		adapter = new MyGridViewAdapter(getActivity(), 4, mList, gridView,view, "recreation");
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		return view;
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 必须整屏离开阈值
			 scrollY = getScrollY();
			  
			 int height=imageView.getHeight();
			 // Offset at or past the header height, for example 410 against 400, means the header
			 // is gone, so alpha is fixed at 255.
			 if(scrollY>=height){
				  alpha=255;
				 mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			 }
			 position=mTabLayout.getSelectedTabPosition();
			// Stored on each idle, even below 255, so each tab keeps its own last opacity.
			Constants.location.put(position, (int) alpha);//当前叠加的透明度
			 
			// Idle at the final item requests the next page of 12; page advances only when a reply
			// for it brings items.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
					requestRecentActions(page);
				}
			break;
		// Fling and touch scroll only set the opaque colour past the header; alpha is not changed
		// or stored until idle.
		case OnScrollListener.SCROLL_STATE_FLING:
			 scrollY = getScrollY();
			 
			 height=imageView.getHeight();
			if(scrollY>=height){
				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			}

			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			 scrollY = getScrollY();
			 
			 height=imageView.getHeight();
			 if(scrollY>=height){
				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			}

			break;
		}
		
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int location[] = new int[2]; 
		imageView.getLocationOnScreen(location); //获取当前图片在屏幕的位置
		int height = imageView.getHeight();
		// Comparing this with lastPonsition tells whether content moved up (smaller) or down
		// (larger).
		int y = location[1];//屏幕Y坐标 
	    lastScollY=scrollY;
	    scrollY = getScrollY();
		System.out.println("scrollYs:"+scrollY);
		
		//控件向下滑动 
		if(y>lastPonsition&&lastPonsition!=0&&alpha>0){
			
			// scrollY 300 with height 400 gives 191.25, drawn as 191.
			alpha= ((double)scrollY/ (double)height)*255;//根据滚动值计算透明度 
			Log.d("nnn","alpha ===" + alpha+"--"+lastPonsition);
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));//为头结点设置渐变	
			
			// At the top a translucent black at alpha 50 replaces the blue.
			if(alpha==0){
				mTabLayout.setBackgroundColor(Color.argb(50, 0, 0,
						0));
			}
		}
		
		//控件向上滑动
		if(y<lastPonsition&&alpha<255&&lastPonsition!=0&&scrollY<=height){
			
			//如果第一屏不恰当，则计算向上滑行的高度(scrollY)
			if(lastScollY>scrollY){
			    // A falling offset during an upward move makes the tab opaque at once and puts the
			    // image's screen Y into scrollY for the next comparison.
			    scrollY=lastPonsition;
			    alpha=255;
			}else{
			//向上滑行的scrollY中可能存在不恰当的值，所以判断防止alpha大于255	
			 alpha= ((double)scrollY/ (double)height)*255;
			if(alpha>=255||scrollY>530){
				alpha=255;
			}
			}
		mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
		}

		if(y!=0){
			lastPonsition = y;
		}
		if(lastPonsition!=0&&imagePonsition==0){
			imagePonsition=lastPonsition;
		}
	}
	/**
	 * 
	 * @return int 顶部scrollview滑动的距离
	 */
	public int getScrollY() {
		// First position 3, row height 250 and top -40 give 40 + 750 = 790, treating every row as
		// the first child's height; no children gives 0.
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	// The parameter shadows the page field, so the reply can test whether this page is still the
	// next one.
	public void requestRecentActions(int page) {
		String udid = Pref.getCurrentToyidWithPid(this.getActivity(),
				MyApp.s_pid);
		String url = "http://robot.example:8031/action2?tid=" + udid + "&cate="
				+ URLEncoder.encode("娱乐") + "&subcate="+URLEncoder.encode("音乐")+"&page="+page+"&pagesize=12";// 娱乐
		((MyApp) getActivity().getApplication()).httpGetJSON(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (response == null)
							return;
						// Any non-null reply swaps the placeholder for the grid, even an empty
						// one.
						iv_imageView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);

						list = RecentAction.parseJsonStrForType(response,
								"video", String.valueOf("音乐"));// 得到音乐数据的集合
						// Results accumulate in mList across pages; a reply for a page that is no
						// longer the next one is dropped.
						if (list.size() != 0 && page == FragRecMusic.this.page) {
							mList.addAll(list);// 将其添到mlist集合中
							FragRecMusic.this.page = page + 1;
						}
						adapter.notifyDataSetChanged();// 并让adapter通知数据发生变化，让其刷新数据
					}
				});

	}
	
	@Override
	public void onDestroy() {
		// Zeroes the stored opacity for the last recorded tab and clears scroll state for the next
		// view.
		Constants.location.put(position, 0);//当前叠加的透明度
		alpha=0.0;
		lastPonsition=0;
		imagePonsition=0;
		super.onDestroy();
	}

}
