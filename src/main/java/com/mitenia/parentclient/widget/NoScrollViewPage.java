/*
 * Wraps ViewPager so that, while setNoScroll(true) is in force, both touch interception and touch
 * handling return false: swipes no longer turn pages, and touches still reach the child views.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes while setNoScroll(true) is in force.
 */
public class NoScrollViewPage extends ViewPager {

    /**
     * False by default, so paging by swipe works until setNoScroll(true) is called.
     */
    private boolean mNoScroll = false;

    public NoScrollViewPage(Context context) {
        super(context);
    }

    public NoScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
