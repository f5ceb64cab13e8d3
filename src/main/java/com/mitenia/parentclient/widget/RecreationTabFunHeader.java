/*
 * Header that wraps a ViewPager fed by RecreationTabviewpageAdapter, plus four dot images that
 * mark the current page. A page change enables only the dot for that position. Item clicks
 * reported by the adapter are passed on to the ItemClick set through setItemClick. All wiring
 * happens once in the constructor chain, so setItemClick only has to be called before the first
 * click.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.RecreationTabviewpageAdapter;

public class RecreationTabFunHeader extends FrameLayout {

    private ViewPager viewPager;
    private RecreationTabviewpageAdapter recreationTabAdapter;
    private ImageView dot1, dot2, dot3, dot4;
    private ItemClick itemClick;

    public RecreationTabFunHeader(@NonNull Context context) {
        this(context, null);
    }

    public RecreationTabFunHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecreationTabFunHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with a null parent and adding the view afterwards means layout_ attributes on
        // the layout's root element are dropped and the FrameLayout's default params apply.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.recreation_tab_fun_header, null, false);
        addView(rootView);
        dot1 = rootView.findViewById(R.id.dot1);
        dot2 = rootView.findViewById(R.id.dot2);
        dot3 = rootView.findViewById(R.id.dot3);
        dot4 = rootView.findViewById(R.id.dot4);
        // Page 0 is shown first, so the first dot starts enabled to match it before any
        // onPageSelected call.
        dot1.setEnabled(true);
        dot2.setEnabled(false);
        dot3.setEnabled(false);
        dot4.setEnabled(false);
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 3 are handled; any later page leaves the dots as they were.
                if (position == 0) {
                    dot1.setEnabled(true);
                    dot2.setEnabled(false);
                    dot3.setEnabled(false);
                    dot4.setEnabled(false);
                } else if (position == 1) {
                    dot1.setEnabled(false);
                    dot2.setEnabled(true);
                    dot3.setEnabled(false);
                    dot4.setEnabled(false);
                } else if (position == 2) {
                    dot1.setEnabled(false);
                    dot2.setEnabled(false);
                    dot3.setEnabled(true);
                    dot4.setEnabled(false);
                } else if (position == 3) {
                    dot1.setEnabled(false);
                    dot2.setEnabled(false);
                    dot3.setEnabled(false);
                    dot4.setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        recreationTabAdapter = new RecreationTabviewpageAdapter(getContext());
        recreationTabAdapter.setItemClick(new ItemClick() {
            @Override
            public void itemClick(String options) {
                // The field is read at click time, so it must be set by then; if it is still null
                // this call throws.
                itemClick.itemClick(options);
            }
        });
        // Keeps up to three pages retained on each side of the current one, so with four pages
        // none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(recreationTabAdapter);

    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }
}
