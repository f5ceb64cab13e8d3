/*
 * Builds a top tab bar over a ViewPager and keeps the two in step, with a sliding cursor and a
 * scale animation marking the current tab. onAttach loads the animations and calls
 * setUpTabFragments, which must fill textview_array (tab names) and fragmentArray (page classes)
 * before onCreateView runs initTabView and then initViewPager. A page swipe and a tab click each
 * drive the other through their listeners, and currentIndex records the page the cursor last moved
 * to. With other than two tabs, the first tab carries a filter icon that opens a drop-down list,
 * and the chosen category is passed to the current page's filter method.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.SectionsPagerAdapter;
import com.mitenia.parentclient.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通用Fragment(带有顶部Tab)
 * 确保布局中包含TabHost和ViewPager
 * 同时定义title变量,用来显示界面的标题
 * 子类只需要实现setUpTabFragments()方法即可.
 */

public abstract class TabFragment extends Fragment {

    public static final String TAG = "TabFragment";
    /**
     * These values are stored as each tab TextView's tag, so setTextSelectedTag can tell whether a
     * tab's state actually changes.
     */
    public static final int TAB_TAG_UNSELECTED = 0;
    public static final int TAB_TAG_SELECTED = 1;
    /**
     * Index of the shown page. moveCursor reads it as the start slot before onPageSelected
     * overwrites it. Subclasses may set it in setUpTabFragments to open on another page.
     */
    public int currentIndex = 0;
    public List<Fragment> fragList;
    // 用来显示的名称
    public String title;
    public FragmentTabHost mTabHost;
    public Class[] fragmentArray;
    public TextView[] tabTextViews;
    /**
     * Optional outside listeners. The internal pager and tab listeners forward their events to
     * these after doing their own work.
     */
    public ViewPager.OnPageChangeListener onPageChangeListener;
    public TabHost.OnTabChangeListener onTabChangeListener;
    public String[] textview_array; // tab的名称
    /**
     * The layout must contain a TabHost with id android.R.id.tabhost, a ViewPager vPager and a
     * view common_tab_cursor_view, since initTabView and initViewPager look these up by id.
     */
    public int layoutId = R.layout.common_tab_fragment;
    ViewPager.OnPageChangeListener OnPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // currentIndex is still the old page here, so it is updated only after the cursor has
            // moved.
            moveCursor(currentIndex, position);
            refreshTabView(position);
            // Changing the tab fires the tab listener, which sets the pager to this same page and
            // calls refreshTabView again. That second pass starts no animation because the tags
            // already match.
            mTabHost.setCurrentTab(position);
            currentIndex = position;
            if (onPageChangeListener != null)
                onPageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null)
                onPageChangeListener.onPageScrollStateChanged(state);

        }
    };
    public ViewPager mPager;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    ViewGroup root;
    /** 首页筛选相关 **/
    public static final String[] FILTER_CATEGORY_ARRAY = {"全部", "视频", "音频"};
    public static final int[] FILTER_ICON_SELECTED_ARRAY = {R.drawable.search_pop_total_icon_p,
            R.drawable.search_pop_video_icon_p, R.drawable.search_pop_audio_icon_p};
    public static final int[] FILTER_ICON_DEFAULT_ARRAY = {R.drawable.search_pop_total_icon_d,
            R.drawable.search_pop_video_icon_d, R.drawable.search_pop_audio_icon_d};
    ListView filterPopListView;
    LayoutInflater layoutInflater;
    SearchPopAdapter filterPopAdapter;
    private View mCursorView;
    private PopupWindow filterPopWindow;
    /**
     * Left edge in pixels of each tab slot, filled by initTabView and read by moveCursor.
     */
    private int[] positons;
    Animation biggerAnimation;
    Animation smallerAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setFillAfter keeps a tab scaled after its animation ends, so a selected tab stays
        // enlarged until the smaller animation runs on it.
        biggerAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_big);
        biggerAnimation.setFillAfter(true);
        smallerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_small);
        smallerAnimation.setFillAfter(true);
        // Runs here, before onCreateView, because the views built there read the arrays this call
        // fills.
        setUpTabFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(layoutId, container, false);
        layoutInflater = LayoutInflater.from(getActivity());
        initTabView();
        initViewPager();
        return root;
    }

    public abstract void setUpTabFragments();

    /**
     * Searches from the start, so with duplicate names the first index wins. A null or unknown
     * name gives -1, which onTabChanged ignores.
     */
    public int getTabIndex(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < textview_array.length; i++) {
            if (textview_array[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void refreshTabView(int currentTabIndex) {
        // Every tab is first set unselected, but the tag check in setTextSelectedTag means only
        // the tab losing selection shrinks and only the new one grows.
        for (int i = 0; i < textview_array.length; i++) {
            setTextSelectedTag(tabTextViews[i], TAB_TAG_UNSELECTED);
        }
        setTextSelectedTag(tabTextViews[currentTabIndex], TAB_TAG_SELECTED);
    }

    public View getTabItemView(int index) {
        // 自定义tab样式
        View view;
        TextView txtIndicator;
        // Exactly two tabs use one item layout with a drawable background. Any other count uses
        // the second layout, whose filter icon is visible only on tab 0.
        if (textview_array.length == 2) {
            view = layoutInflater.inflate(R.layout.common_tab_item_view, null);
            RelativeLayout r = (RelativeLayout) view.findViewById(R.id.layout1);
            txtIndicator = (TextView) view.findViewById(R.id.textview);
            Log.d("bbb","textview_array.length---a"+textview_array.length);
            r.setBackgroundResource(R.drawable.common_title_bg);
        } else {
            view = layoutInflater.inflate(R.layout.common_tab_item_views, null);
            LinearLayout l = (LinearLayout) view.findViewById(R.id.layout1);
            txtIndicator = (TextView) view.findViewById(R.id.textview);
            Log.d("bbb","textview_array.length--b"+textview_array.length);
            l.setBackgroundColor(Color.parseColor("#177be1"));

            ImageView filterIcon = (ImageView) l.findViewById(R.id.title_view_filter_icon);
            if(index==0){
                filterIcon.setVisibility(View.VISIBLE);
            }else{
                filterIcon.setVisibility(View.GONE);
            }
        }
        txtIndicator.setText(textview_array[index]);
        return view;
    }

    public void setTextSelectedTag(TextView tv, int select_tag) {
        if (tv == null) {
            return;
        }

        if (select_tag == TAB_TAG_SELECTED) {
            // The unboxing cast needs an Integer tag on every tab view. initTabView sets
            // TAB_TAG_UNSELECTED on each one before any call reaches here.
            if((Integer) tv.getTag() == TAB_TAG_UNSELECTED) {
                tv.startAnimation(biggerAnimation);
            }
        } else {
            if ((Integer) tv.getTag() == TAB_TAG_SELECTED) {
                tv.startAnimation(smallerAnimation);
            }
        }
        tv.setTag(select_tag);
    }

    public void initTabView() {
        // 初始化顶部各个tab
        tabTextViews=new TextView[textview_array.length];
        mTabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(),
                R.id.test_init_idle_fragment);

        int count = textview_array.length;
        for (int i = 0; i < count; i++) {
            View view = getTabItemView(i);
            // The tab id is the tab's name, which onTabChanged maps back to an index with
            // getTabIndex.
            TabHost.TabSpec spec = mTabHost.newTabSpec(textview_array[i])
                    .setIndicator(view);
            // Every tab is registered with the plain Fragment class, so the tab host only draws
            // the indicators while page content comes from the ViewPager.
            mTabHost.addTab(spec, Fragment.class, null);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#177be1"));
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Utils.dip2px(getActivity(), 60);
            tabTextViews[i] = (TextView) view.findViewById(R.id.textview);
            tabTextViews[i].setTag(TAB_TAG_UNSELECTED);
        }

        if(textview_array.length!=2){
            // Only tab 0's layout shows the icon, so the click listener goes on it alone. With two
            // tabs the item layout has no such icon, and the lookup is skipped.
            ImageView filterIcon = (ImageView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.title_view_filter_icon);
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPopWindow(mTabHost);

                }
            });
        }

        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int position = getTabIndex(tabId);
                if (position != -1) {
                    // Moving the pager without a smooth scroll makes it call onPageSelected, which
                    // moves the cursor and updates currentIndex.
                    mPager.setCurrentItem(position, false);
                    refreshTabView(position);
                    if (onTabChangeListener != null)
                        onTabChangeListener.onTabChanged(tabId);

                    if(TabFragment.this.textview_array.length!=2) {
                        ImageView filterIcon = (ImageView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.title_view_filter_icon);

                        // Showing the icon on these pages also resets the drop-down selection to
                        // the first item, 全部, without calling the page's filter.
                        if (position == 0 || position == 3) {
                            filterIcon.setVisibility(View.VISIBLE);
                            if(filterPopAdapter!=null){
                                filterPopAdapter.selectedPositon = 0;            // 重置为选中第一项(全部)
                            }
                        } else {
                            filterIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        mCursorView = root.findViewById(R.id.common_tab_cursor_view);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen with three tabs gives a 360-pixel cursor and slot
        // offsets of 0, 360 and 720.
        int parts = count;
        int width = dm.widthPixels / parts;
        mCursorView.getLayoutParams().width = width;
        mCursorView.requestLayout();

        positons = new int[parts];
        for (int i = 0; i < parts; i++) {
            positons[i] = i * width;
        }
    }

    public void moveCursor(int currentIndex, int toIndex) {
        // An unchanged index skips the animation, so the cursor stays where it is.
        if (currentIndex == toIndex)
            return;
        // Animates horizontally between slot offsets. With the example above, going from tab 0 to
        // tab 2 slides from 0 to 720 pixels in 150 ms, and fill-after keeps the cursor there.
        TranslateAnimation animation = new TranslateAnimation(positons[currentIndex], positons[toIndex], 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(150);
        mCursorView.startAnimation(animation);
    }

    public void initViewPager() {
        mPager = (ViewPager) root.findViewById(R.id.vPager);
        fragList = new ArrayList<>();

        Fragment fragment;
        try {
            // Each class needs a public no-argument constructor for newInstance. A failure is
            // printed and ends the loop, leaving fragList with the pages made so far.
            for (Class clz : fragmentArray) {
                fragment = (Fragment)clz.newInstance();
                fragList.add(fragment);
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), fragList);
        mPager.setAdapter(mSectionsPagerAdapter);
        mPager.setOnPageChangeListener(OnPageChange);
        mPager.setCurrentItem(currentIndex);
        refreshTabView(currentIndex);
        // Places the cursor under the starting page. For page 0 it returns at once.
        moveCursor(0, currentIndex);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    /** --------------------------------------- 首页筛选相关 -----------------------------------------**/
    /**
     * 功能模块列表
     */
    public class SearchPopAdapter extends BaseAdapter {
        /**
         * Height of one list row. showFilterPopWindow multiplies it by the item count, so three
         * items give a list 120 dp tall.
         */
        public static final int POP_LIST_ITEM_HEIGHT = 40; // 单位 dp
        String[] itemArray;
        /**
         * In filter mode each row shows an icon taken by position from the three-entry icon
         * arrays, so itemArray must be no longer than those arrays.
         */
        boolean isFilterMode;
        /**
         * Defaults to 0, so the first item starts highlighted.
         */
        int selectedPositon;

        public SearchPopAdapter(boolean isFilterMode, String[] itemArray){
            super();
            this.isFilterMode = isFilterMode;
            this.itemArray = itemArray;
        }

        @Override
        public int getCount() {
            return itemArray.length;
        }

        @Override
        public Object getItem(int i) {
            return itemArray[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // 只有当Item为空时才调用inflate，其他状态的Item需要重用conver对象而不是重新inflate
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.ondemand_search_pop_item, null);
                viewHolder.icon = (ImageView) view.findViewById(R.id.ondemand_search_pop_item_icon);
                viewHolder.text = (TextView) view.findViewById(R.id.ondemand_search_pop_item_text);

                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (!isFilterMode) {
                viewHolder.icon.setVisibility(View.GONE);
            }
            else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                // The selected row gets the icon from the first array and white text, and the
                // other rows get the icon from the second array and grey text.
                if (position == selectedPositon) {
                    viewHolder.icon.setImageResource(FILTER_ICON_SELECTED_ARRAY[position]);
                }
                else {
                    viewHolder.icon.setImageResource(FILTER_ICON_DEFAULT_ARRAY[position]);
                }
            }

            viewHolder.text.setText(itemArray[position]);
            if (position == selectedPositon) {
                viewHolder.text.setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                viewHolder.text.setTextColor(Color.parseColor("#9599a4"));
            }
            return view;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView text;
        }
    }

    /**
     * The list and window are built on first use and then reused. Each show sets the list to 120
     * dp wide and to the item count times the row height, then drops it below the given view,
     * shifted 30 pixels to the right.
     */
    public void showFilterPopWindow(View v) {
        if (filterPopListView == null || filterPopWindow == null) {
            initFilterPopWindow();
        }

        // 修改PopupWindow尺寸，在Java代码中设置的尺寸
        filterPopListView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 120), Utils.dip2px(getContext(), FILTER_CATEGORY_ARRAY.length*SearchPopAdapter.POP_LIST_ITEM_HEIGHT)));
        // 点击按钮时显示出来PopupWindow
        filterPopWindow.showAsDropDown(v, 30, Utils.dip2px(getContext(), 0));
    }

    private void initFilterPopWindow() {
        // PopupWindow布局文件
        View popupWindow = LayoutInflater.from(getContext()).inflate(R.layout.ondemand_search_pop_layout, null);

        filterPopListView = (ListView) popupWindow.findViewById(R.id.ondemand_search_pop_list);
        filterPopAdapter = new SearchPopAdapter(true, FILTER_CATEGORY_ARRAY);
        filterPopListView.setAdapter(filterPopAdapter);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        filterPopWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Finds the shown page by the tag SectionsPagerAdapter.getFragmentName builds from
                // the pager id and currentIndex, and casts it to DemandFilterable. Every page the
                // filter can reach must therefore implement that interface.
                DemandFilterable f = (DemandFilterable) getChildFragmentManager().findFragmentByTag(SectionsPagerAdapter.getFragmentName(mPager.getId(), currentIndex));
                f.filter(FILTER_CATEGORY_ARRAY[position]);
                // The selection is recorded and redrawn only after the filter call returns.
                filterPopAdapter.selectedPositon = position;
                filterPopAdapter.notifyDataSetChanged();

                filterPopWindow.dismiss();
            }
        });

        // 需要设置一下此参数，点击外边可消失
        filterPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        filterPopWindow.setTouchable(true);
        filterPopWindow.setFocusable(true);
        filterPopWindow.setOutsideTouchable(true);
        filterPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
