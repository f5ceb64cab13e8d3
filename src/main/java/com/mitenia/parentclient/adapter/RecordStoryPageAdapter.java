/*
 * Pages a ViewPager through a fixed list of views built by the caller. instantiateItem adds the
 * view at that position to the container and returns the view itself as the page key. That is why
 * isViewFromObject compares by identity and destroyItem can cast the key back to a View to remove
 * it.
 */
package com.mitenia.parentclient.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecordStoryPageAdapter extends PagerAdapter {

    private List<View> list;
    private View view;

    public RecordStoryPageAdapter(List<View> list, View view) {
        this.list = list;
        this.view = view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));

        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
