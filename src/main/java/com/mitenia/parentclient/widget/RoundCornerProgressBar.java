/*
 * A LinearLayout that draws its own progress: a full-width track, then a white fill from the left
 * that grows with the progress. Both have a corner radius of half the content height, so their
 * ends are semicircles.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Thin bar with rounded ends showing a 0..100 progress (video download of a chat message).
 */
public class RoundCornerProgressBar extends LinearLayout {

    private static final int MAX = 100;

    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call neither the track nor the fill
        // would be drawn.
        setWillNotDraw(false);
    }

    public void setProgress(int progress) {
        // Clamped into 0..100, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;

        mPaint.setColor(Color.parseColor("#66000000"));
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mProgress > 0) {
            mPaint.setColor(Color.WHITE);
            // The fill width grows with progress; e.g. 200 px of content at 30 gives a 60 px fill.
            mRect.set(left, top, left + (right - left) * mProgress / MAX, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
