/*
 * Shows a list of media items; each row has a picture, name, category, duration, a preview or
 * trial button, a play button and a favourite toggle. mOriginalValues holds the items given at
 * construction, and list holds the rows now shown, which filter(String) or FormatFilter replace
 * with items whose format matches. A row's preview button state depends on whether the
 * OnDemandPlayer controller is showing and whether the item is playing. The string tag set on the
 * button during binding tells its click handler whether to start or cancel. Clicks go to
 * onMediaPreview, which delegates to the OnDemandMediaControl and redraws, or to the TCP service
 * for play and favourite commands.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.AffirmDialog;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.parentclient.widget.ViewClick;

import java.util.ArrayList;
import java.util.List;

public class DemandMediaAdapter extends BaseAdapter {
    /**
     * Rows currently displayed; starts as the same object as mOriginalValues and is swapped for
     * filtered lists.
     */
    private List<DemandMedia> list;
    private Activity mContext;
    private OnDemandMediaControl mController;
    /**
     * Set only when FormatFilter runs with a non-empty constraint.
     */
    String mLastFilterFormat;
    /**
     * A single field shared by all rows; initRotateAnima replaces it with a new object, so a later
     * cancel acts on the most recently loaded animation.
     */
    Animation rotateAnima;
    /**
     * FormatFilter holds this while it copies mOriginalValues on the filter's worker thread.
     */
    private final Object mLock = new Object();
    private String mFilterType = "全部";//全部、视频或音频
    ImageLoader imageLoader;
    private FormatFilter mFormatFilter;
    /**
     * The full item set from the constructor; the filters read it and never add to it or remove
     * from it.
     */
    private List<DemandMedia> mOriginalValues;

    public DemandMediaAdapter(OnDemandMediaControl controller, Activity context, List<DemandMedia> list) {
        mController = controller;
        this.mContext = context;
        this.list = list;
        mOriginalValues = list;
        imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
        // Loaded here so rotateAnima is non-null before any row reaches the cancel call in
        // getView.
        initRotateAnima(mContext);
    }


    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    public Filter getFilter() {
        if (mFormatFilter == null) {
            mFormatFilter = new FormatFilter();
        }
        return mFormatFilter;
    }

    /**
     * 过滤数据
     *
     * @param typeName 过滤参数
     * @return 过滤后的数量
     */
    public int filter(String typeName) {
        this.mFilterType = typeName;
        // 全部 restores the full list, and the shown list becomes the very object passed to the
        // constructor.
        if ("全部".equals(mFilterType)) {
            list = mOriginalValues;
            notifyListChange(list);
            return list.size();
        }

        // Any other name keeps only the items whose format equals it exactly; if none match, the
        // shown list becomes empty and 0 is returned. typeName must not be null, since it reaches
        // mFilterType.equals.
        List<DemandMedia> tmpList = new ArrayList<DemandMedia>();
        for (DemandMedia m : mOriginalValues) {
            if (mFilterType.equals(m.format)) {
                tmpList.add(m);
            }
        }
        this.notifyListChange(tmpList);
        return tmpList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Child views are inflated and looked up only for a new row. A recycled row reuses the
        // holder from its tag, so every field below must be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.demand_media_list_item, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.demand_media_icon_image);
            holder.formatLabel = (ImageView) view.findViewById(R.id.demand_media_format_label);
            holder.name = (TextView) view.findViewById(R.id.demand_media_title);
            holder.fireView = (ImageView) view.findViewById(R.id.demand_media_fire);

            holder.rankInfoView = view.findViewById(R.id.demand_media_rankinfo);
            holder.base = (TextView) view.findViewById(R.id.demand_media_base);
            holder.period = (TextView) view.findViewById(R.id.demand_media_period);

            holder.tryImage = (ImageView) view.findViewById(R.id.demand_media_try_image);
            holder.tryText = (TextView) view.findViewById(R.id.demand_media_try_text);

            holder.ondemandImage = (ImageView) view.findViewById(R.id.demand_media_ondemand_image);//播放按钮
            holder.favouriteImage = (ImageView) view.findViewById(R.id.demand_media_favourite_image);//收藏图片
            holder.favouriteText = (TextView) view.findViewById(R.id.demand_media_favourite_text);//收藏文字


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final DemandMedia mi = list.get(position);
        mi.getIconId();

        //播放列表显示图片
        String key = position + "";
        // The key is the row position as text, e.g. "3" for the fourth row, not the item id.
        ImgLoadSingleton.getInstance(mContext).loadRemoteImage(holder.icon, mi.picurl, key, R.drawable.demand_default);

        holder.name.setText(mi.name);
        holder.base.setText("类别:" + mi.cate);
        holder.period.setText("时长:" + secondToMinute(Utils.getMediaLengthInt(mi.length)));
        // Rank info is always hidden and the category line shown, which resets whatever a recycled
        // row had.
        holder.rankInfoView.setVisibility(View.GONE);
        holder.base.setVisibility(View.VISIBLE);

        //=============显示预览或取消================
        if (mi.cate.equals("动画片")) {
            // Items in this category (动画片) always show the 详情 button with the preview tag and
            // never spin; mi.cate must not be null here.
            holder.tryText.setText("详情");
            holder.tryImage.setTag("preview");
            holder.tryImage.clearAnimation();
        } else {
            resetTryImageAndText(holder, mi.format);//先初始化


            if (OnDemandPlayer.getInstance().isControllerShowing()) {

                // While the controller is shown, the playing item gets the blue icon for its
                // format, the spin and the cancel tag that the click handler checks.
                if (list.get(position).isPlaying()) {
                    if ("视频".equals(mi.format)) {
                        holder.tryImage.setBackgroundResource(R.drawable.ondemand_media_preview_blue);
                    } else if ("音频".equals(mi.format)) {
                        holder.tryImage.setBackgroundResource(R.drawable.ondemand_media_try_blue);
                    }
                    // Each playing row gets its own animation object.
                    initRotateAnima(mContext);
                    holder.tryImage.startAnimation(rotateAnima);
                    holder.tryText.setText("取消");
                    holder.tryImage.setTag("cancel");
                } else {
                    resetTryImageAndText(holder, mi.format);//试听或预览
                    // Clears only this row's own animation, so a spinning row is not affected.
                    holder.tryImage.clearAnimation();
                }
            } else {//Player弹出框未显示
                // With the controller hidden no row may spin, so the shared animation is cancelled
                // as well as the row's own.
                resetTryImageAndText(holder, mi.format);//试听或预览
                rotateAnima.cancel();
                holder.tryImage.clearAnimation();
            }
        }

        //收藏
        if (mi.isfavourite == 1) {//已收藏
            // Only the values 1 and 0 are handled; any other value leaves the favourite image and
            // text from the row's previous use.
            holder.favouriteImage.setBackgroundResource(R.drawable.ondemand_media_favourited_icon);
            holder.favouriteText.setText("已收藏");
        } else if (mi.isfavourite == 0) {//未收藏
            holder.favouriteImage.setBackgroundResource(R.drawable.ondemand_media_favourite_icon);
            holder.favouriteText.setText("收藏");
        }


        //===========事件监听============
        holder.tryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens offline except the toast. The item is read from list at click
                // time, using the position captured at bind.
                if (!Utils.isNetworkAvaible(mContext)) {
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }

                // A cancel tag skips the Wi-Fi check below, so stopping playback never asks for
                // confirmation.
                if (v.getTag().equals("cancel")) {//取消当前资源的处理
                    DemandMedia mi = list.get(position);
                    onMediaPreview(mi);
                    return;
                }

                // With the only-Wi-Fi preference on and a non-Wi-Fi network, the preview waits for
                // confirmation in a dialog; otherwise it starts at once.
                boolean isWifiPreview = Pref.getOnlyWifiPreview(mContext, MyApp.s_pid);

                if (!isWifiPreview || Utils.isNetworkWifi(mContext)) {//非仅WIFI下预览 或者 WIFI网络预览
                    DemandMedia mi = list.get(position);
                    onMediaPreview(mi);

                } else {//当仅WiFi网络播放时 非WiFi网络时提示
                    // Confirm starts the preview and dismisses the dialog; cancel only dismisses
                    // it.
                    final AffirmDialog dialog = new AffirmDialog(R.layout.dialog_prompt_layout);
                    dialog.setListener(new ViewClick() {
                        @Override
                        public void setclick(View v) {
                            v.findViewById(R.id.PromptDaialog_tv_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DemandMedia mi = list.get(position);
                                    onMediaPreview(mi);
                                    dialog.dismiss();
                                }
                            });
                            v.findViewById(R.id.PromptDaialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    FragmentManager fm = mContext.getFragmentManager();
                    dialog.show(fm, "Reservation");
                }

            }
        });


        //点击播放按钮
        holder.ondemandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a current toy id the play command is not sent; with one, it is sent only
                // while the toy is marked online.
                String tyid = Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid);
                if (tyid == null) {
                    Toast.makeText(mContext, "尚未绑定机器人 ,请添加至少一个机器人", Toast.LENGTH_SHORT).show();
                } else if (MyApp.s_isCurrentToyOnline) {//在线
                    // The flag is set before the commands go out. The play payload joins name, url
                    // and category with semicolons, and a second event reports the item id.
                    TempCache.isDemand = true;
                    MyApp.getTcpService().sendControlCmd(MyApp.s_pid, tyid, "play", mi.name + ";" + mi.url + ";" + mi.cate);
                    MyApp.getTcpService().sendOnDemandEvent(MyApp.s_pid, mi.id, Pref.getCurrentToyidWithPid(MyApp.s_pid));
                } else {
                    Toast.makeText(mContext, "机器人不在线", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //收藏点击
        holder.favouriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state inverts isfavourite: 0 becomes 1 and any other value becomes
                // 0. The last argument pairs position and id, e.g. "3_42". The row is not redrawn
                // here, since mi is left unchanged.
                int bflag = mi.isfavourite == 0 ? 1 : 0;
                MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, mi.id, bflag, position + "_" + mi.id);

            }
        });

        return view;
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    public void onMediaPreview(DemandMedia mi) {//预览或取消当前资源
        // There are three cases. If the controller is shown and the format matches the player's
        // mode, this item toggles: it closes if playing, else starts. If the format differs, the
        // other format is closed first. If the controller is hidden, the other format is also
        // closed before starting.
        if (OnDemandPlayer.getInstance().isControllerShowing()) {//结束上次预览
            if (mi.format.equals(OnDemandPlayer.getInstance().getPlayMode())) {//当再次点击的是经播资源 则取消
                if (mi.isPlaying()) {
                    mController.closeFormatMedia(mi);//关闭播放格式的播放
                } else {
                    mController.startPlayMedia(mi);
                }
            } else {//点击了另外模式的资源
                mController.closeOtherFormatMedia(mi);//不是播放格式
                mController.startPlayMedia(mi);
            }
        } else {//关闭后第一次使用预览
            mController.closeOtherFormatMedia(mi);
            mController.startPlayMedia(mi);
        }

        // Redraws so that every row's button, tag and spin reflect the new playing state.
        this.notifyDataSetChanged();
    }


    public void notifyListChange(List<DemandMedia> tmpList) {
        // Only the shown list is replaced; mOriginalValues keeps all items.
        list = tmpList;
        this.notifyDataSetChanged();
    }

    public void initRotateAnima(Context context) {
        // Linear interpolation keeps the spin at a constant speed, fillAfter holds the last frame,
        // and RESTART begins each repeat from the start.
        rotateAnima = AnimationUtils.loadAnimation(context, R.anim.keep_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnima.setFillAfter(true);
        rotateAnima.setFillBefore(false);
        rotateAnima.setInterpolator(lin);
        rotateAnima.setRepeatMode(Animation.RESTART);
    }

    public void resetTryImageAndText(ViewHolder h, String type) {
        // Only the two format values are handled; any other format leaves the row's label, icon,
        // text and tag as they were.
        if ("视频".equals(type)) {
            h.formatLabel.setVisibility(View.VISIBLE);
            h.tryImage.setBackgroundResource(R.drawable.ondemand_media_preview_icon);
            h.tryText.setText("预览");
            h.tryImage.setTag("preview");
        } else if ("音频".equals(type)) {
            // INVISIBLE hides the format label for audio but keeps its space in the layout.
            h.formatLabel.setVisibility(View.INVISIBLE);
            h.tryImage.setBackgroundResource(R.drawable.ondemand_media_try_icon);
            h.tryText.setText("试听");
            h.tryImage.setTag("preview");
        }
    }

    /**
     * Example: 125 seconds gives "2:05\""; seconds are zero-padded.
     */
    public static String secondToMinute(int sec) {
        // Minutes are not capped at 60, e.g. 3725 gives "62:05\"".
        int m = sec / 60;
        int s = sec % 60;
        return m + ":" + (s < 10 ? "0" : "") + s + "\"";
    }


    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        public ImageView icon, formatLabel, fireView;
        public TextView name;

        public View rankInfoView;
        public TextView base, period;

        public ImageView tryImage;
        public TextView tryText;

        public ImageView ondemandImage;
        public ImageView favouriteImage;
        public TextView favouriteText;

    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * shared list is copied under mLock before it is scanned.
     */
    class FormatFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty constraint yields a fresh copy of all items.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<DemandMedia> list;
                synchronized (mLock) {
                    list = new ArrayList<DemandMedia>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {

                // m.format must not be null, since equals is called on it.
                List<DemandMedia> newValues = new ArrayList<DemandMedia>();
                ArrayList<DemandMedia> values;
                synchronized (mLock) {
                    values = new ArrayList<DemandMedia>(mOriginalValues);
                }
                String format = prefix.toString();

                // This reads a copy of mOriginalValues, not the adapter's current list.
                for (DemandMedia m : values) {
                    // The format String is compared with the constraint's text.
                    if (m.format.equals(format)) {
                        newValues.add(m);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                mLastFilterFormat = prefix.toString();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result replaces the shown list; mOriginalValues stays as it is.
            list = (List<DemandMedia>) results.values;
            // An empty result still becomes the shown list, but the adapter signals invalidation
            // instead of a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
