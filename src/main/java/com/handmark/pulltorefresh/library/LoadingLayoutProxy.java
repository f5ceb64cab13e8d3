/*
 * Fans each ILoadingLayout setter out to every LoadingLayout registered through addLayout, so one
 * call updates the header and the footer alike. PullToRefreshBase builds a fresh proxy on each
 * getLoadingLayoutProxy call and registers both of its layouts. With no layout registered, every
 * setter does nothing.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.HashSet;

/**
 * Passes ILoadingLayout calls on to several loading layouts (the header and the footer).
 */
public class LoadingLayoutProxy implements ILoadingLayout {

    /**
     * A set, so a layout added twice still gets each call once; the set's order is unspecified,
     * which is harmless because each layout is updated on its own.
     */
    private final HashSet<LoadingLayout> mLoadingLayouts = new HashSet<>();

    LoadingLayoutProxy() {
    }

    public void addLayout(LoadingLayout layout) {
        // A null layout is skipped, so the setters never have to check for null.
        if (layout != null) {
            mLoadingLayouts.add(layout);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setReleaseLabel(label);
        }
    }
}
