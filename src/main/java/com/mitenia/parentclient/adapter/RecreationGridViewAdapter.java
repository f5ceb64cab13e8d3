package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.parentclient.R;

/**
 * Shows one grid cell per entry of the given drawable-ID array, using the entry as the cell icon's
 * background. Each call inflates a new cell.
 */
public class RecreationGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private int[] iconID;

	public RecreationGridViewAdapter(Context context, int[] iconID) {
		this.mContext = context;
		this.iconID = iconID;
	}

	@Override
	public int getCount() {
		// The array length sets the cell count; an empty array gives an empty grid.
		return this.iconID.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with a null parent and ignores convertView, so every call builds a new cell.
		View view = LayoutInflater.from(mContext).inflate(R.layout.recreation_gridview_item,null);
		ImageView iconView=(ImageView) view.findViewById(R.id.recreation_top_icon);
		iconView.setBackgroundResource(iconID[position]);
		return view;
	}

}
