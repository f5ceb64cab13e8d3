/*
 * Collects a mobile number, password and confirmation, checks them in one pass, and returns the
 * password through Utils.stringToMD5. initView indents each input by the measured width of its
 * label text. checkInputData checks the fields in a fixed order and stops at the first failure
 * with a toast. The caller attaches its confirm listener with setConfirmCallback and reads the
 * values with getMobile and getPwd.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Utils;

import java.util.regex.Pattern;

public class BindMobileView extends FrameLayout {

    private TextView mMamePhonePumber;
    private MyEditText mNumber;
    private TextView mNamePwd;
    private MyEditText mPwd;
    private TextView mNamePwdConfirm;
    private MyEditText mConfirmPwd;
    private ButtonClickState mConfirmBtn;

    public BindMobileView(@NonNull Context context) {
        this(context, null);
    }

    public BindMobileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.bind_mobile_view, null, false);
        addView(root);
        mMamePhonePumber = findViewById(R.id.name_phone_number);
        // Measures the label string with the label's own paint; the input's left padding becomes
        // that width plus 10 px, replacing layout padding and zeroing the other sides.
        float width = mMamePhonePumber.getPaint().measureText("手机号:");
        mNumber = findViewById(R.id.content_phone_number);
        mNumber.setPadding((int) (width + 10), 0, 0, 0);
        mNamePwd = findViewById(R.id.name_pwd);
        width = mNamePwd.getPaint().measureText("密码:");
        mPwd = findViewById(R.id.content_pwd);
        mPwd.setPadding((int) (width + 10), 0,0,0);
        mNamePwdConfirm = findViewById(R.id.name_pwd_confirm);
        width = mNamePwdConfirm.getPaint().measureText("密码确认:");
        mConfirmPwd = findViewById(R.id.content_pwd_confirm);
        mConfirmPwd.setPadding((int) (width + 10), 0, 0, 0);
        mConfirmBtn = findViewById(R.id.confirm);
        // The empty listener makes the root clickable, so taps on blank areas are consumed here.
        root.setOnClickListener(v -> {

        });

    }

    public void setNumber(String number) {
        mNumber.setText(number);
    }

    public boolean checkInputData(){
        if (TextUtils.isEmpty(mNumber.getText())) {
            CToast.showCustomToast(getContext(), "手机号不能为空");
            return false;
        } else {
            // Whole-string match of 11 digits, a listed three-digit prefix then eight digits:
            // 13812345678 matches, while 12812345678 does not.
            String regex = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
            if (!Pattern.matches(regex, mNumber.getText())) {
                Utils.showToast(getContext(), "输入的号码不正确");
                return false;
            }
        }

        if (TextUtils.isEmpty(mPwd.getText())) {
            CToast.showCustomToast(getContext(), "密码不能为空");
            return false;
        } else {
            // Counts the untrimmed text, so 6 to 12 characters inclusive pass; 5 fails and 12
            // passes.
            if (mPwd.getText().toString().length() < 6 || mPwd.getText().toString().length() > 12) {
                Utils.showToast(getContext(), "密码不能小于6位或者大于12位");
                return false;
            }
        }
        if (TextUtils.isEmpty(mConfirmPwd.getText())) {
            CToast.showCustomToast(getContext(), "请确认密码");
            return false;
        } else {
            // Compared as exact strings, so a trailing space in only one field fails the match.
            if (!mConfirmPwd.getText().toString().equals(mPwd.getText().toString())) {
                CToast.showCustomToast(getContext(), "两次输入密码不相同");
                return false;
            }
        }
        return true;
    }

    public String getPwd(){
        // Trimmed before Utils.stringToMD5, so leading or trailing spaces in the field do not
        // change the returned value.
        return Utils.stringToMD5(mPwd.getText().toString().trim());
    }

    public String getMobile() {
        return mNumber.getText().toString();
    }

    /**
     * No validation runs here; the listener decides whether to call checkInputData.
     */
    public void setConfirmCallback(OnClickListener onClickListener){
        mConfirmBtn.setOnClickListener(onClickListener);
    }
}
