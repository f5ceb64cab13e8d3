/*
 * ImageView whose drawing is clipped to a rectangle with rounded corners. The clip path is rebuilt
 * on every draw from the current size and the radius set in dp.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners; the radius is set in dp with setBorderRadius.
 */
public class RoundRectImageView extends ImageView {

    /**
     * Radius in pixels, converted from dp by setBorderRadius.
     */
    private float mRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 5 dp by default until setBorderRadius is called.
        mRadius = dp(5);
    }

    public void setBorderRadius(int dp) {
        mRadius = dp(dp);
        invalidate();
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the full view bounds, not the padded area, so the corners round off the view's own
        // edges.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
