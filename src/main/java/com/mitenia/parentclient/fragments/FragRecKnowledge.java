/*
 * Shows a paged grid of knowledge video items under a header image, and fades a shared TabLayout's
 * background in as that header scrolls out of view. onCreateView wires the header, adapter and
 * scroll listener and requests page 0; replies append to mList, which the adapter renders, and
 * move page forward. Each onScroll compares the header image's screen Y with its previous value to
 * choose a direction and recompute alpha, while an idle scroll state pins alpha to 255 past the
 * header and stores it per tab in Constants.location. onDestroy zeroes that stored value and the
 * scroll fields.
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

/**
 * 
 * 启蒙知识
 * 
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FragRecKnowledge extends Fragment implements AbsListView.OnScrollListener {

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

	public FragRecKnowledge() {
	}

	// Tab bar whose background this fragment recolours; supplied by the host.
	public FragRecKnowledge(TabLayout mTabLayout) {
		super();
		this.mTabLayout = mTabLayout;
	}
	
	// Current tint opacity, 0 to 255, shared by both scroll callbacks and stored per tab.
	private double alpha = 0.0;
	// Previous nonzero screen Y of the header image; while it is 0 neither colour branch in
	// onScroll runs.
	private int lastPonsition = 0;
	private int imagePonsition = 0;
	private int lastScollY;
	private int scrollY;
	// Tab index the last idle state stored alpha under; onDestroy clears the same index.
	private int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starting from an empty list and page 0 means a recreated view reloads from the first
		// page.
		mList=new ArrayList<RecentAction>();
		page = 0;
		view = (RelativeLayout) View.inflate(getActivity(),
				R.layout.gird_fragment, null);
		iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);

		iv_imageView.setBackgroundResource(R.drawable.icon_zhishi);
		mLayout=(LinearLayout) View.inflate(getActivity(),R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.icon_zhishi);

		gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
		
		// Requested before the adapter is created; the reply's notifyDataSetChanged needs adapter
		// set, so it depends on the reply coming after onCreateView returns.
		requestRecentActions(page);
		gridView.addHeaderView(mLayout);
		// mList is shared with the adapter, so appending to it and notifying is all a reply has to
		// do.
		adapter = new MyGridViewAdapter(getActivity(), 3, mList, gridView,view, "recreation");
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
			 // With a header 400 high, an idle offset of 400 or more means it has fully left the
			 // screen, so alpha becomes 255.
			 if(scrollY>=height){
				  alpha=255;
				 mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			 }
			 position=mTabLayout.getSelectedTabPosition();
			// Saved on every idle, whatever the value, so switching tabs can find each tab's last
			// opacity.
			Constants.location.put(position, (int) alpha);//当前叠加的透明度
			
			 // Idle at the last item asks for the next page; this category requests 15 per page, and
			 // page advances only when a reply for it brings items.
			 if (view.getLastVisiblePosition() == view.getCount() - 1) {
					requestRecentActions(page);
				}
			 break;
		// During fling and touch scroll only the colour is set past the header; alpha and the
		// stored value wait for idle.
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
		imageView.getLocationOnScreen(location); // 获取当前图片在屏幕的位置
		int height = imageView.getHeight();
		// Falls as content scrolls up and rises as it scrolls back, so it gives the direction for
		// the two branches below.
		int y = location[1];//屏幕Y坐标
		lastScollY=scrollY;
	    scrollY = getScrollY();
		System.out.println("scrollYs:"+scrollY);
		
		// 控件向下滑动
		if (y > lastPonsition && lastPonsition != 0 && alpha > 0) {
			
			// scrollY 200 with height 400 gives 127.5, drawn as 127 by the int cast.
			alpha= ((double)scrollY/ (double)height)*255;//根据滚动值计算透明度 
			Log.d("nnn","alpha ===" + alpha+"--"+lastPonsition);
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));//为头结点设置渐变	
			
			// At the very top a faint translucent black (alpha 50) replaces the blue.
			if(alpha==0){
				mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
			}
		}

		// 控件向上滑动
		if (y < lastPonsition && alpha < 255 && lastPonsition != 0
				&& scrollY <= height) {

			// 如果第一屏不恰当，则计算向上滑行的高度(scrollY)
			if (lastScollY > scrollY) {
				// When the estimated offset went down during an upward move, alpha jumps straight
				// to 255 and scrollY is replaced by the image's screen Y.
				scrollY = lastPonsition;
				alpha = 255;
			} else {
				// 向上滑行的scrollY中可能存在不恰当的值，所以判断防止alpha大于255
				alpha = ((double) scrollY / (double) height) * 255;
				// Clamps to 255 when the ratio passes 1 or scrollY exceeds 530.
				if (alpha >= 255||scrollY>530) {
					alpha = 255;
				}
				
			}
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,
					143,207));
		}

		if (y != 0) {
			lastPonsition = y;
		}
		if (lastPonsition != 0 && imagePonsition == 0) {
			imagePonsition = lastPonsition;
		}

	}

	/**
	 * 
	 * @return int 顶部scrollview滑动的距离
	 */
	public int getScrollY() {
		// Offset is rows above times the first visible child's height plus how far that child is
		// cut off: position 1, height 300, top -120 gives 420; an empty grid gives 0.
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	// The parameter shadows the page field; the reply checks they still match before keeping
	// items.
	public void requestRecentActions(int page) {
		String udid = Pref.getCurrentToyidWithPid(this.getActivity(),
				MyApp.s_pid);
		String url = "http://robot.example:8031/action2?tid=" + udid + "&cate="
				+ URLEncoder.encode("娱乐") + "&subcate="+URLEncoder.encode("知识")+"&page="+page+"&pagesize=15";// 娱乐
		((MyApp) getActivity().getApplication()).httpGetJSON(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (response == null)
							return;
						// Any non-null reply hides the placeholder and shows the grid, even with
						// no items.
						iv_imageView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);

						list = RecentAction.parseJsonStrForType(response,
								"video", String.valueOf("知识"));// 得到知识数据的集合
						// New pages are appended to mList, never replacing earlier ones; a reply for a
						// page that is no longer the next one is dropped.
						if (list.size() != 0 && page == FragRecKnowledge.this.page) {
							mList.addAll(list);// 将其添到mlist集合中
							FragRecKnowledge.this.page = page + 1;
						}
						adapter.notifyDataSetChanged();//让其刷新数据
					}
				});

	}
	
	@Override
	public void onDestroy() {
		// Clears the stored opacity for the last recorded tab and resets scroll state.
		Constants.location.put(position, 0);//当前叠加的透明度
		alpha=0.0;
		lastPonsition=0;
		imagePonsition=0;
		super.onDestroy();
	}

}
