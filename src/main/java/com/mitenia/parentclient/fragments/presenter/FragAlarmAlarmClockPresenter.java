/*
 * Stretches a ListView to the full height of its rows: each row is built from the adapter and
 * measured, and the row heights plus the dividers between them become the layout height.
 */
package com.mitenia.parentclient.fragments.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FragAlarmAlarmClockPresenter {

	/**
	 * 重新计算listview高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, so the current height is left unchanged.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Zero for both specs means MeasureSpec UNSPECIFIED with size 0, so each row reports
			// its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of rows, e.g. 3 rows of 50 px with a 2 px divider
		// give 150 + 2 × 2 = 154; max() keeps an empty list at 0 rather than −divider.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

		listView.setLayoutParams(params);
	}
}
