/*
 * Backs a ListView of on-demand media. Each row shows a cover, name, duration, a video or audio
 * badge and the favourite state. A row click previews the media through the shared
 * OnDemandMediaControl. The favourite control sends a toggle over the TCP service, and the demand
 * control asks the bound robot to play the item. The adapter reads the caller's list directly, so
 * changes to it show after notifyDataSetChanged. A playing item gets a circular icon running the
 * shared animation.
 */
package com.mitenia.parentclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class recreationCategoryAdapter extends BaseAdapter  {
    private Context mContext;
    private List<DemandMedia> list;
    /**
     * One Animation instance is shared by every row whose item is playing.
     */
    private Animation mRemoteAnim;
    private OnDemandMediaControl mController;

    public recreationCategoryAdapter(Context context, List<DemandMedia> list, OnDemandMediaControl controller) {

        mContext = context;
        this.list = list;
        this.mController = controller;
        mRemoteAnim = AnimationUtils.loadAnimation(mContext, R.anim.remote_control);
        // A linear interpolator makes the animation run at a constant rate.
        mRemoteAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder {
        RoundImageView icon;
        TextView name, time;
        ImageView shipin, yinyue;
        ImageView isfavouriteIcon, demand;
        TextView favouriteTv;
        RelativeLayout favourite;
        LinearLayout favouritell, demandll;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Inflation and findViewById run once per row view, and recycled views reuse the holder
        // stored in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.recreation_page_listview_item, null);
            holder.icon = (RoundImageView) view.findViewById(R.id.recreation_category_item_icon);
            holder.name = (TextView) view.findViewById(R.id.media_name);
            holder.time = (TextView) view.findViewById(R.id.media_time);
            holder.shipin = (ImageView) view.findViewById(R.id.media_shipin);
            holder.yinyue = (ImageView) view.findViewById(R.id.media_yinyue);
            holder.isfavouriteIcon = (ImageView) view.findViewById(R.id.media_isfavourite_icon);
            holder.favouriteTv = (TextView) view.findViewById(R.id.media_isfavourite_tv);
            holder.favourite = (RelativeLayout) view.findViewById(R.id.favourite);
            holder.favouritell = (LinearLayout) view.findViewById(R.id.favourite_ll);
            holder.demand = (ImageView) view.findViewById(R.id.media_demand);
            holder.demandll = (LinearLayout) view.findViewById(R.id.media_demand_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DemandMedia media = list.get(position);
        // The cover loads remotely, and the demand_default drawable is passed as the fallback
        // image.
        ImgLoadSingleton.getInstance(mContext).loadRemoteImage(holder.icon, media.picurl, position + "", R.drawable.demand_default);


        if (media.isPlaying()) {
            // The animation is cleared before it starts again, so a recycled row restarts it
            // cleanly instead of carrying over an earlier run.
            holder.icon.clearAnimation();
            holder.icon.setType(RoundImageView.TYPE_CIRCLE);
            holder.icon.startAnimation(mRemoteAnim);
        } else {
            holder.icon.setType(RoundImageView.TYPE_ROUND);
            holder.icon.clearAnimation();
        }
        holder.name.setText(media.name);
        // Length is parsed to whole seconds, then shown as minutes:seconds, for example 125 gives
        // "2:05".
        holder.time.setText("时长 " + secondToMinute(Utils.getMediaLengthInt(media.length)));
        // Formats other than these two strings leave both badges as the reused row last set them.
        if ("视频".equals(media.format)) {
            holder.shipin.setVisibility(View.VISIBLE);
            holder.yinyue.setVisibility(View.GONE);
        } else if ("音频".equals(media.format)) {
            holder.shipin.setVisibility(View.GONE);
            holder.yinyue.setVisibility(View.VISIBLE);
        }
        // An isfavourite of 0 means not favourited, and any other value counts as favourited.
        if (media.isfavourite == 0) {
            holder.favouriteTv.setText("收藏");
            holder.isfavouriteIcon.setBackgroundResource(R.drawable.recreation_categroy_item_shoucang_off);
        } else {
            holder.isfavouriteIcon.setBackgroundResource(R.drawable.recreation_categroy_item_shoucang_on);
            holder.favouriteTv.setText("已收藏");
        }
        // Listeners are set again on every bind so that they capture this row's position and
        // media, not those of the row the view last showed.
        holder.favouritell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Utils.isNetworkAvaible(mContext)) {
                    notifyDataSetChanged();
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                // When Utils.setNoMoreClick returns true, the click is dropped.
                if (Utils.setNoMoreClick(mContext)) {
                    return;
                }
                if (media.isfavourite == 0) {

                    // In this branch isfavourite is 0, so the requested state is 1. The last
                    // argument joins position and id, for example position 3 with id 42 gives
                    // "3_42".
                    MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, media.id, (media.isfavourite == 0 ? 1 : 0), position + "_" + media.id);

                } else {
                    // Removing a favourite goes through a confirmation dialog first.
                    showFavouriteDialog(position, media);
                }
            }
        });
        holder.demandll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNetworkAvaible(mContext)) {

                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }


                // The checks run in order: network, the play permission flag, a bound device id
                // for the current pid, then online status. Each failure ends with a toast.
                if (TempCache.s_play) {

                    if (Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid) != null) {

                        if (MyApp.s_isCurrentToyOnline) {
                            // The flag is set before the request goes out.
                            TempCache.isDemand = true;
                            MyApp.getTcpService().getMidWithId(media.id, media.name + ";" + media.url + ";" + media.cate + ";" + media.id);
                        } else {

                            Utils.showToast(mContext, "机器人不在线");
                        }
                        return;
                    } else {

                        Utils.showToast(mContext, "尚未绑定机器人 ,请添加至少一个机器人");
                    }
                } else {
                    Utils.showToast(mContext, mContext.getResources().getString(R.string.you_are_not_permissions));
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNetworkAvaible(mContext)) {

                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if (view.getTag().equals("cancel")) {
                    DemandMedia media = list.get(position);
                    onMediaPreview(media);
                } else {
                    // When wifi-only preview is on and the device is not on wifi, a prompt
                    // appears. Confirm previews the item and cancel only closes the dialog.
                    if (Pref.getOnlyWifiPreview(mContext, MyApp.s_pid) && !Utils.isNetworkWifi(mContext)) {
                        final Dialog builder = new Dialog(mContext, R.style.dialog);
                        View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt_layout, null);
                        builder.setContentView(view1);

                        view1.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The item is read again from the list when confirm is clicked, so
                                // it reflects the list at that moment.
                                DemandMedia media = list.get(position);
                                onMediaPreview(media);
                                builder.dismiss();
                            }
                        });
                        view1.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                builder.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    } else {
                        DemandMedia media = list.get(position);
                        onMediaPreview(media);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Asks for confirmation before unfavouriting, and only the commit button sends the toggle.
     */
    private void showFavouriteDialog(final int position, final DemandMedia media) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_view, null);

        ((TextView) view.findViewById(R.id.textview)).setText("您是否取消该收藏？");

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a favourited item isfavourite is nonzero, so this sends 0, which removes the
                // favourite.
                MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, media.id, (media.isfavourite == 0 ? 1 : 0), position + "_" + media.id);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 将秒换成“分：秒”格式
     */
    public static String secondToMinute(int second) {
        // Seconds are zero-padded: 65 gives "1:05".
        return second / 60 + ":" + (second % 60 < 10 ? "0" : "") + second % 60;
    }

    /**
     * Picks a controller action. If the controller is showing and the format matches the current
     * play mode, a playing item is closed and any other item is started. If the format differs,
     * the other format is closed before the item starts. If the controller is hidden, the item
     * simply starts. Each path then redraws the list so the rows' icon animations follow the play
     * state.
     */
    public void onMediaPreview(DemandMedia media) {
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            //点击相同格式的媒体id，分为播放和暂停
            if (media.format.equals(OnDemandPlayer.getInstance().getPlayMode())) {
                if (media.isPlaying()) {

                    mController.closeFormatMedia(media);
                    notifyDataSetChanged();
                } else {

                    mController.startPlayMedia(media);
                    notifyDataSetChanged();
                }
            } else {
                //关闭与当前不同的媒体格式并开启相应格式行为
                mController.closeOtherFormatMedia(media);

                mController.startPlayMedia(media);
                notifyDataSetChanged();
            }
        } else {
            //开启控制器

            mController.startPlayMedia(media);
            notifyDataSetChanged();
        }
    }
}
