package com.mitenia.parentclient.fragments;

import android.os.Bundle;

/**
 * The Chinese lesson tab: the lesson category page for "语文".
 */
public class ChineseInfoFragment extends MathInfoFragment {

    public ChineseInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lessoncate", "语文");
        setArguments(bundle);
    }
}
