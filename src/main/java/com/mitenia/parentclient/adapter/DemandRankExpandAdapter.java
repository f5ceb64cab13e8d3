/*
 * Backs an expandable list of on-demand media rankings: each group is one media category, and its
 * children are that category's ranked items, held as a list of lists that setData swaps wholesale.
 * getGroupView draws a category banner and title, the expand arrow and the summed click count.
 * getChildView binds one media row and wires three click paths. The favourite button toggles
 * through the TCP service, the demand button sends a play command to the bound toy, and the row
 * click previews locally through onMediaPreview and the OnDemandMediaControl. After a preview the
 * list is refreshed so the playing row picks up its animated circular icon.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.parentclient.widget.RoundImageView;

import java.util.List;

public class DemandRankExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	private List<List<DemandMedia>> mData = null;
	private OnDemandMediaControl mController;
	private Activity mContext;
	ImageLoader imageLoader;
	Animation rotateAnima;
	private Animation mRemoteAnim;
	private int[] GROUP_BANNER_IDS = new int[] {
			R.drawable.ondemand_rank_group_banner_song,
			R.drawable.ondemand_rank_group_banner_music,
			R.drawable.ondemand_rank_group_banner_story,
			R.drawable.ondemand_rank_group_banner_traditional_culture,
			R.drawable.ondemand_rank_group_banner_knowlege,
			R.drawable.ondemand_rank_group_banner_cartoon,

	};

	public DemandRankExpandAdapter(OnDemandMediaControl controller,
			Activity context, List<List<DemandMedia>> data) {
		mController = controller;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		// The shared loader is fetched once here, while child rows go through
		// ImgLoadSingleton.loadRemoteImage directly.
		imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
		initRotateAnima(context);
		// mRemoteAnim is the animation started on the icon of whichever child reports isPlaying;
		// the linear interpolator keeps its speed constant.
		mRemoteAnim = AnimationUtils.loadAnimation(context,
				R.anim.remote_control);
		LinearInterpolator lir = new LinearInterpolator();
		mRemoteAnim.setInterpolator(lir);
	}

	/**
	 * Only replaces the reference; callers must call notifyDataSetChanged themselves for the list
	 * to redraw.
	 */
	public void setData(List<List<DemandMedia>> data) {
		mData = data;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Positions past the end of mData report zero children instead of throwing.
		if (groupPosition < mData.size()) {
			return mData.get(groupPosition).size();	
		}
		return 0;
	}

	public DemandMedia getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public int getGroupCount() {
		return mData.size();
	}

	public List<DemandMedia> getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	/**
	 * Ids are plain positions, so they shift whenever setData changes the lists.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gViewHolder = null;
		int totalCount = 0;
		if (convertView == null) {
			gViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(
					R.layout.ondemand_rank_group_item_layout, parent, false);
			gViewHolder.mMediaTypeBanner = (ImageView) convertView
					.findViewById(R.id.demand_rank_group_banner);
			gViewHolder.mMediaTypeText = (TextView) convertView
					.findViewById(R.id.demand_rank_group_type_text);
			gViewHolder.mMediaTypeIcon = (ImageView) convertView
					.findViewById(R.id.demand_rank_group_type_icon);
			gViewHolder.mTryCountText = (TextView) convertView
					.findViewById(R.id.demand_rank_group_trycount);
			gViewHolder.mPostFixText = (TextView) convertView
					.findViewById(R.id.demand_rank_group_postfix);
			gViewHolder.mGroupArrow = (ImageView) convertView
					.findViewById(R.id.demand_rank_group_expand_arrow);
			convertView.setTag(gViewHolder);
		} else {
			gViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// A category with no items is hidden rather than removed, so group positions still line up
		// with the banner and title arrays.
		if ( mData.get(groupPosition).size()==0) {
			convertView.setVisibility(View.GONE);
		}else {
			convertView.setVisibility(View.VISIBLE);
		}
		
		// Banner and title are both indexed by groupPosition, so mData must not hold more groups
		// than GROUP_BANNER_IDS has entries (six).
		gViewHolder.mMediaTypeBanner
				.setImageResource(GROUP_BANNER_IDS[groupPosition]);
		gViewHolder.mMediaTypeText
				.setText(DemandMedia.MEDIA_TYPE_ARRAY[groupPosition]+"榜");
		if (isExpanded) {
			gViewHolder.mGroupArrow
					.setImageResource(R.drawable.recreation_rank_top_up);
		} else {
			gViewHolder.mGroupArrow
					.setImageResource(R.drawable.recreation_rank_top_down);
		}
		// The header count is the sum of clickcount over the group's items, for example 120 + 30 +
		// 5 gives 155, formatted by Utils.stringForCount.
		for (DemandMedia  demand: mData.get(groupPosition)) {
			totalCount += demand.clickcount;
		}
		gViewHolder.mTryCountText.setText(Utils.stringForCount(totalCount));
		return convertView;
	}

	public View getChildView(final int groupPosition, final int position, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder wrapper;
		if (convertView == null) {
			wrapper = new ChildViewHolder();
			convertView = mInflater.inflate(
					R.layout.recreation_page_listview_item, null);
			wrapper.icon = (RoundImageView) convertView
					.findViewById(R.id.recreation_category_item_icon);
			wrapper.name = (TextView) convertView.findViewById(R.id.media_name);
			wrapper.time = (TextView) convertView.findViewById(R.id.media_time);
			wrapper.shipin = (ImageView) convertView
					.findViewById(R.id.media_shipin);
			wrapper.yinyue = (ImageView) convertView
					.findViewById(R.id.media_yinyue);
			wrapper.isfavouriteIcon = (ImageView) convertView
					.findViewById(R.id.media_isfavourite_icon);
			wrapper.favouriteTv = (TextView) convertView
					.findViewById(R.id.media_isfavourite_tv);
			wrapper.favourite = (RelativeLayout) convertView
					.findViewById(R.id.favourite);
			wrapper.demand = (ImageView) convertView
					.findViewById(R.id.media_demand);
			wrapper.paiming = (ImageView) convertView
					.findViewById(R.id.rank_paiming);
			wrapper.demandll = (LinearLayout) convertView
					.findViewById(R.id.media_demand_ll);
			wrapper.favouritell = (LinearLayout) convertView
					.findViewById(R.id.favourite_ll);
			convertView.setTag(wrapper);

		} else {
			wrapper = (ChildViewHolder) convertView.getTag();
		}
		
		// Only the first two ranks get a badge; the explicit GONE is needed because recycled rows
		// may still show an earlier badge.
		if (position == 0) {
			wrapper.paiming.setBackgroundResource(R.drawable.recreation_rank_one);
			wrapper.paiming.setVisibility(View.VISIBLE);
		}else if (position == 1) {
			wrapper.paiming.setBackgroundResource(R.drawable.recreation_rank_two);
			wrapper.paiming.setVisibility(View.VISIBLE);
		}else {
			wrapper.paiming.setVisibility(View.GONE);
		}
		

		final DemandMedia media = mData.get(groupPosition).get(
				position);
		String tag = "";
		tag = position + "";
		// The child position is passed as the load tag, as a string.
		ImgLoadSingleton.getInstance(mContext).loadRemoteImage(wrapper.icon, media.picurl,
				tag, R.drawable.demand_default);

		// Animation is cleared before restarting so a recycled row never keeps a stale animation,
		// and a playing item switches to a circular icon.
		if (media.isPlaying()) {
			wrapper.icon.clearAnimation();
			wrapper.icon.setType(RoundImageView.TYPE_CIRCLE);
			wrapper.icon.startAnimation(mRemoteAnim);
		} else {
			wrapper.icon.setType(RoundImageView.TYPE_ROUND);
			wrapper.icon.clearAnimation();
		}
		wrapper.name.setText(media.name);
		wrapper.time.setText("时长 "
				+ secondToMinute(Utils.getMediaLengthInt(media.length)));
		// Formats other than these two leave both icons as the recycled row had them.
		if ("视频".equals(media.format)) {
			wrapper.shipin.setVisibility(View.VISIBLE);
			wrapper.yinyue.setVisibility(View.GONE);
		} else if ("音频".equals(media.format)) {
			wrapper.shipin.setVisibility(View.GONE);
			wrapper.yinyue.setVisibility(View.VISIBLE);
		}
		if (media.isfavourite == 0) {
			wrapper.isfavouriteIcon
					.setBackgroundResource(R.drawable.recreation_categroy_item_shoucang_off);
			wrapper.favouriteTv.setText("收藏");
		} else {
			wrapper.favouriteTv.setText("已收藏");
			wrapper.isfavouriteIcon
					.setBackgroundResource(R.drawable.recreation_categroy_item_shoucang_on);
		}
		wrapper.favouritell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Offline taps refresh the list and show a toast without changing the favourite
				// state.
				if (!Utils.isNetworkAvaible(mContext)) {
					notifyDataSetChanged();
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));
					return;
				}
				if (Utils.setNoMoreClick(mContext))
					return;
				// Adding a favourite is sent at once with value 1; the request key joins the
				// positions, for example group 2, child 5 gives "2_5". Removing one goes through a
				// confirmation dialog first.
				if (media.isfavourite == 0) {
					MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid,
							media.id, media.isfavourite == 0 ? 1 : 0,
							groupPosition + "_" + position);
				} else {
					showFavouriteDialog(groupPosition, position,media);
				}
			}

		});

		wrapper.demandll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playing on the toy needs, in order: network, the s_play permission flag, a bound
				// toy id for this parent and the toy being online; the first failing check shows a
				// toast and stops.
				if (!Utils.isNetworkAvaible(mContext)) {
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));
					return;
				}

				if (!TempCache.s_play) {
					Utils.showToast(mContext, mContext.getResources().getString(R.string.you_are_not_permissions));

					return;
				}
				String currentToyidWithPid = Pref
						.getCurrentToyidWithPid(mContext,MyApp.s_pid);
				if (currentToyidWithPid == null) {
					Utils.showToast(mContext, "尚未绑定机器人 ,请添加至少一个机器人");
					return;
				}
				if (MyApp.s_isCurrentToyOnline) {					
					// isDemand is set before the commands go out. The play command carries name,
					// url and category joined by semicolons, followed by an on-demand event for
					// the media id.
					TempCache.isDemand = true;
					MyApp.getTcpService().sendControlCmd(MyApp.s_pid,currentToyidWithPid,"play",
							media.name+";"+media.url+";"+media.cate);
					MyApp.getTcpService().sendOnDemandEvent(MyApp.s_pid,media.id,Pref.getCurrentToyidWithPid(MyApp.s_pid));
				} else {
					Utils.showToast(mContext, "机器人不在线");
					return;

				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvaible(mContext)) {
					Utils.showToast(mContext,
							mContext.getString(R.string.http_network_disconnect));
					return;
				}
				if(v.getTag().equals("cancel")){
					final DemandMedia media = mData.get(groupPosition).get(
							position);
					onMediaPreview(media);
					return ;
				}
				// With the Wi-Fi-only preview preference on and no Wi-Fi, a prompt dialog asks
				// first; only its confirm button starts the preview.
				if (Pref.getOnlyWifiPreview(mContext,MyApp.s_pid) && !Utils.isNetworkWifi(mContext)) {
					Dialog builder = new Dialog(mContext, R.style.dialog);
					View dialView = LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt_layout, null);
					builder.setContentView(dialView);
					dialView.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMediaPreview(media);
							builder.dismiss();
						}
					});
					dialView.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
					});
					builder.show();
				}else {
					final DemandMedia media = mData.get(groupPosition).get(
							position);
					onMediaPreview(media);
				}
								
				
				
			}
		});
		return convertView;
	}

	private class ChildViewHolder {
		RoundImageView icon;
		TextView name;
		TextView time;
		ImageView shipin;
		ImageView yinyue;
		ImageView isfavouriteIcon;
		TextView favouriteTv;
		ImageView demand;
		ImageView paiming;
		RelativeLayout favourite;
		LinearLayout demandll;
		LinearLayout favouritell;
 
	}

	private class GroupViewHolder {
		ImageView mMediaTypeBanner;
		ImageView mMediaTypeIcon;
		TextView mMediaTypeText;
		TextView mPostFixText;
		TextView mTryCountText;
		ImageView mGroupArrow;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Confirming sends the same favourite event as the add path, with the value flipped from the
	 * current state (1 becomes 0), and the same group_position key.
	 */
	private void showFavouriteDialog(final int groupPosition,final int position,final DemandMedia demand) {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View dialView = LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_view, null);
		((TextView)dialView.findViewById(R.id.textview)).setText("您是否取消该收藏？");
		dialView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialView.findViewById(R.id.commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid,
								demand.id, demand.isfavourite == 0 ? 1 : 0,
								groupPosition + "_" + position);
						dialog.dismiss();
					}
				});		
		dialog.setContentView(dialView);
		dialog.show();
	}
	public void onMediaPreview(DemandMedia demand) {
		// While the player controller is showing, the same format toggles the item (close if it is
		// playing, otherwise start). A different format closes the other format's media before
		// starting. With no controller showing, playback simply starts.
		if (OnDemandPlayer.getInstance().isControllerShowing()) {
			if (demand.format.equals(OnDemandPlayer.getInstance()
					.getPlayMode())) {
				if (demand.isPlaying()) {
					mController.closeFormatMedia(demand);
				} else {
					mController.startPlayMedia(demand);
				}
			} else {
				mController.closeOtherFormatMedia(demand);
				mController.startPlayMedia(demand);
			}
			
		} else {
			mController.startPlayMedia(demand);
		}
		// Redraws every row so the play state drives each icon's shape and animation.
		notifyDataSetChanged();
	}
	public void initRotateAnima(Context pContext) {
		// Loops the keep_rotate animation at constant speed; with fill-after it stays at its final
		// frame when it ends.
		rotateAnima = AnimationUtils.loadAnimation(pContext,
				R.anim.keep_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnima.setFillAfter(true); // 停在终点位置
		rotateAnima.setFillBefore(false);
		rotateAnima.setInterpolator(lir);
		rotateAnima.setRepeatMode(Animation.RESTART);
	}

	/**
	 * Seconds are zero padded: 125 gives "2:05".
	 */
	public static String secondToMinute(int second) {
		// Minutes are not padded or wrapped into hours, so 3725 gives 62 and 5 seconds, "62:05".
		return second / 60 + ":" + (second % 60 < 10 ? "0" : "") + second % 60;
	}
}
