/*
 * Binds a flat list of lessons to the rows of a plain ListView, reusing the lesson child layout.
 * Each row shows the lesson's image, name and chapters. setMenuByState then picks the action
 * panels from the lesson status: a progress bar with a cancel panel, an assign panel, or a star
 * rating with reward and complete panels. When the current toy resolves to the M8 model,
 * hideAssignView hides all of them instead. Click handlers first check for a network connection,
 * then send add, cancel or reward requests through the app's TCP service, each tagged with a
 * "type,position" string. Cancelling a lesson that already has progress goes through a
 * confirmation dialog first.
 */
package com.mitenia.parentclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.LessonEntry;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.HorizontalProgressBarWithNumber;
import com.mitenia.parentclient.widget.RoundRectImageView;

import java.util.List;

public class LearnFragAdapter extends BaseAdapter {
	/**
	 * Shared by the assign listener of every row, so the 500 ms debounce applies across the whole
	 * list, not per row.
	 */
	private long lastClickTime;// 上次按下的时间
	private List<LessonEntry> list = null;
	private Context mContext = null;

	public LearnFragAdapter(List<LessonEntry> list, Context context) {
		this.list = list;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0; getView reads rows straight from the list by
	 * position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent ViewGroup, so the root element's layout parameters are not
			// resolved against the list here.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.learn_list_child_item, null);
			viewHolder.icon = (RoundRectImageView) convertView
					.findViewById(R.id.learn_lesson_entry_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_title);
			viewHolder.chapters = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_chapters);
			viewHolder.ageGroup = (TextView) convertView
					.findViewById(R.id.learn_lesson_entry_age_group);

			viewHolder.assignView = convertView
					.findViewById(R.id.learn_lesson_assign_view);
			viewHolder.cancelView = convertView
					.findViewById(R.id.learn_lesson_cancel_view);
			viewHolder.completeView = convertView
					.findViewById(R.id.learn_lesson_complete_view);
			viewHolder.cancelButton = (Button) convertView
					.findViewById(R.id.learn_lesson_cancel_button);
			viewHolder.rewardView = convertView
					.findViewById(R.id.learn_lesson_reward_view);
			viewHolder.star1 = (ImageView) convertView
					.findViewById(R.id.learn_lesson_star1);
			viewHolder.star2 = (ImageView) convertView
					.findViewById(R.id.learn_lesson_star2);
			viewHolder.star3 = (ImageView) convertView
					.findViewById(R.id.learn_lesson_star3);
			viewHolder.linStar = (LinearLayout) convertView
					.findViewById(R.id.learn_lesson_star);
			viewHolder.progress = (HorizontalProgressBarWithNumber) convertView
					.findViewById(R.id.learn_lesson_progressBar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final LessonEntry lesson = list.get(position);
		// The image cache key combines lesson id and position, e.g. lesson 12 at row 3 gives
		// "12-3".
		String imgKey = lesson.lid + "-" + position;
		viewHolder.icon.setBorderRadius(10);
		// A lesson with no image URL gets the default drawable set directly, which also replaces
		// any image left on a recycled row.
		if (lesson.img != null) {
			ImgLoadSingleton.getInstance(mContext).loadRemoteImage(
					viewHolder.icon, lesson.img,
					imgKey,
					R.drawable.demand_default);
		} else {
			viewHolder.icon.setImageResource(R.drawable.demand_default);
		}

		viewHolder.title.setText(lesson.name);
		viewHolder.chapters.setText(lesson.chapters);
		viewHolder.ageGroup.setText("难度系数:" + lesson.lnd);

		// The model is looked up from the toy id that Pref returns for MyApp.s_pid on every bind,
		// so a change of toy alters the panels at the next redraw.
		if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(mContext,
				MyApp.s_pid)) == RobotModel.M8) {
			hideAssignView(viewHolder);
		} else {
			setMenuByState(viewHolder, lesson.status, lesson);
		}

		viewHolder.assignView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.isNetworkAvaible(mContext))// 无可用网络
				{
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));// 给用户一个提示
					return;
				}

				long currentTime = System.currentTimeMillis();
				long timeDistance = currentTime - lastClickTime;
				// Clicks within 500 ms of the last accepted one are dropped. Taps at 1000 and 1300
				// ms give a distance of 300, so the second tap is ignored and lastClickTime stays
				// at 1000. A zero or negative distance, such as after the clock moves back, is let
				// through.
				if (timeDistance > 0 && timeDistance < 500) {
					return; // 按的太快就什么都不干了
				}
				lastClickTime = currentTime;

				// The model is checked again at click time; for M8 a not-supported toast is shown
				// instead of sending a request.
				if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(
						mContext, MyApp.s_pid)) != RobotModel.M8) {
					// The tag is "type,position", e.g. a type of 2 at row 5 gives "2,5".
					MyApp.getTcpService().addTaskNew(
							lesson.lid,
							lesson.type + ","
									+ position);
				} else {
					CToast.showCustomToast(mContext, mContext.getResources()
							.getString(R.string.functionNotSupport));
				}
			}
		});

		viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.isNetworkAvaible(mContext))// 无可用网络
				{
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));// 给用户一个提示
					return;
				}

				// Only a percent of exactly 0 skips the dialog; any other value, even 0.01, asks
				// first.
				if (lesson.percent == 0) {// 点击取消作业按钮，如果进度为0，直接取消。
					MyApp.getTcpService().cancelTaskNew(
							lesson.taskid,
							lesson.type + ","
									+ position);
				} else {
					// 如果进行中点击取消作业，给家长一个提示
					showRemindDialog(position, lesson);
				}
			}
		});

		viewHolder.completeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.isNetworkAvaible(mContext))// 无可用网络
				{
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));// 给用户一个提示
					return;
				}

				// Both the complete and reward panels call rewardTaskNew with the task id. The
				// complete panel also passes true, and its tag ends in ",complete"; the reward
				// panel's tag ends in ",reward".
				MyApp.getTcpService().rewardTaskNew(
						lesson.taskid,
						true,
						lesson.type + ","
								+ position + ",complete");
			}
		});

		viewHolder.rewardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.isNetworkAvaible(mContext))// 无可用网络
				{
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));// 给用户一个提示
					return;
				}

				MyApp.getTcpService().rewardTaskNew(lesson.taskid,
						lesson.type + "," + position + ",reward");
			}
		});

		return convertView;
	}

	/**
	 * 提示家长是否取消进行中的作业
	 */
	private void showRemindDialog(final int position, final LessonEntry lesson) {
		// Dismissing the dialog sends nothing; confirming sends the same cancel request as the
		// zero-progress path and then closes it.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText("您是否取消该作业？");
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MyApp.getTcpService().cancelTaskNew(lesson.taskid, lesson.type + "," + position);
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 根据课程的星星设置星星
	 */
	public static void setIsHaveStar(ViewHolder viewHolder, int star) {
		// Fills the first star stars with the filled drawable and the rest with the empty one. A
		// value of 2 gives two filled and one empty, and any value outside 1 to 3, including 0,
		// shows three empty stars.
		switch (star) {
		case 1:
			viewHolder.star1.setImageResource(R.drawable.learn_lesson_have_star);
			viewHolder.star2
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			viewHolder.star3
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			break;
		case 2:
			viewHolder.star1.setImageResource(R.drawable.learn_lesson_have_star);
			viewHolder.star2.setImageResource(R.drawable.learn_lesson_have_star);
			viewHolder.star3
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			break;
		case 3:
			viewHolder.star1.setImageResource(R.drawable.learn_lesson_have_star);
			viewHolder.star2.setImageResource(R.drawable.learn_lesson_have_star);
			viewHolder.star3.setImageResource(R.drawable.learn_lesson_have_star);
			break;
		default:
			viewHolder.star1
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			viewHolder.star2
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			viewHolder.star3
					.setImageResource(R.drawable.learn_lesson_nohave_star);
			break;
		}
	}

	/**
	 * 根据课程的状态设置相应的布局
	 */
	public static void setMenuByState(ViewHolder viewHolder, int state,
			LessonEntry lesson) {
		// 将所有按钮设置为不可见
		viewHolder.assignView.setVisibility(View.GONE);
		viewHolder.cancelView.setVisibility(View.GONE);
		viewHolder.rewardView.setVisibility(View.GONE);
		viewHolder.ageGroup.setVisibility(View.GONE);
		viewHolder.progress.setVisibility(View.GONE);
		viewHolder.completeView.setVisibility(View.GONE);
		viewHolder.linStar.setVisibility(View.GONE);
		switch (state) {
		// Each case starts from everything hidden above, since a recycled row may still show the
		// panels of another status.
		case 0: // 已进行
			viewHolder.progress.setVisibility(View.VISIBLE);
			// percent is treated as a fraction: 0.456 becomes Math.round(45.6) = 46 on the bar.
			viewHolder.progress.setProgress((int) Math
					.round(lesson.percent * 100));
			viewHolder.cancelView.setVisibility(View.VISIBLE);
			break;
		case 1: // 可进行
			viewHolder.assignView.setVisibility(View.VISIBLE);
			viewHolder.ageGroup.setVisibility(View.GONE);
			break;
		case 2: // 已完成，此时可进行评价
			viewHolder.rewardView.setVisibility(View.VISIBLE);
			setIsHaveStar(viewHolder, lesson.star);
			viewHolder.linStar.setVisibility(View.VISIBLE);
			viewHolder.completeView.setVisibility(View.VISIBLE);
			break;
		// 3 and 4 fall through to default, so these statuses and any unknown status look like
		// status 1.
		case 3:// 已完成，新增加
		case 4: // 失败
		default: // 故始终放在最后
			viewHolder.assignView.setVisibility(View.VISIBLE);
			viewHolder.ageGroup.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * M8机型没有任务下载功能，隐藏所有操作视图
	 * 
	 * @param holder
	 */
	private void hideAssignView(ViewHolder holder) {
		// Hides the same seven views that setMenuByState resets first, without then showing any of
		// them.
		holder.assignView.setVisibility(View.GONE);
		holder.cancelView.setVisibility(View.GONE);
		holder.rewardView.setVisibility(View.GONE);
		holder.ageGroup.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		holder.completeView.setVisibility(View.GONE);
		holder.linStar.setVisibility(View.GONE);
	}

	/**
	 * Cached in the row's tag so getView looks views up only when it inflates a new row.
	 */
	private class ViewHolder {
		RoundRectImageView icon;
		TextView title;
		TextView chapters;
		TextView ageGroup; // 适用年龄

		View assignView; // 添加课程到任务

		View cancelView; // 状态：进行中，任务下载视图, 需要取消此次作业的上传，将状态设为 4
		View completeView; // 状态：已完成，仅供家长点击
		Button cancelButton;

		View rewardView; // 状态：已完成，显示评价星星、评语等，可提交作业给家长

		ImageView star1;
		ImageView star2;
		ImageView star3;

		LinearLayout linStar;

		HorizontalProgressBarWithNumber progress;
	}
}
