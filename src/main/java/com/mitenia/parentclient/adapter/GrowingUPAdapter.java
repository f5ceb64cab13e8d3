/*
 * Binds a list of grouped RecentAction entries to list rows, one row per group. getView inflates a
 * row or reuses one through GroupViewHolder, reads only the first action of the group, and picks a
 * title, background and message from its category label. It then formats the action's
 * seconds-based timestamp. getItem and getItemId return fixed placeholders, so callers get no item
 * data from them.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;

import java.util.Date;
import java.util.List;

public class GrowingUPAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Each outer element is one row. getView reads only element 0 of the inner list, so every
	 * inner list must hold at least one entry or get(0) throws IndexOutOfBoundsException.
	 */
	private List<List<RecentAction>> mData = null;
	private int[] icon_bg = {R.drawable.main_recreation_bg, R.drawable.main_study_bg,R.drawable.main_problem_bg};
	ImageLoader imageLoader;

	public GrowingUPAdapter(Context context, List<List<RecentAction>> data) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
		imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GroupViewHolder holder = null;
		View itemView = convertView;
		// A null convertView means a fresh row: its views are looked up once and cached in the
		// tag, so a recycled row skips findViewById.
		if (convertView == null) {
			holder = new GroupViewHolder();
			itemView = mInflater.inflate(R.layout.main_group_item_layout_sub, viewGroup,
					false);
			holder.mShowBg = (ImageView) itemView.findViewById(R.id.main_rl_bg);
			holder.mTitileType = (TextView) itemView.findViewById(R.id.recent_action_type_title);
			holder.mActionTime = (TextView) itemView.findViewById(R.id.recent_action_time_child);
			holder.mActionname = (TextView) itemView.findViewById(R.id.growing_last_name);
			holder.lines = itemView.findViewById(R.id.growing_lines);
			itemView.setTag(holder);
		} else {
			holder = (GrowingUPAdapter.GroupViewHolder) itemView.getTag();
		}
		// The divider is hidden only on the last row and shown on all others. Both branches are
		// needed because a recycled row may arrive with either visibility; with five groups, only
		// position 4 hides it.
		if (position == mData.size()-1) {
			holder.lines.setVisibility(View.GONE);
		}else {
			holder.lines.setVisibility(View.VISIBLE);
		}
		
		RecentAction action = (RecentAction) mData.get(position).get(0);
		if (action != null) {
			action.getCateIconId();
			// Each of the three category labels is matched by exact equals and sets a title made
			// of the label plus a suffix, its own background drawable and a message. A null name
			// gives a fixed placeholder message. A label matching none of them leaves title,
			// background and message as the reused row had them.
			if(action.getCateCn().equals("娱乐")){
				holder.mTitileType.setText(action.getCateCn()+"类");
				holder.mShowBg.setBackgroundResource(R.drawable.main_recreation_bg);
				if (action.name == null) {
					holder.mActionname.setText("还没有小主人和机器人玩耍的足迹哦");
				}else {
					holder.mActionname.setText("小主人刚刚听了" + action.name);
				}
			}else if (action.getCateCn().equals("学习")) {
				holder.mTitileType.setText(action.getCateCn()+"类");
				holder.mShowBg.setBackgroundResource(R.drawable.main_study_bg);
				if (action.name == null) {
					holder.mActionname.setText("还没有小主人的学习记录哦");
				}else {
					holder.mActionname.setText("小主人刚刚学习" + action.name);
				}
			} else if (action.getCateCn().equals("问答")) {
				holder.mTitileType.setText(action.getCateCn()+"类");
				holder.mShowBg.setBackgroundResource(R.drawable.main_problem_bg);
				if (action.name ==null) {
					holder.mActionname.setText("还没有小主人和机器人的聊天记录哦");
				}else {
					// This branch appends subcate rather than name, while the null test still
					// looks at name.
					holder.mActionname.setText("小主人刚刚与机器人进行" + action.subcate);
				}
			}
			// The time is set only when a name exists; otherwise the time text is cleared.
			// timeStamp is in seconds, so it is multiplied by 1000L, as in 1700000000 to
			// 1700000000000 ms.
			if (action.name!=null) {
				holder.mActionTime.setText(Utils.getInfoTimeByDate(new Date(action.timeStamp*1000L)));
			} else {
				holder.mActionTime.setText("");
			}
		}
		return itemView;
	}

	/**
	 * Holds the row's views so a recycled row can be rebound without looking them up again.
	 */
	private class GroupViewHolder {
		public ImageView mShowBg;
		public TextView mTitileType;
		public TextView mActionTime;
		public TextView mActionname;
		public View lines;
	}
}
