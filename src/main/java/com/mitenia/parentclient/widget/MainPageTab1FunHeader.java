/*
 * Hosts a ViewPager of function pages built by MainTab1ViewpagerAdapter, with two dot indicators
 * that follow the selected page. The adapter is created in initView but attached only by
 * initAdapter or refreshAdapter, so one of these must run before any pages appear. Item clicks
 * inside the adapter are passed on to the ItemClick set by setItemClick, and the start of a drag
 * is reported to the optional onStartSlideViewPager listener. The red-dot methods take the pager's
 * first attached child and read its tag as a MainPagerTab1Holder. They forward badge counts to the
 * holder's topBtn or bottom widget and do nothing until such a tagged child exists.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MainTab1ViewpagerAdapter;
import com.mitenia.parentclient.adapter.holder.MainPagerTab1Holder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;

public class MainPageTab1FunHeader extends FrameLayout{

    private ViewPager viewPager;
    private MainTab1ViewpagerAdapter mAdapter;
    private ItemClick itemClick;
    private ImageView dot1;
    private ImageView dot2;
    private LinearLayout dotLayout;
    public MainPageTab1FunHeader(@NonNull Context context) {
        this(context,null);
    }

    public MainPageTab1FunHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageTab1FunHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mAdapter = new MainTab1ViewpagerAdapter(getContext());
        // The wrapper reads the itemClick field only when a click happens. setItemClick can
        // therefore be called before or after the adapter exists, and clicks are dropped while the
        // field is null.
        mAdapter.setItemClick(new ItemClick() {
            @Override
            public void itemClick(String type) {
                if(itemClick == null){
                    return;
                }
                itemClick.itemClick(type);
            }
        });
        View fresh_view = LayoutInflater.from(getContext()).inflate(R.layout.main_page_tab1_fun_header,null,false);
        addView(fresh_view);
        viewPager = (ViewPager) fresh_view.findViewById(R.id.viewpager);
        dotLayout = (LinearLayout) fresh_view.findViewById(R.id.dot_layout);
        dot1 = (ImageView) fresh_view.findViewById(R.id.dot1);
        // The dots' enabled flags mark the current page. dot1 starts enabled because the pager
        // opens on page 0.
        dot1.setEnabled(true);
        dot2 = (ImageView) fresh_view.findViewById(R.id.dot2);
        dot2.setEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 update the dots. Selecting any other position leaves both
                // flags as they were.
                if(position == 0){
                    dot1.setEnabled(true);
                    dot2.setEnabled(false);
                }else if(position == 1){
                    dot1.setEnabled(false);
                    dot2.setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the move into the dragging state is reported. Settling and idle are
                // ignored, so the listener hears once per drag rather than once per page change.
                switch (state){
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if(onStartSlideViewPager !=null){
                            onStartSlideViewPager.startSlide();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });
    }

    /**
     * For S1 the dots are hidden and the pager height is set to 100dp. For every other model the
     * dots show and the height is 200dp. The height is written into the pager's existing
     * LayoutParams object.
     */
    public void resetUiForS1(){
        String catoyId = Pref.getCurrentToyidWithPid(MyApp.s_pid);
        RobotModel currentRootModel = RobotModel.getRobotModel(catoyId);
        if(currentRootModel == RobotModel.S1){
            dotLayout.setVisibility(GONE);
            viewPager.getLayoutParams().height = Utils.dip2px(getContext(),100);
        }else{
            dotLayout.setVisibility(VISIBLE);
            viewPager.getLayoutParams().height = Utils.dip2px(getContext(),200);
        }
    }

    /**
     * Attaches the adapter made in initView. Calling it again sets the same adapter instance once
     * more.
     */
    public void initAdapter(){
        viewPager.setAdapter(mAdapter);
    }

    /**
     * Builds a fresh adapter with the same forwarding listener and attaches it in place of the old
     * one. It then reapplies the S1 layout, so the dots and pager height match the robot that is
     * current now.
     */
    public void refreshAdapter(){
        mAdapter = null;
        mAdapter = new MainTab1ViewpagerAdapter(getContext());
        mAdapter.setItemClick(new ItemClick() {
            @Override
            public void itemClick(String type) {
                if(itemClick == null){
                    return;
                }
                itemClick.itemClick(type);
            }
        });
        viewPager.setAdapter(mAdapter);
        resetUiForS1();
    }

    public void setItemClick(ItemClick itemClick){
        this.itemClick = itemClick;
    }

    public void showRedDotRecord(String num){
        // Uses the first attached child of the pager. A missing child or a child without a tag
        // ends the call. A tag of any type other than MainPagerTab1Holder would throw
        // ClassCastException at the cast.
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.topBtn.showRedDotRecord(num);
        }
    }

    public void disRedDotRecord(){
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.topBtn.disRedDotRecord();
        }
    }

    public void showRedDotMember(String num){
        // The child-count guard gives the same result as the null check below, since getChildAt(0)
        // on an empty ViewGroup returns null.
        if(viewPager.getChildCount() < 1){
            return;
        }
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.bottom.showRedDotMember(num);
        }
    }

    /**
     * The S1 variant of showRedDotMember: it writes the member count to topBtn instead of bottom.
     */
    public void showRedDotForS1Member(String num){
        if(viewPager.getChildCount() < 1){
            return;
        }
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.topBtn.showRedDotForS1Member(num);
        }
    }

    public void disRedDotMember(){
        if(viewPager.getChildCount() < 1){
            return;
        }
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.bottom.disRedDotMember();
        }
    }

    /**
     * The S1 variant of disRedDotMember: it clears the member dot on topBtn instead of bottom.
     */
    public void disRedDotForS1Member(){
        if(viewPager.getChildCount() < 1){
            return;
        }
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.topBtn.disRedDotForS1Member();
        }
    }

    public void showReddOnMoment(String num){
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        // Here the tag is cast before its null check. Casting null succeeds, so the call still
        // returns early on a missing tag, just like the other red-dot methods.
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if (view.getTag() == null)return;
        if(holder !=null){
            holder.topBtn.showReddOTMoment(num);
        }
    }

    public void disReddOnMoment(){
        View view = viewPager.getChildAt(0);
        if (view == null) return;
        if (view.getTag() == null)return;
        MainPagerTab1Holder holder = (MainPagerTab1Holder) view.getTag();
        if(holder !=null){
            holder.topBtn.disReddOTMoment();
        }
    }

    /**
     * Optional listener told when the user starts dragging the pager. It stays null until
     * setOnStartSlideViewPager is called.
     */
    private onStartSlideViewPager onStartSlideViewPager;

    public void setOnStartSlideViewPager(onStartSlideViewPager onStartSlideViewPager) {
        this.onStartSlideViewPager = onStartSlideViewPager;
    }

    public interface onStartSlideViewPager{
        void startSlide();
    }
}
