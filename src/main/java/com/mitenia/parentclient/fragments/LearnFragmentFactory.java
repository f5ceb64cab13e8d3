package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

/**
 * File descripition:   根据下标  返回对应的Fragment
 */

public class LearnFragmentFactory {

    public static Fragment createFragment(int pos, TabLayout tabLayout){

        System.out.println("position" + pos );
        // Positions 0 to 2 get a new fragment on every call and nothing is kept, so no fragment
        // or tab layout outlives its screen; any other position gives null.
        Fragment fragment = null;

        switch (pos) {
            case 0:
                fragment = new FragLearnMath( tabLayout );

                break;
            case 1:
                fragment = new FragLearnEnglish( tabLayout);
                break;
            case 2:
                fragment = new FragLearnPoetry( tabLayout);
                break;
        }

        return fragment;
    }

}
