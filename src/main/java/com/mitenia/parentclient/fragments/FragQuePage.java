/*
 * Shows recent chat actions for one category, selected by type, from a per-toy JSON cache file. A
 * header image sits above the list. As the list scrolls past the header, the background alpha of
 * the shared TabLayout is raised toward opaque or lowered back. The current alpha lives in a field
 * shared by both scroll callbacks, and it is saved per selected tab in Constants.location when
 * scrolling stops.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyListAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class FragQuePage extends Fragment implements AbsListView.OnScrollListener {
	private ListView listView;
	private LinearLayout mLayout;
	private ImageView imageView;
	private List<RecentAction> list;
	private JSONObject chatJSON;
    private int type=0;//0xh 1bkwd 2my 3qw 4jzzw
	private TabLayout mTabLayout;
	
	// Tab bar background alpha, kept between 0 and 255. It is written by onScroll and
	// onScrollStateChanged, and it is saved per tab when scrolling goes idle.
	private double alpha=0;
	// Header's on-screen y from the previous onScroll. 0 means none has been recorded yet, and the
	// alpha updates are skipped until then.
	private int lastPonsition=0;
	// First non-zero header y seen. It is written once and never reset.
	private int imagePonsition=0;

	// No-argument constructor for the framework to recreate the fragment. Such an instance keeps
	// type 0 and has no TabLayout.
	public FragQuePage() {
	}

	public FragQuePage(int type,TabLayout mTabLayout) {
		this.type=type ;
		this.mTabLayout=mTabLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载框架
		RelativeLayout relativeLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.list_fragment, null);
		listView=(ListView) relativeLayout.findViewById(R.id.lv);
		mLayout=(LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
		imageView=(ImageView) mLayout.findViewById(R.id.imageview);
		// The header is added before setAdapter, so it becomes list position 0 and is counted by
		// getScrollY.
		listView.addHeaderView(mLayout);
		// The cache file name combines the cache directory, the current toy id and
		// "_recent_action.obj".
		String initValue = (String) Utils.readObjectFromFile(getActivity().getApplicationContext().getCacheDir() + File.separator +
				Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid)+ "_recent_action.obj");
		if (initValue == null) {
			// With no cached data, no view is returned, so the fragment shows nothing.
			return null;
		}else {
			try {
				JSONObject json = new JSONObject(initValue);
				// If the cached text is not valid JSON, chatJSON stays null and the category parse
				// below receives null.
				chatJSON=json.optJSONObject("chat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// type picks both the header icon and the category label used to filter the cached
			// "chat" entries. Any other value leaves list null.
			switch (type) {
			case 0://笑话
				imageView.setImageResource(R.drawable.icon_xiaohua);
				list=RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("笑话"));
				break;
			case 1://百科问答
				imageView.setImageResource(R.drawable.icon_baikewenda);
				list=RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("百科问答"));
				break;
			case 2://谜语
				imageView.setImageResource(R.drawable.icon_miyu);
				list=RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("谜语"));
				break;
			case 3://趣味问答
				imageView.setImageResource(R.drawable.icon_quweiwenda);
				list=RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("趣味问答"));
				break;
			case 4://脑筋急转弯
				imageView.setImageResource(R.drawable.icon_naojinjizhuanwan);
				list=RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("脑筋急转弯"));
				break;
			default:
				break;
			}
		}
		listView.setAdapter(new MyListAdapter(type,list, listView, relativeLayout));
		listView.setOnScrollListener(this);
		return relativeLayout;
	}

	// 监听listview的滑动
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int scrollYs;
		switch (scrollState) {
		case SCROLL_STATE_FLING:// 惯性
			scrollYs = getScrollY();
			if (scrollYs >= imageView.getHeight()) {// 如果滑动的大小大于等于图片高度，tabs背景为不透明
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			System.out.println("惯性scrollY:" + scrollYs);
			break;
		case SCROLL_STATE_IDLE:// 停止滚动

			if (getScrollY() >= imageView.getHeight()) {
				alpha = 255;
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
			}
			int currentItem = mTabLayout.getSelectedTabPosition();
			// Saves alpha even when the header is not fully scrolled past, so a partly faded value
			// is kept for this tab.
			Constants.location.put(currentItem, (int) alpha);// 颜色值保存到集合中
			System.out.println("当前保存的颜色：" + Constants.location.get(currentItem));
			break;
		case SCROLL_STATE_TOUCH_SCROLL:// 拖动
			scrollYs = getScrollY();
			if (scrollYs >= imageView.getHeight()) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
			}
			System.out.println("滚动式scrollY:" + scrollYs);
			break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 获取图片位置
		int scrollYs = 0;
		int[] listLocation = new int[2];
		imageView.getLocationOnScreen(listLocation);
		int imageHeight = imageView.getHeight();
		int tvState = listLocation[1];// 图片在屏幕上的纵坐标
		scrollYs = getScrollY();// 当前的listView距离顶部图片的距离了
		System.out.println("scrollYs:" + scrollYs);

		// The header moved down, toward the top of the list, and the bar is not fully transparent.
		// Alpha falls with the scroll, and at 0 the bar switches to a faint black tint.
		if (tvState > lastPonsition && lastPonsition != 0 && alpha > 0) {// 图片下移，标签栏逐渐变透明
			alpha = ((double) scrollYs / (double) imageHeight) * 255;// 透明度变化
																		// 背景
																		// alpha=0-255
																		// （top=0--底部）
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
			if (alpha == 0) {
				mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
			}
		}
		// The header moved up while still in view, with the bar not yet opaque. Alpha rises with
		// the scroll and is capped at 255.
		if (tvState < lastPonsition && alpha < 255 && lastPonsition != 0 && scrollYs <= imageHeight) {
			alpha = ((double) scrollYs / (double) imageHeight) * 255;// 透明度变化
																		// 背景
																		// alpha=0-255
																		// （top=0--底部）
			if (alpha >= 255) {
				alpha = 255;
			}
			if (scrollYs > 530) {
				alpha = 255;
			}
			System.out.println("alpha:" + alpha);
			System.out.println("scrollY:" + scrollYs);
			mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
		}
		// A y of 0 is not recorded, so lastPonsition keeps the previous value and 0 still means
		// none recorded.
		if (tvState != 0) {
			lastPonsition = tvState;// 记录上次图片的位置
		}
		if (lastPonsition != 0 && imagePonsition == 0) {// 记录图片停留的位置高度
			imagePonsition = lastPonsition;
		}
	}

	// 获取/计算当前的listView距离顶部图片的距离
	public int getScrollY() {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

}
