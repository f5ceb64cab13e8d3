/*
 * Draws progress as a filled pie wedge that grows clockwise from the top of a square view.
 * Progress (0 to 100) and colour come from styled attributes or setters. onMeasure keeps the view
 * square and sizes the drawing rectangle, and onDraw turns progress into a sweep angle.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitenia.parentclient.R;

public class CircularProgressBar extends View {

    private Paint foregroundPaint;
    private Paint backgroundPaint;

    private float progress = 0;
    private float strokeWidth = 1;
    private int color = Color.parseColor("#7fffffff");
    /**
     * -90 degrees is 12 o'clock in Canvas angles, where 0 points right and angles grow clockwise.
     */
    private int startAngle = -90;   //从正北的位置开始

    private RectF rectF;
    private RectF rectF2;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();
        rectF2 = new RectF();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
        try {
            // Read by styleable index: the first attribute sets progress and the second the
            // colour, each falling back to the field default.
            progress = typedArray.getFloat(0, progress);
            color = typedArray.getInt(1, color);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            typedArray.recycle();
        }
        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Progress 25 sweeps 90 degrees and ends at 3 o'clock; useCenter true closes the arc into
        // a wedge.
        float angle = 360 * progress / 100;
        canvas.drawArc(rectF, startAngle, angle, true, foregroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = getSuggestedMinimumHeight();
        int defaultWidth = getSuggestedMinimumWidth();
        int height = getDefaultSize(defaultHeight, heightMeasureSpec);
        int width = getDefaultSize(defaultWidth, widthMeasureSpec);
        // Both sides take the smaller size, so a 200 by 120 space measures 120 by 120 and rectF
        // spans 5 to 115.
        int minimum = Math.min(width, height);
        setMeasuredDimension(minimum, minimum);
        rectF.set(5, 5, minimum - 5, minimum - 5);
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped, so 150 becomes 100.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
        foregroundPaint.setColor(this.color);

        invalidate();
        requestLayout();
    }

}
