/*
 * Runs the settings screen for the signed-in parent and the currently selected robot. onStart asks
 * the TCP service for the robot's details, and the ParentCheckToyEvent handler rebuilds the
 * app-wide current ToyInfo from the reply. Clicks start other pages or send TCP requests: edit
 * child, unbind, gesture-password control, logout. Their results come back through the
 * onEventMainThread handlers. State is shared through MyApp statics (s_pid, sToyList, the current
 * toy info) and through Pref keyed by parent id, so changes made here are seen by other screens. A
 * receiver for "quit_activity_login" is registered in onCreate and unregistered in onDestroy, so
 * the two calls must stay paired.
 */
package com.mitenia.parentclient.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.SettingUtils;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentCheckToyEvent;
import com.mitenia.tcp.ParentEditChildEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentSendUnbindParentToyEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingsPage extends SubscriberActivity implements OnClickListener {
    private static final String TAG = "SettingsPage";
    View viewToyManager;
    View viewToySwitch;
    View viewUserInfo;
    View viewchangePassword;
    View viewCheckVersion;
    View viewFeedback;
    View viewAbout;

    CheckBox viewPushMessageCheckBox;
    CheckBox mWifiPreviewCheckBox;
    CheckBox mWifiDownloadCheckBox;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity. checkNewAppVerison uses it to run the update dialog from the HTTP
     * callback.
     */
    Handler mHandler = new Handler();


    boolean mHasNewVersion;
    Button quitBtn;
    private RelativeLayout ib_add;
    private RelativeLayout ib_robot_openwifi;
    private LinearLayout mCreateQrcode;
    private RelativeLayout rl_banding;
    private RelativeLayout settingsOnlywifiDownload;
    private View settingsOnlywifiDownloadLine;
    /**
     * onCreate replaces this with the MyApp.sToyList reference itself, so removals made in the
     * unbind handler change the app-wide list as well.
     */
    private List<ToyInfo> mToyInfos = new ArrayList<ToyInfo>();
    private CheckBox mRobotSnapCB;

    private RelativeLayout settingRobotGesture;
    private View settingRobotGestureLine;
    private RelativeLayout settingRobotVideo;
    RelativeLayout mRelSettingsPermission;
    private View settingRobotVideoLine;
    RelativeLayout caution_setting;

    private boolean isFirst = true;
    /**
     * Tap counters for the two section headers, used only as a hidden gesture that opens
     * DebugActivity or TestVoiceActivity; they are never reset except when one of those screens
     * opens.
     */
    private int mCurrCount;
    private int mCurrAppCount;

    /**
     * Called once from onCreate; onDestroy unregisters the same receiver instance, and registering
     * it a second time without that would leak it.
     */
    private void registerQuitActivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit_activity_login");
        registerReceiver(mBroadcastReceiverQuitActivity, intentFilter);
    }

    /**
     * Another screen can close this page by broadcasting "quit_activity_login", for example during
     * a login flow.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p(TAG, "onReceive notifyRefresh");
            finish();
        }
    };

    /**
     * Binds every row and checkbox, wires this activity as the shared click handler and seeds the
     * checkboxes from stored preferences and the cached toy info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // From here on, mToyInfos and MyApp.sToyList are the same list object.
        mToyInfos = MyApp.sToyList;
        LinearLayout ll_toy_setting = (LinearLayout) findViewById(R.id.toy_setting);
        LinearLayout ll_app_setting = (LinearLayout) findViewById(R.id.app_setting);
        ll_toy_setting.setOnClickListener(this);
        ll_app_setting.setOnClickListener(this);
        viewToyManager = findViewById(R.id.settings_toymanager);
        viewToySwitch = findViewById(R.id.settings_toyswitch);
        settingsOnlywifiDownload = (RelativeLayout) findViewById(R.id.settings_onlywifi_download);
        settingsOnlywifiDownloadLine = findViewById(R.id.settings_onlywifi_download_line);

        // The S1 robot model does not show the only-WiFi download row; the model is looked up from
        // the current toy id stored for this parent.
        if (RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
            settingsOnlywifiDownload.setVisibility(View.GONE);
            settingsOnlywifiDownloadLine.setVisibility(View.GONE);
        }
        viewToyManager.setOnClickListener(this);
        viewToySwitch.setOnClickListener(this);

        viewUserInfo = findViewById(R.id.settings_userinfo);
        viewPushMessageCheckBox = (CheckBox) findViewById(R.id.settings_pushmessage_checkbox);
        viewPushMessageCheckBox.setOnCheckedChangeListener(onPushMessageListener);
        viewUserInfo.setOnClickListener(this);
        mWifiPreviewCheckBox = (CheckBox) findViewById(R.id.settings_onlywifi_preview_checkbox);
        // The state is set before the listener is attached, so loading the stored value does not
        // write it straight back through the listener.
        mWifiPreviewCheckBox.setChecked(Pref.getOnlyWifiPreview(this,MyApp.s_pid));
        mWifiPreviewCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.setOnlyWifiPreview(SettingsPage.this,MyApp.s_pid,isChecked);
            }
        });
        mWifiDownloadCheckBox = (CheckBox) findViewById(R.id.settings_onlywifi_download_checkbox);
        mWifiDownloadCheckBox.setChecked(Pref.getOnlyWifiDownload(this,MyApp.s_pid));
        mWifiDownloadCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.setOnlyWifiDownload(SettingsPage.this,MyApp.s_pid,isChecked);
            }
        });
        mRelSettingsPermission = (RelativeLayout) findViewById(R.id.rel_settings_permission);

        caution_setting = (RelativeLayout) findViewById(R.id.caution_tips);
        viewchangePassword = findViewById(R.id.settings_changepassword);
        viewCheckVersion = findViewById(R.id.settings_checkversion);
        viewFeedback = findViewById(R.id.settings_feedback);
        viewAbout = findViewById(R.id.settings_about);
        viewAbout = findViewById(R.id.settings_about);

        settingRobotVideo = (RelativeLayout) findViewById(R.id.toy_settings_robot_video);
        settingRobotGestureLine = findViewById(R.id.toy_settings_robot_gesturepwd_line);
        settingRobotVideoLine = findViewById(R.id.toy_settings_robot_video_line);
        caution_setting.setOnClickListener(this);
        viewAbout.setOnClickListener(this);
        viewFeedback.setOnClickListener(this);
        viewCheckVersion.setOnClickListener(this);
        viewchangePassword.setOnClickListener(this);
        mRelSettingsPermission.setOnClickListener(this);
        quitBtn = (Button) findViewById(R.id.settings_quit);
        quitBtn.setOnClickListener(this);
        ib_add = (RelativeLayout) findViewById(R.id.ib_robot_add);
        ib_add.setOnClickListener(this);
        ib_robot_openwifi = (RelativeLayout) findViewById(R.id.ib_robot_openwifi);
        ib_robot_openwifi.setOnClickListener(this);

        settingRobotGesture = (RelativeLayout) findViewById(R.id.toy_settings_robot_gesturepwd);
        settingRobotGesture.setOnClickListener(this);
        findViewById(R.id.toy_settings_edit).setOnClickListener(this);
        rl_banding = (RelativeLayout) findViewById(R.id.toy_settings_robot_binding);
        rl_banding.setOnClickListener(this);
        mCreateQrcode = (LinearLayout) findViewById(R.id.toy_settings_create_qrcode);
        mCreateQrcode.setOnClickListener(this);
        mRobotSnapCB = (CheckBox) findViewById(R.id.toy_settings_robot_snapvideo_cb);

        // recSnapVideo is stored as an int flag: 1 shows checked, any other value unchecked.
        mRobotSnapCB.setChecked(MyApp.curToyinfo().recSnapVideo == 1);
        mRobotSnapCB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the checkbox, so when offline it is reset from the
                // cached value and no request goes out.
                if (!Utils.isNetworkAvaible(getApplicationContext())) {
                    mRobotSnapCB.setChecked(MyApp.curToyinfo().recSnapVideo == 1);
                    Utils.showToast(getApplicationContext(), getString(R.string.http_network_disconnect));
                    return;
                }
                // The cached toy info is updated before the server answers; the
                // ParentEditChildEvent handler then runs checkToy again, which overwrites this
                // value with what the server holds.
                final int recSnapVideo = mRobotSnapCB.isChecked() ? 1 : 0;
                MyApp.curToyinfo().recSnapVideo = recSnapVideo;
                editChlidren(MyApp.curToyinfo());
            }

        });
        setSimpleTitle("设置");
        registerQuitActivityReceiver();
    }


    /**
     * 编辑小孩信息
     *
     * @param toyInfo
     */
    public void editChlidren(ToyInfo toyInfo) {
        // Sends the whole child record, not just the changed field, because each edit carries
        // every field. parentId comes from the logged-in parent, not from toyInfo. A JSONException
        // is only printed, so nothing is sent and no event follows.
        try {
            JSONObject jsonEdit = new JSONObject();
            jsonEdit.put("toyId", toyInfo.toyId);
            jsonEdit.put("name", toyInfo.name);
            jsonEdit.put("birthday", toyInfo.birthday);
            jsonEdit.put("sex", toyInfo.sex);
            jsonEdit.put("relation", toyInfo.relation);
            jsonEdit.put("parentId", MyApp.s_pid);
            jsonEdit.put("id", toyInfo.id);
            jsonEdit.put("rec_snapvideo", toyInfo.recSnapVideo);
            MyApp.getTcpService().editChild(jsonEdit, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs every time the page comes back into view, so the robot's details and the model-based
     * rows follow whichever toy is current at that moment.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The reply arrives as ParentCheckToyEvent and is handled below; the handler does not look
        // at the "settings" tag.
        MyApp.getTcpService().checkToy(Pref.getCurrentToyidWithPid(MyApp.s_pid), "settings");
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            settingRobotGesture.setVisibility(View.GONE);
            settingRobotVideo.setVisibility(View.GONE);
            settingRobotVideoLine.setVisibility(View.GONE);
            settingRobotGestureLine.setVisibility(View.GONE);
        } else {
            settingRobotGesture.setVisibility(View.VISIBLE);
            settingRobotVideo.setVisibility(View.VISIBLE);
            settingRobotVideoLine.setVisibility(View.VISIBLE);
            settingRobotGestureLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerQuitActivityReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    OnCheckedChangeListener onPushMessageListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
        }
    };

    /**
     * The title is written into the layout's chat_toy_name view, which serves as the page header.
     */
    public void setSimpleTitle(String title) {
        TextView titleTv = (TextView) this.findViewById(R.id.chat_toy_name);
        titleTv.setText(title);
    }


    @Override
    public void onClick(View v) {
        // Offline, every click except logout is stopped with a toast, including plain page
        // navigation and the hidden header taps.
        if (!Utils.isNetworkAvaible(getApplicationContext())) {
            if (v.getId() != R.id.settings_quit) {
                Utils.showToast(this, getString(R.string.http_network_disconnect));
                return;
            }

        }
        switch (v.getId()) {

            // Hidden gesture: DebugActivity opens when the fourth tap on this header happens while
            // the app header has exactly four taps. Example: app ×4, then toy ×4 gives 4 and 4 on
            // the last tap, so the screen opens and both counters reset.
            case R.id.toy_setting:
                mCurrCount++;
                if (mCurrAppCount == 4 && mCurrCount == 4) {
                    mCurrAppCount = 0;
                    mCurrCount = 0;
                    startActivity(new Intent(this, DebugActivity.class));
                }
                Log.e("test", "mCurrCount ---> " + mCurrCount);
                break;
            // TestVoiceActivity needs both counters at 5 on an app-header tap. Example: toy ×5
            // first (the toy branch never sees app==4), then app ×5 gives 5 and 5, so it opens.
            // Tapping app ×4 before toy reaches 4 would open DebugActivity instead.
            case R.id.app_setting:
                mCurrAppCount++;
                Log.e("test", "mCurrAppCount ---> " + mCurrAppCount);
                if (mCurrAppCount == 5 && mCurrCount == 5) {
                    mCurrAppCount= 0;
                    mCurrCount= 0;
                    startActivity(new Intent(this, TestVoiceActivity.class));
                }
                break;
          case R.id.rel_settings_permission:
              startActivity(new Intent(this, PermissionActivity.class));
              break;
            case R.id.toy_settings_edit:
                // ToyInfoPage receives the current toy under the "toyinfo" key; the add-robot row
                // below opens the same page with no extra.
                Intent intent = new Intent(this, ToyInfoPage.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("toyinfo", MyApp.curToyinfo());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.caution_tips:
                SettingUtils.enterWhiteListSetting(this);
                break;
            case R.id.toy_settings_create_qrcode:
                startActivity(new Intent(this, CreateQRCodeActivity.class));
                break;
            case R.id.toy_settings_robot_binding:
                // Confirmation dialog; only the commit button sends the unbind request for the
                // current toy, and the outcome is handled in the ParentSendUnbindParentToyEvent
                // handler.
                final Dialog dialog = new Dialog(this, R.style.dialog);
                View dialogView1 = LayoutInflater.from(this).inflate(R.layout.common_dialog_view, null);
                TextView tip1 = (TextView) dialogView1.findViewById(R.id.textview);
                tip1.setText("确定解除绑定机器人？");
                dialogView1.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView1.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String toyid = Pref.getCurrentToyidWithPid(SettingsPage.this, MyApp.s_pid);
                        MyApp.getTcpService().sendUnbindParentToyEvent(toyid, MyApp.s_pid);
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView1);
                dialog.show();

                break;
            case R.id.settings_about:
                startActivity(new Intent(this, AboutUsPage.class));
                break;
            case R.id.settings_feedback:
                startActivity(new Intent(this, FeedBackPage.class));
                break;
            case R.id.settings_quit:
                // Logout is reachable offline because of the network check above.
                final Dialog logoutDialog = new Dialog(this, R.style.dialog);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.common_dialog_view, null);
                TextView t = (TextView) dialogView.findViewById(R.id.textview);
                t.setText("是否确定退出当前账号?");
                dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before calling logout, so code reading TempCache during
                        // logout already sees it. The "quit_activity_main" broadcast lets
                        // listening screens close before the login page opens and this page
                        // finishes.
                        TempCache.isLoginOut = true;
                        MyApp.getTcpService().logout(SettingsPage.this);
                        Intent intentBroad = new Intent();
                        intentBroad.setAction("quit_activity_main");
                        SettingsPage.this.sendBroadcast(intentBroad);
                        Intent intent = new Intent(SettingsPage.this, LoginPage.class);
                        startActivity(intent);
                        SettingsPage.this.finish();
                        logoutDialog.dismiss();
                    }
                });
                logoutDialog.setContentView(dialogView);
                logoutDialog.show();
                break;
            case R.id.settings_checkversion:
                checkNewAppVerison();
                break;

            case R.id.settings_userinfo:
                startActivity(new Intent(this, PersonalInfoPage.class));
                break;
            case R.id.settings_changepassword:
                startActivity(new Intent(this, ChangePasswordPage.class));
                break;
            case R.id.settings_toymanager:
                startActivity(new Intent(this, ToyManagePage.class));
                break;
            case R.id.toy_settings_robot_gesturepwd:
                // Robot online status is checked first because the command is executed by the
                // robot itself.
                if (!MyApp.s_isCurrentToyOnline) {
                    Utils.showToast(getApplicationContext(), "机器人不在线");
                    return;
                }
                if (!Utils.isNetworkAvaible(getApplicationContext())) {
                    Utils.showToast(getApplicationContext(), getString(R.string.http_network_disconnect));
                    return;
                }
                // Only models other than M8 get the command; its value "false" turns the gesture
                // password off, and the reply comes back as ParentRecvControlcmdFeedbackEvent.
                if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(this, MyApp.s_pid)) != RobotModel.M8) {
                    MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "set_enable_gesture_password", String.valueOf(false));
                } else {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.functionNotSupport));
                }
                break;
            case R.id.ib_robot_add:
                startActivity(new Intent(this, ToyInfoPage.class));
                break;
            case R.id.ib_robot_openwifi:
                Intent intent1 = new Intent(this, WifiActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Fetches the version list and compares only its first element's vercode with the installed
     * versionCode. An empty array makes getJSONObject(0) throw, which shows the failure toast. A
     * missing vercode gives optInt 0, so the result is reported as up to date. Example: server 12
     * and installed 10 means newer, so the dialog runs; 10 against 10 means up to date.
     */
    private void checkNewAppVerison() {
        ((MyApp) getApplication()).httpGetString("http://update.example:8030/ver/listyqapp?name=ParentClient",
                new Listener<String>() {

                    @Override
                    public void onResponse(String msg) {
                        try {
                            int vercode = SettingsPage.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            JSONArray jsonArray = new JSONArray(msg);
                            JSONObject jsonUp = jsonArray.getJSONObject(0);
                            int newVerId = jsonUp.optInt("vercode");
                            String url = "http://" + jsonUp.optString("url");
                            if (newVerId > vercode) {
                                mHasNewVersion = true;
                                // The dialog work is posted to mHandler so it runs on the looper
                                // that owns the activity's views.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // -1 is written as the ignored version before delegating,
                                        // then MyApp's own update check runs with this page as its
                                        // context.
                                        Pref.setIgnoreVersion(getCurrentActivity(), -1);
                                        ((MyApp) getApplication()).checkNewAppVerison(SettingsPage.this);
                                    }
                                });
                            } else {
                                Utils.showToast(getApplicationContext(), "当前已是最新版本");
                            }
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(getApplicationContext(), "检查版本失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 取消手势密码的结果
     */
    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        // Only replies to set_enable_gesture_password are handled, and only when mEmsg is
        // "success". Then eid 0 means it was cancelled and any other eid means the robot had no
        // gesture password. Other mEmsg values show nothing.
        if (event.mCmd.equals("set_enable_gesture_password")) {
            if ("success".equals(event.mEmsg)) {
                if (event.mEid == 0) {
                    Utils.showToast(getApplicationContext(), "取消成功");
                } else {
                    Utils.showToast(getApplicationContext(), "机器人当前未设置手势密码");
                }
            }
        }
    }


    /***
     * 修改孩子
     *
     * @param event
     */
    public void onEventMainThread(ParentEditChildEvent event) {
        // Whatever the result, the toy is queried again, so the optimistic recSnapVideo set on
        // click is replaced by the server's value.
        DLog.p(TAG, "ParentEditChildEvent," + event.mEid);

        MyApp.getTcpService().checkToy(Pref.getCurrentToyidWithPid(MyApp.s_pid), "settings");
        if (event.mEid == 0) {
            Utils.showToast(getApplicationContext(), "修改成功");
        } else if (event.mEid == 3) {
            Utils.showToast(getApplicationContext(), "修改出错，您不是该机器人的管理员！");
        } else {
            Utils.showToast(getApplicationContext(), "修改出错！");
        }
    }

    /***
     * 查询机器人信息
     *
     * @param event
     */
    public void onEventMainThread(final ParentCheckToyEvent event) {
        // Only eid 0 is parsed and eid 2 means the robot id does not exist; other codes are
        // ignored.
        DLog.p(TAG, "ParentCheckToyEvent eid=" + event.mEid);
        if (event.mEid == 0) {
            try {
                // mDesc must be JSON holding a "child" object, otherwise the exception is printed
                // and the cached toy is left as it was. Missing fields fall back to optString's
                // empty string or optInt's 0.
                JSONObject json = new JSONObject(event.mDesc);
                JSONObject jsonChild = json.getJSONObject("child");
                // A new ToyInfo replaces the cached one. toyId comes from Pref, not from the
                // reply, and fields not read here, such as relation, are not copied over from the
                // old object.
                ToyInfo toyinfo = new ToyInfo();
                toyinfo.toyId = Pref.getCurrentToyidWithPid(MyApp.s_pid);
                toyinfo.picurl = jsonChild.optString("picurl");
                toyinfo.name = jsonChild.optString("name");
                toyinfo.fullName = jsonChild.optString("fullName");
                toyinfo.birthday = jsonChild.optString("birthday");
                toyinfo.sex = jsonChild.optInt("sex");
                toyinfo.id = jsonChild.optInt("id");
                toyinfo.cartoonLimit = jsonChild.optInt("cartoon_limit");
                toyinfo.recSnapVideo = jsonChild.optInt("rec_snapvideo");
                MyApp.setToyinfo(toyinfo);
                // The checkbox is made visible and synced to the server value here, which also
                // undoes any click that the server did not accept.
                mRobotSnapCB.setVisibility(View.VISIBLE);
                mRobotSnapCB.setChecked(toyinfo.recSnapVideo == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.mEid == 2) {
            Utils.showToast(getApplicationContext(), "机器人ID不存在");
        }
    }

    public void onEventMainThread(ParentSendUnbindParentToyEvent evt) {
        // On success, entries for the unbound toy are removed from the shared toy list. If any
        // toys remain, the first becomes current both in MyApp and in Pref, and "switch_toy" is
        // broadcast so other screens reload.
        if (evt.mEid ==0) {
            String toyIdCurrentNor = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
            for (int i = 0; i < mToyInfos.size(); i++) {
                if (mToyInfos.get(i).getToyId().equals(toyIdCurrentNor)) {
                    mToyInfos.remove(i);
                }
            }
            if (mToyInfos.size() > 0) {
                MyApp.setToyinfo(mToyInfos.get(0));
                Pref.setCurrentToyidWithPid(getApplicationContext(), MyApp.s_pid, mToyInfos.get(0).toyId);
                Utils.showToast(this, "解除绑定成功！");
                Intent intentBroad = new Intent();
                intentBroad.setAction("switch_toy");
                SettingsPage.this.sendBroadcast(intentBroad);
            } else {
                // With no toys left, the shared list is emptied, the stored current toy id is set
                // to null and the page closes, since its rows all refer to a current robot.
                Utils.showToast(this, "解除绑定成功，当前您未绑定任何机器人，请重新添加！");
                MyApp.sToyList.clear();
                Pref.setCurrentToyidWithPid(getApplicationContext(), MyApp.s_pid, null);
                toyIdCurrentNor = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
                finish();
            }
        } else {
            // Any non-zero eid leaves the list and the current toy unchanged.
            Utils.showToast(this, "解除绑定失败！");
        }
    }
}
