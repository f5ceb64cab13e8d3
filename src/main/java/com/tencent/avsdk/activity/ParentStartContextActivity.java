/*
 * Drives the ringing screen of a one-to-one video call or silent monitor session with a toy, from
 * the first invite until the in-call screen (AvActivity) takes over or the call ends. The role
 * comes from the launching intent: an incoming "toy_send_invite" makes this side the callee, and
 * anything else makes it the caller, which first asks the TCP service for a room id and then sends
 * the invite. Bus events, broadcasts and delayed handler messages all feed one set of flags
 * (mIsEnteringRoom, mIsCanceled, mAvActivityStarted, isSender). Those flags decide whether to
 * enter the SDK room, hand over to AvActivity, or hang up and finish. Ringtone, vibration,
 * chat-history entries and looping scale animations are started and stopped around these
 * transitions.
 */
package com.tencent.avsdk.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.avsdk.Util;
import com.tencent.avsdk.control.QavsdkControl;
import com.mitenia.logagent.FileUtils;
import com.mitenia.logagent.LogAgent;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.MediaRecordThread;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.SimpleMediaPlayer;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetRoomIdEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.ParentRecvKickoutEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 开始视频通话的窗口
 * 用于向对方发送视频通话请求，并处理回调相关事件
 */
public class ParentStartContextActivity extends SubscriberActivity implements View.OnClickListener {
    /**
     * Milliseconds allowed between asking the SDK to enter the room and the room-created
     * broadcast; when it elapses, MSG_CREATEROOM_TIMEOUT sends a cancel to the toy and finishes.
     */
    public final static int MAX_TIMEOUT = 8000;
    public static final int MSG_CREATEROOM_TIMEOUT = 1;
    public static final int MSG_STOPCONTEXT_TIMEOUT = 4;
    public static final int MSG_OFFLINE_NO_PEOPLE = 5;
    protected static final int MSG_OFFLINE_TIME_OUT = 0;
    protected static final int MSG_ENABLE_HANGUP_TIME_OUT = 2;
    protected static final int MSG_ENABLE_ACCEPT_TIME_OUT = 3;
    private static final int DIALOG_LOGIN = 0;
    private static final int DIALOG_LOGOUT = 1;
    private static final int DIALOG_LOGIN_ERROR = 2;
    private static final int DIALOG_CREATE_ROOM = 6;
    private static final int DIALOG_CLOSE_ROOM = 7;
    private static final int DIALOG_CREATE_ROOM_ERROR = 8;
    private static final int DIALOG_CLOSE_ROOM_ERROR = 9;
    /**
     * Caller-side wait of 40 000 ms before MSG_OFFLINE_TIME_OUT plays the hangup prompt and ends
     * the call as unanswered.
     */
    private static final long CHECK_OFFLINE_MAX_TIME_OUT = 40 * 1000;
    /**
     * Delay in ms after which updateUI re-enables the refuse button; startContext has already
     * queued an earlier 500 ms enable.
     */
    private static final long ENBALE_HANGUP_TIME_OUT = 1500;
    private final static String TAG = "StartContextAct";
    public static final String LOCK_TAG = "";
    /**
     * Flags passed to feedbackHangupcmd: CHAT_CANCLE (100) for a local cancel or refusal,
     * CHAT_TIME_OUT (101) for no answer; they only choose which chat-history line is written.
     */
    private static int CHAT_CANCLE = 100;//己方取消或拒绝
    private static int CHAT_TIME_OUT = CHAT_CANCLE + 1;//对方没有应答

    /**
     * Matched against requestCode in onActivityResult, where any result code other than 101 for
     * this request exits the room.
     */
    private static final int REQUEST_CODE_AVACTIVITY = 1;
    private ProgressDialog mDialogLogin = null;
    private ProgressDialog mDialogLogout = null;
    private Context ctx = null;
    private ProgressDialog mDialogCreateRoom = null;
    private ProgressDialog mDialogCloseRoom = null;
    private ImageView mHeaderIcon;
    private QavsdkControl mQavsdkControl;
    private LinearLayout mRefuseBtn;
    private LinearLayout mAcceptBtn;
    private ImageView mBgView;
    private ValueAnimator mHeaderRepeatAnima;
    private ValueAnimator mBgAnima;
    private String mSelfIdentifier = "";

    /**
     * True from the moment enterRoom asks the SDK to join until the room-created broadcast
     * arrives; while it is set, exitRoom only records a pending exit instead of leaving.
     */
    private boolean mIsEnteringRoom;
    /**
     * Set once either side hangs up; it blocks the accept button and makes a later member-change
     * broadcast leave the room instead of opening AvActivity.
     */
    private boolean mIsCanceled;
    /**
     * Keeps AvActivity from being started twice when several member-change broadcasts arrive, and
     * makes onStart skip ringing after the handover.
     */
    private boolean mAvActivityStarted;
    /**
     * Comes from the "roomid" extra (0 when absent) and is replaced by ParentGetRoomIdEvent on the
     * caller side; it is sent with every TCP video-chat command and compared with incoming cancel
     * events.
     */
    private int mRoomId;
    /**
     * Filled from ParentGetRoomIdEvent and passed on to AvActivity as "distance_between_talker".
     */
    private int mDistanceBetweenTalker;
    private boolean loginTXSdk;
    private String mChatToyid;
    /**
     * The pending-exit mark checked by the room-created broadcast, which then calls exitRoom
     * again.
     */
    private boolean mExitRoomAfterCreateRoom;
    private RelativeLayout mHeaderRl;
    /**
     * Every infinite button pulse created by showRepeatBtn is kept here so onDestroy can cancel
     * it; the list only grows.
     */
    private final List<ValueAnimator> mRepeatBtnAnimas = new ArrayList<ValueAnimator>();
    private boolean mIsMonitorMode;
    private Animation animation;
    private long exitRoomTime;
    private PowerManager.WakeLock mWakeLock;
    private long recordTime;
    private String recordPath = Constants.VIDEO_LOG_PATH + Pref.getCurrentToyidWithPid(MyApp.s_pid);
    /**
     * Role flag, false only for an incoming toy invite; it picks ringtone versus ringback, which
     * button animations run, which timeouts are armed and how history lines are filed.
     */
    private boolean isSender;

    /**
     * Delayed timeouts and button enables all go through this handler, so removeMessages can
     * cancel any of them by its what code; returning false lets the handler's own handleMessage
     * run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Room entry took longer than MAX_TIMEOUT: the toy is told to cancel with the
                // current room id and the screen closes.
                case MSG_CREATEROOM_TIMEOUT:
                    Utils.showToast(getApplicationContext(), getString(R.string.join_room_time_out));
                    MyApp.getTcpService().sendVideoChatCmd(mChatToyid,
                            MyApp.s_pid, "parent_send_cancel", false, mRoomId);
                    finish();//进入房间超时，结束界面

                    break;
                // Only a toast, queued 20 s after a non-monitor caller sends its request; it does
                // not end the call.
                case MSG_OFFLINE_NO_PEOPLE:
                    if (!mIsMonitorMode) {
                        Toast.makeText(getApplicationContext(), "对方可能不在机器人身边，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The hangup prompt plays first, and the toast and hangup run only from the
                // player's completion callback, so the call ends once the prompt has finished.
                case MSG_OFFLINE_TIME_OUT:
                    //播放语音消息
                    SimpleMediaPlayer.getInstance().PlayAsset(getApplicationContext().getAssets(),
                            "voice_prompt_video_chat_hangup.ogg",
                            new SimpleMediaPlayer.CompletedListener() {
                                @Override
                                public void onCompleted() {
                                    if (mIsMonitorMode) {
                                        Utils.showToast(getApplicationContext(), getString(R.string.join_room_robot_network_error));
                                    } else {
                                        Toast.makeText(getApplicationContext(), "对方无人接听", Toast.LENGTH_SHORT).show();

                                    }
                                    feedbackHangupcmd(CHAT_TIME_OUT);

                                }
                            });

                    break;

                // Both enable cases undo the setEnabled(false) from onCreate, so taps before the
                // delay elapses are ignored by the disabled buttons.
                case MSG_ENABLE_HANGUP_TIME_OUT:
                    mRefuseBtn.setEnabled(true);

                    break;
                case MSG_ENABLE_ACCEPT_TIME_OUT:
                    mAcceptBtn.setEnabled(true);
                    break;

                default:
                    break;
            }
            return false;
        }
    });
    /**
     * One receiver for SDK room broadcasts, toy cancel messages, ringer-mode changes and the
     * external close request; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The close request only hides the root view and returns early, so unlike every other
            // action it skips the audio-mode reset at the end.
            if (action.equals("com.close.videocall.parent_start_context_activity")) {
                exitRoomAndCloseActivity();
                return;
            }
            Log.e(TAG, "WL_DEBUG onReceive action = " + action);
            Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " In");
            // Entry finished: the entry timeout is cancelled, and if an exit was requested
            // meanwhile, the deferred exitRoom runs now that mIsEnteringRoom is false.
            if (action.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) {

                Utils.wrightLog(TAG, "mBroadcastReceiver ACTION_ROOM_CREATE_COMPLETE", "接收到进入房间成功或者创建房间成功广播");
                mIsEnteringRoom = false;
                mHandler.removeMessages(MSG_CREATEROOM_TIMEOUT);
                if (mExitRoomAfterCreateRoom) {
                    exitRoom();
                }

            } else if (action.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) {

                Utils.wrightLog(TAG, "mBroadcastReceiver ACTION_CLOSE_ROOM_COMPLETE", "开始关闭房间");
                finish();

            } else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE")) {
                Log.d("Test", "members : ACTION_MEMBER_CHANGE");
                // The member list is read from the SDK control object; a null or empty list leaves
                // the screen waiting.
                List<?> members = mQavsdkControl.getRoomMemberList();

                //当用户挂断时，进入该if保证关闭界面
                if (mIsCanceled) {
                    Utils.wrightLog(TAG, "mBroadcastReceiver ACTION_MEMBER_CHANGE", "对方挂断 则退出房间");
                    exitRoom();//退出并关闭
                }

                // Handover to the call screen happens at most once, only when not cancelled and at
                // least one member is listed. The room, distance, identity, mode, toy and role go
                // along as extras, and the offline timers, vibration and ringtone are stopped
                // before this screen finishes.
                if (!mIsCanceled && !mAvActivityStarted && members != null && members.size() > 0) {
                    Log.d("test_video", "启动AvActivity");
                    Utils.wrightLog(TAG, "mBroadcastReceiver ACTION_MEMBER_CHANGE", "房间内成员数大于1个人，开始进入AvActivity");
                    startActivity(new Intent(ParentStartContextActivity.this, AvActivity.class)
                            .putExtra("relationId", mRoomId)
                            .putExtra("distance_between_talker", mDistanceBetweenTalker)
                            .putExtra("selfIdentifier", mSelfIdentifier)
                            .putExtra("is_monitor_mode", mIsMonitorMode)
                            .putExtra("chat_toyid", mChatToyid)
                            .putExtra("isSend", isSender));
                    mAvActivityStarted = true;
                    Log.d("test_video", " ======= " + Pref.avActivityIsRunning(ParentStartContextActivity.this) + " mAvActivityStarted = " + mAvActivityStarted);
                    mHandler.removeMessages(MSG_OFFLINE_TIME_OUT);
                    mHandler.removeMessages(MSG_OFFLINE_NO_PEOPLE);
                    vibrator.cancel();
                    SimpleMediaPlayer.getInstance().stop();
                    finish();
                }
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // Only the ringing callee of a normal call follows ringer-mode changes: silent or
                // vibrate stops the ringtone, and normal restarts the looping bell if it is not
                // already playing.
                if (!isSender && !mIsMonitorMode) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            SimpleMediaPlayer.getInstance().stop();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            SimpleMediaPlayer.getInstance().stop();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            if (!SimpleMediaPlayer.getInstance().isPlay()) {
                                SimpleMediaPlayer.getInstance().PlayAsset(getApplicationContext().getAssets(),
                                        "voice_phone_call_bell.ogg", true);
                            }

                            break;
                    }

                }


            } else if (action.equals("recv_video_chat") && intent.hasExtra("emsg")
                    && intent.getStringExtra("emsg").equals("toy_send_cancel")) {
                // The toy withdrew its invite: an unread "对方已取消" entry is written and the room is
                // left; finish is also called directly, so the screen closes even when exitRoom
                // only defers because entry is in progress.
                CToast.showCustomToast(getApplicationContext(), "对方已取消");
                addChatMessage("对方已取消", TalkMsg.UNREAD);
                exitRoom();
                finish();
            }

            // Reached for every action except the close request, including the start-context and
            // close-context actions that have no branch of their own.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);//恢复为普通音频模式
            Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " Out");
        }
    };
    private View mRootView;
    /**
     * Pops the header in over 800 ms (scale 0 → 1.04 → 1.0), then at its end starts an endless 4 s
     * breathing loop whose scale follows MyHeaderInterpolator.
     */
    private void showAnimaHeaderView() {

        final ValueAnimator va = ValueAnimator.ofFloat(0, 1.04f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                mHeaderRl.setScaleX(currentValue);
                mHeaderRl.setScaleY(currentValue);
            }
        });
        va.setDuration(800);
        va.start();
        //2.获取重复的动画
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A ValueAnimator over 0..1 with a custom interpolator yields the interpolator
                // output itself, so the header scale is exactly MyHeaderInterpolator's curve,
                // between 1.0 and 1.10.
                mHeaderRepeatAnima = ValueAnimator.ofFloat(0, 1);

                mHeaderRepeatAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (float) animation.getAnimatedValue();
                        mHeaderRl.setScaleX(currentValue);
                        mHeaderRl.setScaleY(currentValue);
                    }
                });
                mHeaderRepeatAnima.setInterpolator(new MyHeaderInterpolator());
                mHeaderRepeatAnima.setDuration(4000);
                mHeaderRepeatAnima.setRepeatCount(ValueAnimator.INFINITE);
                mHeaderRepeatAnima.start();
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
     * Order matters here: processIntent must run before updateUI and startContext, because both
     * read the role and toy id it stores, and updateUI settles isSender before the button
     * animations below are chosen by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_room_activity);
        // These flags let the ringing screen appear over the lock screen, turn the screen on and
        // keep it on while waiting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ctx = this;
        Log.e(TAG, "WL_DEBUG onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
        filter.addAction("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE");
        filter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
        filter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
        filter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
        filter.addAction("recv_video_chat");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("com.close.videocall.parent_start_context_activity");
        // From API level TIRAMISU a runtime receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mQavsdkControl = ((MyApp) getApplication()).getQavsdkControl();
        mHeaderIcon = (ImageView) findViewById(R.id.video_chat_toy_icon);
        mHeaderRl = (RelativeLayout) findViewById(R.id.video_chat_toy_head);

        mRefuseBtn = (LinearLayout) findViewById(R.id.video_chat_refuse);
        // Both buttons start disabled and are enabled by delayed handler messages (500 ms from
        // startContext, 1500 ms from updateUI), so taps in the first half second do nothing.
        mRefuseBtn.setEnabled(false);
        mAcceptBtn = (LinearLayout) findViewById(R.id.video_chat_accept);
        mAcceptBtn.setEnabled(false);

        mRootView = findViewById(R.id.create_room_root_view);
        mBgView = (ImageView) findViewById(R.id.video_call_bg);
        mBgView.setBackgroundResource(R.drawable.video_chat_bg);

        mRefuseBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);

        processIntent(getIntent());
        updateUI();

        startContext();
        recordTime = System.currentTimeMillis();
        showAnimaHeaderView();//头像动画
        showAnimaBgView();//背景动画

        // A callee slides the accept button in from the right and the refuse button from the left
        // across one screen width; a caller only shows the refuse button with the av_not_sender
        // animation.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        if (!isSender) {
            showAnimaView(width, 0, mAcceptBtn);
            showAnimaView(-width, 0, mRefuseBtn);
        } else {
            animation = AnimationUtils.loadAnimation(ctx, R.anim.av_not_sender);
            mRefuseBtn.startAnimation(animation);
        }
        Log.e("test_video", " onCreate = " + getIntent().getStringExtra("chat_toyid"));
        // If the preference reports AvActivity running, the ringtone and any vibration are stopped
        // right away.
        if (Pref.avActivityIsRunning(ParentStartContextActivity.this)) {
            SimpleMediaPlayer.getInstance().stop();
            if (vibrator != null) {
                vibrator.cancel();
            }
        }


    }

    /**
     * The new intent's extras are not read, since processIntent is not called; when AvActivity is
     * running, the screen is hidden and silenced instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("test_video", "onNewIntent");
        if (Pref.avActivityIsRunning(ParentStartContextActivity.this)) {
            if (mRootView != null) {
                mRootView.setVisibility(View.GONE);
            }
            SimpleMediaPlayer.getInstance().stop();
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    /**
     * Background pulse: a 4 s loop whose scale follows MyBgInterpolator, from 1.08 down to 1.0 at
     * mid-cycle and back.
     */
    private void showAnimaBgView() {

        //1.获取最初的动画
        mBgAnima = ValueAnimator.ofFloat(0, 1);
        mBgAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                mBgView.setScaleX(currentValue);
                mBgView.setScaleY(currentValue);
            }
        });
        //2.获取重复的动画
        mBgAnima.setInterpolator(new MyBgInterpolator());
        mBgAnima.setDuration(4000);
        mBgAnima.setRepeatCount(ValueAnimator.INFINITE);
        mBgAnima.start();
    }

    /**
     * Slides view horizontally from value1 to value2 over 1000 ms while fading it in by the
     * distance already covered. When it ends, the refuse button waits another 1000 ms before its
     * pulse starts while others pulse at once, so the two buttons pulse out of step.
     */
    private void showAnimaView(final int value1, final int value2, final View view) {
        final float startValue = value1;
        ValueAnimator va = ValueAnimator.ofInt(value1, value2);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (int) animation.getAnimatedValue();
                // Alpha is 1 minus the share of the distance still to travel: with value1 = 1080
                // and value2 = 0, translation 540 gives 1 − 540/1080 = 0.5 and 0 gives full
                // opacity; the absolute value makes the negative start of the refuse button work
                // the same way.
                float tmp = 1.0f - Math.abs(currentValue / (startValue - value2));
                view.setTranslationX(currentValue);
                view.setAlpha(tmp);
            }
        });
        va.setDuration(1000);
        va.setInterpolator(new DecelerateInterpolator());
        va.start();
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getId() == R.id.video_chat_refuse) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRepeatBtn(view);
                        }
                    }, 1000);
                } else {
                    showRepeatBtn(view);
                }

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
     * Endless 3 s pulse on view driven by MyInterpolator: the scale stays 1 for the first and last
     * second and dips to 0.9 in the middle.
     */
    private void showRepeatBtn(final View view) {
        //1.获取最初的动画
        ValueAnimator va2 = ValueAnimator.ofFloat(0, 1);
        //2.获取重复的动画
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                view.setScaleX(currentValue);
                view.setScaleY(currentValue);
            }
        });
        va2.setInterpolator(new MyInterpolator());
        va2.setDuration(3000);
        va2.setRepeatCount(ValueAnimator.INFINITE);
        va2.start();
        mRepeatBtnAnimas.add(va2);
    }

    /**
     * Looks up the toy's name and picture by mChatToyid in MyApp.sToyList, then fills the texts
     * for the callee, caller or monitor layout and sets isSender from mDirectionInfo.
     */
    private void updateUI() {
        String infoT = mDirectionInfo;
        String name = "";
        String icon = "";
        try {

            for (int i = 0; i < MyApp.sToyList.size(); i++) {
                ToyInfo toy = MyApp.sToyList.get(i);
                if (toy.toyId.equals(mChatToyid)) {
                    name = toy.name;
                    icon = toy.picurl;
                    break;
                }
            }
        } catch (Exception e) {
            // A failed lookup, for example a null list, is only written to the log file; the
            // finally block still builds the screen with an empty name and icon.
            FileUtils.writeLogToFile(new File(LogAgent.DEFAULT_REPORT_POLICY_PATH), e.toString());

        } finally {
            // Only an incoming toy invite shows the accept button and makes this side the callee;
            // a caller or monitor gets the cancel button alone.
            if ("toy_send_invite".equals(infoT)) {
                isSender = false;//ANDROID手机端接受到对方邀请并未成为发送者
                mAcceptBtn.setVisibility(View.VISIBLE);
                TextView toyName = (TextView) findViewById(R.id.video_chat_name);
                toyName.setText(name);

                ((TextView) findViewById(R.id.video_chat_direction_info)).setText("想跟你视频通话...");
            } else {
                isSender = true;//ANDROID手机端向机器人发送了视频邀请
                mAcceptBtn.setVisibility(View.GONE);
                if (mIsMonitorMode) {
                    ((TextView) findViewById(R.id.video_chat_refuse_tv)).setText("取消");
                    ((TextView) findViewById(R.id.video_chat_name)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.video_chat_direction_info)).setText("正在打开监控...");
                } else {
                    ((TextView) findViewById(R.id.video_chat_refuse_tv)).setText("取消");
                    ((TextView) findViewById(R.id.video_chat_name)).setText(name);
                    ((TextView) findViewById(R.id.video_chat_direction_info)).setText("正在呼叫...");
                }

            }
            // The picture URL found above, possibly empty, is handed to the image loader together
            // with the friend_nv drawable resource.
            ImgLoadSingleton.getInstance(this.getApplicationContext()).loadRemoteImage(
                    ((ImageView) findViewById(R.id.video_chat_toy_icon)), icon, "",
                    R.drawable.friend_nv);
            // Second enable of the refuse button at 1500 ms; it changes nothing if the 500 ms
            // enable from startContext already ran.
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_HANGUP_TIME_OUT, ENBALE_HANGUP_TIME_OUT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册home键监听，onStop中注销
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered before any early return below, so the unconditional unregister in onStop
        // always matches a registration.
        registerReceiver(homeListener, filter);
        Log.d("test_video", " onStart  avActivityIsRunning = " + Pref.avActivityIsRunning(ParentStartContextActivity.this) + " mAvActivityStarted " + mAvActivityStarted);
        // After the handover to AvActivity, coming back to this screen must not restart ringing or
        // vibration.
        if (mAvActivityStarted) {
            return;
        }
        if (Pref.avActivityIsRunning(ParentStartContextActivity.this)) {
            return;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = -1;
        if (am != null) {
            ringerMode = am.getRingerMode();
        }
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // The callee's ringtone respects the ringer mode and plays only in normal mode,
                // while the caller's ringback below plays whatever the ringer mode is.
                if (!isSender && !mIsMonitorMode) {
                    if (!SimpleMediaPlayer.getInstance().isPlay()) {
                        SimpleMediaPlayer.getInstance().PlayAsset(getApplicationContext().getAssets(),
                                "voice_phone_call_bell.ogg", true);
                    }
                }
                break;
        }
        if (isSender && !mIsMonitorMode) {
            if (!SimpleMediaPlayer.getInstance().isPlay()) {
                SimpleMediaPlayer.getInstance().PlayAsset(getApplicationContext().getAssets(),
                        "voice_phone_call_bell.ogg", true);
            }
        }
        if (!isSender && !mIsMonitorMode) {
            //震动代码
            Log.d("test_video", "震动");
            // Pattern {500, 1000, 1000} with repeat index 1: wait 500 ms, vibrate 1 s, pause 1 s,
            // then loop vibrate 1 s and pause 1 s from index 1 until cancelled.
            vibrator.vibrate(new long[]{500, 1000, 1000}, 1); // 从下标1开始循环振动
        }

    }

    /**
     * Stores the SDK identifier, then sends the first TCP command and queues the 500 ms button
     * enables, unless the call was already cancelled.
     */
    private void startContext() {
        mSelfIdentifier = MyApp.tecent_avsdk_identifier;
        if (!mIsCanceled) {
            //第一步 应答邀请或请求房间号
            feedbackInvitecmd();
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_HANGUP_TIME_OUT, 500);
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_ACCEPT_TIME_OUT, 500);
        }

    }

    /**
     * The callee confirms with the room id from its intent; the caller asks the server for a room
     * id, whose answer arrives as ParentGetRoomIdEvent and sends the invite. Only a caller arms
     * the 40 s unanswered timeout, and only a non-monitor caller the 20 s hint.
     */
    private void feedbackInvitecmd() {
        if ("toy_send_invite".equals(mDirectionInfo)) {
            isSender = false;//机器人发过来之后，ANDROID手机端接受到对方邀请并未成为发送者
            Utils.wrightLog(TAG, "feedbackInvitecmd", "发送tcp告知机器人腾讯sdk登陆完成", mRoomId + "");
            MyApp.getTcpService().sendVideoChatCmd(mChatToyid,
                    MyApp.s_pid, "parent_send_confirm_android", false, mRoomId);
            Log.e(TAG, "receive toy_send_invite and send parent_send_confirm to tid :" + mChatToyid);
        } else {
            isSender = true;//Android手机端先给机器人发消息，成为发消息的人
            Utils.wrightLog(TAG, "feedbackInvitecmd", "发送tcp获取房间roomId", mRoomId + "");
            MyApp.getTcpService().getVideoChatRoomId(mChatToyid, MyApp.s_pid);
        }
        if (isSender) {
            //发起方40秒后仍未接通则提示对方无人接听
            mHandler.sendEmptyMessageDelayed(MSG_OFFLINE_TIME_OUT,
                    CHECK_OFFLINE_MAX_TIME_OUT);
        }
        if (isSender && !mIsMonitorMode) {
            mHandler.sendEmptyMessageDelayed(MSG_OFFLINE_NO_PEOPLE, 1000 * 20);
        }
    }

    /**
     * Common local hangup: stops ring and vibration and sets mIsCanceled; without network it just
     * finishes, otherwise it sends "parent_send_cancel", writes at most one history line and
     * leaves the room.
     */
    private void feedbackHangupcmd(int mFlag) {
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        SimpleMediaPlayer.getInstance().stop();
        mIsCanceled = true;
        if (!Util.isNetworkAvailable(this)) {
            finish();
        } else {
            MyApp.getTcpService().sendVideoChatCmd(mChatToyid,
                    MyApp.s_pid, "parent_send_cancel", false, mRoomId);
            if (!mIsMonitorMode) {
                // isTouch keeps repeated cancels (button, back key, home key) from writing
                // duplicate history lines; it is set only on the CHAT_CANCLE path and cleared in
                // onStop.
                if (!isTouch) {
                    // CHAT_CANCLE writes "已取消" for a caller or "已拒绝" for a callee; CHAT_TIME_OUT
                    // writes "对方无应答" only for a caller; monitor sessions write nothing.
                    if (CHAT_CANCLE == mFlag) {

                        isTouch = true;
                        if (isSender) {
                            addChatMessage("已取消", TalkMsg.READED);
                        } else {
                            addChatMessage("已拒绝", TalkMsg.READED);
                        }
                    } else if (mFlag == CHAT_TIME_OUT && isSender) {
                        addChatMessage("对方无应答", TalkMsg.READED);
                    }
                }
            }
            // If entry is still in progress this only marks the exit, and the room-created
            // broadcast completes it.
            exitRoom();
        }
    }

    private boolean isTouch;

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        // Undoes the home-listener registration from onStart, and stops ringing and vibration
        // whenever the screen is no longer visible.
        super.onStop();
        if (homeListener != null) {
            unregisterReceiver(homeListener);
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        SimpleMediaPlayer.getInstance().stop();
        isTouch = false;
        // The no-people hint is dropped while the screen is stopped; the timeouts stay pending so
        // an unanswered call still ends.
        mHandler.removeMessages(MSG_OFFLINE_NO_PEOPLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the screen is switched on if it was off.
        wakeUp();
        Log.d(TAG, "WL_DEBUG onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "WL_DEBUG onPause");
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        // Cancels every looping animator and drops the background images, so nothing keeps driving
        // the views after destruction.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        Log.d("test_video", "onDestroy");
        if (mHeaderRepeatAnima != null) {
            mHeaderRepeatAnima.cancel();
        }
        if (mBgAnima != null) {
            mBgAnima.cancel();
        }
        if (mBgView != null) {
            mBgView.setBackground(null);
            mBgView.setBackgroundDrawable(null);
            mBgView.setImageDrawable(null);
        }
        for (ValueAnimator anima : mRepeatBtnAnimas) {
            anima.cancel();
        }
        if (animation != null) {
            mRefuseBtn.clearAnimation();
        }
        // When the call screen is running, this returns before clearing pending messages.
        if (Pref.avActivityIsRunning(ParentStartContextActivity.this)) {
            return;
        }
        // Removing every pending message here keeps timeouts such as MSG_OFFLINE_TIME_OUT from
        // firing after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "WL_DEBUG onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Back acts as a local cancel or refusal, so the toy is told to cancel instead of the
        // screen just closing.
        feedbackHangupcmd(CHAT_CANCLE);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_LOGIN_ERROR:
                break;
            default:
                break;
        }
    }

    /**
     * Maps the dialog ids to progress or error dialogs and keeps the progress ones in fields; an
     * unknown id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOGIN:
                dialog = mDialogLogin = Util.newProgressDialog(this, R.string.at_login);
                break;
            case DIALOG_LOGOUT:
                dialog = mDialogLogout = Util.newProgressDialog(this, R.string.at_logout);
                break;
            case DIALOG_CREATE_ROOM:
                dialog = mDialogCreateRoom = Util.newProgressDialog(this, R.string.at_create_room);
                break;
            case DIALOG_CLOSE_ROOM:
                dialog = mDialogCloseRoom = Util.newProgressDialog(this, R.string.at_close_room);
                break;
            case DIALOG_LOGIN_ERROR:
                dialog = Util.newErrorDialog(this, R.string.login_failed);
                break;
            case DIALOG_CREATE_ROOM_ERROR:
                dialog = Util.newErrorDialog(this, R.string.create_room_failed);
                break;
            case DIALOG_CLOSE_ROOM_ERROR:
                dialog = Util.newErrorDialog(this, R.string.close_room_failed);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean setCustomStatusbar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Refuse runs the local hangup; accept posts enterRoom to the handler, and only while no
        // entry is in progress and the call is not cancelled.
        switch (view.getId()) {
            case R.id.video_chat_refuse: {
                feedbackHangupcmd(CHAT_CANCLE);
                break;
            }
            case R.id.video_chat_accept: {
                if (!mIsEnteringRoom && !mIsCanceled) {

                    mHandler.post(new Runnable() {
                        public void run() {
                            enterRoom();
                        }
                    });

                }
                break;
            }
        }
    }

    /**
     * Only hides the root view; the room is not left and the activity is not finished here.
     */
    private void exitRoomAndCloseActivity() {
        Log.d("test_video", "关闭界面");
        mRootView.setVisibility(View.GONE);
    }

    /**
     * Any result hides this screen and stops sound; for REQUEST_CODE_AVACTIVITY a result code of
     * 101 keeps the room, and any other leaves it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "WL_DEBUG onActivityResult requestCode = " + requestCode);
        Log.e(TAG, "WL_DEBUG onActivityResult resultCode = " + resultCode);
        mRootView.setVisibility(View.GONE);
        Log.d("test_video", "onActivityResult " + mAvActivityStarted);
        SimpleMediaPlayer.getInstance().stop();
        if (requestCode == REQUEST_CODE_AVACTIVITY) {
            if (101 == resultCode) {
                return;
            }
            exitRoom();
        }
    }

    /**
     * Reads the room id (0 if absent), monitor flag, direction message and toy id, which updateUI
     * and feedbackInvitecmd depend on.
     */
    private void processIntent(Intent intent) {
        mRoomId = intent.getIntExtra("roomid", 0);
        mIsMonitorMode = intent.getBooleanExtra("is_monitor_mode", false);
        mDirectionInfo = intent.getStringExtra("emsg");
        mChatToyid = intent.getStringExtra("chat_toyid");
    }

    /**
     * Without network it shows a toast and leaves through stopContext. Otherwise it marks entry in
     * progress, asks the SDK to join mRoomId with the current toy id and pid, and restarts the 8 s
     * entry timeout so a repeated call never leaves two timeouts queued.
     */
    private void enterRoom() {
        Log.e("vvv", "enterRoom==进入房间");
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            Utils.wrightLog(TAG, "enterRoom", "无法进入房间", "roomId=", mRoomId + "");
            Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network) + " pc#" + 12, Toast.LENGTH_SHORT).show();
            stopContext();
        } else {
            mIsEnteringRoom = true;
            Log.e(TAG, "enterRoom : " + mRoomId);
            Utils.wrightLog(TAG, "enterRoom", "开始进入房间", "roomId=", mRoomId + "");
            mQavsdkControl.enterRoom(mRoomId, Pref.getCurrentToyidWithPid(MyApp.s_pid));
            mHandler.removeMessages(MSG_CREATEROOM_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
        }
    }


    /**
     * Only delegates to exitRoom.
     */
    private void stopContext() {

        exitRoom();



    }

    private void showToast(String str) {
        if (str != null) {
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the SDK room and finishes, except while entry is in progress: then it only sets
     * mExitRoomAfterCreateRoom and returns, and the room-created broadcast calls it again. Callers
     * that must close the screen regardless also call finish themselves.
     */
    private void exitRoom() {
        Log.e(TAG, "exitRoom");
        if (mIsEnteringRoom) {
            mExitRoomAfterCreateRoom = true;
            return;
        }
        mQavsdkControl.exitRoom();
        finish();
    }

    @SuppressLint("Wakelock")
    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {

        if (!event.bConsumed && event.mCmd.equals("video_chat")) {
            if (event.mEid == 2) {//对方忙
                // Waits 2 s, writes "对方忙线中" for a non-monitor caller, then leaves the room.
                Utils.wrightLog(TAG, "ParentRecvControlcmdFeedbackEvent", "机器人返回确认结果：忙 ", mRoomId + "");
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (isSender && !mIsMonitorMode) {
                            addChatMessage("对方忙线中", TalkMsg.READED);
                        }
                        stopContext();
                    }
                }, 2000);

            } else {
                if ("toy_send_confirm".equals(event.mEmsg)) {
                    Log.e(TAG, "receive toy_send_confirm ");
                    Utils.wrightLog(TAG, "ParentRecvControlcmdFeedbackEvent", "机器人返回确认结果，家长端开始进入房间 ", mRoomId + "");
                    // The toy accepted the invite, so this side joins the room and is marked as
                    // the caller.
                    enterRoom();
                    isSender = true;//机器人给Android手机端发消息返回，成为发消息的人
                } else if ("toy_send_cancel".equals(event.mEmsg)) {
                    Log.e(TAG, "receive toy_send_cancel ");
                    Utils.wrightLog(TAG, "ParentRecvControlcmdFeedbackEvent toy_send_cancel", "机器人取消视频", mRoomId + "");
                    remoteCancel();// 结束
                }
            }
        } else if ("video_chat_cancel".equals(event.mCmd)) {
            Log.e(TAG, "receive video_chat_cancel ");
            // A cancel counts only if it carries a positive room id equal to mRoomId, so a cancel
            // for another call, or one with id 0, is ignored.
            if (event.roomId > 0 && event.roomId == mRoomId) {
                remoteCancel();//结束
                Utils.wrightLog(TAG, "ParentRecvControlcmdFeedbackEvent video_chat_cancel", "机器人取消视频", mRoomId + "");
            }

        }


    }

    /**
     * 关闭当前界面
     */
    private void remoteCancel() {
        // Handles a hangup from the toy. A non-monitor caller hears the hangup prompt and only
        // after it finishes records "对方已拒绝" and leaves; a callee records an unread "对方已取消" and
        // leaves at once; monitor mode just leaves.
        mIsCanceled = true;
        if (!mIsMonitorMode) {
            showToast("对方已挂断");
            if (isSender) {
                SimpleMediaPlayer.getInstance().PlayAsset(getApplicationContext().getAssets(),
                        "voice_prompt_video_chat_hangup.ogg",
                        new SimpleMediaPlayer.CompletedListener() {
                            @Override
                            public void onCompleted() {
                                addChatMessage("对方已拒绝", TalkMsg.READED);
                                exitRoom();

                            }
                        });
            } else {
                addChatMessage("对方已取消", TalkMsg.UNREAD);
                exitRoom();
            }

        } else {
            exitRoom();
        }
    }

    /**
     * Stores a call-status line in the chat history and announces it with an "update_new_message"
     * broadcast. For a caller the status parameter is ignored: the entry is marked SENDED and
     * filed under the current toy id, while a callee uses the given status and mChatToyid.
     */
    private void addChatMessage(final String content, final int status) {
        TalkMsg item = new TalkMsg();
        // Milliseconds are truncated to whole seconds, for example 12 345 ms becomes 12.
        item.datetime = (int) (System.currentTimeMillis() / 1000);
        item.filePath = MediaRecordThread.getInstance().recordFilePath;
        item.pid = MyApp.s_pid;
        item.content = content;
        item.type = TalkMsg.ChatState;
        if (isSender) {
            item.status = TalkMsg.SENDED;
            item.toyid = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
        } else {
            item.status = status;
            item.toyid = mChatToyid;
        }

        OpenSqliteHelper.Message
                .insert(item);
        Intent intent = new Intent();
        intent.setAction("update_new_message");
        sendBroadcast(intent);
        // Only the unread "对方已取消" entry goes on to setNotifyMsg.
        if ("对方已取消".equals(content)) {
            setNotifyMsg(item);
        }
    }

    public void onEventMainThread(ParentSendControlcmdEvent event) {
        // An eid of 1 or 101 closes the screen 2 s later through stopContextDelay and shows the
        // event's message, if there is one, as a long toast.
        if (event.mEid == 1 || event.mEid == 101) {
            stopContextDelay();

            if (event.mEmsg != null && event.mEmsg.length() > 0) {
                Toast.makeText(ParentStartContextActivity.this, event.mEmsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onEventMainThread(ParentGetRoomIdEvent event) {
        // Caller side: when eid is 0 the server's room id and talker distance are used, otherwise
        // a local id is generated; either way the invite is then sent to the toy with that id.
        if (event.mEid == 0) {
            mRoomId = event.mRoomId;
            Log.e(TAG, "ParentGetRoomIdEvent mRoomId : " + mRoomId);
            mDistanceBetweenTalker = event.mDistance;

            Utils.wrightLog(TAG, "ParentGetRoomIdEvent", "等到roomId=", mRoomId + "");
        } else {
            // The low 24 bits of the clock (0..16 777 215) are cast to int before multiplying by
            // 100, so the result stays within int, at most 1 677 721 500 + 99; for a masked value
            // of 5 and a random 42 the id is 542.
            mRoomId = (int) (System.currentTimeMillis() & 0xFFFFFF) * 100 + new Random().nextInt(100);
            Log.e(TAG, "Local mRoomId : " + mRoomId + ", time:" + System.currentTimeMillis());
            // The room id kept here is the time-based value with the random part computed above.
            Utils.wrightLog(TAG, "ParentGetRoomIdEvent", "随机计算roomId", mRoomId + "");

        }
        //给机器人发送 请求视频通话
        if (mIsMonitorMode) {
            // Monitor mode sends "parent_send_invite_monitor" through sendVideoChatCmd; a normal
            // call uses sendVideoChatCmdTime with "parent_send_invite_android".
            MyApp.getTcpService().sendVideoChatCmd(mChatToyid, MyApp.s_pid, "parent_send_invite_monitor", false, mRoomId);
            Utils.wrightLog(TAG, "ParentGetRoomIdEvent", "告知机器人家长端发起静默监控", mRoomId + "");
        } else {
            MyApp.getTcpService().sendVideoChatCmdTime(mChatToyid, MyApp.s_pid, "parent_send_invite_android", false, mRoomId);
            Utils.wrightLog(TAG, "ParentGetRoomIdEvent", "告知机器人android家长端发起视频通话 ", mRoomId + "");
        }

        Log.e(TAG, "send parent_send_invite to   tid :" + mChatToyid);

    }


    private void stopContextDelay() {
        // Leaves the room 2 s later through the handler; onDestroy's removeCallbacksAndMessages
        // drops it unless AvActivity is running.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                stopContext();
            }
        }, 2000);
    }

    public void onEventMainThread(ParentRecvKickoutEvent event) {
        // A kickout leaves the room under the same deferral rule as any other exitRoom call.
        exitRoom();
    }

    /**
     * Call direction taken from the "emsg" extra: "toy_send_invite" marks an incoming call, and
     * anything else, null included, an outgoing one.
     */
    private String mDirectionInfo;
    private Vibrator vibrator;
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS arrives when the system dismisses its dialogs, for example on a
     * home key press, and is treated as a local cancel.
     */
    private BroadcastReceiver homeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The hangup runs only when the delivered context is an instance of this activity.
                if (context instanceof ParentStartContextActivity) {
                    feedbackHangupcmd(CHAT_CANCLE);
                }
            }
        }
    };

    /**
     * If the entry belongs to the currently selected toy, only "new_message" is broadcast; for
     * another toy its new-message flag is stored in preferences and "fragment_main" is broadcast.
     */
    public void setNotifyMsg(TalkMsg msg) {
        if (msg.toyid.equals(Pref.getCurrentToyidWithPid(MyApp.s_pid))) {
            //如果过滤toyid后是当前的Toyid只发送更新聊天列表的广播
            Intent intent = new Intent();
            intent.setAction("new_message");
            sendBroadcast(intent);
        } else {
            Pref.setNewMessageNotify(getApplicationContext(), msg.toyid, MyApp.s_pid + "", true);
            Intent intent = new Intent();
            intent.setAction("fragment_main");
            sendBroadcast(intent);
        }
    }

    @SuppressLint("Wakelock")
    public void wakeUp() {

        // If the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on when
        // acquired; it is released right away, and the 10 s timeout only bounds it should release
        // not be reached.
        PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);

        if (null != powerManager) {
            boolean isScreenOn = powerManager.isScreenOn();
            if (!isScreenOn) {
                PowerManager.WakeLock wake = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wake.acquire(10000);
                wake.release();
            }
        }
    }

    /**
     * Pulse curve for the buttons: 1 outside the middle third; inside it, 1 + 0.1·sin(3πx) is 1 at
     * both ends of the third and 0.9 at x = 0.5, a short shrink and return.
     */
    public class MyInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            if (input > 0.3333 && input < 0.666666) {
                return ((float) (1f + 0.1 * Math.sin(Math.PI * input * 3)));
            } else {
                return 1;
            }

        }
    }

    /**
     * Background scale 1.04 + 0.04·cos(2πx): 1.08 at the start and end of each cycle and 1.0 at x
     * = 0.5, so the loop has no jump between repeats.
     */
    public class MyBgInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            return ((float) (1.04 + 0.04 * Math.cos(2 * Math.PI * input)));
        }
    }

    /**
     * Header scale 1.05 − 0.05·cos(2πx): 1.0 at both ends of the cycle and 1.10 at x = 0.5,
     * matching the 1.0 where the pop-in animation ends.
     */
    public class MyHeaderInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            return ((float) (1.05 + (-0.05) * Math.cos(2 * Math.PI * input)));
        }
    }


}
