/*
 * Draws a vertical drum of adapter item views and turns it by touch or by code. The views around
 * currentItem are children of a LinearLayout that is never added to the view tree; rebuildItems
 * fills it. onDraw then translates it so the current item sits in the middle, shifted by
 * scrollingOffset. Drags call doScroll directly, while flings, animated selections and snapping
 * run a Scroller that animationStep advances each frame, feeding the pixel difference to doScroll.
 * doScroll changes currentItem once the offset passes half an item, and justify ends a movement by
 * turning to the nearest item.
 */
package com.torriro.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the items of a WheelViewAdapter on a drum that is dragged or flung, the current
 * item resting in the middle. It can be cyclic. Listeners hear when the current item changes,
 * when scrolling starts and ends, and when an item is tapped.
 * getCount and getChildAt give the item views now laid out on the drum.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Duration in milliseconds of animated selections and of the snap that justify starts.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Offsets of at most this many pixels count as resting on an item.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /** Time between two steps of a scroll animation, about one frame. */
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    /**
     * Height of one item view, taken from the first child's measured height; 0 means it is not
     * known yet.
     */
    private int itemHeight = 0;

    /** Items now on the drum, the first of them being item firstItem (may be beyond the ends when cyclic). */
    private LinearLayout itemsLayout;
    /**
     * Set by rebuildItems to currentItem - half, so onDraw finds the current item's view at child
     * index currentItem - firstItem.
     */
    private int firstItem;

    /** Distance the drum is moved from the rest position of the current item. */
    private int scrollingOffset;
    /**
     * True from startScrolling to finishScrolling, so start and end listeners fire once per
     * movement, not once per step.
     */
    private boolean isScrollingPerformed;

    private final Scroller scroller;
    /**
     * The Scroller's y at the previous animation step. It is reset to 0 before every startScroll
     * or fling, since those start from 0.
     */
    private int lastScrollY;
    private final GestureDetector gestureDetector;

    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // This clamps currentItem into a shrunken range before rebuilding; for example, count
            // falls from 31 to 28 while on item 30, so the current item becomes 27. An empty
            // adapter leaves currentItem as it was.
            int count = getItemsCount();
            if (count > 0 && currentItem >= count) {
                currentItem = count - 1;
            }
            rebuildItems();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The sign is reversed, so a positive Scroller distance moves the drum up, towards
            // later items.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // The runnable reposts itself about once a frame until the Scroller is done. If more
            // than one pixel of offset is left, justify snaps to an item; otherwise the offset is
            // cleared and end listeners are told.
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
                justify();
            } else {
                scrollingOffset = 0;
                invalidate();
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping any animation on touch down lets a finger catch a spinning drum.
                removeCallbacks(animationStep);
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is previous y minus current y, so negating it makes a downward drag a
                // positive delta, which moves the drum towards the first item.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // Flings start from 0 with practically no bounds; doScroll is what holds the drum
                // at the ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                post(animationStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isScrollingPerformed && itemHeight > 0) {
                    int distance = (int) e.getY() - getHeight() / 2;
                    // Rounds the tap's distance from the middle to the nearest item, away from
                    // zero. For example, with itemHeight 40, a tap 50 px below gives (50 + 20) /
                    // 40 = 1 and a tap 15 px below gives 35 / 40 = 0.
                    int items = (distance > 0 ? distance + itemHeight / 2 : distance - itemHeight / 2) / itemHeight;
                    int index = currentItem + items;
                    if (isValidItemIndex(index)) {
                        notifyClickListenersAboutClick(normalize(index));
                    }
                }
                return true;
            }
        });
        linePaint.setColor(0xFFDDDDDD);
        // The lines bounding the middle slot are one density-independent pixel thick.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    // ------------------------------------------------------------ settings

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        // At least one visible item, since getItemHeight divides by visibleItems.
        visibleItems = Math.max(1, count);
        rebuildItems();
        requestLayout();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Dropping the layout means views made by the old adapter are not handed to the new one as
        // views to reuse.
        itemsLayout = null;
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        // This rebuilds because slots beyond the ends switch between blank views and wrapped
        // items.
        this.isCyclic = isCyclic;
        rebuildItems();
        invalidate();
    }

    // ------------------------------------------------------------ listeners

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Each notify method loops over a copy so listeners may add or remove listeners from
        // inside a callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ------------------------------------------------------------ current item

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item; with animated the drum turns there (the shorter way round
     * when cyclic). Out-of-range indexes wrap when cyclic and are ignored otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Wrapping maps any index into range, for example -1 to count - 1.
                index = normalize(index);
            } else {
                return;
            }
        }
        // Selecting the item already current does nothing and notifies nobody.
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // This is the distance going the other way round. For example, with count 10,
                // current 1 and target 8, itemsToScroll is 7 and scroll is 10 + 1 - 8 = 3, so the
                // drum turns -3: 1, 0, 9, 8.
                int scroll = count + Math.min(index, currentItem) - Math.max(index, currentItem);
                if (scroll < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
                }
            }
            scroll(itemsToScroll, SCROLL_DURATION);
        } else {
            // An instant jump clears the offset and rebuilds the views around the new item before
            // listeners hear old and new values.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    /**
     * Turns the drum by itemsToScroll items (negative: towards the first item) over time ms.
     */
    public void scroll(int itemsToScroll, int time) {
        int height = getItemHeight();
        // There are no pixels to animate over before layout, so the target is wrapped or clamped
        // to the ends and set at once.
        if (height == 0) {
            // Not laid out yet: move at once.
            int count = getItemsCount();
            if (count > 0) {
                int target = currentItem + itemsToScroll;
                setCurrentItem(isCyclic ? normalize(target) : Math.max(0, Math.min(count - 1, target)), false);
            }
            return;
        }
        // Adding the pending offset lets the animation also cancel it. For example, with offset 10
        // and height 40, one item ahead is 50 px.
        int distance = itemsToScroll * height + scrollingOffset;
        // Any running animation is stopped first so two runnables never feed doScroll at once.
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, time);
        startScrolling();
        post(animationStep);
    }

    /** Number of item views now on the drum. */
    public int getCount() {
        return itemsLayout == null ? 0 : itemsLayout.getChildCount();
    }

    /** The index-th item view now on the drum, or null. */
    public View getChildAt(int index) {
        return itemsLayout == null ? null : itemsLayout.getChildAt(index);
    }

    // ------------------------------------------------------------ scrolling

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            notifyScrollingListenersAboutEnd();
            isScrollingPerformed = false;
        }
        invalidate();
    }

    /** Turns the drum so the nearest item rests in the middle. */
    private void justify() {
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
        lastScrollY = 0;
        int offset = scrollingOffset;
        int height = getItemHeight();
        // This tells whether a neighbouring item exists in the direction of the offset. On item 0
        // with a positive offset it is false, so the drum springs back instead of stepping past
        // the end.
        boolean needToIncrease = offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
        // More than half an item away, the target becomes the neighbour, one pixel past its
        // boundary. For example, with height 40, offset -30 becomes -30 + 41 = 11.
        if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) height / 2) {
            if (offset < 0) {
                offset += height + MIN_DELTA_FOR_SCROLLING;
            } else {
                offset -= height + MIN_DELTA_FOR_SCROLLING;
            }
        }
        // Anything left of at most one pixel is dropped, and the movement ends here.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
            post(animationStep);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    /**
     * Moves the drum by delta pixels (positive: down, towards the first item), changing the
     * current item as whole items pass the middle.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int count = getItemsCount();
        if (height == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Division truncates toward zero, so this counts only whole items passed in either
        // direction.
        int itemsPassed = scrollingOffset / height;
        int pos = currentItem - itemsPassed;
        int fixPos = scrollingOffset % height;
        // A remainder over half an item counts as one more item, so the current item is the one
        // nearest the middle. For example, with height 40 and offset 65, 1 item plus 25 px becomes
        // 2 items, and the offset ends at 65 - 80 = -15.
        if (Math.abs(fixPos) <= height / 2) {
            fixPos = 0;
        }
        if (isCyclic) {
            if (fixPos > 0) {
                pos--;
                itemsPassed++;
            } else if (fixPos < 0) {
                pos++;
                itemsPassed--;
            }
            pos = normalize(pos);
        } else {
            // Without cycling, the current item is clamped to the ends and itemsPassed is cut to
            // what was really passed.
            if (pos < 0) {
                itemsPassed = currentItem;
                pos = 0;
            } else if (pos >= count) {
                itemsPassed = currentItem - count + 1;
                pos = count - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                itemsPassed++;
            } else if (pos < count - 1 && fixPos < 0) {
                pos++;
                itemsPassed--;
            }
        }
        // Saved because setCurrentItem clears scrollingOffset; the leftover is restored below.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        scrollingOffset = offset - itemsPassed * height;
        if (!isCyclic) {
            // Not past the ends by more than one item.
            if (currentItem == 0 && scrollingOffset > height) {
                scrollingOffset = height;
            } else if (currentItem == count - 1 && scrollingOffset < -height) {
                scrollingOffset = -height;
            }
        }
        if (scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Once moving, the parent is told not to intercept, so a scrolling container does not
            // steal the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // On release with no fling or animation running, the drum snaps; a fling's animationStep
        // snaps on its own.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (isScrollingPerformed) {
                justify();
            }
        }
        return handled || true;
    }

    // ------------------------------------------------------------ items and drawing

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private boolean isValidItemIndex(int index) {
        int count = getItemsCount();
        // When cyclic, any index is valid as long as there is at least one item.
        return count > 0 && (isCyclic || (index >= 0 && index < count));
    }

    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Java's % keeps the dividend's sign, so -1 % 10 = -1, and adding count gives 9.
        index %= count;
        return index < 0 ? index + count : index;
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        // Before any child is measured, the view height split by visibleItems is returned without
        // caching it.
        if (itemHeight == 0 && getHeight() > 0) {
            return getHeight() / visibleItems;
        }
        return itemHeight;
    }

    /**
     * Puts on the drum the items around the current one, one more than visible on each side,
     * reusing the views already there.
     */
    private void rebuildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        List<View> old = new ArrayList<>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            old.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // This takes one spare item beyond the visible ones on each side for partly shown items.
        // For example, 5 visible gives half 3, so 7 views run from current - 3 to current + 3.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        int position = 0;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // The view at the same slot of the previous build is offered to the adapter for reuse.
            View cached = position < old.size() ? old.get(position) : null;
            View view;
            if (isValidItemIndex(i)) {
                view = viewAdapter.getItem(normalize(i), cached, itemsLayout);
            } else {
                // Slots outside the range of a non-cyclic wheel get blank views so every slot
                // keeps its position.
                view = viewAdapter.getEmptyItem(cached, itemsLayout);
            }
            if (view != null) {
                // addView rejects a view that still has a parent, so it is detached first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                itemsLayout.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            position++;
        }
        // This lays out now if the width is known; otherwise onLayout does it.
        if (getWidth() > 0) {
            layoutItems(getWidth());
        }
    }

    private void layoutItems(int width) {
        // The width is exact, and the height is unconstrained so each item takes its natural
        // height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsLayout == null) {
            rebuildItems();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Measured without limits to get the natural width of the widest item.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        width = Math.max(width, getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        View first = itemsLayout.getChildAt(0);
        itemHeight = first != null ? first.getMeasuredHeight() : 0;
        // Wanted height is the visible items times the first item's height, plus padding; for
        // example, 5 × 40 = 200.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        height = Math.max(height, getSuggestedMinimumHeight());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (itemsLayout != null) {
            layoutItems(right - left);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout == null || getItemsCount() == 0) {
            return;
        }
        int height = getItemHeight();
        if (height == 0) {
            return;
        }
        canvas.save();
        // The current item is child (currentItem - firstItem); put its centre in the middle.
        int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
        // A positive scrollingOffset shifts the drum down, towards the first item.
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        int center = getHeight() / 2;
        // These two lines bound the middle slot where the current item rests.
        canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
        canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
    }
}
