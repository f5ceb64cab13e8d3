/*
 * Runs a call screen in two modes chosen by the launching intent. Monitor mode shows only the
 * remote feed plus robot head-turn buttons. Chat mode also opens the local camera in a small view,
 * runs an elapsed-time counter and shows a bottom bar added straight to the WindowManager. Button
 * taps, broadcasts, EventBus events and messages on one Handler all lead to the same exit
 * sequence: stop the timer, save one call record, leave the room, broadcast a close, then finish.
 * The flags winIsShow, mChatSaved, isHangupByself and mIsMonitorMode coordinate these paths.
 */
package com.tencent.avsdk.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.avsdk.MemberInfo;
import com.tencent.avsdk.MyCheckable;
import com.tencent.avsdk.Util;
import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.MediaRecordThread;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentRecvKickoutEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The activity itself listens to clicks on every button, both in the layout and in the floating
 * bar, and onClick dispatches on the view id.
 */
@SuppressLint("InflateParams")
public class AvActivity extends Activity implements OnClickListener {
    private static final String TAG = "AvActivity";

    /**
     * Dialog ids read by onCreateDialog. DIALOG_INIT and the two authority ids have no case there,
     * so onCreateDialog returns null for them.
     */
    private static final int DIALOG_INIT = 0;
    private static final int DIALOG_AT_ON_CAMERA = 1;
    private static final int DIALOG_ON_CAMERA_FAILED = 2;
    private static final int DIALOG_AT_OFF_CAMERA = 3;
    private static final int DIALOG_OFF_CAMERA_FAILED = 4;
    private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
    private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
    private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
    private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;
    private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE = 9;
    private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED = 10;
    private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE = 11;
    private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED = 12;
    private static final int DIALOG_CHANGE_AUTHRITY_OK = 13;
    private static final int DIALOG_CHANGE_AUTHRITY_FAILED = 14;
    /**
     * Static, so each onCreate overwrites it for every reader of AvActivity.mChatToyid.
     * saveChatMessage compares it with the current toy id and calls equals on it, so it must be
     * non-null by then.
     */
    public static String mChatToyid;
    public static final int[] ROTATIONS = {0, 90, 180, 270};
    public int mRotateClickCount;
    private boolean mIsPaused = false;
    private ProgressDialog mDialogInit = null;

    private ProgressDialog mDialogAtOnCamera = null;
    private ProgressDialog mDialogAtOffCamera = null;
    private ProgressDialog mDialogAtOnExternalCapture = null;
    private ProgressDialog mDialogAtOffExternalCapture = null;
    private ProgressDialog mDialogAtSwitchFrontCamera = null;
    private ProgressDialog mDialogAtSwitchBackCamera = null;
    private TXCloudVideoView mBackPreviewView;
    private boolean mDeviceInited;
    private String mRecvIdentifier = "";
    private String mSelfIdentifier = "";
    private QavsdkControl mQavsdkControl;
    /**
     * Handler message codes. They share one what-space with AV_VIDEO_TASKTIME (100) and
     * BTN_BOTTOM_HIDE (101), so all values must stay distinct.
     */
    private static final int MSG_TOGGLE_REMOTE_VIDEO = 1;
    private static final int MSG_MEMBER_CHANGE_TO_FINISH = 2;
    private static final int MSG_INIT_DEVICE_AFTER_SURFACE_CREATED = 3;
    private static final int MSG_CHECK_NETTYPE = 4;
    /**
     * Drives the one-second call timer. Each tick reposts itself until some path removes this code
     * from mHandler.
     */
    private static final int AV_VIDEO_TASKTIME = 100;
    public boolean mIsMonitorMode;
    public int mNetType;
    /**
     * Elapsed call time in milliseconds shown in tv. It advances by a fixed 1000 per tick rather
     * than being read from the clock.
     */
    private long time = 0;
    /**
     * True while the floating bar is slid into view. Taps on the back preview flip it, and
     * BTN_BOTTOM_HIDE clears it.
     */
    private boolean isControlButtonShow;
    /**
     * True while mControlButtonView is attached to mWm. Every removeView checks it and then clears
     * it, so the view is detached at most once.
     */
    private boolean winIsShow;
    private View mControlButtonView;
    private WindowManager mWm;
    private Context ctx;
    private TextView tv;
    /**
     * Set once the floating hang-up button has run its exit sequence, so a second tap does
     * nothing.
     */
    private boolean isHangingUp;
    private LinearLayout mBottomButton;
    private static final int BTN_BOTTOM_HIDE = 101;
    /**
     * Read from the "isSend" extra. It selects SENDED or READED as the saved record's status.
     */
    private boolean mIsSender;
    private Button left;
    private Button right;
    private Button forward;
    private Button backward;
    private Button stop;
    private LinearLayout direction;
    private TXCloudVideoView mSmallPreviewView;
    /**
     * Read from the "distance_between_talker" extra, defaulting to 0. A value from 1 to 49 starts
     * the call with the mic off.
     */
    private int mDistanceBetweenTalker;
    RobotModel mRobotModel;
    OrientationEventListener mOrientationEventListener = null;
    private Button recordButton;
    /**
     * Flipped only when enableUserRender reports success, so the record button's label follows the
     * control's actual state.
     */
    private boolean isUserRendEnable = false;

    /**
     * Catches the two quit actions at priority 1. The matching unregisterReceiver is in onDestroy.
     */
    private void registerQuitActivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit_activity_main");
        intentFilter.addAction("quit_activity_notlogin");
        intentFilter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, intentFilter);
    }
    /**
     * Mic state, starting checked. Its onSetChecked hook applies each change through setMicEnable.
     */
    private MyCheckable mMicCheckable = new MyCheckable(true){
        @Override
        protected void onSetChecked(boolean checked) {
            setMicEnable(checked);
        }
    };
    /**
     * Speaker state, starting checked. Its onSetChecked hook applies each change to both handfree
     * buttons and to remote audio.
     */
    private MyCheckable mSpeakCheckable = new MyCheckable(true){
        @Override
        protected void onSetChecked(boolean checked) {
            updateHandfreeButton(checked);
        }
    };

    /**
     * Keeps the layout's mute button, the floating bar's mute button and local audio capture in
     * step. Checked means the mic is on: the layout button is deselected, labelled to close the
     * mic, and startLocalAudio runs. It reads mControlButtonView, so showWindowmanager must
     * already have inflated it.
     */
    private void setMicEnable(boolean checked){
        Button MuteBtn = (Button)findViewById(R.id.qav_bottombar_mute);
        Button MuteBtnShiPin = (Button) mControlButtonView.findViewById(R.id.qav_bottombar_mute_shipin);
        if (checked)
        {
            MuteBtn.setSelected(false);
            MuteBtn.setText(R.string.gaudio_close_mic_acc_txt);
            MuteBtnShiPin.setBackgroundResource(R.drawable.mute2x);
            mQavsdkControl.getTRTCCloud().startLocalAudio();
        }
        else
        {
            MuteBtn.setSelected(true);
            MuteBtn.setText(R.string.gaudio_open_mic_acc_txt);
            MuteBtnShiPin.setBackgroundResource(R.drawable.mute);
            mQavsdkControl.getTRTCCloud().stopLocalAudio();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "WL_DEBUG onCreate start");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let the call screen appear over the lock screen, wake the display and keep
        // it on for the whole call.
        window.addFlags(
                       WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                       WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                       WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ctx=this;
        setContentView(R.layout.av_activity);
        // Marks a call screen as running. onDestroy clears this flag.
        Pref.setAvActivityIsRuning(this,true);
        // The launching intent must carry extras, since getExtras() is dereferenced directly. The
        // keys read are identifier, selfIdentifier, is_monitor_mode, chat_toyid, isSend and
        // distance_between_talker.
        mRecvIdentifier = getIntent().getExtras().getString(
                "identifier");
        mSelfIdentifier = getIntent().getExtras().getString(
                "selfIdentifier");
        mIsMonitorMode=getIntent().getExtras().getBoolean("is_monitor_mode");
        mChatToyid=getIntent().getExtras().getString("chat_toyid");
        mIsSender=getIntent().getExtras().getBoolean("isSend");
        mDistanceBetweenTalker=getIntent().getExtras().getInt("distance_between_talker",0);
        Log.d("test_video", "onCreate " + getTaskId());
        // The robot model decides whether the head-rotate controls are shown in monitor mode.
        mRobotModel = RobotModel.getRobotModel(mChatToyid);
        left = (Button) findViewById(R.id.left);
        right = (Button) findViewById(R.id.right);
        forward = (Button) findViewById(R.id.forward);
        backward = (Button) findViewById(R.id.backward);
        stop = (Button) findViewById(R.id.stop);
        direction = (LinearLayout) findViewById(R.id.direction);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        forward.setOnClickListener(this);
        backward.setOnClickListener(this);
        stop.setOnClickListener(this);
        findViewById(R.id.change_mirror).setOnClickListener(this);
        findViewById(R.id.change_rotation).setOnClickListener(this);
        findViewById(R.id.monitor_controll_rotate_left).setOnClickListener(this);
        findViewById(R.id.monitor_controll_rotate_right).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_handfree).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_mute).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_camera).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_hangup).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_switchcamera).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_enable_ex).setOnClickListener(this);
        // This must run before anything touches mControlButtonView, because it is what inflates
        // that view. The listeners just below and both checkables' setChecked calls depend on it.
        showWindowmanager();
        mControlButtonView.findViewById(R.id.qav_bottombar_hangup_shipin).setOnClickListener(this);
        mControlButtonView.findViewById(R.id.qav_bottombar_handfree_shipin).setOnClickListener(this);
        mControlButtonView.findViewById(R.id.qav_bottombar_mute_shipin).setOnClickListener(this);
        recordButton=(Button)findViewById(R.id.qav_bottombar_enable_user_rend);
        recordButton.setOnClickListener(this);
        mBackPreviewView = (TXCloudVideoView) findViewById(R.id.back_video_view);
        mSmallPreviewView = (TXCloudVideoView) findViewById(R.id.small_video_view);
        IntentFilter f = new IntentFilter();
        f.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
        f.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
        f.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
        f.addAction("com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
        f.addAction("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE");
        f.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
        f.addAction("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE");
        registerReceiver(mBroadcastReceiver, f);
        // The shared control comes from the application object. Only its first room member's
        // stream is rendered. With an empty member list, no remote view is started here.
        mQavsdkControl = ((MyApp) getApplication()).getQavsdkControl();
        if (mIsMonitorMode) {
            //设置监控按钮隐藏或显示
            findViewById(R.id.monitor_controll_rotate_view).
                    setVisibility(mRobotModel == RobotModel.M1 || mRobotModel == RobotModel.M2 || mRobotModel == RobotModel.N1 ? View.VISIBLE:View.GONE);
            mControlButtonView.setVisibility(View.GONE);
            mSmallPreviewView.setVisibility(View.GONE);
            if (mQavsdkControl.getMemberList().size() > 0) {
                MemberInfo info = mQavsdkControl.getMemberList().get(0);
                mQavsdkControl.getTRTCCloud().startRemoteView(info.identifier,
                        mBackPreviewView);
            }
        } else {
            findViewById(R.id.monitor_controll_rotate_view).setVisibility(View.GONE);
            findViewById(R.id.qav_bottom_bar).setVisibility(View.GONE);
            mControlButtonView.setVisibility(View.VISIBLE);
            // Chat duration is measured from here. In monitor mode it stays 0, but saveChatMessage
            // skips monitor mode anyway.
            enterRoomTime=System.currentTimeMillis();
            // Example: a distance of 30 turns the mic off. A distance of 0 (extra missing) or 80
            // keeps it on.
            if (mDistanceBetweenTalker<50&&mDistanceBetweenTalker>0) {
                //如果传来的距离小于50，关末尾麦
                mMicCheckable.setChecked(false);
            } else {
                //否则开末尾麦
                mMicCheckable.setChecked(true);
            }
            if (mQavsdkControl.getMemberList().size() > 0) {
                MemberInfo info = mQavsdkControl.getMemberList().get(0);
                mQavsdkControl.enableCamera(true, mSmallPreviewView);
                mQavsdkControl.getTRTCCloud().startRemoteView(info.identifier,
                        mBackPreviewView);
            }
        }
        mSpeakCheckable.setChecked(true);//都打开出声
        registerQuitActivityReceiver();
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the bar's natural
        // height. That height becomes the slide distance for the tap animation.
        mControlButtonView.measure(0, 0);
        float controlHeight = mControlButtonView.getMeasuredHeight();
        // A tap on the remote view slides the bar. If it is shown, it animates from translationY 0
        // to controlHeight (down and out) and is marked hidden; otherwise it slides back to 0.
        // Removing BTN_BOTTOM_HIDE first stops a pending auto-hide from undoing the tap. Monitor
        // mode ignores taps.
        mBackPreviewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsMonitorMode)
                    return;
                mHandler.removeMessages(BTN_BOTTOM_HIDE);
                if (isControlButtonShow) {
                    showAvAnim(0, (int) controlHeight);
                    isControlButtonShow = false;
                } else {
                    showAvAnim((int) controlHeight, 0);
                    isControlButtonShow = true;
                }


            }
        });
    }

    /**
     * Runs the shared exit sequence when a quit broadcast arrives: stop the timer, save, leave the
     * room and broadcast the close. finishWithResult follows 300 ms later.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p(TAG, "onReceive notifyRefresh");
            mHandler.removeMessages(AV_VIDEO_TASKTIME);
            saveChatMessage();
            AvActivity.this.setResult(RESULT_OK);
            sendCloseVideoCallBroad();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult();
                }
            }, 300);

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }



    /**
     * 以悬浮窗展示底部控制按钮
     */
    private void showWindowmanager() {
        // Guard against a second call adding a second copy of the bar to the window manager.
        if (winIsShow)
            return;
        winIsShow = true;
        mControlButtonView = LayoutInflater.from(ctx).inflate(
                R.layout.av_bottom_button, null);
        mBottomButton = (LinearLayout)
                mControlButtonView.findViewById(R.id.qav_bottombar_shipin);
        tv = (TextView) mControlButtonView.findViewById(R.id.textView);
        // The call timer starts here only in chat mode. A switch from monitor mode starts it in
        // onClick instead.
        if (!mIsMonitorMode)
            mHandler.sendEmptyMessageDelayed(AV_VIDEO_TASKTIME, 1000);
        //获取系统的windowManager
        mWm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        //新建窗口参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        /*
         * flags:窗口不获取焦点，不影响back键的效果
         * width和height:用来控制view的大小
         * gravity:控制view的位置
         * format:设为透明效果
         */
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.format = PixelFormat.TRANSLUCENT;
        // The bar is attached to the window manager, not to the activity layout, so it must be
        // removed by hand. onDestroy, onBackPressed and the floating hang-up each remove it under
        // the winIsShow guard.
        mWm.addView(mControlButtonView, params);
        isControlButtonShow = true;

    }


    /**
     * sY > eY means sliding up into view. Example: (200, 0) sets isShow true, and the bar stays
     * VISIBLE. (0, 200) slides the bar down, then sets it GONE when the animation ends. The view
     * is made visible first so the slide-in is drawn.
     */
    private void showAvAnim(int sY, int eY) {
        boolean isShow=sY>eY;
        mControlButtonView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mControlButtonView, "translationY", sY, eY);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShow)
                    mControlButtonView.setVisibility(View.VISIBLE);
                else
                    mControlButtonView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Reset in onCreate's chat branch and again on the monitor-to-video switch, so the saved
     * duration counts from entering chat.
     */
    long enterRoomTime = 0;

    /**
     * 发送创建聊天消息
     */
    private void saveChatMessage() {
        // every way out saves, and onDestroy saves again: the call is recorded once
        if (!mIsMonitorMode && !mChatSaved) {
            mChatSaved = true;
            // chatTime is in milliseconds and is cast straight to int for msg.second.
            long chatTime = System.currentTimeMillis() - enterRoomTime;
            TalkMsg msg = new TalkMsg();
            // Current Unix time in seconds, cast to int.
            msg.datetime = (int) (System.currentTimeMillis() / 1000);
            // The file path is whatever the shared MediaRecordThread instance currently holds.
            msg.filePath = MediaRecordThread.getInstance().recordFilePath;
            msg.pid = MyApp.s_pid;
            msg.second = (int) chatTime;
            msg.type = TalkMsg.Chat;
            if (mIsSender)
                msg.status = TalkMsg.SENDED;
            else msg.status = TalkMsg.READED;
            msg.toyid = mChatToyid;
            //与当前选中的机器人相同时，还需要刷新界面
            if (mChatToyid.equals(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))) {
                //更新数据库和更新界面
                OpenSqliteHelper.Message.insert(msg);
                Intent intent = new Intent();
                intent.setAction("update_new_message");
                this.sendBroadcast(intent);
            } else {
                //只是更新数据库
                OpenSqliteHelper.Message.insert(msg);
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered with priority 0 in onStart and unregistered in onStop, so the
        // onEventMainThread handlers receive events only while the activity is started.
        EventBus.getDefault().register(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mQavsdkControl != null) {
            // Lifecycle changes are forwarded to the shared control. The null check covers resume
            // arriving before the control is assigned.
            mQavsdkControl.onResume();
        }
        updateMuteView();

    }


    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        if (mQavsdkControl != null) {
            mQavsdkControl.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // The floating bar is removed before super.onDestroy, unless the back or floating hang-up
        // path already removed it.
        if (winIsShow && mControlButtonView != null) {
            mWm.removeView(mControlButtonView);
            winIsShow = false;
        }
        super.onDestroy();
        Pref.setAvActivityIsRuning(this, false);//视频界面消失，表示没有视频界面在运行
        Log.e("memoryLeak", "memoryLeak avactivity onDestroy");
        saveChatMessage();
        // This runs on every destroy, so exitRoom and the close broadcast repeat even when an
        // earlier exit path already sent them.
        sendCloseVideoCallBroad();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.e("memoryLeak", "memoryLeak avactivity onDestroy end");
        Log.d(TAG, "WL_DEBUG onDestroy");
        unregisterReceiver(mBroadcastReceiverQuitActivity);
        // Drops every pending message and delayed runnable. This stops the timer and cancels any
        // queued finishWithResult.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qav_bottombar_enable_user_rend:
                // Example: with the flag false, enableUserRender(true) returning true sets the
                // flag and the label to start_recording_video. If it returns false, the flag and
                // label stay as they were.
                if (mQavsdkControl.enableUserRender(!isUserRendEnable))
                {
                    isUserRendEnable = !isUserRendEnable;
                }
                if (isUserRendEnable)
                {
                    recordButton.setText(R.string.start_recording_video);
                }else
                {
                    recordButton.setText(R.string.stop_recording_video);
                }
                break;
            case R.id.backward:
                // Movement commands go through the TCP service's chassis call with the current toy
                // id. The head commands below go through TcpServiceBridge with a feedback name.
                sendCmd("move", "backward");
                break;
            case R.id.forward:
                sendCmd("move", "forward");
                break;
            case R.id.left:
                sendCmd("move", "left");
                break;
            case R.id.right:
                sendCmd("move", "right");
                break;
            case R.id.stop:
                sendCmd("move", "stop");
                break;
            case R.id.change_mirror:
            case R.id.change_rotation:
                break;
            case R.id.monitor_controll_rotate_left:
                // The data string carries the signed turn angle, +20 for left and -20 for right.
                // The third argument names the feedback. A low-battery refusal comes back as
                // ParentRecvControlcmdFeedbackEvent.
                sendCmd("rotatehead", "{degree:20}","rotateheadleft");
                break;
            case R.id.monitor_controll_rotate_right:
                sendCmd("rotatehead", "{degree:-20}","rotateheadright");

                break;
            // The layout and floating handfree buttons toggle the same checkable, so both views
            // stay in step. The same holds for the two mute buttons.
            case R.id.qav_bottombar_handfree:
                mSpeakCheckable.toggle();
                break;
            case R.id.qav_bottombar_handfree_shipin:
                mSpeakCheckable.toggle();
                break;
            case R.id.qav_bottombar_mute:
                mMicCheckable.toggle();
                break;
            case R.id.qav_bottombar_mute_shipin:
                mMicCheckable.toggle();
                break;
            case R.id.qav_bottombar_switchcamera://切换摄像头
            case R.id.qav_bottombar_enable_ex:
                refreshCameraUI();
                break;
            case R.id.qav_bottombar_hangup://挂断
                // The layout hang-up neither stops the timer nor saves here; onDestroy saves the
                // record. isHangupByself makes the member-change path skip its "other side hung
                // up" toast and save.
                isHangupByself = true;
                setResult(RESULT_OK);
                sendCloseVideoCallBroad();
                finishWithResult();
                break;

            case R.id.qav_bottombar_hangup_shipin://挂断
                // isHangingUp blocks repeated taps. Removing the bar here keeps onDestroy's
                // guarded removal from running again.
                if (!isHangingUp) {
                    isHangupByself = true;
                    // This stops the call timer before the record is saved.
                    mHandler.removeMessages(AV_VIDEO_TASKTIME);
                    saveChatMessage();
                    setResult(RESULT_OK);
                    sendCloseVideoCallBroad();
                    if (winIsShow && mControlButtonView != null) {
                        mWm.removeView(mControlButtonView);
                        winIsShow = false;
                    }
                    finishWithResult();
                    isHangingUp = true;
                }
                break;
            case R.id.qav_bottombar_camera://监视视频互相转换
                // Switches from monitor to chat. It starts the timer, opens the local camera,
                // tells the robot via "monitor_to_video", resets enterRoomTime, and reapplies the
                // distance-based mic rule.
                mIsMonitorMode = false;
                mHandler.sendEmptyMessageDelayed(AV_VIDEO_TASKTIME, 1000);
                mQavsdkControl.enableCamera(true, mSmallPreviewView);
                mSmallPreviewView.setVisibility(View.VISIBLE);//当从监视转到视频聊天时需要显示本地
                TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "monitor_to_video", null);
                enterRoomTime = System.currentTimeMillis();
                if (mDistanceBetweenTalker < 50 && mDistanceBetweenTalker > 0) {
                    //如果传来的距离小于50，关末尾麦
                    mMicCheckable.setChecked(false);
                } else {
                    //否则开末尾麦
                    mMicCheckable.setChecked(true);
                }
                findViewById(R.id.monitor_controll_rotate_view).setVisibility(View.GONE);
                findViewById(R.id.qav_bottom_bar).setVisibility(View.GONE);
                mControlButtonView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 用于发送移动控制（控车）
     */
    private void sendCmd(String cmd, String data) {
        // Chassis movement command for the current toy id of MyApp.s_pid. The data field carries
        // the direction word.
        MyApp.getTcpService().sendControlDiPanCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                cmd, data);
    }

    /**
     * Set by either local hang-up button. MSG_MEMBER_CHANGE_TO_FINISH reads it to tell a local
     * hang-up from the remote side leaving.
     */
    boolean isHangupByself;
    /**
     * Set on the first save, so later calls from other exit paths and from onDestroy return
     * without inserting.
     */
    private boolean mChatSaved;

    /**
     * Each exit path calls this before finishing. It leaves the room through the shared control,
     * then broadcasts the close action.
     */
    private void sendCloseVideoCallBroad() {
        mQavsdkControl.exitRoom();
        Intent intent = new Intent("com.close.videocall.parent_start_context_activity");
        sendBroadcast(intent);
    }

    private void showToast(String why) {
        Toast.makeText(ctx, why, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Progress dialogs are also kept in their matching fields; error dialogs are only
        // returned. Ids without a case yield null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_AT_ON_CAMERA:
                mDialogAtOnCamera = Util.newProgressDialog(this, R.string.at_on_camera);
                dialog = mDialogAtOnCamera;
                break;

            case DIALOG_ON_CAMERA_FAILED:
                dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
                break;

            case DIALOG_AT_OFF_CAMERA:
                mDialogAtOffCamera = Util.newProgressDialog(this, R.string.at_off_camera);
                dialog = mDialogAtOffCamera;
                break;

            case DIALOG_OFF_CAMERA_FAILED:
                dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
                break;

            case DIALOG_AT_SWITCH_FRONT_CAMERA:
                mDialogAtSwitchFrontCamera = Util.newProgressDialog(this, R.string.at_switch_front_camera);
                dialog = mDialogAtSwitchFrontCamera;
                break;

            case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
                dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
                break;

            case DIALOG_AT_SWITCH_BACK_CAMERA:
                mDialogAtSwitchBackCamera = Util.newProgressDialog(this, R.string.at_switch_back_camera);
                dialog = mDialogAtSwitchBackCamera;
                break;

            case DIALOG_SWITCH_BACK_CAMERA_FAILED:
                dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
                break;

            case DIALOG_AT_ON_EXTERNAL_CAPTURE:
                mDialogAtOnExternalCapture = Util.newProgressDialog(this, R.string.at_on_external_capture);
                dialog = mDialogAtOnExternalCapture;
                break;

            case DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED:
                dialog = Util.newErrorDialog(this, R.string.on_external_capture_failed);
                break;

            case DIALOG_AT_OFF_EXTERNAL_CAPTURE:
                mDialogAtOffExternalCapture = Util.newProgressDialog(this, R.string.at_off_external_capture);
                dialog = mDialogAtOffExternalCapture;
                break;

            case DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED:
                dialog = Util.newErrorDialog(this, R.string.off_external_capture_failed);
                break;


            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    private void refreshCameraUI() {
        Button mCameraButton = (Button) findViewById(R.id.qav_bottombar_camera);
        Button mSwitchButton = (Button) findViewById(R.id.qav_bottombar_switchcamera);
        Button mExternalButton = (Button) findViewById(R.id.qav_bottombar_enable_ex);
    }

    /**
     * Unchecked mutes all remote audio and swaps both handfree buttons to their off backgrounds.
     * Checked unmutes and restores them. It reads mControlButtonView, so it must run after
     * showWindowmanager.
     */
    private void updateHandfreeButton(boolean checked) {
        Button shouTingBtn = (Button) findViewById(R.id.qav_bottombar_handfree);
        Button shouTingBtnShiPin = (Button) mControlButtonView.findViewById(R.id.qav_bottombar_handfree_shipin);

        if (!checked) {
            shouTingBtn.setBackgroundResource(R.drawable.control_robot_mianti_2x);
            shouTingBtnShiPin.setBackgroundResource(R.drawable.handfree);
            mQavsdkControl.getTRTCCloud().muteAllRemoteAudio(true);
        } else {
            shouTingBtn.setBackgroundResource(R.drawable.control_robot_mian_ti_2x);
            shouTingBtnShiPin.setBackgroundResource(R.drawable.handfree2x);
            mQavsdkControl.getTRTCCloud().muteAllRemoteAudio(false);
        }
    }

    /**
     * Logs the command, then sends it with the current toy id and the feedback name, so the reply
     * can be matched by that name.
     */
    void sendCmd(String cmd, String data, String feedBack) {
        Log.e(TAG, "cmd:" + cmd + "  param :" + data);
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(this, MyApp.s_pid), cmd, data, feedBack);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WL_DEBUG onReceive action = " + action);
            if (action.equals("com.tencent.avsdk.ACTION_SURFACE_CREATED")) {
                locateCameraPreview();

                mHandler.sendEmptyMessage(MSG_INIT_DEVICE_AFTER_SURFACE_CREATED);

            } else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_CLOSE") ||
                    action.equals("com.tencent.avsdk.ACTION_VIDEO_SHOW") ||
                    action.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE") ||
                    action.equals("com.tencent.avsdk.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE")  ||
                    action.equals("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE")) {
            } else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE")) {
                // Debounces a burst of member changes. Each broadcast cancels the pending check
                // and reschedules it, so only one check runs, 50 ms after the last change.
                // Example: three broadcasts 20 ms apart give a single check 50 ms after the third.
                // The remote-video toggle is debounced the same way at 200 ms.
                mHandler.removeMessages(MSG_MEMBER_CHANGE_TO_FINISH);
                mHandler.sendEmptyMessageDelayed(MSG_MEMBER_CHANGE_TO_FINISH, 50);

                mHandler.removeMessages(MSG_TOGGLE_REMOTE_VIDEO);
                mHandler.sendEmptyMessageDelayed(MSG_TOGGLE_REMOTE_VIDEO, 200);
            } else if (action.equals("com.tencent.avsdk.ACTION_CHANGE_AUTHRITY")) {
            } else if (action.equals("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE")) {
            } else if (action.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) {
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. It removes the bar, stops the timer, saves, leaves
        // the room, and finishes 300 ms later.
        if (winIsShow && mControlButtonView != null) {
            mWm.removeView(mControlButtonView);
            winIsShow = false;
        }
        mHandler.removeMessages(AV_VIDEO_TASKTIME);
        saveChatMessage();
        setResult(RESULT_OK);
        sendCloseVideoCallBroad();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        }, 300);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AV_VIDEO_TASKTIME:
                    // Example: after 65 ticks, time is 65000 and is formatted with the pattern
                    // "mm:ss". Each tick posts the next one.
                    time += 1000;
                    tv.setText(Utils.formatTimeMillisecond(time, "mm:ss"));
                    mHandler.sendEmptyMessageDelayed(AV_VIDEO_TASKTIME, 1000);
                    break;
                case MSG_TOGGLE_REMOTE_VIDEO:
                    toggleRemoteVideoView();
                    break;
                case MSG_MEMBER_CHANGE_TO_FINISH:
                    // An empty member list means everyone else has left; a null list is ignored.
                    // The toast and save are skipped when the local user hung up, but the room
                    // exit and the delayed finish still run.
                    List<MemberInfo> mList = mQavsdkControl.getRoomMemberList();
                    if (mList != null) {
                        if (mList.size() < 1) {
                            if (!isHangupByself) {
                                Toast.makeText(getApplicationContext(), "对方已挂断", Toast.LENGTH_SHORT).show();
                                mHandler.removeMessages(AV_VIDEO_TASKTIME);
                                saveChatMessage();
                            }
                            setResult(RESULT_OK);
                            sendCloseVideoCallBroad();

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult();

                                }
                            }, 300);
                        }
                    }
                    break;

                case MSG_INIT_DEVICE_AFTER_SURFACE_CREATED:
                case MSG_CHECK_NETTYPE:
                    break;
                case BTN_BOTTOM_HIDE:
                    // Slides the bar down by its measured height, then marks it hidden.
                    showAvAnim(0, mControlButtonView.getMeasuredHeight());
                    isControlButtonShow = false;
                    break;

                default:
                    break;
            }

            return false;
        }
    });


    /**
     * A kickout runs the same exit sequence as the quit broadcast, with finish delayed by 300 ms.
     */
    public void onEventMainThread(ParentRecvKickoutEvent event) {
        mHandler.removeMessages(AV_VIDEO_TASKTIME);
        saveChatMessage();
        setResult(RESULT_OK);
        sendCloseVideoCallBroad();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult();

            }
        }, 300);
    }

    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        // Only error id 1 with the message "low battery" shows a toast. Every other feedback is
        // ignored.
        if (event.mEid == 1) {
            if ("low battery".equals(event.mEmsg)) {
                CToast.showCustomToast(getApplicationContext(), "机器人电量低无法转头!!");
            }
        }
    }

    private void finishWithResult() {
        // This overrides the RESULT_OK that every exit path sets just before, so the caller always
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }


    private void locateCameraPreview() {

    }

    private void toggelEnableCamera() {

    }



    private void toggleRemoteVideoView() {

    }

    private void updateMuteView() {

    }
}
