/*
 * Draws a line of size pixels after each visible RecyclerView child, using a Paint whose colour
 * comes from setColor. VERTICAL, the default when built from a Context, draws a horizontal line
 * under each child, inset from the left by defaultleft. HORIZONTAL draws a vertical line to the
 * right of each child. Lines are painted in onDrawOver, above the children, and no item offsets
 * are set here.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitenia.parentclient.util.Utils;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private Paint paint;
    private int color;
    private int size = 1;
    private int orientation;

    private int defaultleft;
    private Context context;
    public int getDefaultleft() {
        return defaultleft;
    }

    public void setDefaultleft(int defaultleft) {
        // Converts dp to pixels; without a context it rounds density times dp, so 80 dp at density
        // 2 gives (int)(160 + 0.5) = 160 px.
        this.defaultleft = context != null ? Utils.dip2px(context, defaultleft)
                : (int) (defaultleft * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public RecycleViewDivider(Context context){
        this(VERTICAL);
        this.context = context;
        // Built from a Context, the divider starts inset by 80 dp; the int constructor leaves
        // context null and the inset at 0.
        defaultleft = Utils.dip2px(context, 80F);
    }

    public  RecycleViewDivider(int orientation){
        this.orientation = orientation;
        paint = new Paint();
    }

    public void setColor(int color){
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size){
        this.size = size;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A vertical list stacks its items, so its dividers are horizontal lines.
        if(orientation == VERTICAL){
            drawHorizontal(c,parent);
        }else{
            drawVertical(c,parent);
        }
    }

    protected void drawVertical(Canvas canvas, RecyclerView parent){
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight()-parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for(int i = 0; i < childSize; i++){
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int left = child.getRight()+layoutParams.rightMargin;
            final int right = left + size;
            canvas.drawRect(left,top,right,bottom,paint);
        }
    }

    protected void drawHorizontal(Canvas canvas, RecyclerView parent){
        int left = parent.getPaddingLeft();
        int right = parent.getWidth()-parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for(int i = 0; i < childSize; i++){
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int top = child.getBottom()+layoutParams.bottomMargin;
            final int bottom = top + size;
            // Only this direction applies defaultleft; drawVertical spans the full padded height.
            canvas.drawRect(left+defaultleft, top, right, bottom, paint);
        }
    }

}
