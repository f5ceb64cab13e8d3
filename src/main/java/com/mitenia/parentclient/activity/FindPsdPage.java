/*
 * Lets a parent reset a forgotten password: the user asks for an SMS verification code, then
 * submits that code with a new password. Both requests go out through the app's TCP service. Their
 * replies arrive as ParentSendRequestCodeEvent and ParentSendForgetPasswordEvent, handled in the
 * two onEventMainThread methods. A successful code request starts a 60-second countdown that
 * disables the code button. On destroy the remaining time is turned into a deadline in
 * TempCache.findPsdTask, so a reopened page resumes the same countdown instead of allowing an
 * immediate new request.
 */
package com.mitenia.parentclient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentSendForgetPasswordEvent;
import com.mitenia.tcp.ParentSendRequestCodeEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPsdPage extends SubscriberActivity {
    private static final String TAG = "FindPsdPage";
    /**
     * Values for mAuthCodeState: NORMAL while the code button can be pressed, COUNTING while the
     * timer from startCounting runs.
     */
    public static final int AUTHCODE_STATE_NORMAL = 0;
    public static final int AUTHCODE_STATE_COUNTING = 1;
    int mAuthCodeState;
    CountDownTimer mCountDownTimer;
    EditText authCodeEdit;
    TextView authCodeText;
    Button completeBtn;
    EditText userEdit; // 用户名
    EditText pwdEdit; // 密码
    CheckBox togglebtn;

    String mUsername, mEpwd;
    /**
     * Milliseconds left on the countdown as of its last tick; zero until the first tick, and read
     * by onDestroy to save the deadline.
     */
    public long currentTimeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it stays at the top of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);

        userEdit = (EditText) findViewById(R.id.find_psd_user_edit);
        pwdEdit = (EditText) findViewById(R.id.find_psd_pwd_edit);
        togglebtn = (CheckBox) findViewById(R.id.find_psd_pwd_toogle);
        togglebtn.setOnCheckedChangeListener(onPwdToggleListener);

        authCodeEdit = (EditText) findViewById(R.id.find_psd_auth_code_edit);

        authCodeText = (TextView) findViewById(R.id.find_psd_auth_code_text);
        authCodeText.setOnClickListener(onAuthCodeListener);

        completeBtn = (Button) findViewById(R.id.find_psd_complete);
        completeBtn.setOnClickListener(onCompleteListener);

        mAuthCodeState = AUTHCODE_STATE_NORMAL;

        // Resumes a countdown saved by an earlier instance: a stored deadline 30000 ms away
        // restarts the timer with 30000 ms, and the button stays disabled.
        if(System.currentTimeMillis() < TempCache.findPsdTask) {
            startCounting(TempCache.findPsdTask - System.currentTimeMillis());
        }

        setSimpleTitle("找回密码");
    }

    /**
     * Asks the server to text a code to the number in the username field; the 1 is passed to
     * sendRequestVcodeEvent as is. The countdown starts only when the reply event reports success,
     * not here.
     */
    OnClickListener onAuthCodeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!Utils.isNetworkAvaible(FindPsdPage.this)) {// 网络判断
                Utils.showToast(FindPsdPage.this, getString(R.string.http_network_disconnect));
                return;
            }

            MyApp.getTcpService().sendRequestVcodeEvent(userEdit.getText().toString(), 1);
        }
    };

    /**
     * Checks input in order (network, code present, password present, password length) and stops
     * at the first failure with a toast; the reset is sent only after every check passes.
     */
    OnClickListener onCompleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!Utils.isNetworkAvaible(FindPsdPage.this)) {// 网络判断
                Utils.showToast(FindPsdPage.this, getString(R.string.http_network_disconnect));
                return;
            }

            if (TextUtils.isEmpty(authCodeEdit.getText().toString())) {
                Utils.showToast(FindPsdPage.this, "验证码不能为空");
                return;
            }

            if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                Utils.showToast(FindPsdPage.this, "密码不能为空");
                return;
            }

            // The length must be 6 to 12 characters inclusive, so 5 or 13 are rejected.
            if (pwdEdit.getText().toString().length() < 6 || pwdEdit.getText().toString().length() > 12) {
                Utils.showToast(FindPsdPage.this, "密码不能小于6位或者大于12位");
                return;
            }

            TelephonyManager tm = (TelephonyManager) FindPsdPage.this.getSystemService(FindPsdPage.this.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // The password goes out as the MD5 hash of its trimmed text, together with the trimmed
            // username and the device id.
            mEpwd = Utils.stringToMD5(pwdEdit.getText().toString().trim());
            mUsername = userEdit.getText().toString().trim();

            try {
                JSONObject jinfo = new JSONObject();
                jinfo.put("name", mUsername);
                jinfo.put("epwd", mEpwd);
                jinfo.put("imei", imei);
                jinfo.put("relation", 1);

                // The same JSONObject goes to register before vcode is added, so that call gets it
                // without the code. It is then extended with vcode and serialized for the
                // forget-password request.
                MyApp.getTcpService().register(jinfo, "");

                jinfo.put("vcode", authCodeEdit.getText().toString());
                MyApp.getTcpService().sendForgetPasswordEvent(jinfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Switches the password field between visible and masked text.
     */
    OnCheckedChangeListener onPwdToggleListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Places the cursor after the trimmed text once the input type changes; skipped when
            // the field is empty.
            String str = pwdEdit.getText().toString().trim();
            if (!str.isEmpty()) {
                pwdEdit.setSelection(str.length());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Refills the username field from preferences on every start, so a value typed before
        // leaving the page is replaced on return; a null result leaves the field as it is.
        String phone = Pref.getCurrentUsername(FindPsdPage.this);
        if (phone != null) {
            userEdit.setText(phone);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns the remaining time into an absolute deadline that onCreate later compares with the
        // clock, e.g. 25000 ms left gives now + 25000. The timer is then cancelled so it stops
        // updating views of a destroyed page.
        if(currentTimeTask != 0) {
            TempCache.findPsdTask = System.currentTimeMillis() + currentTimeTask;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void setSimpleTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.simple_title_text);
        titleText.setText(title);
    }

    /**
     * Disables the code button and starts a timer with one-second ticks for totalTime ms; onFinish
     * re-enables the button and resets its text and colour.
     */
    public void startCounting(long totalTime) {
        authCodeText.setBackgroundResource(R.drawable.register_yanzhengma);
        authCodeText.setTextColor(Color.parseColor("#cecece"));
        authCodeText.setPadding(5, 16, 5, 16);
        authCodeText.setEnabled(false);
        mAuthCodeState = AUTHCODE_STATE_COUNTING;
        mCountDownTimer = new CountDownTimer(totalTime, 1000) {
            public void onTick(long millisUntilFinished) {
                currentTimeTask = millisUntilFinished;
                // Integer division truncates: 42350 ms left shows 42 seconds.
                authCodeText.setText(millisUntilFinished / 1000 + "秒后重新获取验证码");
            }

            public void onFinish() {
                mAuthCodeState = AUTHCODE_STATE_NORMAL;
                authCodeText.setText("获取验证码");
                authCodeText.setEnabled(true);
                authCodeText.setBackgroundResource(R.drawable.register_yanzhengma);
                authCodeText.setTextColor(Color.parseColor("#333333"));
                authCodeText.setPadding(5, 16, 5, 16);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 请求验证码界面返回
     */
    public void onEventMainThread(ParentSendRequestCodeEvent event) {
        // Any non-zero mEid counts as failure and leaves the button usable; zero shows a notice
        // and starts a 60000 ms countdown.
        if (event.mEid != 0) {// 发送失败
            Utils.showToast(getApplicationContext(), "无法获取验证码");
            return;
        }

        if (event.mEid == 0) {
            Utils.showToast(FindPsdPage.this, "您的验证码已通过短信发送，请查收");
            startCounting(60 * 1000);
        }
    }

    /**
     * A zero mEid closes the page after the password change; any other value keeps the page open
     * so the user can retry.
     */
    public void onEventMainThread(ParentSendForgetPasswordEvent event) {
        if (event.mEid == 0) {// OK
            Utils.showToast(getApplicationContext(), "新密码已经生效");
            finish();
        } else {
            Utils.showToast(getApplicationContext(), "密码修改失败");
        }
    }
}
