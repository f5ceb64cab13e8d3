/*
 * Remote-control screen for the parent's currently selected robot: buttons send volume,
 * brightness, head-rotation and screen-power commands over the TCP bridge, and a video button
 * opens a monitoring call. On each start the page asks for the robot's parent list and its current
 * settings. The parent-list reply unlocks the buttons by setting isGetParentList and the
 * remote-control right, and the settings reply fills the volume and brightness bars and the screen
 * toggle. Clicks made before the parent list arrives only show a loading dialog. Command results
 * come back through two event handlers: one carries the new values, the other the send status used
 * for error toasts.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.TcpServiceBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyRemoteControlPage extends SubscriberActivity implements View.OnClickListener {
    private static final String TAG = "ToyRemoteControlPage";
    private TextView tv_light;
    private TextView tv_vold;
    private ProgressBar pb_light;
    private ProgressBar pb_vold;
    private ImageView iv_image1;
    private ImageView iv_image2;
    private ImageView iv_image3;
    private ImageView liangPingCB;
    private ImageView icon;
    private TextView tv_title;
    /**
     * The screen toggle's title names the action a tap will do: when the screen is reported on,
     * screenOffTitle is shown, and screenOnTitle otherwise.
     */
    private static String screenOnTitle = "屏幕开启";
    private static String screenOffTitle = "屏幕关闭";
    private FrameLayout viewstub;
    private Dialog dialog;
    /**
     * Set only from this parent's 'remotecontrol' right in the parent-list reply. It gates the
     * screen toggle and the video button, while volume, brightness and rotation rely on the server
     * rejecting them.
     */
    private boolean isRemotecontrol;
    /**
     * Stays false until the parent-list reply contains this parent's entry with a 'remotecontrol'
     * key; while false, every click only shows the loading dialog.
     */
    private boolean isGetParentList;
    private Boolean isAdmin;
    /**
     * Set when the back key is pressed and never cleared here, so send-status toasts stop for the
     * rest of this instance's life.
     */
    boolean isBack;
    /**
     * Raw 'screen' value from get_settings; an empty value hides the screen toggle, and 'on' means
     * the screen is lit.
     */
    private String isScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.romote_control2);
        StatusBarUtil.darkMode(this, false, getResources().getColor(R.color.tran_white), 0);
        tv_light = (TextView) findViewById(R.id.tv_light);
        tv_vold = (TextView) findViewById(R.id.tv_vold);
        pb_light = (ProgressBar) findViewById(R.id.pb_light);
        pb_vold = (ProgressBar) findViewById(R.id.pb_vold);
        iv_image1 = (ImageView) findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) findViewById(R.id.iv_image2);
        iv_image3 = (ImageView) findViewById(R.id.iv_image3);
        icon = (ImageView) findViewById(R.id.icon);
        // Per the switch in onClick, button1 to button6 are volume up and down, brightness up and
        // down, and head rotation one way and the other.
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button_video).setOnClickListener(this);

        liangPingCB = (ImageView) findViewById(R.id.remote_control_liangping);
        liangPingCB.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.remote_control_textdetail);
        DLog.e(TAG, "onCreate");
        icon.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        DLog.e(TAG, "onStart");
        if (Pref.getCurrentToyidWithPid(this, MyApp.s_pid) == null)
            Utils.showToast(this, "尚未绑定机器人 ,请添加至少一个机器人");
        // Both requests run on every start, even when no robot id is stored, in which case they go
        // out with a null id after the toast. The tag lets the list handler ignore replies meant
        // for other pages.
        MyApp.getTcpService().getParentsList(
                Pref.getCurrentToyidWithPid(this, MyApp.s_pid), parentListTag);

        // The reply to get_settings arrives as a ParentRecvControlcmdFeedbackEvent and fills the
        // bars and the toggle.
        TcpServiceBridge.instance().sendControlCmd(
                MyApp.s_pid,
                Pref.getCurrentToyidWithPid(this, MyApp.s_pid), "get_settings",
                null, "get_settings");

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        DLog.e(TAG, "onStop");
    }

    /**
     * Reuses one Dialog but inflates a fresh layout on each call, starts its frame animation and
     * hides the text; the parent-list handler dismisses it through hideLoading once the rights
     * arrive.
     */
    private void showLoading() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.loading_dialog);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.loading_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.textview_load);
        textView.setTextColor(Color.WHITE);
        ImageView imageView = (ImageView) view.findViewById(R.id.loading_bg);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        dialog.setCanceledOnTouchOutside(false);

        textView.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.show();
    }

    private void hideLoading(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    /**
     * Applies the values the robot reports back for each command; other commands only reach the
     * low-battery check. In the JSON cases the keys are read before any view is touched, so a
     * message that is not valid JSON or lacks the key is logged and leaves the views as they were.
     */
    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        Log.d("vvv","mEmsg"+event.mEmsg+"===cmd:"+event.mCmd);
        try {
            switch (event.mCmd){
                case "get_settings":
                    JSONObject json = null;
                    json = new JSONObject(event.mEmsg);
                    ToyInfo toyInfo = new ToyInfo();
                    toyInfo.volume = json.getInt("volume");
                    toyInfo.brightness = json.getInt("brightness");
                    isScreen = json.optString("screen");
                    // Brightness is scaled from 0..170 to a percentage without clamping, e.g. 85
                    // gives 50.0. The label shows the raw double (100 gives 58.82352941176471%),
                    // while the bar gets the rounded value 59.
                    double light = toyInfo.brightness * 100.0 / 170.0;
                    // Volume is scaled from 0..14 with integer division and clamped to 0..100,
                    // e.g. 7 gives 50, and 15 gives 107, which is clamped to 100.
                    int vold = toyInfo.volume*100 / 14;
                    if(vold <= 0 ) {
                        vold = 0;
                    }else if(vold > 100) {
                        vold = 100;
                    }else {
                        vold = toyInfo.volume*100 / 14;
                    }
                    long round = Math.round(light);

                    tv_vold.setText(vold+"%");
                    pb_vold.setProgress(vold);

                    tv_light.setText(light+"%");
                    pb_light.setProgress(Integer.valueOf((int) round));
                    // A robot that reports no screen state gets neither the toggle nor its title.
                    if(isScreen == null ||isScreen.length() <= 0){
                        liangPingCB.setVisibility(View.GONE);
                        tv_title.setVisibility(View.GONE);
                    }else {
                        liangPingCB.setVisibility(View.VISIBLE);
                        // Any value other than 'on' is treated as screen off.
                        if ("on".equals(isScreen)) {
                            liangPingCB.setBackgroundResource(R.drawable.remote_control_xiping_bg);
                            tv_title.setText(screenOffTitle);
                            icon.setBackgroundResource(R.drawable.remote_control_top_logo_icon);
                        } else {
                            liangPingCB.setBackgroundResource(R.drawable.remote_control_liangping_bg);
                            tv_title.setText(screenOnTitle);
                            icon.setBackgroundResource(R.drawable.remote_control_top_logo_icon_xiping);
                        }
                    }
                    break;
                case "volup":
                case "voldown":
                    JSONObject jsonObject= null;
                    jsonObject = new JSONObject(event.mEmsg);
                    ToyInfo toyInfo1 = new ToyInfo();
                    toyInfo1.volume = jsonObject.getInt("volume");
                    // Uses the same 0..14 scaling and 0..100 clamp as get_settings.
                    int vold1 = toyInfo1.volume*100 / 14;
                    if(vold1 <= 0 ) {
                        vold1 = 0;
                    }else if(vold1 > 100) {
                        vold1 = 100;
                    }else {
                        vold1 = toyInfo1.volume*100 / 14;
                    }
                        tv_vold.setText(vold1+"%");
                        pb_vold.setProgress(vold1);
                    break;
                case "lightup":
                case "lightdown":
                    JSONObject jsonObject1= null;
                    jsonObject1 = new JSONObject(event.mEmsg);
                    ToyInfo toyInfos = new ToyInfo();
                    toyInfos.brightness = jsonObject1.getInt("brightness");
                    // Uses the same unclamped 0..170 scaling as get_settings; the label shows the
                    // unrounded value.
                    double lights = toyInfos.brightness * 100.0 / 170.0;
                    long round1 = Math.round(lights);
                    tv_light.setText(lights+"%");
                    pb_light.setProgress(Integer.valueOf((int) round1));
                    break;
                case "press_power_key":
                    // Only a successful reply changes the toggle. The message text decides the
                    // state, and any message other than the lit-screen text is shown as screen
                    // off.
                    if(event.mEid == 0) {
                        if ("屏幕已点亮".equals(event.mEmsg)) {
                            liangPingCB.setBackgroundResource(R.drawable.remote_control_xiping_bg);
                            tv_title.setText(screenOffTitle);
                            icon.setBackgroundResource(R.drawable.remote_control_top_logo_icon);
                        } else {
                            liangPingCB.setBackgroundResource(R.drawable.remote_control_liangping_bg);
                            tv_title.setText(screenOnTitle);
                            icon.setBackgroundResource(R.drawable.remote_control_top_logo_icon_xiping);
                        }
                    }
                    break;
            }
            //robot_low_bat
            if(event.mEid == 1 && "low battery".equals(event.mEmsg)) {
                CToast.showCustomToast(getApplicationContext(), "机器人电量低无法转头!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
       // The guards run in order: network, robot online, then rights loaded; a click that fails
       // any of them is dropped, not queued.
       if(!Utils.isNetworkAvaible(this)) {
           Utils.showToast(this,this.getString(R.string.http_network_disconnect_need_open));
           return;
       }
        if(!MyApp.s_isCurrentToyOnline) {
            CToast.showCustomToast(getApplicationContext(),"机器人不在线,请稍后再试！");
            return;
        }
        // Rights not yet received: show loading and wait for the parent-list reply, which hides
        // it.
        if (!isGetParentList) {
            showLoading();
            return;
        }
        // The model comes from the current robot id; only M1 and M2 accept head rotation.
        RobotModel model = RobotModel.getRobotModel(Pref
                .getCurrentToyidWithPid(this, MyApp.s_pid));
        switch (v.getId()) {
            case R.id.remote_control_liangping:
                // Screen power needs the remote-control right; the volume and brightness buttons
                // send without this check.
                if(!isRemotecontrol) {
                    CToast.showCustomToast(getApplicationContext(),getResources().getString(R.string.you_are_not_permissions));
                    return;
                }
                sendCmd("press_power_key",null,"press_power_key");
                break;
            case R.id.button1:
                sendCmd("volup",null,"volup");
                break;
            case R.id.button2:
                sendCmd("voldown",null,"voldown");
                break;
            case R.id.button3:
                sendCmd("lightup",null,"lightup");
                break;
            case R.id.button4:
                sendCmd("lightdown",null,"lightdown");
                break;
            case R.id.button5:
                if (model == RobotModel.M1 || model == RobotModel.M2) {
                    // button5 rotates by positive 20 degrees and button6 by negative 20; the tags
                    // differ so their replies can be told apart.
                    sendCmd("rotatehead","{degree:20}","rotateheadlift");
                } else {
                    CToast.showCustomToast(getApplicationContext(),getResources().getString(R.string.functionNotSupport));
                }
                break;
            case R.id.button6:
                if(model == RobotModel.M1 || model == RobotModel.M2){
                    sendCmd("rotatehead","{degree:-20}","rotateheadright");
                }else{
                    CToast
                            .showCustomToast(getApplicationContext(),getResources().getString(R.string.functionNotSupport));
                }
                break;
            case R.id.button_video:
                if(!isRemotecontrol) {
                    CToast.showCustomToast(getApplicationContext(),getResources().getString(R.string.you_are_not_permissions));
                    return;
                }
                if (MyApp.s_isCurrentToyOnline) {
                    if (!Utils.isNetworkAvaible(this)) {
                        Utils.showToast(this,this.getString(R.string.http_network_disconnect));
                        return;
                    }
                    // An already running video SDK session blocks a second call.
                    if(MyApp.qavsdkIsWorking()) {
                        CToast.showCustomToast(getApplicationContext(),"视频SDK已启用");
                        return;
                    }
                    // On mobile data a confirmation comes first, and Wi-Fi starts the call at
                    // once; on a connection that is neither, nothing happens.
                    if (Utils.isNetwork3G(this)) {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.not_wifi_network_caution))// 提示标题
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startTencentVideoChat();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击“取消”后的操作,这里不设置没有任何操作
                            }
                        }).show();
                    } else if (Utils.isNetworkWifi(this)) {
                        startTencentVideoChat();
                    }
                } else {
                    CToast.showCustomToast(getApplicationContext(), "机器人不在线");
                }
                break;
            default:
                break;
        }
    }

    private void startTencentVideoChat() {
        // Clears the stored video-activity running flag before launching the call screen for the
        // current robot in monitor mode.
        Pref.setAvActivityIsRuning(ToyRemoteControlPage.this, false);
        Intent intentAvWorking =null;
            intentAvWorking = new Intent(ToyRemoteControlPage.this,ParentStartContextActivity.class);
        intentAvWorking.putExtra("chat_toyid",Pref.getCurrentToyidWithPid(ToyRemoteControlPage.this,MyApp.s_pid));
        intentAvWorking.putExtra("is_monitor_mode",true);
        ToyRemoteControlPage.this.startActivity(intentAvWorking);
    }


    public String currentMode;
    /**
     * Exact server message meaning the parent lacks remote-control rights; failed send replies are
     * compared against it.
     */
    String controlLabel = "无远程控制权限";

    /**
     * Every command targets the robot currently stored for this parent; tag is echoed back in
     * ParentSendControlcmdEvent.mTag.
     */
    void sendCmd(String cmd,String param,String tag) {
        Log.e(TAG,"cmd:"+cmd+"  param :"+param);
        TcpServiceBridge.instance().sendControlCmd(
                MyApp.s_pid,
                Pref.getCurrentToyidWithPid(this, MyApp.s_pid),
                cmd,
                param,
                tag);
    }

    /**
     * Handles the send status of each command: 0 is success, 1 is a rejection, and any other value
     * is reported as a network failure.
     */
    public void onEventMainThread(ParentSendControlcmdEvent event) {
        Log.d("vvv","event ="+event.mDesc+"--"+event.mEid+"--"+event.mEmsg+"--"+event.mTag);
        // Suppresses all toasts once back has been pressed.
        if(isBack) return;
        if (event.mEid == 0) {
            if (event.mTag == null ) return;
            switch (event.mTag) {
                // Only the eye-care tags get success toasts; volume and brightness successes stay
                // silent because their values arrive in the feedback handler.
                case "set_black":
                    CToast.showCustomToast(getApplicationContext(), "您已设定护眼持续时间为"
                            + MyApp.curToyinfo().SleepTime + "分钟");
                    break;
                case "volup":
                    break;
                case "voldown":
                    break;
                case "lightup":
                    break;
                case "lightdown":
                    break;
                case "clear_black":
                    CToast.showCustomToast(getApplicationContext(), "您已关闭护眼模式");
                    break;
                default:
                    break;
            }

        } else {
            if (event.mEid == 1) {
                // A rejection matching controlLabel shows the permission toast. Other rejections
                // show the unsupported-feature toast, except for the get_settings request sent on
                // start.
                if (event.mEmsg.equals(controlLabel))
                    CToast.showCustomToast(getApplicationContext(), getResources().getString(R.string.you_are_not_permissions));
                else {
                    if (!"get_settings".equals(event.mTag))
                        CToast.showCustomToast(
                                getApplicationContext(),
                                "您的机器人还未具备此功能哦，请等待机器人自动升级完成");

                }
            } else {
                CToast.showCustomToast(getApplicationContext(), "网络不给力哦，请稍后再试");
            }
        }
    }
    /**
     * Tag sent with getParentsList in onStart; replies with another tag belong to other pages.
     */
    private String parentListTag = "ToyRemoteControlPage";
    public void onEventMainThread(ParentGetParentsListEvent event) {
        Log.d("remote","MyApp.s_pid"+MyApp.s_pid);
        if (!TextUtils.isEmpty(event.mDesc) && parentListTag.equals(event.mTag)) {
            try {
                JSONArray json;
                json = new JSONArray(event.mDesc);
                int len = json.length();

                for(int i = 0; i < len; i++) {
                    JSONObject jsParent = json.getJSONObject(i);
                    ParentInfo parentInfo = new ParentInfo();
                    parentInfo.pid = jsParent.getInt("pid");
                    // Read for every entry before the pid check, so an entry without 'rights'
                    // throws and ends the loop, leaving the rights unset if this parent came
                    // later.
                    JSONObject rightsObj = jsParent.getJSONObject("rights");
                    if (parentInfo.pid == MyApp.s_pid) {
                        isAdmin = jsParent.getBoolean("admin");
                        Log.d("remote","isAdmin"+isAdmin);
                        // Only when the 'remotecontrol' key exists are the rights marked loaded
                        // and the dialog hidden; without it, clicks keep showing the loading
                        // dialog.
                        if(rightsObj.has("remotecontrol")){
                            hideLoading();
                            isGetParentList = true;
                            Log.d("quanxian","remotecontrol======---"+rightsObj.getBoolean("remotecontrol"));
                            this.isRemotecontrol = rightsObj.getBoolean("remotecontrol");
                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the page as leaving before the default back handling, so late send replies raise
        // no toasts.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            isBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
