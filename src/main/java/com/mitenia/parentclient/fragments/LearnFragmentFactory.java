package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * File descripition:   根据下标  返回对应的Fragment
 */

public class LearnFragmentFactory {

    /**
     * Static cache of created fragments shared by every caller for the life of the process.
     */
    private static SparseArray<Fragment> mFragments = new SparseArray<>();

    public static Fragment createFragment(int pos, TabLayout tabLayout){

        System.out.println("position" + pos );
        // The cached value is overwritten for positions 0 to 2, so those always get a new
        // fragment, which then replaces the cache entry.
        Fragment fragment = mFragments.get(pos);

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

        if (fragment != null) {
            mFragments.append( pos, fragment);
        }

        return fragment;
    }

}
