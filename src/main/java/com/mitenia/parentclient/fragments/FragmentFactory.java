/*
 * Maps a tab position to a new sub-fragment that shares the given TabLayout: 0 to 4 give
 * SubFragJoke, SubFragSpice, SubFragRiddle, SubFragAnswer and SubFragCerebral in that order,
 * logging each choice.
 */
package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;

public class FragmentFactory {
    public static Fragment createFragment(int position, TabLayout tabLayout){
        // Each call builds a new instance; nothing is cached between calls.
        Fragment fragment = null;
        switch (position){
            case 0:
                Log.d("uuu", "--SubFragJoke--");
                fragment = new SubFragJoke(tabLayout);
                break;
            case 1:
                Log.d("uuu", "--SubFragSpice--");
                fragment = new SubFragSpice(tabLayout);
                break;
            case 2:
                Log.d("uuu", "--SubFragRiddle--");
                fragment = new SubFragRiddle(tabLayout);
                break;
            case 3:
                Log.d("uuu", "--SubFragAnswer--");
                fragment = new SubFragAnswer(tabLayout);
                break;
            case 4:
                Log.d("uuu", "--SubFragCerebral--");
                fragment = new SubFragCerebral(tabLayout);
                break;

            // Any other position, negative ones included, leaves fragment null, so the caller
            // receives null.
            default:
                break;
        }
        return fragment;
    }
}
