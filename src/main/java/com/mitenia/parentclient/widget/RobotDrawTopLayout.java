/*
 * LinearLayout that, while operate is true, swaps the drawing positions order1 and order2 so one
 * child can be drawn above the other.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RobotDrawTopLayout extends LinearLayout {

    public void switchViewOrder(int mDrawChidIndex1, int mDrawChidIndex2) {
        this.order1 = mDrawChidIndex1;
        this.order2 = mDrawChidIndex2;
    }

    private int order1;
    private int order2;

    /**
     * switchViewOrder does not redraw by itself, so call this after it; postInvalidate can also be
     * called from a non-UI thread.
     */
    public void operateDrawingOrder(boolean operate) {
        this.operate = operate;
        postInvalidate();
    }

    private boolean operate;

    public RobotDrawTopLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public RobotDrawTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public RobotDrawTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {

        if (!operate) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        }

        // For example, with three children, order1 0 and order2 2, child 2 draws first and child 0
        // last, on top. Both values must be valid child indices.
        if (drawingPosition == order1) {
            return order2;
        } else if (drawingPosition == order2) {
            return order1;
        } else {
            return drawingPosition;
        }

    }
}
