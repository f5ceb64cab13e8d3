package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * The texts and drawable of a pull-to-refresh loading layout.
 */
public interface ILoadingLayout {

    /** Text shown under the main label, e.g. when the list was last updated. */
    void setLastUpdatedLabel(CharSequence label);

    /** Drawable shown while pulling and refreshing. */
    void setLoadingDrawable(Drawable drawable);

    /** Label shown while pulling, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Label shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Label shown when released now would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);
}
