/*
 * Button that darkens its background while pressed by applying a grey multiply colour filter and
 * clears it on release; setFilter and removeFilter can also be called directly.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonClickState extends AppCompatButton {

    private boolean touchEffect = true;

    public ButtonClickState(Context context) {
        super(context);
    }

    public ButtonClickState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Every pressed-state change goes through updateView first, including the ones the
        // framework makes on touch.
        updateView(pressed);
        super.setPressed(pressed);
    }

    private void updateView(boolean pressed) {
        if (!touchEffect) {
            return;
        }
        if (pressed) {
            setFilter();
        } else {
            removeFilter();
        }
    }

    public void setFilter(){
        Drawable background = getBackground();
        if (background != null) {
            // Multiplying by 0x88 scales each colour channel to about 53 percent, so a white
            // background shows as 0x888888.
            background.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void removeFilter(){
        Drawable background = getBackground();
        if (background != null) {
            background.clearColorFilter();
        }
    }


}
