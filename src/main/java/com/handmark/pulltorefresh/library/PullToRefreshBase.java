/*
 * Wraps a subclass-created view in a FrameLayout inside a vertical LinearLayout, with header and
 * footer loading layouts placed before and after it according to Mode and hidden by negative
 * padding. onInterceptTouchEvent decides when a vertical drag at a ready edge becomes a pull, and
 * onTouchEvent then feeds each move to pullEvent. pullEvent scrolls this whole layout by half the
 * finger distance and advances the State; on release the view either resets or refreshes. setState
 * is where each State change updates the loading layout, starts the animated scroll and informs
 * both listeners. The OnRefreshListener fires only after the scroll to the refresh position has
 * finished.
 */
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.RobotAnimLoadingLayout;

/**
 * A view of type T (a list, ...) that can be pulled past its start (or end) to refresh. While it is
 * pulled a loading layout shows above (below) it; released beyond that layout's height it enters
 * the refreshing state, keeps the layout shown and calls the OnRefreshListener, until
 * onRefreshComplete. The loading layouts are RobotAnimLoadingLayouts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Divides finger travel into scroll distance: a 100 px drag moves the content 50 px.
     * getMaximumPullScroll also uses it, capping a pull at half the view height.
     */
    static final float FRICTION = 2.0f;
    /**
     * Length of every animated scroll started from setState, both the return to 0 on RESET and the
     * move to the refresh position.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull from the start (top) of the view. */
        PULL_FROM_START,
        /** Pull from the end (bottom) of the view. */
        PULL_FROM_END,
        /** Pull from either end. */
        BOTH;

        /**
         * DISABLED is the only mode that makes onInterceptTouchEvent and onTouchEvent ignore
         * touches.
         */
        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        /** At rest. */
        RESET,
        /** Being pulled, not yet far enough to refresh. */
        PULL_TO_REFRESH,
        /** Pulled far enough: releasing refreshes. */
        RELEASE_TO_REFRESH,
        /** Refreshing after a pull. */
        REFRESHING,
        /** Refreshing started by setRefreshing. */
        MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private int mTouchSlop;
    /**
     * The latest recorded touch point; outside an active drag it is set only on ACTION_DOWN, so in
     * onInterceptTouchEvent it measures movement since the down.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * The point where the gesture went down; pullEvent measures the whole pull from here.
     */
    private float mInitialMotionX, mInitialMotionY;
    /**
     * True from the move that crossed the touch slop at a ready edge until UP, CANCEL or RESET.
     * While it is set, every further event is intercepted from the wrapped view.
     */
    private boolean mIsBeingDragged = false;

    private State mState = State.RESET;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * mMode is what the user allows; mCurrentMode is the side currently pulled or refreshing and
     * picks which loading layout pullEvent and setState act on. Every assignment sets it to
     * PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    /**
     * Kept so that a new smoothScrollTo can cancel the running animation instead of two animators
     * fighting over the scroll.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        // Set before init so that updateUIForMode places the right loading layouts the first time.
        mMode = mode;
        init(context, null);
    }

    /** Creates the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view is scrolled to its start, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view is scrolled to its end, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Read here and handed to both loading layouts; it is recycled only after both have been
        // built.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Called during the superclass constructor, so a subclass's own field initializers have
        // not run yet when it creates the view.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index -1 appends the wrapper; updateUIForMode later inserts the header before it and the
        // footer after it.
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeaderLayout = new RobotAnimLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        mFooterLayout = new RobotAnimLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
        a.recycle();

        updateUIForMode();
    }

    // ------------------------------------------------------------ public API

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Texts and drawable of both loading layouts. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        // A new proxy on each call; since its setters go straight to the layouts, callers need not
        // keep it.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        proxy.addLayout(mHeaderLayout);
        proxy.addLayout(mFooterLayout);
        return proxy;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        // Setting the same mode again is ignored, so the layouts are not removed and re-added for
        // nothing.
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** Ends the refreshing state: the loading layout hides again. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Shows the refreshing state and calls the listener, as if the user had pulled. */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            // BOTH and PULL_FROM_START refresh from the header; every other mode refreshes from
            // the footer.
            mCurrentMode = mMode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(State.MANUAL_REFRESHING);
        }
    }

    // ------------------------------------------------------------ layout

    private void updateUIForMode() {
        // Both layouts are detached first so each can be re-added at the right end; a layout whose
        // side the new mode does not show stays detached.
        if (mHeaderLayout.getParent() == this) {
            removeView(mHeaderLayout);
        }
        if (mFooterLayout.getParent() == this) {
            removeView(mFooterLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            // Index 0 puts the header above the wrapper; the footer below uses index -1 to append.
            super.addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
        // BOTH starts on the start side until a pull picks a direction.
        mCurrentMode = mMode != Mode.PULL_FROM_END ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
    }

    private int getMaximumPullScroll() {
        // Half the current height, e.g. 400 at a height of 800. Before the first layout the height
        // is 0, so setHeaderScroll then clamps every scroll to 0.
        return Math.round(getHeight() / FRICTION);
    }

    /**
     * Makes each loading layout as tall as the longest pull and hides it beyond the edge with a
     * negative padding; the wrapped view gets the whole height.
     */
    private void refreshLoadingViewsSize() {
        // Worked: at a height of 800 the maximum pull is 400, so each shown layout is 480 px tall
        // and a padding of -480 moves it just past the edge. Even at a full pull, 80 px of it
        // stays hidden.
        int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
        int pTop = 0, pBottom = 0;
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.setHeight(maximumPullScroll);
            pTop = -maximumPullScroll;
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.setHeight(maximumPullScroll);
            pBottom = -maximumPullScroll;
        }
        // A side whose layout is not shown gets 0 padding, so the wrapper reaches that edge.
        setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The loading-layout sizes depend on the height, so they are recomputed on every size
        // change.
        refreshLoadingViewsSize();
        ViewGroup.LayoutParams lp = mRefreshableViewWrapper.getLayoutParams();
        // The wrapper is pinned to this view's full height, so the list fills the visible area
        // while the header and footer sit in the negative padding.
        if (lp.height != h) {
            lp.height = h;
            mRefreshableViewWrapper.requestLayout();
        }
        // Posted so a further layout pass runs after the current one and picks up the heights and
        // padding changed during onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    // ------------------------------------------------------------ touch

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                // In BOTH, either edge is ready; onInterceptTouchEvent then matches the specific
                // edge to the drag direction.
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction();
        // UP and CANCEL end any drag and leave the event to the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag is under way, every further event is intercepted without re-checking the
        // edges.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // The list does not scroll while refreshing.
                if (isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float oppositeDiff = x - mLastMotionX;
                    final float absDiff = Math.abs(diff);
                    // A move counts only past the touch slop and when it is more vertical than
                    // horizontal, so small jitters and sideways swipes stay with the list.
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        // Downward movement at a ready top starts a header pull, and upward
                        // movement at a ready bottom starts a footer pull; the mode must also show
                        // that side.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            // The slop crossing becomes the last point, but pullEvent still
                            // measures from mInitialMotionY, so the slop distance counts toward
                            // the pull.
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_START;
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The start point is recorded only when an edge is ready, and any earlier drag
                // flag is cleared.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }
        // On DOWN this is false, so the gesture stays with the child until a move starts a drag.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        // While refreshing, every touch is consumed, so the content cannot be pulled again until
        // onRefreshComplete.
        if (isRefreshing()) {
            return true;
        }
        // A down that touches a screen edge is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Consuming a down the child did not take keeps later moves coming here, e.g. on
                // an empty list.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Releasing past the threshold refreshes only when a listener is set;
                    // otherwise, like a shorter pull, the state returns to RESET and the layout
                    // scrolls away.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /** Follows the finger: moves the loading layout into view and updates the state. */
    private void pullEvent() {
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // Footer pulls count only upward movement: a down at 500 with the finger now at 300
            // gives max(200, 0) / 2 = 100. Header pulls keep only downward movement: from 300 to
            // 500 this gives min(-200, 0) / 2 = -100, which reveals the header. Moving back past
            // the start point gives 0.
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }
        setHeaderScroll(newScrollValue);

        // Nothing more happens at a scroll of 0 or while refreshing.
        if (newScrollValue != 0 && !isRefreshing()) {
            // Scale is pull distance over content size: 100 px of a 150 px header gives about
            // 0.67. The max(..., 1) avoids dividing by zero when the size is 0.
            float scale = Math.abs(newScrollValue) / (float) Math.max(itemDimension, 1);
            LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
            layout.onPull(scale);
            // Worked with a content size of 150: a pull of 100 gives PULL_TO_REFRESH, 160 then
            // gives RELEASE_TO_REFRESH, and going back to 140 returns to PULL_TO_REFRESH. A state
            // is set only when it changes, so the label is not rewritten on every move.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    protected final void setHeaderScroll(int value) {
        final int maximumPullScroll = getMaximumPullScroll();
        // Clamps to plus or minus getMaximumPullScroll and scrolls this whole layout, so the
        // wrapper and the loading layouts move together.
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        scrollTo(0, value);
    }

    // ------------------------------------------------------------ states

    final void setState(State state) {
        // The state is stored first, so isRefreshing and the listeners see the new value.
        mState = state;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        switch (mState) {
            case RESET:
                mIsBeingDragged = false;
                // Both layouts are reset, whichever side was pulled.
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0, null);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                // Stops with the active layout's content fully shown: a header content size of 150
                // gives a scroll of -150, and the footer gives a positive value.
                int target = mCurrentMode == Mode.PULL_FROM_END
                        ? mFooterLayout.getContentSize() : -mHeaderLayout.getContentSize();
                // onRefresh runs only when this scroll lands. If a later smoothScrollTo cancels it
                // first, e.g. onRefreshComplete during the animation, onRefresh is not called.
                smoothScrollTo(target, new Runnable() {
                    @Override
                    public void run() {
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(PullToRefreshBase.this);
                        }
                    }
                });
                break;
        }
        if (mOnPullEventListener != null) {
            // Called on every transition, after the loading layout and the scroll have been
            // updated.
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void smoothScrollTo(int newScrollValue, final Runnable onDone) {
        if (mScrollAnimator != null) {
            // A running animation is cancelled, so its onDone never runs.
            mScrollAnimator.cancel();
        }
        final int oldScrollValue = getScrollY();
        // When the view is already at the target, onDone runs at once, so a refresh that needs no
        // scroll still calls the listener.
        if (oldScrollValue == newScrollValue) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(oldScrollValue, newScrollValue);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setHeaderScroll, so animated values are clamped just
                // like finger pulls.
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            // Needed because onAnimationEnd also fires after a cancel; the flag keeps onDone from
            // running for a superseded animation.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onDone != null) {
                    onDone.run();
                }
            }
        });
        mScrollAnimator.start();
    }
}
