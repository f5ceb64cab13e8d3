/*
 * Binds RecentAction entries to list rows, where each row's look is decided by its subcate string.
 * getItemViewType maps subcate to a numeric kind held in the shared field mType and from it to one
 * of two row layouts. getView calls it first, then reads mType to pick the layout, a random
 * background drawable, and how the name and answerForChaType fields fill the title and content.
 * getTime turns each row's timestamp into a today, yesterday or date label, and the footer
 * constructor shows a per-type empty state when the list starts empty.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The only per-row state is mType, which each getView call overwrites, so every row is bound from
 * its own subcate.
 */
public class MyListAdapter extends BaseAdapter {
    private List<RecentAction> mList;
    private Context context;
    private RelativeLayout emptyView;//空视
    private TextView tv_up;
    private TextView tv_down;
    private Button btn_dian;
    private ListView listView;
    private LinearLayout noNet;

    /**
     * This constructor sets context, which getView needs to inflate rows. The footer constructor
     * takes its context from the list view.
     */
    public MyListAdapter(int type, List<RecentAction> list, ListView listView, Activity context) {
        this.mList = list;
        this.listView = listView;
        this.context = context;
    }

    private boolean isSwitch;

    /**
     * Takes its context from lv and seeds mType with the type, though getItemViewType replaces
     * mType before any row is bound.
     */
    public MyListAdapter(final int type, List<RecentAction> list, ListView lv, RelativeLayout footerView) {
        mType = type;
        this.mList = list;
        this.context = lv.getContext();
        emptyView = (RelativeLayout) footerView.findViewById(R.id.list_emptyview);
        ImageView iv_bg = (ImageView) footerView.findViewById(R.id.iv_bg);
        // Only a null or empty list at construction sets up the empty view; its button gets a
        // background but is hidden for every type, so this empty state has no action.
        if (list == null || list.size() == 0) {
            lv.setEmptyView(emptyView);
            tv_up = (TextView) emptyView.findViewById(R.id.tv_rec_bg_up);
            tv_down = (TextView) emptyView.findViewById(R.id.tv_rec_bg_down);
            btn_dian = (Button) emptyView.findViewById(R.id.btn_rec_bg_dian);
            btn_dian.setBackgroundResource(R.drawable.icon_qudianbokankan);
            btn_dian.setVisibility(View.GONE);
            // Types 0 to 5 choose an image and text, with types 0 and 1 sharing one image; any
            // other type keeps the layout's image and text.
            switch (type) {
                case 0: //问答
                    iv_bg.setImageResource(R.drawable.icon_xiaohua);
                    tv_up.setText("最近没有小主人的问答记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 1: //笑话
                    iv_bg.setImageResource(R.drawable.icon_xiaohua);
                    tv_up.setText("最近没有小主人的笑话记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 2://谜语
                    iv_bg.setImageResource(R.drawable.icon_miyu);
                    tv_up.setText("最近没有小主人的谜语记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 3: //百科问答
                    iv_bg.setImageResource(R.drawable.icon_baikewenda);
                    tv_up.setText("最近没有小主人的百科问答记录哦");
                    tv_down.setText("快去看看吧!");
                    break;
                case 4: //趣味对话
                    iv_bg.setImageResource(R.drawable.icon_quweiwenda);
                    tv_up.setText("最近没有小主人的趣味对话记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 5: //脑筋急转弯
                    iv_bg.setImageResource(R.drawable.icon_naojinjizhuanwan);
                    tv_up.setText("最近没有小主人的脑筋急转弯记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls the position-based methods
        // below.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Kinds 1 and 3 share one layout and all other kinds share the second, matching the two
        // values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        String subcate = mList.get(i).subcate;
        // A subcate outside the five labels, Q&A for example, maps to 0, the Q&A type. A null
        // subcate throws in the string switch.
        switch (subcate) {
            case "笑话":
                mType = 1;
                break;
            case "谜语":
                mType = 2;
                break;
            case "百科问答":
                mType = 3;
                break;
            case "趣味对话":
                mType = 4;
                break;
            case "脑筋急转弯":
                mType = 5;
                break;
            default:
                mType = 0;
                break;
        }
        // Example: a subcate matching the third label sets mType 3 and returns view type 0, the
        // row_list_item layout; the fourth label sets mType 4 and returns 1.
        if (mType == 1 || mType == 3) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Written by getItemViewType as a side effect, so its value belongs to the position last
     * passed to that method.
     */
    int mType;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This call comes first because it sets mType for this position, which the layout choice
        // and all binding below read.
        int type = getItemViewType(position);
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout follows the same mType split as getItemViewType, so a convertView the
            // ListView recycles for this view type already has the matching layout and holder.
            if (mType == 1 || mType == 3) {// 0 :百科 、笑话
                view = View.inflate(context, R.layout.row_list_item, null);
            } else {//1 : 谜语、  趣味对话、  脑筋急转弯
                view = View.inflate(context, R.layout.row_list_items, null);
            }
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            holder.image = (ImageView) view.findViewById(R.id.iv_image);
            holder.itemTitle = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);//将Holder存储到view
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Four ARGB colours; only the mType 2 branch draws from them, for the answer prefix.
        int[] color1 = {0xff99d15d, 0xffff748c, 0xff199adb, 0xfffbb150};
        if (mType == 1) {
            final int[] bg1 = {R.drawable.icon_xiaohua_a, R.drawable.icon_xiaohua_b, R.drawable.icon_xiaohua_c, R.drawable.icon_xiaohua_d};
            // Each branch picks its background at random on every bind, so a row rebound after
            // scrolling can show a different drawable than before.
            Random rd = new Random();
            int type3 = rd.nextInt(bg1.length);
            final int b = bg1[type3];
            holder.image.setBackgroundResource(b);
            // Only an exact empty string falls back to the fixed label; a null answerForChaType
            // goes to setText as is.
            if ("".equals(mList.get(position).answerForChaType)) {
                holder.title.setText("笑话");
            } else {
                holder.title.setText(mList.get(position).answerForChaType);
            }
            holder.content.setText(mList.get(position).name);
            holder.itemTitle.setText(mList.get(position).subcate);
            getTime(position, holder);

        } else if (mType == 3) {
            final int[] bg2 = {R.drawable.icon_wenda_a, R.drawable.icon_wenda_b, R.drawable.icon_wenda_c, R.drawable.icon_wenda_d};
            Random rad2 = new Random();
            int type2 = rad2.nextInt(bg2.length);
            final int index = bg2[type2];
            holder.image.setBackgroundResource(index);
            holder.title.setText(mList.get(position).name);
            holder.content.setText(mList.get(position).answerForChaType);
            holder.itemTitle.setText(mList.get(position).subcate);
            getTime(position, holder);

        } else if (mType == 2) {
            final int[] bg3 = {
                    R.drawable.icon_miyu_a,
                    R.drawable.icon_miyu_b,
                    R.drawable.icon_miyu_c,
                    R.drawable.icon_miyu_d
            };
            Random rad3 = new Random();
            int type3 = rad3.nextInt(bg3.length);
            final int index = bg3[type3];
            holder.image.setBackgroundResource(index);
            int type4 = rad3.nextInt(color1.length);
            final int color_title2 = color1[type4];
            // The content is the fixed prefix plus answerForChaType, with only the prefix
            // coloured: the span runs from 0 to the prefix length of 7 characters, and
            // SPAN_EXCLUSIVE_INCLUSIVE extends the colour over text inserted at its end.
            SpannableStringBuilder builder = new SpannableStringBuilder("[ 谜底 ] " + mList.get(position).answerForChaType);    //谜底标签用随机颜色
            ForegroundColorSpan redSpan3 = new ForegroundColorSpan(color_title2);
            builder.setSpan(redSpan3, 0, "[ 谜底 ] ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(mList.get(position).name);
            holder.content.setText(builder);
            holder.itemTitle.setText(mList.get(position).subcate);
            getTime(position, holder);

        } else if (mType == 4) {
            final int[] bg4 = {
                    R.drawable.icon_quwei_a,
                    R.drawable.icon_quwei_b,
                    R.drawable.icon_quwei_c,
                    R.drawable.icon_quwei_d,
                    R.drawable.icon_quwei_e
            };
            Random rad5 = new Random();
            int type5 = rad5.nextInt(bg4.length);
            final int index = bg4[type5];
            holder.image.setBackgroundResource(index);
            holder.title.setText(mList.get(position).name);
            holder.content.setText(mList.get(position).answerForChaType);
            holder.itemTitle.setText(mList.get(position).subcate);
            getTime(position, holder);
        } else {//脑筋急转弯
            // This branch serves mType 0 as well as 5, so rows whose subcate matches no label get
            // the same drawables and field layout as kind 5.
            final int[] bg5 = {
                    R.drawable.icon_naojin_a,
                    R.drawable.icon_naojin_b,
                    R.drawable.icon_naojin_c,
                    R.drawable.icon_naojin_d};
            Random rad6 = new Random();
            int type6 = rad6.nextInt(bg5.length);
            final int index = bg5[type6];
            holder.image.setBackgroundResource(index);
            holder.title.setText(mList.get(position).name);
            holder.content.setText(mList.get(position).answerForChaType);
            holder.itemTitle.setText(mList.get(position).subcate);
            getTime(position, holder);
        }

        return view;
    }

    /**
     * 获取时间，今天显示 今天、昨天显示 昨天
     */
    public void getTime(int position, ViewHolder holder) {
        // Builds today's date as yyyyMMdd and the row's time in milliseconds from its seconds
        // timestamp.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String currentTime = format.format(date);
        String noon = Utils.simpleDateStringFromLong(mList.get(position).timeStamp * 1000L);
        String s = Utils.simpleTimeStringFromLong(mList.get(position).timeStamp * 1000L);
        // Six zeros are appended to today's date and parsed with a twelve-digit pattern; parse
        // reads from the start, and the resulting instant is the boundary the row time is measured
        // against.
        String time = currentTime + "000000";
        long todaymurls = mList.get(position).timeStamp * 1000L;
        long ii = 1000L;
        //今天零点
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddhhmm");
        try {
            // l is the boundary minus the row time in ms: a row 2 hours before the boundary gives
            // 7,200,000, a row after it gives zero or less.
            long l = format2.parse(time).getTime() - todaymurls;
            // A gap up to 86,400,000 ms, one day, gets the yesterday label with the clock time;
            // zero or less gets today; anything older shows the date string alone.
            if (l > 0 && l <= (24 * 60 * 60 * ii)) { // 昨天
                holder.time.setText("昨天:" + s);
            } else if (l <= 0) {
                //设置今天
                holder.time.setText("今天:" + s);
            } else {
                //按照月和日期进行设置
                holder.time.setText(noon);
            }
        } catch (ParseException e) {
            // On a parse failure the time view keeps its earlier text, which on a recycled row is
            // the previous item's label.
            e.printStackTrace();
        }
    }

    /**
     * Filled once per inflated row; both layouts are searched for the same ids.
     */
    class ViewHolder {
        TextView time;
        TextView title;
        TextView content;
        ImageView image;
        TextView itemTitle;
    }

}
