/*
 * Draws a thin horizontal bar with the integer percentage written just after the reached part.
 * onMeasure takes the full width from the spec and a height that fits the taller of the bar and
 * one text line. onDraw splits the content width into the reached line, the text with a gap on
 * each side, and the unreached line.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with the percentage written after the reached part:
 * [=====reached===== 45% ------unreached------].
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    /**
     * One paint serves both lines and the text; its color and stroke width are set before each
     * draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mReachedColor = Color.parseColor("#FF7B3D");
    private final int mUnreachedColor = Color.parseColor("#D8D8D8");
    private final float mBarHeight;
    private final float mTextSize;
    private final float mTextOffset;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarHeight = dp(2);
        // Text size in sp, so it follows the user's font scale.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        mTextOffset = dp(4);
        mPaint.setTextSize(mTextSize);
        setIndeterminate(false);
        setMax(100);
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize honours an exact or at-most spec; the wanted height is the larger of the bar
        // and the text line, plus vertical padding.
        int height = resolveSize((int) (Math.max(mBarHeight, mPaint.descent() - mPaint.ascent())
                + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A max of zero or less falls back to 100, so the divisions below never divide by zero.
        int max = getMax() > 0 ? getMax() : 100;
        float total = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer division truncates; e.g. progress 45 of max 200 shows 22%.
        String text = getProgress() * 100 / max + "%";
        float textWidth = mPaint.measureText(text);
        // Only the width left after the text and its two gaps is scaled; e.g. total 300, text 30
        // and offset 4 give (300 - 30 - 8) * 45 / 100 = 117.9 px reached at 45%.
        float reached = (total - textWidth - 2 * mTextOffset) * getProgress() / max;
        float centerY = getHeight() / 2f;

        canvas.save();
        canvas.translate(getPaddingLeft(), 0);
        mPaint.setStrokeWidth(mBarHeight);
        mPaint.setColor(mReachedColor);
        if (reached > 0) {
            canvas.drawLine(0, centerY, reached, centerY, mPaint);
        }
        float textX = reached + mTextOffset;
        // Shifting the baseline by half of descent plus ascent centres the text vertically on the
        // bar's line.
        canvas.drawText(text, textX, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        float start = textX + textWidth + mTextOffset;
        // Near full progress the text can reach the right end, and then no unreached line is
        // drawn.
        if (start < total) {
            mPaint.setColor(mUnreachedColor);
            canvas.drawLine(start, centerY, total, centerY, mPaint);
        }
        canvas.restore();
    }
}
