/*
 * Supplies the pages of a cached view pager of function buttons, each page holding a top and a
 * bottom button row. The page count and the image and label arrays depend on the robot model read
 * from preferences for the current pid. S1 gets a single page with a reduced top row and a hidden
 * bottom row, and every other model gets two pages, with M2 using its own arrays on the second
 * page. Each label array also serves as the click type, so a tap reports the label of the pressed
 * button to the ItemClick set through setItemClick.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.BaseCachePagerAdapter;
import com.mitenia.parentclient.adapter.base.BaseHolder;
import com.mitenia.parentclient.adapter.holder.MainPagerTab1Holder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.widget.ItemClick;

import java.util.List;

public class MainTab1ViewpagerAdapter extends BaseCachePagerAdapter {
    /**
     * These strings are shown as button labels and are also the values handed to itemClick, so a
     * listener that dispatches on them must compare against these constants.
     */
    public static final String SETTING = "设置";
    public static final String RECORD = "成长记录";
    public static final String MEMBER = "成员管理";
    public static final String STORY = "自制故事";
    public static final String HAPPY = "精彩瞬间";
    public static final String HOBIT = "习惯培养";
    public static final String ALERM = "闹钟提醒";
    public static final String ANTI = "防沉迷";
    public static final String PUSH = "家长推送";
    public static final String LEARN = "教材定制";
    public static final String REMOTE_CONTROL = "远程控制";
    public static final String INDIVIDUALIZATION = "个性化";

    private ItemClick itemClick;

    private String WAITING = "敬请期待";
    /**
     * Each image array lines up by index with the label array of the same suffix, so image i goes
     * with label i; a 0 entry lines up with an empty label.
     */
    private int[] img1 = {R.drawable.main_page_fun_btn_hobit,
            R.drawable.main_page_fun_btn_learn,
            R.drawable.main_page_fun_btn_record,
            R.drawable.main_page_fun_btn_happy};
    private int[] img2 = {R.drawable.main_page_fun_btn_remote_control,
            R.drawable.main_page_fun_btn_anti,
            R.drawable.main_page_fun_btn_member,
            R.drawable.main_page_fun_btn_setting};
    private int[] img3 = {R.drawable.main_page_fun_btn_push,
            R.drawable.main_page_fun_btn_alerm,
            R.drawable.main_page_fun_btn_individualization,
            R.drawable.main_page_fun_btn_story};
    private int[] img4 = {R.drawable.main_page_fun_btn_expect,
            0,
            0,
            0,};

    private String[] txt1 = {HOBIT, LEARN, RECORD, HAPPY};
    private String[] txt2 = {REMOTE_CONTROL, ANTI, MEMBER, SETTING};
    private String[] txt3 = {PUSH, ALERM, INDIVIDUALIZATION, STORY};
    private String[] txt4 = {WAITING, "", "", ""};


    /**
     * In the M2 third row, INDIVIDUALIZATION is dropped, STORY moves into its slot and WAITING
     * fills the last slot. The M2 fourth row has no images and only empty labels.
     */
    private int[] img3M2 = {R.drawable.main_page_fun_btn_push,
            R.drawable.main_page_fun_btn_alerm,
            R.drawable.main_page_fun_btn_story,
            R.drawable.main_page_fun_btn_expect};
    private int[] img4M2 = {0,
            0,
            0,
            0,
    };
    private String[] txt3M2 = {PUSH, ALERM, STORY, WAITING, };
    private String[] txt4M2 = {"", "", "", ""};

    /**
     * The S1 variant for its only page has three buttons plus one slot with no image and an empty
     * label.
     */
    private int[] img1S1 = {
            R.drawable.main_page_fun_btn_member,
            R.drawable.main_page_fun_btn_story,
            R.drawable.main_page_fun_btn_setting,
            0,
    };

    private String[] txt1S1 = {MEMBER, STORY, SETTING,  ""};

    public MainTab1ViewpagerAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseHolder createHolder(View view) {
        return new MainPagerTab1Holder(view);
    }

    /**
     * Both rows forward taps through wrappers that read itemClick at tap time. A listener set
     * after the holder is bound still gets clicks, and taps before any listener is set are
     * dropped.
     */
    @Override
    public void setOnclick(BaseHolder baseHolder) {
        if (baseHolder instanceof MainPagerTab1Holder) {
            MainPagerTab1Holder tab1Holder = (MainPagerTab1Holder) baseHolder;
            ((MainPagerTab1Holder) baseHolder).topBtn.setViewClick(new
                    ItemClick() {
                @Override
                public void itemClick(String string) {
                    if (itemClick == null)
                        return;
                    itemClick.itemClick(string);
                }
            });

            tab1Holder.bottom.setViewClick(new ItemClick() {
                @Override
                public void itemClick(String string) {
                    if (itemClick == null)
                        return;
                    itemClick.itemClick(string);
                }
            });
        }
    }

    @Override
    public void setData(BaseHolder currentHolder, int i) {
        if (currentHolder instanceof MainPagerTab1Holder) {
            // The model is read again on every bind, so it follows the toy currently stored for
            // the pid rather than the one present when the adapter was built.
            RobotModel model = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid));
            MainPagerTab1Holder holder = (MainPagerTab1Holder) currentHolder;
            // Page 0 shows only the top row for S1 and hides the bottom row; other models fill
            // both rows and set the holder message.
            if (i == 0) {
                if ( model  == RobotModel.S1) {
                    holder.topBtn.setImg(img1S1);
                    holder.topBtn.setTxt(txt1S1);
                    holder.topBtn.setClickType(txt1S1);
                    holder.bottom.setVisibility(View.GONE);
                } else {
                    holder.msg = "习惯培养";
                    holder.topBtn.setImg(img1);
                    holder.topBtn.setTxt(txt1);
                    holder.topBtn.setClickType(txt1);
                    holder.bottom.setImg(img2);
                    holder.bottom.setTxt(txt2);
                    holder.bottom.setClickType(txt2);
                }
            } else if (i == 1) {
                // Page 1 only exists when getCount returns 2, which happens for every model except
                // S1; M2 swaps in its own arrays for both rows.
                holder.msg = "闹钟";
                if (model == RobotModel.M2) {
                    holder.topBtn.setImg(img3M2);
                    holder.topBtn.setTxt(txt3M2);
                    holder.topBtn.setClickType(txt3M2);
                } else {
                    holder.topBtn.setImg(img3);
                    holder.topBtn.setTxt(txt3);
                    holder.topBtn.setClickType(txt3);
                }

                if (model == RobotModel.M2) {
                    holder.bottom.setImg(img4M2);
                    holder.bottom.setTxt(txt4M2);
                    holder.bottom.setClickType(txt4M2);
                } else {
                    holder.bottom.setImg(img4);
                    holder.bottom.setTxt(txt4);
                    holder.bottom.setClickType(txt4);
                }
            }
        }
    }

    @Override
    public void resetUi(List<View> views, View view,int position, boolean isFirst) {
    }

    @Override
    public int getCount() {
        // Has to agree with setData: S1 gives 1 page and any other model gives 2. Because the
        // model is read on each call, switching the stored toy changes the count on later calls.
        RobotModel model = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid));
        return  model == RobotModel.S1 ? 1 : 2;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.main_page_function_item;
    }
}
