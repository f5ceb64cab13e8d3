/*
 * Runs the parent-account registration screen. The user enters a phone number, requests an SMS
 * code, types a password and the code, and may pick a round avatar before submitting. Requesting a
 * code starts a countdown that disables the request button. It also schedules a WeChat-login
 * dialog for 90 seconds later, which is cancelled only when registration succeeds. On destroy the
 * remaining countdown is saved to TempCache.registerTask, and onCreate resumes it from there. The
 * form goes to the TCP service, and the replies arrive in the two onEventMainThread handlers.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.TipDialog;
import com.mitenia.parentclient.wxapi.WxOpenControll;
import com.mitenia.tcp.ParentRegisterEvent;
import com.mitenia.tcp.ParentSendRequestCodeEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPage extends SubscriberActivity {
    private static final String REGEX_MOBILE_EXACT = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
    /**
     * Request codes. Both the gallery pick and the crop after a camera shot use
     * CRPTURE_FROM_GALLERY, so onActivityResult reads the finished image in one branch.
     */
    private static final int CRPTURE_FROM_GALLERY = 100;// 来自相冊
    private static final int CRPTURE_FROM_CAMERA = 101;//来自相機
    /**
     * Crop output edge in pixels, used for both outputX and outputY with a 1:1 aspect.
     */
    private static final int CRPTURE_IMAGE_SIZE = 80;//截圖大小
    /**
     * Name fragment for the timestamped temporary capture file only; the saved avatar uses the
     * fixed name in getRegisterIconPath.
     */
    private static final String PARENT_PIC_PREFIX = "parent_pic_register";
    private static final String TAG ="RegisterPage";



    /**
     * Created during construction on the main thread, so the fallback runnable runs on the UI
     * thread; onDestroy clears it so nothing fires after the page is gone.
     */
    private Handler mHandler= new Handler();
    /**
     * The dialog is built on the first firing and reused after that. Its button starts WeChat
     * login and closes this page.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(tipDialog==null){
                tipDialog  = new TipDialog(RegisterPage.this);
                View view = LayoutInflater.from(RegisterPage.this).inflate(R.layout.dialog_register,null,false);

                tipDialog.setContentView(view);
                view.findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WxOpenControll.getInstance(RegisterPage.this).wxLogin();
                        finish();
                    }
                });
            }
            tipDialog.show();
        }
    };




    /*用户*/
    EditText userEdit;
    /*密码*/
    EditText pwdEdit;
    /*密码可见明文*/
    CheckBox togglebtn;
    /*验证码*/
    EditText authCodeEdit;
    /*验证码获取按钮*/
    TextView authCodeText;
    /*下一步按钮*/
    Button completeBtn;
    /*头像*/
    ImageView portraitSet;
    /*页面状态*/
    int mAuthCodeState;
    /**
     * Recreated with a new timestamp on every avatar click, so the camera, crop and decode steps
     * all use the file from the latest choice.
     */
    private File sdcardTempFile;

    private TipDialog tipDialog;
    /**
     * Replaced on each startCounting call; onDestroy cancels only the latest one.
     */
    CountDownTimer mCountDownTimer ;
    /**
     * Values for mAuthCodeState: NORMAL while the request button is enabled, COUNTING while a
     * countdown runs.
     */
    public static final int AUTHCODE_STATE_NORMAL = 0 ;
    public static final int AUTHCODE_STATE_COUNTING = 1 ;

    //当前用户名
    String mUsername;
    //当前密码
    String mEpwd;
    /**
     * Milliseconds left at the last countdown tick, zero before any tick; onDestroy turns it into
     * an absolute deadline.
     */
    public long currentTimeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        StatusBarUtil.darkMode(this,true,Color.WHITE,255);
        portraitSet = (ImageView)findViewById(R.id.register_icon);
        portraitSet.setOnClickListener(onPortraitListener);

        userEdit = (EditText)findViewById(R.id.register_user_edit);
        pwdEdit = (EditText)findViewById(R.id.register_pwd_edit);
        togglebtn = (CheckBox) findViewById(R.id.register_pwd_toogle);
        togglebtn.setOnCheckedChangeListener(onPwdToggleListener);
        authCodeEdit = (EditText)findViewById(R.id.register_auth_code_edit);
        authCodeText= (TextView)findViewById(R.id.register_auth_code_text);
        authCodeText.setOnClickListener(onAuthCodeListener);
        completeBtn = (Button)findViewById(R.id.register_complete);
        completeBtn.setOnClickListener(onCompleteListener);

        mAuthCodeState = AUTHCODE_STATE_NORMAL;


        //如果验证码还在计时不为0重新开始倒计时
        if(System.currentTimeMillis() < TempCache.registerTask){
            // registerTask is an absolute time in epoch milliseconds. For example, if it is 20000
            // ms ahead of now, the countdown restarts at 20 seconds and the button stays disabled.
            startCounting(TempCache.registerTask - System.currentTimeMillis());
        }
        setSimpleTitle("注册");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending WeChat fallback so it cannot show a dialog for a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
        // Saves the remaining time as a deadline: 42000 ms left at time T stores T + 42000, which
        // onCreate compares with the clock.
        if(currentTimeTask!=0){
            TempCache.registerTask = System.currentTimeMillis()+currentTimeTask;
        }
        WxOpenControll.clearShare();
        // The avatar file has a fixed path, so deleting it keeps a later visit from starting with
        // this visit's picture.
        File file = new File(getRegisterIconPath());

        if(file.exists()){
            file.delete();
        }

    }
    /**
     * 设置标题
     * @param title
     */
    public void  setSimpleTitle(String title){
        ((TextView)findViewById(R.id.simple_title_text)).setText(title);
    }
    /**
     * 获取验证码
     */
    View.OnClickListener onAuthCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request is refused offline or with an empty phone field; the number is not
            // otherwise checked here.
            if(!Utils.isNetworkAvaible(RegisterPage.this)){
                Utils.showToast(RegisterPage.this, getString(R.string.http_network_disconnect));
                return;
            }
            //判断tel是否为空
            if(TextUtils.isEmpty(userEdit.getText())){
                Utils.showToast(RegisterPage.this,"手机号码不能为空");
                return;
            }

            // Removing before posting keeps at most one pending fallback, so each new request
            // restarts the 90-second wait instead of stacking dialogs.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable,90000);

            // The countdown starts before the server answers, so the button stays locked even if
            // the request fails; the reply event only shows a toast.
            startCounting(60 * 1000);
            MyApp.getTcpService().sendRequestVcodeEvent(userEdit.getText().toString(), 0);
        }
    };

    /**
     * 下一步
     */
    View.OnClickListener onCompleteListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(!Utils.isNetworkAvaible(RegisterPage.this)){
                Utils.showToast(RegisterPage.this, getString(R.string.http_network_disconnect));
                return;
            }
            // Checks run in order: code present, password present, then length 6 to 12 on the
            // untrimmed text. The hash below uses the trimmed text, so "abcde " passes the length
            // check but hashes "abcde".
            if (TextUtils.isEmpty(authCodeEdit.getText().toString())) {
                Utils.showToast(RegisterPage.this, "验证码错误");
                return;
            }
            if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                Utils.showToast(RegisterPage.this, "密码不能为空");
                return;
            }
            if (pwdEdit.getText().toString().length()<6 || pwdEdit.getText().toString().length()>12) {
                Utils.showToast(RegisterPage.this, "密码不能小于6位或者大于12位");
                return;
            }
            TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it.
            String deviceid = tm.getDeviceId(); //获取智能设备唯一编号

            // Kept in fields because the success handler later stores these exact values as the
            // saved login.
            mEpwd = Utils.stringToMD5(pwdEdit.getText().toString().trim());//密码的MD5结果
            mUsername = userEdit.getText().toString().trim();

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("name", mUsername);
                jsonObj.put("epwd", mEpwd );
                jsonObj.put("imei", deviceid );
                jsonObj.put("vcode", authCodeEdit.getText().toString().trim() );
                jsonObj.put("cver", Utils.getVersion(RegisterPage.this ));

                // The fixed avatar path is passed whether or not a picture was chosen. The outcome
                // arrives later as ParentRegisterEvent.
                MyApp.getTcpService().register(jsonObj,getRegisterIconPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 个人头像设置
     */
    View.OnClickListener onPortraitListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The mkdirs result is not checked; if the folder cannot be created, later writes to
            // sdcardTempFile fail.
            File parent = new File("/mnt/sdcard/.mitenia/pic");
            if(!parent.exists()){
                parent.mkdirs();
            }
            sdcardTempFile = new File("/mnt/sdcard/.mitenia/pic", "tmp_"+PARENT_PIC_PREFIX+ System.currentTimeMillis() +".png");
            new AlertDialog.Builder(RegisterPage.this).setItems(new String[] {"相机","相册"},
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which)  {
                            // Index 0 is the first item, the camera; any other index opens the
                            // gallery.
                            if(which == 0) {
                                // The camera writes a full-size image into sdcardTempFile;
                                // cropImage then shrinks it in a second step.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdcardTempFile));
                                startActivityForResult(intent, CRPTURE_FROM_CAMERA);
                            }else{
                                // The picker is asked to crop straight to an 80×80 square in
                                // sdcardTempFile. These extras only work in pickers that support
                                // them.
                                Intent intent = new Intent( Intent.ACTION_PICK);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                                intent.putExtra("crop", "true");
                                intent.putExtra("aspectX", 1);
                                intent.putExtra("aspectY", 1);
                                intent.putExtra("outputX", CRPTURE_IMAGE_SIZE);
                                intent.putExtra("outputY", CRPTURE_IMAGE_SIZE);
                                startActivityForResult(intent, CRPTURE_FROM_GALLERY);
                            }
                        }
                    }).create().show();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave the current avatar in place.
        if(resultCode == RESULT_OK){
            if (requestCode == CRPTURE_FROM_GALLERY) {
                // decodeFile returns null when the file is missing or unreadable. Returning then
                // keeps the previous avatar and saves nothing.
                Bitmap orig = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
                if (orig == null) {
                    return;
                }
                // The rounded bitmap is shown and also written to the fixed path that register
                // uploads.
                orig = Utils.toRoundBitmap(orig);
                portraitSet.setImageBitmap(orig);
                Utils.saveBitmap(orig, getRegisterIconPath());
            }else if(requestCode == CRPTURE_FROM_CAMERA){
                cropImage();
            }
        }
    }

    public static String getRegisterIconPath(){
       return Constants.ICON_FOLDER+File.separator+"parent_pic_register.png";
    }

    private void cropImage(){
        // The crop action is not a guaranteed system intent; on a device with no app for it,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(sdcardTempFile),"image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX",CRPTURE_IMAGE_SIZE);
        intent.putExtra("outputY",CRPTURE_IMAGE_SIZE);
        intent.putExtra("scale",true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdcardTempFile));
        intent.putExtra("return-data",false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // Uses the gallery request code so the cropped file is decoded by the same branch as a
        // gallery pick.
        startActivityForResult(intent, CRPTURE_FROM_GALLERY);
    }

    /**
     * time is in milliseconds, with ticks every 1000 ms. The label uses integer division, so 59400
     * ms left shows 59 seconds.
     */
    public void startCounting(long time){
        authCodeText.setBackgroundResource(R.drawable.register_yanzhengma);
        authCodeText.setTextColor(Color.parseColor("#cecece"));
        authCodeText.setPadding(5,16,5,16);
        // Disabled so no second code request can start while a countdown runs.
        authCodeText.setEnabled(false);
        mAuthCodeState = AUTHCODE_STATE_COUNTING;
        //验证码倒计时
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Recorded on every tick so onDestroy can save how much time is left.
                currentTimeTask = millisUntilFinished;
                authCodeText.setText(millisUntilFinished/1000 + "秒后重新获取验证码");
            }

            @Override
            public void onFinish() {
                // Restores the idle label, colour and enabled state so a new code can be
                // requested.
                mAuthCodeState = AUTHCODE_STATE_NORMAL ;
                authCodeText.setText( "获取验证码");
                authCodeText.setEnabled(true);
                authCodeText.setBackgroundResource(R.drawable.register_yanzhengma);
                authCodeText.setPadding(5,16,5,16);
                authCodeText.setTextColor(Color.parseColor("#333333"));
            }
        };
        mCountDownTimer.start();
        // Moves the cursor to the code field, where the user types next.
        authCodeEdit.requestFocus();
    }

    /**
     * 注册成功以后的事件
     * @param event
     */
    public void onEventMainThread(ParentRegisterEvent event) {
        DLog.p(TAG, "ParentRegisterEvent");
        // mEid 0 means success, 1 a wrong code, 2 an account that already exists; any other value
        // gets a generic error toast.
        if (event.mEid == 0) {
            // Copies the reply's audio-video SDK credentials into static fields on MyApp for later
            // use elsewhere.
            MyApp.tecent_avsdk_accounttype = event.mAccountType;
            MyApp.tecent_avsdk_identifier = event.mIdentifier;
            MyApp.tecent_avsdk_usersig = event.mUsersig ;
            MyApp.tecent_avsdk_sdkappid = event.mSdkAppid ;
            // Success cancels the WeChat fallback; the failure branches leave it pending.
            mHandler.removeCallbacks(runnable);
            Utils.showToast(getApplicationContext(), "注册成功");
            Pref.setCurrentUsername(RegisterPage.this,mUsername);
            // Saves the MD5 hash, not the typed password, together with the phone number and
            // auto-login.
            Pref.setCurrentUserPassword(RegisterPage.this,mEpwd);
            Pref.setAutoLogin(RegisterPage.this,true);
            startActivity(new Intent(RegisterPage.this, MainActivityNew.class));
            // Finishing removes the registration page, so Back from the main screen does not
            // return here.
            this.finish();
        } else if (event.mEid == 1) {
            Utils.showToast(getApplicationContext(), "验证码出错");
        } else if (event.mEid == 2) {
            Utils.showToast(getApplicationContext(), "账号已被注册");
        } else {
            Utils.showToast(getApplicationContext(), getString(R.string.register_communication_data_error));
        }
    }
    public void onEventMainThread(ParentSendRequestCodeEvent event)
    {
        // Any nonzero mEid is a failed code request; the running countdown is not stopped.
        if( event.mEid != 0 ) {
            Utils.showToast(getApplicationContext(), "无法获取验证码");
        }else if( event.mEid == 0 ){
            Utils.showToast(RegisterPage.this, "您的验证码已通过短信发送，请查收");
        }
    }
    //密碼可見和不可見切換
    CompoundButton.OnCheckedChangeListener onPwdToggleListener =new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again. Both keep the
            // text class.
            if(isChecked){
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
            }
            //强制让光标停留在最后
            String s = pwdEdit.getText().toString().trim();
            // Changing the input type resets the cursor, so it is moved back to the end. The
            // trimmed length is never longer than the text, so the index stays in range, but with
            // trailing spaces the cursor lands before them.
            if(!s.isEmpty()){
                pwdEdit.setSelection(s.length());
            }
        }
    };
}
