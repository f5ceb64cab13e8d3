package com.mitenia.parentclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * Header/footer grid whose item-click positions are indexes into the caller's adapter: the cells of
 * the header rows are not counted (position 0 is the first item).
 */
public class GridViewsWithHeaderAndFooter extends GridViewWithHeaderAndFooter {

    public GridViewsWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewsWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewsWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderCellCount(), id);
            }
        });
    }
}
