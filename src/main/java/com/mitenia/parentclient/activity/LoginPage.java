/*
 * Runs the sign-in screen and sends two kinds of login request over the TCP service. The password
 * path sends a salted digest. The weixin path works in steps: a broadcast delivers a code, the
 * service is asked whether that account has a bound phone, and then either a bind-phone screen
 * opens or a login goes out with the returned wxid. Replies arrive as EventBus events on the main
 * thread, but only while the activity is resumed. A successful login stores credentials and the
 * login mode, then requests the toy list, whose reply picks the current toy and opens the main
 * screen.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.BindInfoView;
import com.mitenia.parentclient.wxapi.WxOpenControll;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.ParentCheckWeiXinBindMobileEvent;
import com.mitenia.tcp.ParentGetToylistEvent;
import com.mitenia.tcp.ParentLoginEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginPage extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginPage";
    /**
     * Message code posted 40 s after a bind check starts; if it is still pending when handled, the
     * spinner is hidden so the screen does not stay busy forever.
     */
    private static final int CHECK_WEIXIN_BIND_TIOUT = 1;                               //检测是否绑定微信超时

    EditText userEdit;                          //账号输入框
    EditText pwdEdit;                           //密码输入框
    Button loginBtn;                            //登录按钮
    LinearLayout forgetPassword;                //忘记密码
    LinearLayout register;                      //注册新用户
    ProgressBar loading;
    private CheckBox showPassword;              //显示密码
    private ImageView pwdClear;                 //擦除按钮
    /**
     * Both mode strings are what loginMode holds and what Pref.setLoginMode persists; the
     * login-event handler compares against WEIXIN_LOGIN to decide which credentials to save.
     */
    private String WEIXIN_LOGIN = "weixin";     // 微信登录
    private String PWD_LOGIN = "pwd";         // 普通登录
    /**
     * Stays null until a login button is pressed; each path sets it before its request, so the
     * login reply can tell which path produced it.
     */
    private String loginMode;                   // 登录方式

    LinearLayout weixinLogin;
    /**
     * Filled from the "code" extra of the sign-in broadcast, sent to checkWeiXinBindMobile, and
     * forwarded to WXLoginBindPhone when no phone is bound.
     */
    private String mWeiXinCode = "";            //微信登录code，用来与未绑定手机号的微信号绑定

    /**
     * Set true when the bind-phone page starts and reset in onResume, so while that page is in
     * front both broadcast actions, including quit, are ignored.
     */
    private boolean isBackGround = false;       //已跳转到绑定手机页面时不再处理广播
    //检测微信是否绑定手机号超时//防止始终没有返回绑定手机号信息造成误解
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == CHECK_WEIXIN_BIND_TIOUT) {
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }
            return false;
        }
    });

    //选择进入与退出页面的广播
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p(TAG, "onReceive notifyRefresh");
            // Returning early here also skips the quit action, so this screen survives while the
            // bind-phone page is shown.
            if (isBackGround)
                return;
            // "activity_login" carries the weixin sign-in result; the only other registered action
            // is "quit_activity_login", which closes this screen.
            if (intent.getAction().equals("activity_login")) {
                // The overlay shown when weixin sign-in started is removed whatever the outcome.
                layer.setVisibility(View.GONE);
                if (TextUtils.isEmpty(intent.getStringExtra("code"))) {   //code为空说明是取消登录
                    if (loading != null)
                        loading.setVisibility(View.GONE);

                } else {
                    mWeiXinCode = intent.getStringExtra("code");
                    // 40 * 1000 = 40000 ms; the bind-check event handler clears this message when
                    // a reply arrives, so the timeout only acts when none comes.
                    mHandler.sendEmptyMessageDelayed(CHECK_WEIXIN_BIND_TIOUT, 40 * 1000);//防止后台未返回
                    MyApp.getTcpService().checkWeiXinBindMobile(mWeiXinCode, TAG);
                }
            } else {
                finish();
            }

        }
    };

    /**
     *  1.注册广播
     * */
    private void registerQuitActivityReceiver() {
        //注册通知刷新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit_activity_login");
        intentFilter.addAction("activity_login");
        intentFilter.setPriority(1);
        // Not exported, so only the app's own sign-in result reaches checkWeiXinBindMobile.
        Utils.registerNotExportedReceiver(this, mBroadcastReceiverQuitActivity, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        /*获取推送token*/
        PushHelper.safeGetToken(this);
        PushHelper.safeGetRegId(this);
        StatusBarUtil.darkMode(this, true, Color.WHITE, 255);

        userEdit = findViewById(R.id.login_user_edit);
        pwdEdit = findViewById(R.id.login_pwd_edit);
        loginBtn = findViewById(R.id.login_btn);
        pwdClear = findViewById(R.id.password_clear);
        showPassword = findViewById(R.id.login_pwd_toogle);
        loading = findViewById(R.id.loading);
        loginBtn.setOnClickListener(onLoginListener);

        weixinLogin = findViewById(R.id.weixin_login);
        weixinLogin.setOnClickListener(this);

        forgetPassword = findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        register = findViewById(R.id.register);
        register.setOnClickListener(this);

        pwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button clears the account field, and the focus listener below shows it only
                // while that field has focus.
                userEdit.setText("");
            }
        });

        // These three views are fields declared further down with the login state.
        layer = findViewById(R.id.layer);
        mUser = findViewById(R.id.user);
        mAgree = findViewById(R.id.agree);
        mUser.setOnClickListener(this);
        mAgree.setOnClickListener(this);

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("LoginInput", "before");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("LoginInput", "changed");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("LoginInput", "after");
                // The show-password toggle is hidden while the password field is empty and
                // reappears on the first character.
                if ("".equals((editable.toString())))
                    showPassword.setVisibility(View.INVISIBLE);
                else
                    showPassword.setVisibility(View.VISIBLE);
            }
        });

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type switches between visible and masked characters; the
                    // cursor is then moved to the end below.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // 切换后将EditText光标置于末尾
                String pwdStr = pwdEdit.getText().toString().trim();
                // The trimmed length is used, which is never longer than the text, so the
                // selection is always in range; a password of only spaces leaves the cursor where
                // it is.
                if (!pwdStr.isEmpty())
                    pwdEdit.setSelection(pwdStr.length());
            }
        });

        userEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    pwdClear.setVisibility(View.VISIBLE);
                } else {
                    pwdClear.setVisibility(View.GONE);
                }
            }
        });

        View view = LayoutInflater.from(this).inflate(R.layout.mum_progress, null, false);
        registerQuitActivityReceiver();  // 注册广播


        // Shown only until the agreement flag is saved; the dialog cannot be cancelled, so the
        // user must press one of the two buttons.
        if (!Pref.isUserAgree(this)) {   //用户协议
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String msg = "    欢迎您使用好儿优机器人，请您务必审慎阅读、充分理解好儿优机器人《用户协议》和《隐私政策》。如您同意，请点击“同意”按钮开始接受我们的服务。";
            // Each title is found with indexOf in msg, and both titles are 6 characters, so a
            // title starting at index k gets a clickable span from k to k+6.
            SpannableString spannableString = formatMessage(LoginPage.this, msg, msg.indexOf("《用户协议》"), "《用户协议》".length(), msg.indexOf("《隐私政策》"), "《隐私政策》".length());

            TextView tv = new TextView(this);
            tv.setPadding(30, 20, 30, 20);
            tv.setText(spannableString);
            tv.setTextColor(getResources().getColor(R.color.black));
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setTitle("用户协议和隐私政策").setView(tv);

            // Only this button saves the flag; declining closes the screen, so the dialog returns
            // on the next launch.
            dialog.setPositiveButton("同意", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                Pref.setUserAgree(LoginPage.this, true);
            });

            dialog.setNegativeButton("暂不使用", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                finish();
            });

            AlertDialog dia = dialog.create();
            dia.setCanceledOnTouchOutside(false);
            dia.setCancelable(false);
            dia.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The last saved username is filled in each time the screen starts, including on return
        // from other screens.
        String username = Pref.getCurrentUsername(LoginPage.this);
        if (username != null) {
            userEdit.setText(username);
        }

        // Auto-login is switched off whenever this screen starts and is set again only after a
        // successful login event.
        Pref.setAutoLogin(this, false);
    }

    @Override
    protected void onResume() {
        DLog.p(TAG, "onResume");
        super.onResume();

        isBackGround = false;
        // Registering here and unregistering in onPause means events are handled only while this
        // screen is in the foreground; replies that arrive while another screen covers it are not
        // seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        DLog.p(TAG, "onPause");
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WxOpenControll.clearShare();

        // Pairs with the registration done in onCreate.
        unregisterReceiver(mBroadcastReceiverQuitActivity);     //注销广播
    }

    /**
     * 登录
     */
    String mUsername;
    /**
     * mUser and mAgree open the two agreement pages; layer is an overlay shown during weixin
     * sign-in.
     */
    TextView mUser;
    TextView mAgree;
    TextView layer;
    /**
     * mUsername and mEpwd hold the values from the latest password login and are saved by the
     * login-event handler only when that login succeeds; mEpwd is the unsalted digest.
     */
    String mEpwd;
    /**
     * Builds the same request as the password path, but name is the wxid, epwd is empty and
     * partner is "weixin". The token is whole seconds, e.g. 12345678 ms gives "12345".
     */
    private void loginWinxin(String unionid) {
        try {
            String token = System.currentTimeMillis() / 1000 + "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", unionid);
            jsonObject.put("token", token);
            jsonObject.put("epwd", "");
            jsonObject.put("os", "android_" + Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MODEL);				// 手机型号
            jsonObject.put("imei", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            jsonObject.put("cver", Utils.getVersion(this));
            jsonObject.put("partner", "weixin");
            // A fixed partner string is sent when PushHelper.isOtherBrandPhone() is true;
            // otherwise the device brand is sent.
            jsonObject.put("pushpartner", (PushHelper.isOtherBrandPhone()) ? "umeng" : Build.BRAND);	// 手机品牌
            jsonObject.put("pushtoken", Pref.getPushToken(getApplicationContext()));
            TcpServiceBridge.instance().login(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    View.OnClickListener onLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Checks run in order: network, then a push token refresh, then an empty account, then
            // an empty password; each failure shows a toast and returns before the spinner
            // appears.
            if (!Utils.isNetworkAvaible(LoginPage.this)) {
                Utils.showToast(LoginPage.this,
                        getString(R.string.http_network_disconnect));
                return;
            }

            // 防止无法获取token
            PushHelper.safeGetToken(getApplicationContext());

            if (TextUtils.isEmpty(userEdit.getText().toString())) {
                Utils.showToast(LoginPage.this, "账号不能为空");
                return;
            }

            if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                Utils.showToast(LoginPage.this, "密码不能为空");
                return;
            }

            if (loading != null)
                loading.setVisibility(View.VISIBLE);

            loginMode = PWD_LOGIN;   // 修改登录模式为普通登录

            String pwd = pwdEdit.getText().toString().trim();
            String token = System.currentTimeMillis() / 1000 + "";
            // The digest kept for storage is MD5 of the password. The request carries MD5(mEpwd +
            // token); with token "12345" that is MD5 of the digest text followed by "12345", so
            // the sent value changes with the second-based token.
            mEpwd = Utils.stringToMD5(pwd);
            mUsername = userEdit.getText().toString().trim();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", mUsername);
                jsonObject.put("epwd", Utils.stringToMD5(mEpwd + token));
                jsonObject.put("token", token);
                jsonObject.put("os", "android_" + Build.VERSION.RELEASE);
                jsonObject.put("device", Build.MODEL);				// 手机型号
                jsonObject.put("imei", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
                jsonObject.put("cver", Utils.getVersion(LoginPage.this));
                jsonObject.put("pushpartner", (PushHelper.isOtherBrandPhone()) ? "umeng" : Build.BRAND);	// 手机品牌
                jsonObject.put("pushtoken", Pref.getPushToken(getApplicationContext()));
                TcpServiceBridge.instance().login(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * eid 3 or 4 means success, 1 an unknown user, 2 a wrong password, and any other value a data
     * error. Failures clear the password and hide the spinner. On success the spinner stays up
     * until the toy-list reply is handled.
     */
    public void onEventMainThread(ParentLoginEvent event) {
        DLog.p(TAG, "login = " + event.mEid + ", fresh = " + event.mIsFresh);
        if (event.mEid == 3 || event.mEid == 4) {
            Utils.showToast(getApplicationContext(), "登录成功");
            if (WEIXIN_LOGIN.equals(loginMode)) {   // 微信登陆
                try {
                    // In weixin mode mDesc is parsed as JSON and its unionid is saved if present;
                    // a parse failure is only logged and the login still proceeds.
                    JSONObject object = new JSONObject(event.mDesc);
                    if (object.has("unionid")) {
                        Pref.setWeiXinUnionid(LoginPage.this, object.optString("unionid"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {        // 普通电话号登录
                // Password logins save the username and the unsalted digest.
                Pref.setCurrentUsername(LoginPage.this, mUsername);
                Pref.setCurrentUserPassword(LoginPage.this, mEpwd);
            }
            Pref.setLoginMode(LoginPage.this, loginMode);

            Pref.setAutoLogin(this, true);
            // The toy list for the logged-in parent id is requested; its reply, handled below,
            // decides which toy becomes current.
            MyApp.getTcpService().getToylist(event.mPid);
        } else if (event.mEid == 1) {
            Utils.showToast(getApplicationContext(), "不存在的用户");
            pwdEdit.setText("");
            if (loading != null)
                loading.setVisibility(View.GONE);
        } else if (event.mEid == 2) {
            Utils.showToast(getApplicationContext(), "密码错误");
            pwdEdit.setText("");
            if (loading != null)
                loading.setVisibility(View.GONE);
        } else {
            Utils.showToast(getApplicationContext(),
                    getString(R.string.login_communication_data_error));
            pwdEdit.setText("");
            if (loading != null)
                loading.setVisibility(View.GONE);
        }
    }

    /**
     * On eid 0 with a non-empty list, the saved toy for MyApp.s_pid is kept if the list contains
     * it; otherwise the first entry becomes current. For example, saved "B" with list [A, B] keeps
     * B, while saved "C" picks A. A JSON error is only logged, and the spinner stays.
     */
    public void onEventMainThread(ParentGetToylistEvent event) {
        DLog.p(TAG, "ParentGetToylistEvent:" + event.mEid);
        if (event.mEid == 0) {
            try {
                JSONArray jArr = new JSONArray(event.mDesc);
                if (jArr.length() > 0) {
                    for (int i = 0; i < jArr.length(); i++) {
                        if (jArr.getJSONObject(i).optString("toyId")
                                .equals(
                                        Pref.getCurrentToyidWithPid(LoginPage.this, MyApp.s_pid))) {
                            Intent intentMain = new Intent(this, MainActivityNew.class);
                            startActivity(intentMain);
                            finish();
                            return;
                        }
                    }

                    // Reached only when no entry matched, so index 0 exists because the list
                    // length was checked above.
                    Pref.setCurrentToyidWithPid(
                            LoginPage.this,
                            MyApp.s_pid,
                            jArr.getJSONObject(0).optString("toyId"));
                    DLog.p(TAG, "ParentGetToylistEvent:" + Pref.getCurrentToyidWithPid(LoginPage.this, MyApp.s_pid));
                    Intent intent = new Intent(this, MainActivityNew.class);
                    startActivity(intent);
                    finish();
                } else {// an empty list, like eid 3, means no robot
                    enterWithoutRobot();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.mEid == 3) {
            enterWithoutRobot();
        } else {
            if (loading != null)
                loading.setVisibility(View.GONE);
            Utils.showToast(getApplicationContext(),
                    "获取机器人列表失败");
        }
    }

    /** No robot (eid 3, or an empty list): no toy is current, and the main screen opens. */
    private void enterWithoutRobot() {
        Pref.setCurrentToyidWithPid(
                LoginPage.this,
                MyApp.s_pid, "");
        Intent intent = new Intent(this, MainActivityNew.class);
        startActivity(intent);
        finish();
    }

    /**
     * Connection errors and timeouts both end the pending request on screen by hiding the spinner
     * after a toast.
     */
    public void onEventMainThread(ConnectErrorEvent event) {
        CToast.showCustomToast(
                this,
                getString(R.string.tcp_network_connect_error));

        if (loading != null)
            loading.setVisibility(View.GONE);
    }

    public void onEventMainThread(CommuTimeoutEvent event) {
        CToast.showCustomToast(
                this,
                getString(R.string.tcp_network_connect_timeout));
        if (loading != null)
            loading.setVisibility(View.GONE);
    }


    /**
     * 查看是否绑定手机号
     * 后台返回{"exist":0_未绑定/1_已绑定,"wxid":""}
     */
    public void onEventMainThread(ParentCheckWeiXinBindMobileEvent event) {
        // Clears every pending message, including the 40 s timeout, before parsing. If mDesc is
        // empty, nothing else happens and the spinner stays visible.
        mHandler.removeCallbacksAndMessages(null);// 防止能接收到结果，给消息队列清空
        if (!TextUtils.isEmpty(event.mDesc)) {
            try {
                Gson gson = new Gson();
                // Gson maps the reply onto BindInfo; any exception here or in the next step is
                // caught and shown as a toast.
                BindInfoView.BindInfo bindInfo = gson.fromJson(event.mDesc, BindInfoView.BindInfo.class);


                if (loading != null)
                    loading.setVisibility(View.GONE);

                // When exist is 0, the bind page gets the code and this screen stops handling
                // broadcasts until it resumes. Otherwise loginWinxin sends the wxid, and its reply
                // arrives as a ParentLoginEvent with loginMode already set to weixin.
                if (bindInfo.getExist() == 0) {    //为0代表微信无绑定手机号
                    Intent intent = new Intent(LoginPage.this, WXLoginBindPhone.class);
                    isBackGround = true;//进入绑定手机页面后不再处理广播
                    intent.putExtra("weixin_code", mWeiXinCode);
                    startActivity(intent);
                } else {//1代表已有手机绑定微信，可以直接登录
                    loginWinxin(bindInfo.getWxid());
                }
            } catch (Exception e) {
                CToast.showCustomToast(LoginPage.this, "查询微信绑定信息失败");
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin_login:
                if (!Utils.isNetworkAvaible(LoginPage.this)) {
                    Utils.showToast(LoginPage.this, getString(R.string.http_network_disconnect));
                    return;
                }

                // The overlay and spinner are shown before sign-in starts. If wxLogin returns
                // false, both are hidden at once; otherwise the result arrives later as the
                // "activity_login" broadcast.
                layer.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                loginMode = WEIXIN_LOGIN;
                if (!WxOpenControll.getInstance(LoginPage.this).wxLogin()) {
                    layer.setVisibility(View.GONE);
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                }
                break;
            case R.id.forget_password:
                Intent intent = new Intent(LoginPage.this, FindPsdPage.class);
                startActivity(intent);
                break;
            case R.id.register:
                Intent intentReg = new Intent(LoginPage.this, RegisterPage.class);
                startActivity(intentReg);
                break;
            case R.id.user:
                // These two cases open the same pages as the clickable titles in the agreement
                // dialog.
                gotoWeb("http://docs.example/agreement/app_agreement_hry.html", "用户注册协议");
                break;
            case R.id.agree:
                gotoWeb("http://docs.example/agreement/agreement_hry.html", "隐私权政策");
                break;
            default:
                break;
        }
    }

    /**
     * Returns an unstyled string when msg is empty or userStart is past its end. Otherwise it adds
     * two clickable spans. Each span end is clamped: with msg length 10, start 7 and length 6, 13
     * > 10, so the end becomes 9.
     */
    public SpannableString formatMessage(Activity context, String msg, int userStart, int userLength, int privateStart, int privateLength) {
        if (TextUtils.isEmpty(msg) || userStart >= msg.length()) {
            return new SpannableString(msg);
        }
        SpannableString spannableString = new SpannableString(msg);

        // 新加点击监听器
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoWeb("http://docs.example/agreement/app_agreement_hry.html", "用户注册协议");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding updateDrawState without calling super replaces the default link look,
                // so the titles are drawn blue with no underline.
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.clearShadowLayer();
            }
        };

        int userEnd = userStart + userLength > msg.length() ? msg.length() - 1 : userStart + userLength;
        spannableString.setSpan(clickableSpan1, userStart, userEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoWeb("http://docs.example/agreement/agreement_hry.html", "隐私权政策");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.clearShadowLayer();
            }
        };
        int privateEnd = privateStart + privateLength > msg.length() ? msg.length() - 1 : privateStart + privateLength;
        spannableString.setSpan(clickableSpan2, privateStart, privateEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * The agreement page is shown in HistoryGuiJiActivity, which receives the address and title as
     * the "web_url" and "web_title" extras.
     */
    private void gotoWeb(String url, String title) {
        Intent intent = new Intent(LoginPage.this, HistoryGuiJiActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        startActivity(intent);
    }
}
