package com.mitenia.parentclient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Status bar colour and the views that stand in for the status bar area of a full-screen layout.
 */
public class StatusBarUtil {

    /**
     * Lays the activity out under a status bar of the given colour and alpha (0-255). dark asks
     * for dark status bar icons (for a light background). Does nothing for a context that is not
     * an activity.
     */
    public static void darkMode(Context context, boolean dark, int color, int alpha) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * An empty view as tall as the status bar, to be put where the status bar overlaps the layout.
     */
    public static View initStatusbarTintView(Context context) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(context)));
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Puts a status bar stand-in into tintParent and sizes topBg to the design image, whose width
     * is proportion times its height, at the screen width.
     */
    public static void initStatusbarAndTopbg(Context context, float proportion, LinearLayout topBg,
                                             FrameLayout tintParent) {
        tintParent.addView(initStatusbarTintView(context));
        ViewGroup.LayoutParams lp = topBg.getLayoutParams();
        if (lp != null) {
            lp.height = Utils.getTopBgHeight(context, proportion);
            topBg.setLayoutParams(lp);
        }
    }
}
