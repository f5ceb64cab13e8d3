/*
 * Clips the ImageView's drawing to a circle or a rounded rectangle. The clip path is rebuilt on
 * every draw from the current size, so it follows resizes. The path is set before the image is
 * drawn, and the clip is restored afterwards.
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
 * ImageView drawn as a circle (TYPE_CIRCLE, used for the spinning "playing" icon) or with rounded
 * corners (TYPE_ROUND).
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * Rounded corners by default; any value other than TYPE_CIRCLE also gives rounded corners.
     */
    private int mType = TYPE_ROUND;
    private final float mRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fixed 10 dp corner radius, converted to pixels once.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public void setType(int type) {
        // Redraws only when the type actually changes.
        if (mType != type) {
            mType = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClipPath.reset();
        if (mType == TYPE_CIRCLE) {
            // Centred circle with radius half the shorter side; e.g. 120×80 gives radius 40, so
            // the sides of a wide view are cut off.
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, w, h);
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring the saved count stops the clip from affecting later drawing.
        canvas.restoreToCount(save);
    }
}
