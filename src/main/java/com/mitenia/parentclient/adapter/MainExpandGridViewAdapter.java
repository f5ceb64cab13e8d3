/*
 * Fills a grid of feature icons with labels, where each cell is inflated fresh on every bind. The
 * cell count is padded up to a multiple of three with blank white cells. Labels come from one of
 * two string arrays, chosen by TempCache.isShowDiy. fullPosition maps a grid cell to its place in
 * the full icon order, which decides whether the cell gets a red badge. Badge counts come from
 * Pref flags and OpenSqliteHelper queries keyed by the current toy and MyApp.s_pid.
 */
package com.mitenia.parentclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.fragments.FragmentMain;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;

import java.util.Set;

public class MainExpandGridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Drawable resource ids, one per cell, in the same order as the chosen label array.
	 */
	private int[] arr;

	/**
	 * Leaves context and arr null, so getCount and getView need one of the other constructors to
	 * have run.
	 */
	public MainExpandGridViewAdapter() {

	}

	public MainExpandGridViewAdapter(Context context, int[] arr) {
		this.context = context;
		this.arr = arr;
	}

	/**
	 * The fragment argument is accepted but not stored.
	 */
	public MainExpandGridViewAdapter(Context context, int[] arr, FragmentMain fm) {
		this.context = context;
		this.arr = arr;
	}

	@Override
	public int getCount() {

		// Pads to a full row of three. For example, 10 icons give (10 / 3 + 1) * 3 = 4 * 3 = 12
		// cells, while 9 stay 9; cells past arr.length are drawn blank.
		if (arr.length % 3 != 0) {
			return (arr.length / 3 + 1) * 3;
		}
		return arr.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The position in the full icon array of a grid position: without DIY the array lacks the
	 * story and DIY icons, so its friend and settings entries (8 and 9) stand at 9 and 11.
	 */
	public int fullPosition(int position) {
		// Every position above 9 also maps to 11, the same as 9.
		if (!TempCache.isShowDiy && position >= 8) {
			return position == 8 ? 9 : 11;
		}
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating anew on every call means no badge or blank styling carries over between cells,
		// but each bind repeats the Pref and database reads below.
		View view = LayoutInflater.from(context).inflate(R.layout.mian_gridview_item, null);
		ImageView main_item_iv = (ImageView) view.findViewById(R.id.main_item_iv);
		TextView main_item_tv = (TextView) view.findViewById(R.id.main_item_tv);

		String[] strs = TempCache.isShowDiy ? context.getResources().getStringArray(R.array.main_gridview)
				: context.getResources().getStringArray(R.array.main_gridview_no_diy);
		TextView notifier_red = ((TextView) view.findViewById(R.id.notifier_red));
		// Positions past arr become white filler cells. Real positions index strs as well, so the
		// label array must be at least as long as arr.
		if(arr.length < position + 1 ){
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
			main_item_iv.setBackgroundColor(context.getResources().getColor(R.color.white));
			main_item_tv.setText("");
		}else{
			main_item_iv.setBackgroundResource(arr[position]);
			main_item_tv.setText(strs[position]);
			view.setBackgroundResource(R.drawable.common_item_selector);
		}
		
		// All the badge flags are keyed by the current toy id for MyApp.s_pid, with the pid passed
		// as a string.
		boolean newUnSelect = Pref.getParentZoneNotify(context, Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid + "");
		Set<String> add_phone = Pref.getToyAddFriendNotifySet(context, Pref.getCurrentToyidWithPid(context, MyApp.s_pid), MyApp.s_pid + "");
		Pref.getNewMomentNotify(context, Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid + "");
		String notiftString = Pref.getToyGrowNotify(context, Pref.getCurrentToyidWithPid(context, MyApp.s_pid), MyApp.s_pid + "");
		// The stored value is read up to its first '.', so "3.5" gives 3. It must start with an
		// integer, or parseInt throws.
		int toyNoti = 0;
		if (notiftString != null && notiftString.length() > 0)
			toyNoti = Integer.parseInt(notiftString.split("\\.")[0]);
		// Badges depend on fixed positions 9, 1 and 2 of the full icon array. Changing the icon order
		// means changing these cases too. fullPosition maps the grid position onto the full array,
		// as FragmentMain does for clicks.
		switch (fullPosition(position)) {
		case 9:
			// The badge is hidden only when the parent-zone flag is off and the add-friend set is
			// empty. Otherwise the count is the pending requests in the database plus the set
			// size, so 2 requests and 1 number show 3.
			if (!newUnSelect && add_phone.size() <= 0) {
				notifier_red.setVisibility(View.GONE);
			} else {
				// 有新的数据

				int count = 0;
				count = OpenSqliteHelper.Request.getRequestCount(Pref.getCurrentToyidWithPid(context, MyApp.s_pid),
						MyApp.s_pid);
				count += add_phone.size();
				showNotifyRed(notifier_red, count);
			}
			break;
		case 1:
			// Any positive value shows a fixed count of 1, not the value itself.
			if (toyNoti > 0) {
				showNotifyRed(notifier_red, 1);
			}else {
				notifier_red.setVisibility(View.GONE);
			}
			break;
		case 2:
			// Counts media newer than the stored moment time for this toy; showNotifyRed hides the
			// badge when that count is 0.
			String toyId1 = Pref.getCurrentToyidWithPid(MyApp.s_pid);
			int latestMomentTime = Pref.getMomentUnselectTime(context, toyId1);
			int media_count = OpenSqliteHelper.Media.getLatestMediaCount(toyId1, MyApp.s_pid, latestMomentTime, -1);
			showNotifyRed(notifier_red, media_count);
			break;
		// Other cells keep the badge visibility from the freshly inflated layout.
		default:
			break;
		}

		return view;
	}

	// 显示红点计数，超过99显示省略号，不大于0则隐藏
	private void showNotifyRed(TextView notifier_red, int count) {
		// The badge is made visible first, then hidden again for counts of zero or less. For
		// example, 150 shows "···" and 42 shows "42".
		notifier_red.setVisibility(View.VISIBLE);
		if (count > 99) {
			notifier_red.setText("···");
		} else if (count > 0 && count <= 99) {
			notifier_red.setText(count + "");
		} else if(count <= 0){
			notifier_red.setVisibility(View.GONE);
		}
	}

}
