/*
 * A FrameLayout that builds its content from an inflated layout plus an image and two text views
 * added in code, then maps each pull state to a label and a subclass hook. PullToRefreshBase
 * drives it: setHeight gives it its full height, onPull reports progress, and pullToRefresh,
 * releaseToRefresh, refreshing and reset follow its State. getContentSize supplies the distance a
 * pull must pass before a release refreshes. A label set through a setter shows only at the next
 * state change.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * The header (or footer) shown while a PullToRefreshBase is pulled and while it refreshes. It
 * inflates R.layout.pull_to_refresh_header_vertical into itself, puts the loading drawable into
 * frame_total_view and the labels into linear_total_view, and keeps them in step with the pull
 * state. Subclasses draw their own look through the *Impl hooks.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;

    private final FrameLayout mInnerLayout;
    protected final ImageView mHeaderImage;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    /**
     * Labels start empty, so the states show no text until they are set.
     */
    private CharSequence mPullLabel = "";
    private CharSequence mRefreshingLabel = "";
    private CharSequence mReleaseLabel = "";

    public LoadingLayout(Context context, final PullToRefreshBase.Mode mode,
                         final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;

        mInnerLayout = new FrameLayout(context);
        // Inflated into an inner frame rather than into this view, so the gravity below can pin
        // the content to one side of a layout that is taller than it.
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, mInnerLayout);
        // The header shows its content at its bottom edge, next to the list; the footer at its top.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM);
        addView(mInnerLayout, lp);

        mHeaderImage = new ImageView(context);
        ViewGroup frame = (ViewGroup) mInnerLayout.findViewById(R.id.frame_total_view);
        frame.addView(mHeaderImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout labels = (LinearLayout) mInnerLayout.findViewById(R.id.linear_total_view);
        labels.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderText = new TextView(context);
        mSubHeaderText = new TextView(context);
        // Hidden until setLastUpdatedLabel gets non-empty text, so the empty line takes no space.
        mSubHeaderText.setVisibility(View.GONE);
        labels.addView(mHeaderText);
        labels.addView(mSubHeaderText);

        // The subclass hooks called here and in reset run before the subclass's own field
        // initializers.
        setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
        // Shows the pull label and lets the subclass set its resting look.
        reset();
    }

    /**
     * Height of the content: how far the list must be pulled for a release to refresh.
     */
    public final int getContentSize() {
        // The inner frame's laid-out height. Before the first layout it is 0, so the frame is
        // measured unconstrained instead, giving pullEvent a real threshold on the first pull.
        int size = mInnerLayout.getHeight();
        if (size == 0) {
            mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            size = mInnerLayout.getMeasuredHeight();
        }
        return size;
    }

    public final void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, i.e. before the layout is added to a parent, nothing happens;
        // PullToRefreshBase adds the layouts with params before sizing them.
        if (lp != null) {
            lp.height = height;
            requestLayout();
        }
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        // Only the main label changes; the last-updated line keeps its text.
        mHeaderText.setText(mPullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        refreshingImpl();
    }

    public final void reset() {
        mHeaderText.setText(mPullLabel);
        resetImpl();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        // Empty or null text hides the line.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // Only stored; it shows at the next pullToRefresh or reset.
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    /** Drawable used until setLoadingDrawable is called. */
    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    /** The pull reached scaleOfLayout times the content size. */
    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
