/*
 * Shows recent activity in an expandable list, one group per category: entertainment (娱乐,
 * "video"), study (学习, "lesson") and Q&A (问答, "chat"). In each inner list, entry 0 is the group's
 * header and the remaining entries are its children. For that reason getChildrenCount subtracts
 * one and getChildView reads childPosition + 1. While fewer than three groups exist, each
 * getGroupView call appends one group of placeholder entries for the missing categories and
 * notifies the list, so the groups grow toward three. Child icons load through Volley's
 * ImageLoader, and a recycled row cancels its earlier request first.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.fragments.FragmentMain;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;

	/**
	 * The outer list holds the groups and each inner list holds the header at index 0 followed by
	 * the children. It must be mutable, because getGroupView appends to it.
	 */
	private List<List<RecentAction>> mData = null;
	private int[] icon_bg = new int[] { R.drawable.main_recreation_bg,
			R.drawable.main_study_bg, R.drawable.main_problem_bg };
	private Context mContext;

	ImageLoader imageLoader;

	FragmentMain mFragment;
	
	public MainExpandAdapter(Context mContext, List<List<RecentAction>> mData,
			FragmentMain mFragment) {
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		this.mFragment = mFragment;
		this.imageLoader = ImgLoadSingleton.getInstance(
				this.mContext).getImageLoader();
	}

	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged afterwards so the
	 * list re-reads the counts.
	 */
	public void setData(List<List<RecentAction>> mData) {
		this.mData = mData;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	//子项最近的条数
	@Override
	public int getChildrenCount(int groupPosition) {
		// The header entry is drawn by getGroupView, so a group of n entries has n - 1 children;
		// for example, 4 entries give 3.
		return mData.get(groupPosition).size() - 1;
	}

	@Override
	public List<RecentAction> getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public RecentAction getChild(int groupPosition, int childPosition) {
		// childPosition is a raw index into the inner list, where 0 is the header; getChildView
		// adds 1 to skip it.
		return mData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each inflated group row gets one holder, stored as its tag for reuse.
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(
					R.layout.main_group_item_layout_sub, parent, false);
			holder.mShowBg = (ImageView) convertView
					.findViewById(R.id.main_rl_bg);
			holder.mActionTypeIcon = (ImageView) convertView
					.findViewById(R.id.recent_action_type_icon_child);
			holder.mActionType = (TextView) convertView
					.findViewById(R.id.recent_action_type_child);
			holder.mActionInfo = (TextView) convertView
					.findViewById(R.id.recent_action_info_child);
			holder.mTitileType = (TextView) convertView
					.findViewById(R.id.recent_action_type_title);
			holder.mActionTime = (TextView) convertView
					.findViewById(R.id.recent_action_time_child);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		//如果数据不足三组
		if(mData.size() == 0 || mData.get(groupPosition).size() == 0 || mData.size() < 3) {
			
			// The placeholders set only category; their other fields keep RecentAction's defaults.
			final List<RecentAction> list = new ArrayList<RecentAction>();
			// A new RecentAction object is created for each entry added to list.
			RecentAction moment = new RecentAction();
			
			if(mData.size() == 0) {  //mData为空
					moment.category = "video"; //创建娱乐
					list.add(moment);
					moment = new RecentAction();
					moment.category = "lesson"; //创建学习
					list.add(moment);
					moment = new RecentAction();
					moment.category = "chat"; //创建问答
					list.add(moment);
			}else if(mData.size() == 1) {
					// With one group, the placeholders cover the two categories its header lacks,
					// chosen from that header's Chinese label. A label outside the three leaves
					// the list empty, and the empty list is still appended.
					final String categoryCn =  getChild(0, 0).getCateCn();
					if (categoryCn.equals("学习")) {
						moment.category = "video"; //创建娱乐
						list.add(moment);
						moment = new RecentAction();
						moment.category = "chat"; //创建问答
						list.add(moment);
				} else if(categoryCn.equals("娱乐")) {
						moment.category = "lesson"; //创建学习
						list.add(moment);
						moment = new RecentAction();
						moment.category = "chat"; //创建问答
						list.add(moment);
				}else if (categoryCn.equals("问答")) {
						moment.category = "lesson";//创建学习
						list.add(moment);
						moment = new RecentAction();
						moment.category = "video"; //创建娱乐
						list.add(moment);
				}
			}else {
					// With two groups, removing their two labels from the three leaves the missing
					// one, which picks the single placeholder. For example, groups 学习 and 问答 leave
					// 娱乐, giving "video". If both groups share one label, two labels remain and
					// get(0) takes the first in list order.
					final List<String> catestrings = new ArrayList<String>();
					catestrings.add("学习");
					catestrings.add("娱乐");
					catestrings.add("问答");
				
					final RecentAction moment01 = getChild(0,0);
					final RecentAction moment02 = getChild(1,0);
					final String categoryCn0 =  moment01.getCateCn();
					final String categoryCn1 =  moment02.getCateCn();
					catestrings.remove(categoryCn0);
					catestrings.remove(categoryCn1);
					
					final String  categoryCn =  catestrings.get(0);
					if (categoryCn.equals("问答")) {
						moment.category = "chat";//创建问答
						System.out.println("创建问答");
						list.add(moment);
					}else if (categoryCn.equals("学习")) {
						moment.category = "lesson";//创建学习
						System.out.println("创建学习");
						list.add(moment);
					}else {
						moment.category = "video"; //创建娱乐
						System.out.println("创建娱乐");
						list.add(moment);
					}
			}
			// This relies on mData being a mutable list. The list is told that getGroupCount and
			// getChildrenCount changed.
			mData.add(list);
			notifyDataSetChanged();
		}
		
		
		// The header always comes from entry 0, so the group must not be empty here.
		final RecentAction mAction = getChild(groupPosition, 0);
		final int iconId = mAction.getCateIconId();
		holder.mActionTypeIcon.setImageResource(iconId);
		holder.mActionType.setText(mAction.subcate);
		holder.mActionInfo.setText(mAction.name);
		
		// Title and background are set only for the three known labels; any other label leaves a
		// recycled row's previous title and background in place.
		if (mAction.getCateCn().equals("娱乐")) {
				holder.mTitileType.setText(mAction.getCateCn());
				holder.mShowBg.setBackgroundResource(R.drawable.main_recreation_bg);
		}else if (mAction.getCateCn().equals("学习")) {
				holder.mTitileType.setText(mAction.getCateCn());
				holder.mShowBg.setBackgroundResource(R.drawable.main_study_bg);
		}else if (mAction.getCateCn().equals("问答")) {
				holder.mTitileType.setText(mAction.getCateCn());
				holder.mShowBg.setBackgroundResource(R.drawable.main_problem_bg);
		}
		
		
		//时间
		long timeStamp = mAction.timeStamp * 1000L;
		// timeStamp is in seconds; multiplying by 1000L above gives milliseconds in long
		// arithmetic. The diff text gets the suffix 前 ("ago") or is left empty when Utils returns
		// empty.
		long currentTime = System.currentTimeMillis();
		String actionTime = Utils.getTimeDiff(timeStamp, currentTime);
		holder.mActionTime
				.setText(!TextUtils.isEmpty(actionTime) ? actionTime + "前" : "");

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(
					R.layout.main_child_item_layout_sub, parent, false);
			holder.mActionTypeIcon = (ImageView) convertView
					.findViewById(R.id.recent_action_type_icon_child);
			holder.mActionType = (TextView) convertView
					.findViewById(R.id.recent_action_type_child);
			holder.mActionInfo = (TextView) convertView
					.findViewById(R.id.recent_action_info_child);
			holder.mActionTime = (TextView) convertView
					.findViewById(R.id.recent_action_time_child);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// This guard returns the row without binding it, so a recycled view keeps its earlier
		// contents.
		if(mData.get(groupPosition).size() == 0 || mData.size() == 0)
			return convertView;
		
		// The + 1 skips the header entry, so child 0 is entry 1 of the group.
		RecentAction mAction = getChild(groupPosition, childPosition + 1);

		int defaultIconId = mAction.getIconId();
		
		String iconPath = mAction.getPicUrl();
		// Cancelling the row's earlier request stops a late reply for a previous item from
		// overwriting this row's icon.
		if (holder.mImageRequest != null) {
			holder.mImageRequest.cancelRequest();
			holder.mImageRequest = null;
		}
		if (TextUtils.isEmpty(iconPath)) {
			holder.mActionTypeIcon.setImageResource(defaultIconId);
		} else {
			// getImageListener shows the default icon while loading and on error, and stores the
			// returned container so the next bind can cancel it.
			holder.mImageRequest = imageLoader.get(iconPath, ImageLoader.getImageListener(
					holder.mActionTypeIcon, defaultIconId, defaultIconId));
		}
		
		holder.mActionType.setText(mAction.subcate);
		holder.mActionInfo.setText(mAction.name);
		holder.mActionTime.setText(mAction.time);

		//用户最后的活动时间
		long timeStamp = mAction.timeStamp * 1000L;
		long currentTime = System.currentTimeMillis();
		String actionTime = Utils.getTimeDiff(timeStamp, currentTime);
		holder.mActionTime.setText(!TextUtils.isEmpty(actionTime) ? actionTime + "前": "");

		return convertView;
	}

	private class GroupViewHolder {
		TextView mTitileType;
		TextView mActionType;
		TextView mActionTime;
		TextView mActionInfo;
		ImageView mActionTypeIcon;
		ImageView mShowBg;

	}

	private class ChildViewHolder {
		TextView mActionType;
		TextView mActionTime;
		TextView mActionInfo;
		ImageView mActionTypeIcon;
		/**
		 * The in-flight icon request for this row, or null if none is pending.
		 */
		ImageLoader.ImageContainer mImageRequest;
	}

}
