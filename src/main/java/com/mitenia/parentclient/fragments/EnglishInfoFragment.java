package com.mitenia.parentclient.fragments;

import android.os.Bundle;

/**
 * The English lesson tab: the lesson category page for "英语".
 */
public class EnglishInfoFragment extends MathInfoFragment {

    public EnglishInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lessoncate", "英语");
        setArguments(bundle);
    }
}
