/*
 * Gives PullToRefreshBase a ListView and the two edge tests that decide when a pull may start. The
 * top counts as ready when the first item is fully in view, and the bottom when the last visible
 * child ends inside the list's bottom padding near the end of the data. setAdapter passes straight
 * to the inner list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are passed on so that list attributes from XML apply to the inner list.
        ListView lv = new ListView(context, attrs);
        // The attributes carry this view's id; the list gets its own.
        lv.setId(android.R.id.list);
        return lv;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        final Adapter adapter = mRefreshableView.getAdapter();
        // With no adapter or no items, both edges count as ready, so an empty list can be pulled
        // either way.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The first item must be in view and its top not above the padding: a top of -5 with a
        // padding of 0 means it is partly scrolled out, so a pull may not start.
        if (mRefreshableView.getFirstVisiblePosition() <= 0) {
            final View firstVisibleChild = mRefreshableView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= mRefreshableView.getPaddingTop();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        final Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = mRefreshableView.getCount() - 1;
        final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
        // Tested only when the last or second-to-last item is visible: with 20 items a last
        // visible position of 18 or 19 qualifies. The last visible child's bottom must then sit
        // inside the bottom padding.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Converts the adapter position to a child index, because getChildAt counts only the
            // visible children.
            final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
            final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
            }
        }
        return false;
    }
}
