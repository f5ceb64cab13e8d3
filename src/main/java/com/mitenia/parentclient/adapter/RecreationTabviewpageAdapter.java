package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.BaseCachePagerAdapter;
import com.mitenia.parentclient.adapter.base.BaseHolder;
import com.mitenia.parentclient.adapter.holder.MainPagerTab1Holder;
import com.mitenia.parentclient.widget.ItemClick;

import java.util.List;

/**
 * Supplies the four pages of a category pager on top of BaseCachePagerAdapter. The adapter
 * provides the layout, a MainPagerTab1Holder per page, click wiring and per-page binding. Each
 * page has a top and a bottom row of four combined buttons, filled from parallel icon and label
 * arrays. Page 0 uses sets 1 and 2, page 1 uses 3 and 4, page 2 uses 5 and 6, and page 3 uses 7
 * and 8. Clicks on either row report the button's label text to the ItemClick set through
 * setItemClick.
 */
public class RecreationTabviewpageAdapter extends BaseCachePagerAdapter {
    /**
     * Icon arrays hold four drawable IDs each and line up index by index with the label arrays
     * txtN.
     */
    private int[] img1 = {R.drawable.recreation_baby_love_song_icon,
            R.drawable.recreation_child_carton_icon,
            R.drawable.recreation_light_music_icon,
            R.drawable.recreation_kingdom_story_icon};
    private int[] img2 = {R.drawable.recreation_serial_story_icon,
            R.drawable.recreation_story_carton_icon,
            R.drawable.recreation_song_english_icon,
            R.drawable.recreation_story_english_icon};
    private int[] img3 = {R.drawable.recreation_learn_english_easy_icon,
            R.drawable.recreation_situational_english_icon,
            R.drawable.recreation_chinese_idiom_icon,
            R.drawable.recreation_poetry_recitation_icon};
    private int[] img4 = {R.drawable.recreation_chinese_enlightenment_icon,
            R.drawable.recreation_preschool_education_icon,
            R.drawable.recreation_hand_folding_icon,
            R.drawable.recreation_child_safety_icon};
    private int[] img5 = {R.drawable.recreation_cocoa_cute_icon,
            R.drawable.recreation_safety_education_icon,
            R.drawable.recreation_deer_spirit_icon,
            R.drawable.recreation_learn_science_icon};
    private int[] img6 = {R.drawable.recreation_teachersai_series_icon,
            R.drawable.recreation_small_broken_child_icon,
            R.drawable.recreation_cherry_reading_scicence_icon,
            R.drawable.recreation_xiongmillet_reading_science_icon};
    /**
     * The fourth slot is 0, paired with an empty label in txt7.
     */
    private int[] img7 = {R.drawable.recreation_science_cogntion_icon,
            R.drawable.recreation_lele_bear_science_icon,
            R.drawable.recreation_hundred_thousand_whys_icon,
            0};
    /**
     * An all-zero set, used with txt8 for the bottom row of the last page.
     */
    private int[] img8 = {0, 0, 0, 0};

    /**
     * Category labels; they are shown on the buttons and passed back as the click value.
     */
    public static final String BabyLoveSong = "宝宝爱童谣";
    public static final String BabyLoveSongOnlyForText = "儿童歌谣";
    public static final String ChildCarton = "儿歌动画";
    public static final String LightMusic = "轻音乐";
    public static final String TheKingdomOfStroy = "故事王国";
    public static final String SerialStory = "连载故事";
    public static final String StoryAndCarton = "故事动画";
    public static final String SongOfEnglish = "英语儿歌";
    public static final String StoryOfEnglish = "英语故事";
    public static final String LearnEnglishEasily = "轻松学英语";
    public static final String SituationalEnglish = "情景英语";
    public static final String ChineseIdiom = "中华成语";
    public static final String PoetryRecitation = "诗词吟诵";
    public static final String ChineseEnlightenment = "启蒙国学";
    public static final String PreSchoolEducation = "幼儿教育";
    public static final String HandFolding = "手工折纸";
    public static final String ChildSafety = "儿童安全";
    public static final String CocoaCute = "可可小爱";
    public static final String SafetyEducation = "蓝迪安全教育";
    public static final String DeerSpirit = "鹿精灵";
    public static final String LearnScience = "阿U学科学";
    public static final String TheSeriesOfTeacherSai = "赛老师系列";
    public static final String SmallBrokenChild = "小破孩禁毒";
    public static final String CherryReadingScience = "小樱桃读科学";
    public static final String XiongMilletReadingScience = "熊小米读科学";
    public static final String ScienceCogntion = "蓝迪科学认知";
    public static final String LeleBearScience = "乐乐熊学科学";
    public static final String HundredThousandWhys = "十万个为什么";

    /**
     * Label arrays line up with imgN: txt1[2] is shown with img1[2].
     */
    private String[] txt1 = {BabyLoveSong, ChildCarton, LightMusic, TheKingdomOfStroy};
    private String[] txt2 = {SerialStory, StoryAndCarton, SongOfEnglish, StoryOfEnglish};
    private String[] txt3 = {LearnEnglishEasily, SituationalEnglish, ChineseIdiom, PoetryRecitation};
    private String[] txt4 = {ChineseEnlightenment, PreSchoolEducation, HandFolding, ChildSafety};
    private String[] txt5 = {CocoaCute, SafetyEducation, DeerSpirit, LearnScience};
    private String[] txt6 = {TheSeriesOfTeacherSai, SmallBrokenChild, CherryReadingScience, XiongMilletReadingScience};
    /**
     * Its fourth entry is empty, matching the 0 icon in img7.
     */
    private String[] txt7 = {ScienceCogntion, LeleBearScience, HundredThousandWhys, ""};
    private String[] txt8 = {"", "", "", ""};

    public RecreationTabviewpageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.main_page_function_item;
    }

    @Override
    public BaseHolder createHolder(View view) {
        return new MainPagerTab1Holder(view);
    }
    @Override
    public void setOnclick(BaseHolder holder) {

        // Only MainPagerTab1Holder is wired; other holder types get no click handling.
        if (holder instanceof MainPagerTab1Holder) {
            MainPagerTab1Holder h = (MainPagerTab1Holder) holder;
            h.topBtn.setViewClick(new ItemClick() {
                @Override
                public void itemClick(String txt) {
                    // Forwards the clicked label. itemClick must be set through setItemClick
                    // before any tap, since it is called without a check.
                    itemClick.itemClick(txt);
                }
            });
            h.bottom.setViewClick(new ItemClick() {
                @Override
                public void itemClick(String text) {
                    itemClick.itemClick(text);
                }
            });
        }
    }



    @Override
    public void setData(BaseHolder holder, int position) {
        // Positions outside 0 to 3 match no case and leave the holder as it is.
        if (holder instanceof MainPagerTab1Holder) {
            MainPagerTab1Holder h = (MainPagerTab1Holder) holder;
            switch (position) {
                case 0:
                    setTopCombindBtn(h, img1, txt1);
                    setBottomCombindBtn(h, img2, txt2);
                    break;
                case 1:
                    setTopCombindBtn(h, img3, txt3);
                    setBottomCombindBtn(h, img4, txt4);
                    break;
                case 2:
                    setTopCombindBtn(h, img5, txt5);
                    setBottomCombindBtn(h, img6, txt6);
                    break;
                case 3:
                    // The last page fills only three top buttons; its bottom row gets zero icons
                    // and empty labels.
                    setTopCombindBtn(h, img7,txt7);
                    setBottomCombindBtn(h, img8, txt8);
                    break;
            }
        }
    }

    /**
     * Sets icons, labels and click types from the same label array, so the label shown is the
     * value a click reports. It also clears holder.msg.
     */
    public void setTopCombindBtn(MainPagerTab1Holder holder, int[] bit, String[] str) {
        holder.msg = "";
        holder.topBtn.setImg(bit);
        holder.topBtn.setTxt(str);
        holder.topBtn.setClickType(str);
    }
    /**
     * Same as setTopCombindBtn for the bottom row, but it leaves holder.msg unchanged.
     */
    public void setBottomCombindBtn(MainPagerTab1Holder holder, int[] bit, String[] str) {
        holder.bottom.setImg(bit);
        holder.bottom.setTxt(str);
        holder.bottom.setClickType(str);

    }
    private ItemClick itemClick;
    public void setItemClick(ItemClick itemClick){
        this.itemClick = itemClick;
    }

    /**
     * Does nothing for this adapter.
     */
    @Override
    public void resetUi(List<View> ls, View view, final int position, boolean isScroll) {
    }

    @Override
    public int getCount() {
        // Fixed page count, matching the four cases in setData.
        return 4;
    }
}
