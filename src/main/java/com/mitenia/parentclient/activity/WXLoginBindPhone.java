/*
 * Runs the WeChat login screen that binds a phone number to the account. The user types a phone
 * number and an SMS code, and a TCP query checks whether that number is already bound. Depending
 * on the reply, BindInfoView shows the existing binding or BindMobileView asks for registration
 * details. Each path then starts WeChat authorization and records its kind in mLoginType. The
 * "activity_login" broadcast carrying the auth code calls login(); the login reply requests the
 * toy list, and the toy-list reply picks the current toy and lets the user enter MainActivityNew.
 * Replies arrive as EventBus events, which reach this activity only between onStart and onStop.
 */
package com.mitenia.parentclient.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.BindInfoView;
import com.mitenia.parentclient.widget.BindMobileView;
import com.mitenia.parentclient.widget.ButtonClickState;
import com.mitenia.parentclient.widget.MyEditText;
import com.mitenia.parentclient.widget.ThumbnailView;
import com.mitenia.parentclient.wxapi.WxOpenControll;
import com.mitenia.tcp.ParentGetToylistEvent;
import com.mitenia.tcp.ParentLoginEvent;
import com.mitenia.tcp.ParentRecvQuerryMobileBindEvent;
import com.mitenia.tcp.ParentSendRequestCodeEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录 绑定手机号码
 */
public class WXLoginBindPhone extends Activity implements View.OnClickListener {

    /**
     * 获取验证码倒计时
     */
    private static final int GET_CODE_TIME = 1;
    /**
     * Matches the whole string as an 11-digit number: a listed three-digit prefix followed by
     * exactly eight digits. For example, "13812345678" passes through 13[0-9], and "12345678901"
     * fails.
     */
    private static final String REGEX_MOBILE_EXACT = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
    /**
     * Account passed to the most recent login() call. Once the toy-list reply arrives it goes to
     * bindSuccess, and it is empty on the skip path.
     */
    private String mCurrentMobile;
    private TextView mCodeGet;         // 获取验证码button
    private MyEditText mCodeContent;      // 验证码输入框
    private ButtonClickState mConfirm;                  // 确认按钮
    /**
     * Guards get_code against repeat requests while it runs, and reveals the skip button when it
     * ends.
     */
    private CodeCountDownTimer mCountDownTimer;   //计时器
    private ButtonClickState mBtnSkip;// 跳过button
    private FrameLayout mInterceptCode;
    private BindInfoView mInfoBoxBind;
    private MyEditText mPhoneNumberContent;   // 手机号编辑框
    private BindMobileView mMobileViewBind;
    private ThumbnailView mBtnBack;
    /**
     * Sent as "name" in the login JSON. It holds the WeChat auth code from the broadcast, or the
     * wxid taken from a bound-number reply.
     */
    private String mWXcode;
    /**
     * Set once a toy-list reply allows entry. From then on, Back opens MainActivityNew instead of
     * only closing this screen.
     */
    private boolean mEnterApp;
    private TextView mNamePhoneNumber;   //手机号标签，先测量文字宽度用于输入框内边距
    private TextView mCodeName;         //验证码标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlogin_bind_phone);

        initView();
        // A white, fully opaque status bar for the plain form. Showing the bind overlay switches
        // it to black at alpha 125.
        StatusBarUtil.darkMode(this, true, Color.WHITE, 255);

        // Sixty seconds with one-second ticks, so the code button counts down from 59 to 0 and
        // then resets.
        mCountDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

        registerQuitActivityReceiver();
    }

    /**
     * 获取验证码倒计
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * Becomes true on the first tick and false on finish or cancelTimer. Because of this,
         * isRunning reports an active countdown rather than whether start was called.
         */
        private boolean running;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, using integer division; for example, 42,700 ms shows "42".
            mCodeGet.setText(millisUntilFinished / 1000 + "");
            running = true;
        }

        @Override
        public void onFinish() {
            // The end of the countdown is one of two ways the skip button appears. It fades in
            // only if it is still hidden, so a second reveal does nothing.
            if (mBtnSkip.getVisibility() == View.GONE) {
                mBtnSkip.setAlpha(0);
                mBtnSkip.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBtnSkip, "alpha", 0, 1);
                animator.setDuration(500);
                animator.start();
            }
            running = false;
            mCodeGet.setText("获取验证码");
        }

        /**
         * Clears the flag as well as stopping the timer, so get_code works again at once after a
         * failed request.
         */
        public void cancelTimer() {
            super.cancel();
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Handles the fallback message that confirm posts 60 s ahead. It shows the skip button if the
     * bind query never answers, and the bind reply removes the message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_TIME:
                    if (mBtnSkip.getVisibility() == View.GONE) {
                        mBtnSkip.setAlpha(0);
                        mBtnSkip.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBtnSkip, "alpha", 0, 1);
                        animator.setDuration(500);
                        animator.start();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run too, which does nothing here by
            // default.
            return false;
        }
    });
    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop mean server replies that arrive while the
        // screen is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerQuitActivityReceiver in onCreate. The countdown is cancelled so that
        // its callbacks stop touching views after destroy.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
        mCountDownTimer.cancel();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {

        mNamePhoneNumber =  ((TextView) findViewById(R.id.name_phone_number));
        // Both inputs get left padding equal to the label's text width plus 10 px, so typed text
        // starts past the label drawn over the field.
        float phoneNum = mNamePhoneNumber.getPaint().measureText("手机号:");
        mPhoneNumberContent = ((MyEditText) findViewById(R.id.content_phone_number));
        mPhoneNumberContent.setPadding((int) (phoneNum + 10), 0, 0, 0);

        mCodeName = (TextView) findViewById(R.id.name_code);
        // Measures the same "手机号:" string as the phone field, using this label's paint, so the two
        // fields keep their text aligned.
        float codeNum = mCodeName.getPaint().measureText("手机号:");
        mCodeContent = (MyEditText) findViewById(R.id.content_code);
        mCodeContent.setPadding((int) (codeNum + 10), 0, 0, 0);


        mCodeGet = (TextView) findViewById(R.id.get_code);
        mCodeGet.setOnClickListener(this);

        mConfirm = (ButtonClickState) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mBtnSkip = (ButtonClickState) findViewById(R.id.skip_btn);
        mBtnSkip.setOnClickListener(this);

        mInterceptCode = (FrameLayout) findViewById(R.id.code_intercept);
        mInterceptCode.setOnClickListener(this);

        mBtnBack = (ThumbnailView) findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(this);

        mInfoBoxBind = (BindInfoView) findViewById(R.id.bind_info_box);
        // Callbacks from the bound-number overlay. confirmBindCallback starts WeChat auth for an
        // already-bound number, and enterApp leaves for the main screen.
        mInfoBoxBind.setOnConfirmBindCallback(new BindInfoView.OnConfirmBindCallback() {
            @Override
            public void confirmBindCallback() {
                // The mode tells the broadcast receiver to log in with the typed phone number and
                // no password.
                mLoginType = "mobile_phone_exit";
                if (!WxOpenControll.getInstance(WXLoginBindPhone.this).wxLogin()) {
                    // wxLogin returning false means authorization could not start, so the overlay
                    // shows an error straight away instead of waiting for a broadcast.
                    mInfoBoxBind.bindError();
                }
            }

            @Override
            public void enterApp() {
                Intent intent = new Intent(WXLoginBindPhone.this, MainActivityNew.class);
                startActivity(intent);
                finish();
            }
        });

        mMobileViewBind = (BindMobileView) findViewById(R.id.bind_mobile_view);
        // The registration form for an unbound number. Only after its input check passes does the
        // overlay fade in and WeChat auth start.
        mMobileViewBind.setConfirmCallback(view -> {
            if (mMobileViewBind.checkInputData()) {

                hintKeyBoard();
                mInfoBoxBind.setAlpha(0);
                mInfoBoxBind.setVisibility(View.VISIBLE);
                StatusBarUtil.darkMode(WXLoginBindPhone.this, true, Color.BLACK, 125);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInfoBoxBind, "alpha", 0, 1);
                animator.setDuration(500);
                animator.start();

                // The receiver will log in with the mobile number and password from the
                // registration form.
                mLoginType = "mobile_phone_un_exit";
                // If auth cannot start, the overlay is hidden again and the form stays usable.
                if (!WxOpenControll.getInstance(this).wxLogin()) {
                    mInfoBoxBind.clearAnimation();
                    mInfoBoxBind.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.confirm: {
                // The checks run in order: network, then a non-empty phone, then the phone format,
                // then a non-empty code. The first one that fails shows a toast and stops.
                if (!Utils.isNetworkAvaible(this)) {
                    Utils.showToast(this,
                            this.getString(R.string.http_network_disconnect));
                    return;
                }
                if (TextUtils.isEmpty(mPhoneNumberContent.getText())) {
                    Utils.showToast(this, "手机号码不能为空");
                    return;
                }
                if (!Pattern.matches(REGEX_MOBILE_EXACT, mPhoneNumberContent.getText())) {
                    Utils.showToast(this, "输入的号码不正确");
                    return;
                }
                if (TextUtils.isEmpty(mCodeContent.getText())) {
                    Utils.showToast(this, "验证码不能为空");
                    return;
                }

                // 动画显示
                mInfoBoxBind.setAlpha(0);
                // The overlay starts transparent and fades to opaque over 500 ms.
                mInfoBoxBind.setVisibility(View.VISIBLE);
                StatusBarUtil.darkMode(this, true, Color.BLACK, 125);

                ObjectAnimator animator = ObjectAnimator.ofFloat(mInfoBoxBind, "alpha", 0, 1);
                animator.setDuration(500);
                // The bind query is sent only when the fade ends, so the loading state shows on a
                // fully visible overlay.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Besides the query, the 60 s fallback is posted here. The reply handler
                        // for ParentRecvQuerryMobileBindEvent removes it, and the tag
                        // "WXLoginBindPhone" lets that handler ignore replies meant for other
                        // screens.
                        mInfoBoxBind.loading();

                        // 以防倒计时结束没有网络返回
                        mHandler.sendEmptyMessageDelayed(GET_CODE_TIME, 60 * 1000);
                        // 获取绑定信息
                        MyApp.getTcpService().querryPhoneNumberBindInfo(
                                mPhoneNumberContent.getText().toString(),
                                mCodeContent.getText().toString(),
                                "WXLoginBindPhone"
                        );
                    }
                });
                animator.start();
                break;
            }
            case R.id.get_code:
                // Taps during a running countdown are ignored, so only one code request is sent
                // per 60 s window.
                if (!mCountDownTimer.isRunning()) {
                    if (!Utils.isNetworkAvaible(this)) {
                        Utils.showToast(this,
                                this.getString(R.string.http_network_disconnect));
                        return;
                    }
                    if (TextUtils.isEmpty(mPhoneNumberContent.getText())) {
                        Utils.showToast(this, "手机号码不能为空");
                        return;
                    }
                    if (!Pattern.matches(REGEX_MOBILE_EXACT, mPhoneNumberContent.getText())) {
                        Utils.showToast(this, "输入的号码不正确");
                        return;
                    }
                    MyApp.getTcpService().sendRequestVcodeEvent(mPhoneNumberContent.getText().toString(), 0);
                    // The countdown starts as soon as the request is sent. A non-zero reply eid
                    // cancels it through cancelTimer.
                    mCountDownTimer.start();
                }
                break;
            case R.id.skip_btn:
                // Skip logs in with WeChat alone, and the receiver then sends empty mobile and
                // password.
                mLoginType = "winxing_login";
                mInfoBoxBind.loading();
                if (!WxOpenControll.getInstance(this).wxLogin()) {
                    mInfoBoxBind.bindError();
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard only when the input method is active and a focused view with a
     * window token exists. Otherwise it does nothing.
     */
    public void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Records which path started WeChat auth. The receiver reads it to choose how to react to the
     * auth result, and an empty value makes a received code trigger no login.
     */
    private String mLoginType = "";

    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or missing "code" extra counts as failed authorization. The overlay then
            // shows an error on the bound-number path and is hidden on the other two paths.
            if (intent.getAction().equals("activity_login")) {
                if (TextUtils.isEmpty(intent.getStringExtra("code"))) {
                    if ("mobile_phone_exit".equals(mLoginType)) {
                        if (mInfoBoxBind != null) {
                            mInfoBoxBind.bindError();
                        }
                    } else if ("mobile_phone_un_exit".equals(mLoginType)) {
                        if (mInfoBoxBind != null) {
                            mInfoBoxBind.clearAnimation();
                            mInfoBoxBind.setVisibility(View.GONE);
                        }
                    } else if ("winxing_login".equals(mLoginType)) {
                        if (mInfoBoxBind != null) {
                            mInfoBoxBind.clearAnimation();
                            mInfoBoxBind.setVisibility(View.GONE);
                        }
                    }
                    CToast.showCustomToast(WXLoginBindPhone.this, "微信授权失败");
                    return;
                }
                // On success the code replaces any wxid stored from the bind reply, and it is then
                // sent as "name" by login().
                mWXcode = intent.getStringExtra("code");

                // The account sent depends on the path. The bound path uses the typed phone, the
                // registration path uses the form's mobile and password, and skip sends both
                // empty.
                if("mobile_phone_exit".equals(mLoginType)){
                    login(mPhoneNumberContent.getText().toString(), "", "weixin");
                }else if("mobile_phone_un_exit".equals(mLoginType)){
                    login(mMobileViewBind.getMobile(), mMobileViewBind.getPwd(), "weixin");
                }else if ("winxing_login".equals(mLoginType)) {
                    login("", "", "weixin");
                }
            } else {
                WXLoginBindPhone.this.finish();
            }
        }

    };

    private void registerQuitActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("activity_login");
        // Priority 1 places this receiver ahead of priority-0 receivers when the broadcast is
        // ordered.
        filter.setPriority(1);
        Utils.registerNotExportedReceiver(this, mBroadcastReceiverQuitActivity, filter);
    }

    /**
     * Builds the login request as JSON and hands it to the TCP bridge. The outcome comes back
     * later as a ParentLoginEvent, not as a return value.
     */
    private void login(String account, String password, String partnerName) {

        try {
            mCurrentMobile = account;
            // Whole seconds since the epoch as a decimal string; for example, 12,345,678 ms gives
            // "12345".
            long time = System.currentTimeMillis() / 1000;
            String token = time + "";

            JSONObject jl = new JSONObject();
            jl.put("name", mWXcode);
            jl.put("mobile", account);
            jl.put("token", token);
            jl.put("epwd", password);
            jl.put("os", "android_" + android.os.Build.VERSION.RELEASE);
            jl.put("device", Build.MODEL);
            String deviceid = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            jl.put("imei", deviceid);
            jl.put("cver", Utils.getVersion(this));
            jl.put("partner", partnerName);
            // "umeng" on phones that PushHelper marks as other brands; otherwise the device brand.
            jl.put("pushpartner", PushHelper.isOtherBrandPhone() ? "umeng" : Build.BRAND);
            jl.put("pushtoken", Pref.getPushToken(getApplicationContext()));
            TcpServiceBridge.instance().login(jl.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After a toy-list reply has allowed entry, Back opens the main screen instead of
        // returning to the previous activity.
        if (mEnterApp) {
            Intent intent = new Intent(WXLoginBindPhone.this, MainActivityNew.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取验证码返回
     */
    public void onEventMainThread(ParentSendRequestCodeEvent event) {
        // A non-zero eid is a failure. The server's "emsg" is shown when present, and the
        // countdown is reset so a new code can be requested.
        if (event.mEid != 0) {
            try {
                String json = event.mDesc;
                JSONObject js = new JSONObject(json);
                String msg = js.optString("emsg");
                if (!TextUtils.isEmpty(msg)) {
                    CToast.showCustomToast(this, msg);
                } else {
                    Utils.showToast(this, "无法获取验证码");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCodeGet.setText("获取验证码");
            mCountDownTimer.cancelTimer();

        } else if (event.mEid == 0) {
            Utils.showToast(this, "您的验证码已通过短信发送，请查收");
        }
    }

    /**
     * 验证码查询手机绑定返回
     */
    public void onEventMainThread(ParentRecvQuerryMobileBindEvent event) {
        // 以防倒计时结束没有网络返回
        mHandler.removeMessages(GET_CODE_TIME);

        // The fallback message is cleared before the tag check, so a reply with any tag stops the
        // 60 s skip reveal.
        if ("WXLoginBindPhone".equals(event.mTag) && !TextUtils.isEmpty(event.mDesc)) {
            try {
                Gson gson = new Gson();
                BindInfoView.BindInfo bindInfo = gson.fromJson(event.mDesc, BindInfoView.BindInfo.class);
                // 0表示未被绑定
                if (bindInfo.getExist() == 0) {
                    // Exist 0 means the number is unbound. The loading overlay gives way to the
                    // registration form, which is prefilled with the typed number.
                    mInfoBoxBind.setVisibility(View.GONE);
                    // 启动手机号未注册信息填写界面，
                    mMobileViewBind.setAlpha(0);
                    mMobileViewBind.setVisibility(View.VISIBLE);
                    mMobileViewBind.setNumber(mPhoneNumberContent.getText().toString());
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mMobileViewBind, "alpha", 0, 1);
                    animator.setDuration(500);
                    animator.start();
                } else {
                    // 出错或没有绑定信息
                    if (bindInfo.getEid() == 1 || bindInfo.getTids() == null) {
                        // Eid 1 or a null tids list means there is no usable binding. The overlay
                        // closes and emsg is shown, or "未知错误" when emsg is empty.
                        mInfoBoxBind.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(bindInfo.getEmsg())) {
                            CToast.showCustomToast(WXLoginBindPhone.this, bindInfo.getEmsg());
                        } else {
                            CToast.showCustomToast(WXLoginBindPhone.this, "未知错误");
                        }
                    } else {
                        hintKeyBoard();
                        // The wxid from the reply becomes the login "name" until a later WeChat
                        // auth code replaces it.
                        mWXcode = bindInfo.getWxid();
                        mInfoBoxBind.setBindInfo(bindInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录返回
     */
    public void onEventMainThread(ParentLoginEvent event) throws JSONException {
        // Eids 3 and 4 both count as success. On success the unionid, if present, is saved, WeChat
        // login mode and auto-login are set, and the toy list is requested with this screen's tag.
        if (event.mEid == 3 || event.mEid == 4) {
            Utils.showToast(getApplicationContext(), "登录成功");

            JSONObject js = new JSONObject(event.mDesc);
            if (js.has("unionid")) {
                String unionid = js.optString("unionid");
                Pref.setWeiXinUnionid(this, unionid);
            }
            Pref.setLoginMode(WXLoginBindPhone.this, "weixin");
            Pref.setAutoLogin(WXLoginBindPhone.this, true);
            MyApp.getTcpService().getToylist(event.mPid, "WXLoginBindPhone");
        } else if (event.mEid == 1) {
            Utils.showToast(getApplicationContext(), "不存在的用户");
            // Each failure eid closes the overlay, so the user can edit the form again.
            mInfoBoxBind.setVisibility(View.GONE);
        } else if (event.mEid == 2) {
            Utils.showToast(getApplicationContext(), "密码错误");
            mInfoBoxBind.setVisibility(View.GONE);
        } else {
            mInfoBoxBind.setVisibility(View.GONE);
            Utils.showToast(getApplicationContext(), getString(R.string.login_communication_data_error));
        }
    }

    /**
     * No robot (eid 3, or an empty list): no toy is current, and a WeChat login enters the app.
     */
    private void enterWithoutRobot() {
        // This path clears the current toy id for the logged-in pid, then marks entry allowed and
        // shows success with the last login account.
        mEnterApp = true;
        Pref.setCurrentToyidWithPid(this, MyApp.s_pid, "");
        mInfoBoxBind.bindSuccess(mCurrentMobile);
        // Only the skip path goes straight to the main screen. The other paths wait for
        // BindInfoView's enterApp callback or for Back.
        if ("winxing_login".equals(mLoginType)) {
            Intent intent = new Intent(WXLoginBindPhone.this, MainActivityNew.class);
            startActivity(intent);
            finish();
        }
    }

    /*
     * 判断是否有设备，有则进入，没有则是蒙板
     */
    public void onEventMainThread(ParentGetToylistEvent event) {
        // Entering the app requires a successful toy-list reply. If the saved toy id for this pid
        // is still in the list it is kept; otherwise the first toy becomes current. An empty array
        // means no robot, as eid 3 does.
        if ("WXLoginBindPhone".equals(event.mTag)) {
            // Eid 0 carries the toy array in mDesc. Eid 3 means no device, and any other eid
            // closes the overlay and blocks entry.
            if (event.mEid == 0) {
                try {
                    JSONArray jArray = new JSONArray(event.mDesc);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // The saved id is compared as a string with each entry's "toyId".
                            // optString gives "" when the key is missing, and the first match
                            // stops the loop.
                            if (jArray.getJSONObject(i).optString("toyId").equals(
                                    Pref.getCurrentToyidWithPid(this, MyApp.s_pid))) {
                                mEnterApp = true;
                                mInfoBoxBind.bindSuccess(mCurrentMobile);
                                return;
                            }
                        }
                        // 到这里说明当前toyid找不到，因此直接取第一个
                        mEnterApp = true;
                        // For example, if the saved id is "t9" and the list holds "t1" and "t2",
                        // then "t1" becomes current.
                        Pref.setCurrentToyidWithPid(this, MyApp.s_pid, jArray.getJSONObject(0).optString("toyId"));
                        mInfoBoxBind.bindSuccess(mCurrentMobile);
                    } else {// an empty list, like eid 3, means no robot
                        enterWithoutRobot();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.mEid == 3) {   // 无设备
                enterWithoutRobot();
            } else {
                // mEnterApp is reset, so Back stays on this screen after a failed toy-list
                // request.
                mInfoBoxBind.setVisibility(View.GONE);
                mEnterApp = false;
                Utils.showToast(getApplicationContext(), "获取机器人列表失败");
            }
        }
    }

}
