package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.DemandMedia;

import java.util.List;
import java.util.Map;

/**
 * Builds list rows that pair a large icon and a small icon with up to three media names. The two
 * icon arrays are indexed by row position. The names come from a map whose keys are row position
 * plus one. Rows whose key is missing keep the layout's default text.
 */
public class RecreationListviewAdapter extends BaseAdapter {
	private Context mContext;
	private int[] iconId;
	private int[] smallIcon;
	/**
	 * Maps a 1-based row number to the media listed under that row.
	 */
	private Map<Integer,List<DemandMedia>> map;
	public RecreationListviewAdapter(Context context, int[] iconId,int[] smallIcon, Map<Integer, List<DemandMedia>> map) {
		this.mContext = context;
		this.iconId = iconId;
		this.smallIcon = smallIcon;
		this.map=map;
	}

	@Override
	public int getCount() {
		// The row count comes from iconId alone, so smallIcon must be at least as long as it.
		return iconId.length;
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.recreation_listview_item, null);
		ImageView iconImageView=(ImageView) view.findViewById(R.id.recreation_top_icon);
		ImageView smallImageView=(ImageView) view.findViewById(R.id.recreation_lsit_item_icon);
		iconImageView.setBackgroundResource(iconId[position]);
		smallImageView.setBackgroundResource(smallIcon[position]);
		TextView tv1=(TextView) view.findViewById(R.id.tv1);
		TextView tv2=(TextView) view.findViewById(R.id.tv2);
		TextView tv3=(TextView) view.findViewById(R.id.tv3);
		// Keys are 1-based: row 0 reads key 1, row 2 reads key 3.
		List<DemandMedia> dem = map.get(position+1);
		// A present list must hold at least three entries, because the first three are read
		// without a size check.
		if (dem!=null) {
			tv1.setText(dem.get(0).name);
			tv2.setText(dem.get(1).name);
			tv3.setText(dem.get(2).name);
		}
		return view;
	}

}
