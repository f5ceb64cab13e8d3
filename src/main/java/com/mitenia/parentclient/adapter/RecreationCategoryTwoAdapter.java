package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;

import java.util.List;

/**
 * Builds category rows from a list of names. The row at currentPos gets a visible marker. When
 * isRound is set, the first and last rows get rounded top and bottom backgrounds. A new view is
 * inflated for every call, and any recycled view passed in is ignored.
 */
public class RecreationCategoryTwoAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;
	/**
	 * Index of the selected row; a value outside the list range marks no row.
	 */
	private int currentPos;
	private boolean isRound;

	public RecreationCategoryTwoAdapter(Context context, List<String> list,
			int currentPos,boolean isRound) {
		this.mContext = context;
		this.list = list;
		this.currentPos = currentPos;
		this.isRound = isRound;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers work by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.recreation_category_two_item, null);
		TextView tv = (TextView) view.findViewById(R.id.cate_name);
		ImageView isShow = (ImageView) view.findViewById(R.id.cate_isShow);
		tv.setText(list.get(position));
		// In a one-item list both rounding checks match the same row, and the bottom background is
		// applied last, so it wins.
		if (isRound && position == 0) {
			view.setBackgroundResource(R.drawable.circle_top);
		}
		if (isRound && position == list.size() - 1) {
			view.setBackgroundResource(R.drawable.circle_bottom);
		}

		// Visibility is set in both branches so each row states its marker explicitly.
		if (currentPos == position) {
			isShow.setVisibility(View.VISIBLE);
		} else {
			isShow.setVisibility(View.GONE);
		}
		View topLines = view.findViewById(R.id.top_lines);
		// Only the first row shows the top divider line.
		if (position == 0) {
			topLines.setVisibility(View.VISIBLE);
		} else {
			topLines.setVisibility(View.GONE);

		}
		return view;
	}
}
