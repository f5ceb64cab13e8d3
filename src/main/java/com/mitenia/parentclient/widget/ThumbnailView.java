/*
 * Darkens the image while the view is pressed. drawableStateChanged runs when the pressed state
 * changes, and the image gets a color filter in SRC_ATOP mode, which tints only the image's
 * non-transparent pixels. The filter is cleared on release.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that darkens while it is pressed.
 */
public class ThumbnailView extends ImageView {

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any non-pressed state clears the filter, which also drops any filter a caller set.
        if (isPressed()) {
            setColorFilter(Color.parseColor("#55000000"), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
