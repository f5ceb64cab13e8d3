package com.tencent.avsdk;

import android.widget.Checkable;

/**
 * A checked state with a hook: every setChecked, also one that keeps the state, calls
 * onSetChecked, so the screen can apply the state it starts with.
 */
public class MyCheckable implements Checkable {
    private boolean mChecked;

    public MyCheckable(boolean checked) {
        mChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        onSetChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    protected void onSetChecked(boolean checked) {
    }
}
