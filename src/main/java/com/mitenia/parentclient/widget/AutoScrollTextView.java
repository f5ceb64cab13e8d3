/*
 * TextView that reports focus from a settable flag instead of real input focus, so focus-dependent
 * TextView behaviour such as marquee scrolling follows the flag.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts false, so the view reports itself unfocused until setNeedFocuse(true) is called.
     */
    private boolean needFocuse = false;

    @Override
    public boolean isFocused() {
        return needFocuse;
    }

    public boolean isNeedFocuse() {
        return needFocuse;
    }

    public void setNeedFocuse(boolean needFocuse) {
        this.needFocuse = needFocuse;
    }

}
