/*
 * Shows recent actions of one category, read from a cache file for the current toy, as a grid
 * under a header image. As the header scrolls away, a shared tab bar's blue background fades in.
 * onCreateView parses the cached JSON and filters it by the subcategory that type selects, then
 * wires the adapter, item clicks and this fragment as the scroll listener. onScroll derives the
 * tint's alpha from getScrollY and from how the header moved on screen. onScrollStateChanged
 * forces full opacity once the grid has scrolled past the header, and on idle records the alpha
 * for the selected tab in Constants.location.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class FragRecPage extends Fragment implements AbsListView.OnScrollListener {

	private GridViewsWithHeaderAndFooter gridView;
	private ImageView imageView;
	private List<RecentAction> list;
	private JSONObject recentJSON;
	// Besides the subcategory, type picks the header drawable in onCreateView, and type 5 also
	// turns off playback on item click.
	private int type = 0;     // 0 儿歌  1国学 2故事 3知识 4音乐 5动画
	// Current tint alpha, from 0 to 255, kept between scroll callbacks so onScroll can decide
	// whether to fade and the idle handler knows what to store.
	private double alpha = 0;
	private LinearLayout mLayout;
	// Header image's screen Y from the previous onScroll call; 0 means no reading yet, and
	// onScroll then skips both fade branches.
	private int lastPonsition = 0;
	// First non-zero header screen Y that onScroll saw.
	private int imagePonsition =0;
	private String mCategory = "recreation";
	private TabLayout mTabLayout;

	public FragRecPage() {
	}

	// tabLayout is the bar whose background the scroll handlers tint; type chooses the category as
	// listed above.
	public FragRecPage(int type,TabLayout tabLayout) {
		this.type = type;
		this.mTabLayout = tabLayout;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);
		mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
		imageView = (ImageView) mLayout.findViewById(R.id.imageview);
		gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
		gridView.addHeaderView(mLayout);
		// The cache file name is the current toy id plus "_recent_action.obj".
		String path = getActivity().getApplicationContext().getCacheDir()+ File.separator+ Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid)+"_recent_action.obj";
		String valuesJson = (String) Utils.readObjectFromFile(path);
		// With nothing cached no view is returned; a JSON parse failure only logs and leaves
		// recentJSON null for the parser.
		if (valuesJson == null) {
			return null;
		} else {
			try {
				recentJSON = new JSONObject(valuesJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		switch (type) {
		case 0:
			imageView.setImageResource(R.drawable.icon_erge);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "儿歌");
			break;
		case 1:
			imageView.setImageResource(R.drawable.icon_guoxue);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "国学");
			break;
		case 2:
			imageView.setImageResource(R.drawable.icon_gushi);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "故事");
			break;
		case 3:
			imageView.setImageResource(R.drawable.icon_zhishi);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "知识");
			break;
		case 4:
			imageView.setImageResource(R.drawable.icon_yinyue);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "音乐");
			break;
		case 5:
			imageView.setImageResource(R.drawable.icon_donghua);
			list = RecentAction.parseJsonStrForType(recentJSON, "video", "动画片");

			break;

		default:
			break;
		}
		Log.d("mmm", "list" + list.size());
		gridView.setAdapter(new MyGridViewAdapter(getActivity(), type, list, gridView, view, mCategory));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				RecentAction ra = list.get(position);
				String category = ra.category;
				if ("video".equals(category)) {
					// Only video items play, and never on the type 5 page; the URL goes to any
					// system app that can view it as 3gp video.
					if (type != 5) {
						Uri uri = Uri.parse(ra.url);
						//调用系统自带的播放器
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/3gp");
						startActivity(intent);
					}
				}
			}
		});
		gridView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 滚动条改变的时候，得到当前Grid的scrollY的值
			int scrollY = this.getScrollY();
			// Once the scroll offset reaches the header height the bar becomes fully opaque; below
			// that, the color is left as onScroll set it.
			if (scrollY >= imageView.getHeight()) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			}
			System.out.println("惯性scrollY:" + scrollY);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滚动条静止
			if (getScrollY() >= imageView.getHeight()) {
				alpha = 255;
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
			}
			// Stores the current alpha under the selected tab index, so the shared map keeps one
			// value per tab.
			int position = mTabLayout.getSelectedTabPosition();
			Constants.location.put(position, (int) alpha);
			System.out.println("当前保存的颜色：" + Constants.location.get(position));
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			int scrollY_push = this.getScrollY();
			if (scrollY_push >= imageView.getHeight()) {
				mTabLayout.setBackgroundColor(Color.argb(255, 48,143,207));
			}
			System.out.println("滚动式scrollY:" + scrollY_push);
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
		int scrollY = getScrollY();
		// The header moved down since the last call, so the user is scrolling back toward the top.
		// Alpha is recomputed only if it is above 2, e.g. scrollY 100 with a header height of 400
		// gives 63.75, drawn as 63.
		if (screenY > lastPonsition && lastPonsition!=0) {
			if (alpha>2) {
				alpha = ((double) scrollY / height) * 255;
				Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
				// A near-zero alpha swaps the blue for a faint black (alpha 50) instead of leaving
				// the bar fully clear.
				if (alpha<=2) {
					mTabLayout.setBackgroundColor(Color.argb(50,0,0,0));
				}
			}
		}
		// The header moved up: alpha rises only while it is below 220 and the offset is within the
		// header height. From 220 it snaps to 255, e.g. scrollY 360 of 400 gives 229.5, which
		// becomes 255.
		if (screenY < lastPonsition &&alpha < 220&&lastPonsition != 0) {
			if (scrollY <= height) {
				Log.d("nnn", "alphas ===" + alpha + "--" + lastPonsition);
				alpha = ((double) scrollY / height) * 255;
				if (alpha >= 220) {
					alpha = 255;
				}
				
				System.out.println("alpha:" + alpha);
				System.out.println("scrollY:" + scrollY);
				mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48,143,207));
				
			}
		}
		// A zero screen Y is never stored, so lastPonsition keeps its last real reading.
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
		// Estimates the offset from the first visible child: the part of it hidden above the top,
		// plus firstVisiblePosition times its height. For example, position 3, height 300 and top
		// -50 give 950; with no child the offset is 0.
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}
}
