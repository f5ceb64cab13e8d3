/*
 * Full-screen dialog showing a caution layout whose settings image opens PermissionActivity and
 * closes the dialog. Every constructor runs initView, which drops the title bar and installs the
 * layout. show then stretches the window to match the screen, with gravity at the bottom.
 */
package com.mitenia.parentclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.PermissionActivity;

public class CautionDialog extends Dialog {

    private ImageView settingImgView;

    public CautionDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CautionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected CautionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.auto_start_caution_pop, null);
        settingImgView = (ImageView) view.findViewById(R.id.caution_setting_btn_img);
        settingImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到权限设置界面
                context.startActivity(new Intent(context, PermissionActivity.class));
                // The dialog closes right after the permission screen is launched.
                dismiss();

            }
        });
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show so they apply to the shown window; zero decor
        // padding lets the content reach the screen edges.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(params);
    }
}
