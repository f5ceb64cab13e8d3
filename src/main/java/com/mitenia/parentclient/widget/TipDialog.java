package com.mitenia.parentclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Plain untitled dialog around a caller's view; it also keeps a tag ("tip") saying what the shown
 * question is about, read back when it is confirmed.
 */
public class TipDialog extends Dialog {

    private String mTip = "";

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public String getTip() {
        return mTip;
    }

    public void setTip(String tip) {
        mTip = tip;
    }
}
