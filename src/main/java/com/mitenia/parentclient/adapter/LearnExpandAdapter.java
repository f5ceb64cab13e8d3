/*
 * Feeds an ExpandableListView with lessons grouped by type: each LessonType in the supplied list
 * is a group, and its lessonList entries are that group's children. Group rows show a banner and a
 * type label chosen by group position. Each group row also has an arrow whose clicks ask the
 * FragmentLearn given to setFragment to expand or collapse that group. Child rows show a lesson's
 * image, name, chapters and difficulty, and setMenuByState picks the action panel from the lesson
 * status. The assign and cancel panels send add or cancel requests through the app's TCP service,
 * tagged with the row's "group,child" position string.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.LessonEntry;
import com.mitenia.parentclient.entry.LessonType;
import com.mitenia.parentclient.fragments.FragmentLearn;
import com.mitenia.parentclient.util.ImgLoadSingleton;

import java.util.List;

public class LearnExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Held by reference as passed to the constructor, so changes made by the caller show up here;
	 * the list redraws only after notifyDataSetChanged is called.
	 */
	private List<LessonType> mLessonTypeList = null;
	FragmentLearn mFragment;
	
	public LearnExpandAdapter(Context context, List<LessonType> lessonTypeList) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLessonTypeList = lessonTypeList;
	}
	
	@Override
	public int getGroupCount() {
		return mLessonTypeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mLessonTypeList.get(groupPosition).lessonList.size();
	}

	@Override
	public LessonType getGroup(int groupPosition) {
		return mLessonTypeList.get(groupPosition);
	}

	@Override
	public LessonEntry getChild(int groupPosition, int childPosition) {

		return mLessonTypeList.get(groupPosition).lessonList
				.get(childPosition);
	}

	/**
	 * Ids are bare positions, which is why hasStableIds reports false: child 2 has id 2 in every
	 * group.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled convertView already
		// carries its holder in its tag.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.learn_list_group_item,
					parent, false);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.lesson_type_icon);
			holder.mIndicator = (ImageView) convertView
					.findViewById(R.id.lesson_indicator);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.lesson_type_textview);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The banner index wraps by the array length, so with three banners group 4 gets 4 % 3 =
		// 1, the second banner. The type label wraps the same way over FragmentLearn's array.
		holder.typeIcon
				.setImageResource(LESSON_TYPE_BANNER_ARRAY[groupPosition%LESSON_TYPE_BANNER_ARRAY.length]);
		holder.typeText.setText(FragmentLearn.LEESSON_TYPE_ARRAY[groupPosition%FragmentLearn.LEESSON_TYPE_ARRAY.length]);
		
		// isExpanded is final, so the arrow listener below uses the expanded state from when this
		// row was last bound, not a live value.
		if (isExpanded) {
			holder.mIndicator
					.setImageResource(R.drawable.main_recent_arrow_up);
		} else {
			holder.mIndicator
					.setImageResource(R.drawable.main_recent_arrow_down);
		}

		// A new listener replaces the old one on every bind, so a recycled row never keeps another
		// group's position.
		holder.mIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isExpanded) {
					mFragment.expand(groupPosition);
				} else {
					mFragment.collapse(groupPosition);
				}
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
	
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.learn_list_child_item,
					parent,false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.learn_lesson_entry_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_title);
			holder.chapters = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_chapters);
			holder.ageGroup = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_age_group);
			
			holder.assignView = convertView
					.findViewById(R.id.learn_lesson_assign_view);
			holder.cancelView = convertView
					.findViewById(R.id.learn_lesson_cancel_view);
			holder.cancelButton = (Button) convertView
					.findViewById(R.id.learn_lesson_cancel_button);
			holder.rewardView = convertView
					.findViewById(R.id.learn_lesson_reward_view);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		final LessonEntry lesson = mLessonTypeList.get(groupPosition).lessonList
				.get(childPosition);
		// Cache key for the image loader built from positions, e.g. "1-3" for the fourth lesson of
		// the second group.
		String imgKey = groupPosition + "-" + childPosition;
		
		
		// demand_default is passed as the default drawable resource for this load.
		ImgLoadSingleton.getInstance(mContext).loadRemoteImage(holder.icon, lesson.img, imgKey, R.drawable.demand_default);
		
		holder.title.setText(lesson.name);
		holder.chapters.setText(lesson.chapters);
		holder.ageGroup.setText("难度系数:"+ lesson.lnd); 

		//用户状态：(0:已进行，1:可进行，2:已完成，3:已完成以后新增，4:失败)
		setMenuByState(holder, lesson.status);
			
		holder.assignView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is the row's position string, e.g. "0,2" for the third
				// lesson of the first group.
				MyApp.getTcpService().addTaskNew(lesson.lid, groupPosition + "," + childPosition);
			}
		});
		
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel request uses the lesson's task id rather than its lesson id, together
				// with the same position string.
				MyApp.getTcpService().cancelTaskNew(lesson.taskid, groupPosition + "," + childPosition);
			}
		});
	
		
		return convertView;
	}

	/**
	 * Cached in the group row's tag so that rebinding skips findViewById.
	 */
	private class GroupViewHolder {
		private ImageView typeIcon;
		private TextView typeText;
		private ImageView mIndicator; 
	}

	private class ChildViewHolder {
		ImageView icon;
		TextView title;
		TextView chapters;
		TextView ageGroup; // 适用年龄

		View assignView; // 添加课程到任务
		
		View cancelView; // 状态：进行中，任务下载视图，  需要取消此次作业的上传，将状态设为 4	
		Button cancelButton;
			
		View rewardView; // 状态：已完成，显示评价星星、评语等，可提交作业给家长
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/** 
	 * 设置菜单按钮根据状态 
	 */
	public static void setMenuByState(ChildViewHolder holder, int state){
		//将所有按钮设置为不可见
		holder.assignView.setVisibility(View.GONE);
		holder.cancelView.setVisibility(View.GONE);
		holder.rewardView.setVisibility(View.GONE);
		holder.ageGroup.setVisibility(View.GONE);
			
		//用户状态：(0:已进行，1:可进行，2:已完成，3:已完成以后(新增)，4:失败)
		switch(state){
		// Each case starts from the all-hidden state set above, so only the panels a case names
		// become visible; status 2, for example, shows only rewardView.
		case 0: //已进行，此时不产生新任务
			holder.cancelView.setVisibility(View.VISIBLE);
			break;
		case 1: 
			holder.assignView.setVisibility(View.VISIBLE); 
			holder.ageGroup.setVisibility(View.GONE);
			break;
		case 2: //已完成，此时可进行评价
			holder.rewardView.setVisibility(View.VISIBLE);
			break;
		// Status 3 has no statements and falls through to 4 and default. Those statuses and any
		// unknown value therefore show the assign panel, just like status 1.
		case 3:   
			
		case 4:   
		default: //故始终放在最后
			holder.assignView.setVisibility(View.VISIBLE); 
			holder.ageGroup.setVisibility(View.GONE);
			break;
		}
		
	}

	/**
	 * Must be called before any group arrow is tapped, because the arrow's click handler calls
	 * mFragment, which is null until this runs.
	 */
	public void setFragment(FragmentLearn fragment) {
		mFragment = fragment;
	}
	
	
/**
 * Indexed by group position modulo its length in getGroupView. It is an instance field, so each
 * adapter holds its own array.
 */
public int[] LESSON_TYPE_BANNER_ARRAY = {
		R.drawable.learn_lesson_banner_math,// 数学
		R.drawable.learn_lesson_banner_english,// 英语
		R.drawable.learn_lesson_banner_culture// 人文素养
	};
}
