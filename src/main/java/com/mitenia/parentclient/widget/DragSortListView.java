/*
 * Reorders rows by long-press dragging when the adapter is a FavoritesDragSortAdapter. ACTION_DOWN
 * on a row posts mStartDrag after the long-press timeout, and any move past the touch slop or a
 * lift cancels it. startDrag snapshots the row into a bitmap and sets mDragging. From then on,
 * onInterceptTouchEvent claims the gesture, and onTouchEvent moves the snapshot, which
 * dispatchDraw paints, and auto-scrolls near the edges. On release, stopDrag clears the adapter's
 * source position and calls moveItem from the source to the drop position.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mitenia.parentclient.adapter.FavoritesDragSortAdapter;

/**
 * ListView whose rows are reordered by a long press and drag: the pressed row follows the finger
 * and is moved in the FavoritesDragSortAdapter where it is dropped.
 */
public class DragSortListView extends ListView {

    /**
     * Also sets the auto-scroll step, which is twice the slop per move event.
     */
    private final int mTouchSlop;
    /**
     * Alpha 180 of 255 makes the dragged snapshot translucent.
     */
    private final Paint mDragPaint = new Paint();

    private int mDownX;
    private int mDownY;
    private int mDownPosition = INVALID_POSITION;

    private boolean mDragging;
    private int mDragSrcPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    /**
     * The gap between the finger and the row top keeps the grip point under the finger. With the
     * row top at 200 and the press at 230 the offset is 30, so a finger at 400 draws the snapshot
     * at 370.
     */
    private int mDragOffsetY;
    private int mDragY;

    private final Runnable mStartDrag = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragPaint.setAlpha(180);
    }

    /**
     * Null turns dragging off: no long press is scheduled and stopDrag skips the adapter calls.
     */
    private FavoritesDragSortAdapter<?> sortAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof FavoritesDragSortAdapter ? (FavoritesDragSortAdapter<?>) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mDownPosition = pointToPosition(mDownX, mDownY);
                if (mDownPosition != INVALID_POSITION && sortAdapter() != null) {
                    postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Returning true while dragging takes the gesture away from the child rows, so
                    // onTouchEvent gets the rest.
                    return true;
                }
                // A move past the slop on either axis before the timeout means a scroll or tap, so
                // the pending drag is dropped.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    removeCallbacks(mStartDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDrag);
                if (mDragging) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startDrag() {
        // The child index is the adapter position minus the first visible one; it is null if the
        // row has scrolled off.
        View row = getChildAt(mDownPosition - getFirstVisiblePosition());
        FavoritesDragSortAdapter<?> adapter = sortAdapter();
        // Bitmap.createBitmap rejects a zero width or height.
        if (row == null || adapter == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragOffsetY = mDownY - row.getTop();
        mDragY = mDownY;
        mDragSrcPosition = mDownPosition;
        mDragging = true;
        if (getParent() != null) {
            // This keeps scrolling parents from taking the drag gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        adapter.setDragSrcPosition(mDragSrcPosition);
        adapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Only vertical movement cancels here, while the intercept path checks both
                    // axes.
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        removeCallbacks(mStartDrag);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(mStartDrag);
                    break;
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = (int) ev.getY();
                // The edge bands are a sixth of the height: in a 600 px view, a finger within 100
                // px of the top or bottom scrolls the list.
                int edge = getHeight() / 6;
                if (mDragY < edge) {
                    smoothScrollBy(-mTouchSlop * 2, 0);
                } else if (mDragY > getHeight() - edge) {
                    smoothScrollBy(mTouchSlop * 2, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(dropPosition((int) ev.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel moves the item onto its own position.
                stopDrag(mDragSrcPosition);
                break;
        }
        return true;
    }

    private int dropPosition(int y) {
        // Probing at the horizontal middle makes the finger's x irrelevant.
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            // When the finger is off any row, a point above the first child maps to the first
            // visible position and anything else to the last.
            position = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop()
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int count = getAdapter() != null ? getAdapter().getCount() : 0;
        // The result is clamped to 0..count-1; with an empty adapter, min gives -1 and max lifts
        // it to 0.
        return Math.max(0, Math.min(position, count - 1));
    }

    private void stopDrag(int toPosition) {
        FavoritesDragSortAdapter<?> adapter = sortAdapter();
        if (adapter != null) {
            adapter.setDragSrcPosition(INVALID_POSITION);
            adapter.moveItem(mDragSrcPosition, toPosition);
            adapter.notifyDataSetChanged();
        }
        mDragging = false;
        mDragSrcPosition = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            // The snapshot is drawn after the children, so it sits on top at x 0.
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
        }
    }
}
