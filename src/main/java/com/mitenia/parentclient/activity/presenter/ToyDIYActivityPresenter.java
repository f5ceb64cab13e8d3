package com.mitenia.parentclient.activity.presenter;

import android.app.Activity;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;

/**
 * Grid of the personalisation screen. J3 robots (toy id starting with "J3") have the talking name,
 * the robot gender and a "coming soon" cell; the other models have the name and "coming soon".
 */
public class ToyDIYActivityPresenter {

    private final Activity mActivity;

    public ToyDIYActivityPresenter(Activity activity) {
        mActivity = activity;
    }

    public boolean isJ3model() {
        String toyId = Pref.getCurrentToyidWithPid(mActivity, MyApp.s_pid);
        return toyId != null && toyId.trim().toUpperCase().startsWith("J3");
    }

    public int[] getGenderDrawable() {
        if (isJ3model()) {
            return new int[]{R.drawable.toy_diy_name_icon, R.drawable.toy_diy_gender_icon, R.drawable.main_page_fun_btn_expect};
        }
        return new int[]{R.drawable.toy_diy_name_icon, R.drawable.main_page_fun_btn_expect};
    }
}
