package com.mitenia.parentclient.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.parentclient.R;

/**
 * The interaction tab: a tab host with the chat page and the amazing-moment page. The main
 * activity selects a sub-page through mTabHost.
 */
public class FragmentInteraction extends Fragment {

    private static final String[] TAB_TITLES = {"聊天", "精彩瞬间"};
    private static final Class[] TAB_FRAGMENTS = {SubFragInterChat.class, SubFragInterAmazingMoment.class};

    public FragmentTabHost mTabHost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTabHost = new FragmentTabHost(getActivity());
        // Without a layout the tab host builds its own tab widget and content frame.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TITLES[i]).setIndicator(TAB_TITLES[i]), TAB_FRAGMENTS[i], null);
        }
        return mTabHost;
    }
}
