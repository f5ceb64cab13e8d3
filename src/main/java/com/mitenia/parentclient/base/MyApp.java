/*
 * Holds process-wide session state in static fields and is the top-priority EventBus subscriber
 * for pushes from the TCP service. onCreate sets up preferences, the database, the downloader, a
 * Volley queue, lifecycle counting and a download-complete receiver, then registers on the bus and
 * binds ParentTcpService, whose binder is handed to TcpServiceBridge. Login and register replies
 * fill the session fields before lower-priority screens see them. Chat, moment, member and notice
 * pushes are written to the database or preferences, then announced by broadcast and, when no
 * activity is started, by a notification. Counts of started activities and of video SDK activities
 * give foreground state and qavsdkIsWorking.
 */
package com.mitenia.parentclient.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.activity.LoginPage;
import com.mitenia.parentclient.entry.AddToyRequest;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.entry.Media;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.CrashHandler;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.JSONRequest;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.tcp.CommunicateEvent;
import com.mitenia.tcp.ITcpService;
import com.mitenia.tcp.ParentCheckOfflineMessagesEvent;
import com.mitenia.tcp.ParentGetOfflineMessageEvent;
import com.mitenia.tcp.ParentGetToyStatusEvent;
import com.mitenia.tcp.ParentLoginEvent;
import com.mitenia.tcp.ParentRecvAddToyByAdminEvent;
import com.mitenia.tcp.ParentRecvAddToyRequestEvent;
import com.mitenia.tcp.ParentRecvCommonNotificationEvent;
import com.mitenia.tcp.ParentRecvFileEvent;
import com.mitenia.tcp.ParentRecvKickoutEvent;
import com.mitenia.tcp.ParentRecvRemoveToyByAdminEvent;
import com.mitenia.tcp.ParentRecvToyAddFriendToAdminEvent;
import com.mitenia.tcp.ParentRecvToyStatusChangeEvent;
import com.mitenia.tcp.ParentRecvwavEvent;
import com.mitenia.tcp.ParentRegisterEvent;
import com.mitenia.tcp.ParentTcpService;
import com.mitenia.tcp.TcpServiceBridge;
import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.tencent.avsdk.control.QavsdkControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: session state shared by the screens (account, current toy), the binding of
 * the TCP service to TcpServiceBridge, Volley helpers, and the server pushes no screen takes,
 * which are stored in the msg/media/request tables and announced by broadcasts and notifications.
 */
public class MyApp extends Application {
    private static final String TAG = "MyApp";
    /**
     * Channel id used by every notification; the channel is created on first use on API 26+ in
     * showNotification.
     */
    private static final String NOTIFY_CHANNEL = "parent_notify";

    /**
     * Set to the application context in onCreate; static readers see null before that.
     */
    public static Context context;

    /* session */
    public static int s_pid;
    /**
     * Session key from the login or register reply; a kickout only clears s_isLogined and leaves
     * this set.
     */
    public static String s_skey;
    private static boolean s_isLogined;

    /* current toy; an empty one while none is chosen (the Kotlin screens read it unchecked) */
    private static ToyInfo s_toyinfo = new ToyInfo();
    public static List<ToyInfo> sToyList = new ArrayList<ToyInfo>();
    public static boolean s_isAdmin;
    public static boolean s_isCurrentToyOnline;
    public static double s_ToySpace;

    /* parent */
    public static String relation;
    public static String currentParentIconurl = "";

    /* video chat account, from the login / register reply */
    public static String tecent_avsdk_sdkappid;
    public static String tecent_avsdk_accounttype;
    public static String tecent_avsdk_identifier;
    public static String tecent_avsdk_usersig;

    /* file being pushed to the robot (FragPushFile) */
    public static Media uploadingMedia;

    private RequestQueue mRequestQueue;
    private QavsdkControl mQavsdkControl;
    /**
     * Incremented on every activity start and decremented on every stop, so it is above zero while
     * at least one activity is between onStart and onStop.
     */
    private int mStartedActivities;
    /**
     * Static so qavsdkIsWorking can read it without the instance; counted on create and destroy
     * rather than start and stop.
     */
    private static int s_avActivities;

    /**
     * Hands the bound service to TcpServiceBridge; on a disconnect the bridge is given null until
     * the system connects the binding again.
     */
    private ServiceConnection mTcpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "tcp service connected");
            // asInterface wraps the binder in the AIDL proxy, or returns the local object when the
            // service runs in this process.
            TcpServiceBridge.instance().setTcpService(ITcpService.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "tcp service disconnected");
            TcpServiceBridge.instance().setTcpService(null);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything initialised below that reads MyApp.context finds it.
        context = getApplicationContext();
        // Skips the setup when the crash handler is already the default handler, so a second
        // onCreate in the same process does not install it twice.
        if (Thread.getDefaultUncaughtExceptionHandler() != CrashHandler.instance()) {
            CrashHandler.instance().init(Constants.CRASH_HANDLER_LOG_PATH, null);
        }
        Pref.initialize(this);
        OpenSqliteHelper.initSingleton(this);
        Downloader.instance().init(this);
        PushHelper.safeHuaWeiInit(this);
        mRequestQueue = Volley.newRequestQueue(this);
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        // Every DownloadManager completion in the process reaches mDownloadReceiver, which ignores
        // download ids with no message row.
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // ahead of the screens (priority 2), so the session fields are set when they see a reply
        EventBus.getDefault().register(this, 3);
        // Binding completes asynchronously; the bridge receives the service only later, in
        // onServiceConnected.
        bindService(new Intent(this, ParentTcpService.class), mTcpConnection, Context.BIND_AUTO_CREATE);
    }

    /** Never called on a device; test runners end the application with it. */
    @Override
    public void onTerminate() {
        // Undoes each registration and the binding made in onCreate.
        EventBus.getDefault().unregister(this);
        unbindService(mTcpConnection);
        unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        unregisterReceiver(mDownloadReceiver);
        super.onTerminate();
    }

    public static TcpServiceBridge getTcpService() {
        return TcpServiceBridge.instance();
    }

    public static boolean isLogined() {
        return s_isLogined;
    }

    public static String getSkey() {
        return s_skey;
    }

    public static ToyInfo curToyinfo() {
        return s_toyinfo;
    }

    public static void setToyinfo(ToyInfo info) {
        // Null is replaced by an empty ToyInfo, so curToyinfo never returns null.
        s_toyinfo = info == null ? new ToyInfo() : info;
    }

    /** Head icon (picurl) of the current child; null while no toy is current. */
    public static String getHeadIcon() {
        return s_toyinfo.picurl;
    }

    /**
     * Messages of the current toy are shown in the chat tab, so they need no per-toy badge; only
     * messages of the other toys are notified with a badge.
     */
    public static boolean checkIsMessageNotifable(String toyId) {
        // Compares with the toy id stored for the current pid, not with s_toyinfo; a null toyId is
        // never notifiable.
        return toyId != null && !toyId.equals(Pref.getCurrentToyidWithPid(context, s_pid));
    }

    /** A screen of the video SDK (com.tencent.avsdk.activity) is open, so the SDK is in use. */
    public static boolean qavsdkIsWorking() {
        return s_avActivities > 0;
    }

    public QavsdkControl getQavsdkControl() {
        // Created on first use rather than in onCreate, then reused.
        if (mQavsdkControl == null) {
            mQavsdkControl = new QavsdkControl(this);
        }
        return mQavsdkControl;
    }

    /* HTTP (Volley) */

    public void httpGetJSON(String url, Response.Listener<JSONObject> listener) {
        // Errors are only logged; the three-argument form lets a caller react to them.
        httpGetJSON(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "httpGetJSON: " + error);
            }
        });
    }

    public void httpGetJSON(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Added to the single queue created in onCreate.
        mRequestQueue.add(new JSONRequest(url, listener, errorListener));
    }

    public void httpGetString(String url, Response.Listener<String> listener) {
        // Keeps Volley's default retry count; failures are only logged.
        httpGetString(url, listener, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "httpGetString: " + error);
            }
        });
    }

    /** retries: how many times Volley tries again after a timeout. */
    public void httpGetString(String url, Response.Listener<String> listener, int retries,
                              Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(url, listener, errorListener);
        // Only the retry count can be chosen; timeout and backoff multiplier stay Volley defaults,
        // and with retries 0 a timed-out request fails after its one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Asks the update server for the newest app version. When it is newer than this build and the
     * user has not chosen to ignore it, a dialog offers to download the APK.
     */
    public void checkNewAppVerison(final Context ctx) {
        httpGetString(Constants.CHECK_APP_UPDATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String msg) {
                try {
                    // versionCode of the installed build, compared as an integer with the server's
                    // vercode.
                    int vercode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    // Only the first object of the reply array is read; an empty array or a reply
                    // that is not an array throws JSONException and ends the check.
                    JSONObject jsonUp = new JSONArray(msg).getJSONObject(0);
                    final int newVerId = jsonUp.optInt("vercode");
                    final String url = "http://" + jsonUp.optString("url");
                    // Example: installed 12, server 13, ignored 13 gives no dialog; server 14 then
                    // gives one. A missing vercode reads as 0 and never shows it.
                    if (newVerId <= vercode || newVerId == Pref.getIgnoreVersion(ctx)) {
                        return;
                    }
                    // Adding a dialog window for a finishing activity throws, so the reply is
                    // dropped then.
                    if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(ctx)
                            .setTitle("发现新版本")
                            .setMessage(jsonUp.optString("desc", "是否下载新版本?"))
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Downloader.instance().downloadApkFile(url, Constants.OWN_APK_NAME);
                                }
                            })
                            .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only this exact vercode is ignored; any later one prompts
                                    // again.
                                    Pref.setIgnoreVersion(ctx, newVerId);
                                }
                            })
                            .show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* session events */

    public void onEventMainThread(ParentLoginEvent e) {
        // Only replies with eid 3 or 4 fill the session; any other eid leaves every field as it
        // was.
        if (e.mEid == 3 || e.mEid == 4) {
            s_pid = e.mPid;
            s_skey = e.mSkey;
            s_isLogined = true;
            tecent_avsdk_sdkappid = e.mSdkAppid;
            tecent_avsdk_accounttype = e.mAccountType;
            tecent_avsdk_identifier = e.mIdentifier;
            tecent_avsdk_usersig = e.mUsersig;
            // Persisted as both the last-login pid and the current pid.
            Pref.setLastLoginPid(this, s_pid);
            Pref.setCurrentPid(this, s_pid);
        }
    }

    public void onEventMainThread(ParentRegisterEvent e) {
        // Fills the session like a login reply, but leaves the video account fields as they were.
        if (e.mEid == 0) {
            s_pid = e.mPid;
            s_skey = e.mSkey;
            s_isLogined = true;
            Pref.setLastLoginPid(this, s_pid);
            Pref.setCurrentPid(this, s_pid);
        }
    }

    public void onEventMainThread(ParentRecvKickoutEvent e) {
        // The flag and the auto-login preference are cleared before the service logs out, the
        // screens are told and the login page is started.
        s_isLogined = false;
        Pref.setAutoLogin(this, false);
        getTcpService().logout();
        showNotification(Constants.NOTIFICATION_ID_KICK_OUT, "下线通知",
                "您的账号已在其他设备登录" + (e.mIp != null ? " (" + e.mIp + ")" : ""), LoginPage.class);
        // LoginPage is started with NEW_TASK because an application context has no task of its
        // own, and CLEAR_TOP drops activities above an existing LoginPage.
        sendBroadcast(new Intent("quit_activity_notlogin"));
        Intent intent = new Intent(this, LoginPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /* toy state */

    public void onEventMainThread(ParentGetToyStatusEvent e) {
        // Only a reply with eid 0 changes the flag, and it is set without checking which toy the
        // reply is for.
        if (e.mEid == 0) {
            s_isCurrentToyOnline = e.mIsOnline;
        }
    }

    public void onEventMainThread(ParentRecvToyStatusChangeEvent e) {
        // mDesc is a JSON array of objects with toyid and online; only entries for the stored
        // current toy set the flag, online 1 giving true and any other value false. A parse error
        // stops the loop where it occurs.
        String current = Pref.getCurrentToyidWithPid(this, s_pid);
        try {
            JSONArray arr = new JSONArray(e.mDesc);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                if (json.optString("toyid").equals(current)) {
                    s_isCurrentToyOnline = json.optInt("online") == 1;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /* messages from the robot */

    public void onEventMainThread(ParentRecvwavEvent e) {
        // Stamped with the receive time in whole seconds, the unit offline messages carry in
        // mMsgdate.
        TalkMsg msg = talkMsgOf(e, (int) (System.currentTimeMillis() / 1000));
        // talkMsgOf gives null for a negative length, a missing toy id or a missing path, and such
        // pushes are dropped.
        if (msg != null) {
            OpenSqliteHelper.Message.insert(msg);
            notifyNewMsg(msg, false);
        }
    }

    public void onEventMainThread(ParentRecvFileEvent e) {
        int now = (int) (System.currentTimeMillis() / 1000);
        // Type 0 goes to the moments table; every other type becomes a chat message.
        if (e.mType == 0) {
            saveMoment(e, now);
        } else {
            TalkMsg msg = talkMsgOf(e, now);
            OpenSqliteHelper.Message.insert(msg);
            notifyNewMsg(msg, false);
        }
    }

    /** The server's list of stored messages: each one is fetched by id. */
    public void onEventMainThread(ParentCheckOfflineMessagesEvent e) {
        // A null id array is ignored; each id is requested separately.
        if (e.mMsgIdArray != null) {
            for (int msgid : e.mMsgIdArray) {
                getTcpService().getOfflineMessageById(msgid);
            }
        }
    }

    /** A stored message (the bridge acknowledges it to the server); a chat message is kept with its send time. */
    public void onEventMainThread(ParentGetOfflineMessageEvent e) {
        CommunicateEvent real = e.mEmbeddedRealEvent;
        // Non-positive ids and replies without an embedded event are dropped.
        if (e.mMsgid <= 0 || real == null) {
            return;
        }
        // Same split as for live file pushes, but with the server's stored time mMsgdate instead
        // of now.
        if (real instanceof ParentRecvFileEvent && ((ParentRecvFileEvent) real).mType == 0) {
            saveMoment((ParentRecvFileEvent) real, e.mMsgdate);
            return;
        }
        TalkMsg msg = null;
        if (real instanceof ParentRecvwavEvent) {
            msg = talkMsgOf((ParentRecvwavEvent) real, e.mMsgdate);
        } else if (real instanceof ParentRecvFileEvent) {
            msg = talkMsgOf((ParentRecvFileEvent) real, e.mMsgdate);
        } else {
            // a stored push of another kind (join request or answer, removal, friend, notice)
            // is taken as if it came now
            real.post();
            return;
        }
        if (msg != null) {
            OpenSqliteHelper.Message.insert(msg);
            // offline true makes notifyNewMsg send NOTIFY_OFFLINEMSG rather than NOTIFY_NEWMSG for
            // the current toy.
            notifyNewMsg(msg, true);
        }
    }

    private TalkMsg talkMsgOf(ParentRecvwavEvent e, int datetime) {
        // A length of 0 passes; only a negative one is rejected.
        if (e.mLen < 0 || e.mToyid == null || e.mSavepath == null) {
            return null;
        }
        TalkMsg msg = new TalkMsg();
        msg.pid = s_pid;
        msg.toyid = e.mToyid;
        // Voice pushes are always stored as Sound, whatever their name or length.
        msg.type = TalkMsg.Sound;
        msg.name = e.mName;
        msg.filePath = e.mSavepath;
        msg.second = e.mRt;
        msg.fileLength = e.mLen;
        msg.datetime = datetime;
        msg.status = TalkMsg.UNREAD;
        return msg;
    }

    private TalkMsg talkMsgOf(ParentRecvFileEvent e, int datetime) {
        TalkMsg msg = new TalkMsg();
        msg.pid = s_pid;
        msg.toyid = e.mSender;
        msg.type = e.mType;
        msg.name = e.mName;
        msg.content = e.msg;
        msg.url = e.mUrl;
        msg.thumburl = e.mThumbUrl;
        // a picture or video has no local file until the user downloads it (InterChatAdapter)
        msg.filePath = e.mType == TalkMsg.Image || e.mType == TalkMsg.Video ? "" : e.mSavePath;
        msg.second = e.mRt;
        msg.fileLength = e.mFl;
        msg.contentLength = e.mCl;
        msg.datetime = datetime;
        msg.status = TalkMsg.UNREAD;
        return msg;
    }

    /**
     * A file push of no chat type is a moment the robot recorded: a media row (type 2, class from
     * msg) that the moments page downloads from url.
     */
    private void saveMoment(ParentRecvFileEvent e, int datetime) {
        InterMedia media = new InterMedia();
        media.pid = s_pid;
        media.toyid = e.mSender;
        media.mediaType = 2;
        media.name = e.mName;
        media.classType = e.msg;
        media.url = e.mUrl;
        // The local name is made unique by the current milliseconds, with the push's mFmt as
        // extension, e.g. mFmt "mp4" gives a name ending in .mp4.
        media.filePath = Constants.RECV_VIDEO_DIR + System.currentTimeMillis() + "." + e.mFmt;
        media.period = e.mRt;
        media.contentLength = e.mCl;
        media.fileLength = e.mFl;
        // Integer division truncates: 1500 bytes give 1 KB, anything under 1024 bytes gives 0.
        media.sizeInKb = e.mFl / 1024;
        media.datetime = datetime;
        media.newNotifier = true;
        try {
            // the cloud backup of the moment: its id (删除云备份) and the page that shares it
            JSONObject json = new JSONObject(e.mDesc);
            media.sid = json.optLong("sid");
            media.shareUrl = json.optString("share_url");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        OpenSqliteHelper.Media.insert(media);

        // The badge is stored before the broadcast, so listeners read it already set.
        Pref.setNewMomentNotify(this, e.mSender, s_pid + "", true);
        sendBroadcast(new Intent(Constants.NOTIFY_RECV_MOMENT));
        // Only in the background; a visible app gets just the broadcast.
        if (!isInForeground()) {
            showNotification(Constants.NOTIFICATION_ID_NEW_AMAZING, getString(R.string.app_name),
                    "收到新的精彩瞬间", LauncherActivity.class);
        }
    }

    /**
     * Messages of the current toy refresh the chat list; for another toy a badge is set for it and
     * the home page is told. In the background a notification is shown as well.
     */
    private void notifyNewMsg(TalkMsg msg, boolean offline) {
        // Compared with the stored current toy for this pid, not with s_toyinfo.
        if (msg.toyid.equals(Pref.getCurrentToyidWithPid(this, s_pid))) {
            Intent intent = new Intent(offline ? Constants.NOTIFY_OFFLINEMSG : Constants.NOTIFY_NEWMSG);
            // Always 1, since each call is for one message.
            intent.putExtra("number", 1);
            sendBroadcast(intent);
        } else {
            // The flag is per toy and pid, so repeated messages from one toy only set it again.
            Pref.setNewMessageNotify(this, msg.toyid, s_pid + "", true);
            sendBroadcast(new Intent(Constants.NOTIFY_FRAGMAIN));
        }
        if (!isInForeground()) {
            // Voice id and text by default; pictures and videos get their own ids, so one
            // notification of each kind can be shown at once, while a newer one of the same kind
            // replaces the older.
            int id = Constants.NOTIFICATION_ID_NEW_MESSAGE;
            String text = "收到一条语音消息";
            if (msg.type == TalkMsg.Image) {
                id = Constants.NOTIFICATION_ID_NEW_MESSAGE_PIC;
                text = "收到一张图片";
            } else if (msg.type == TalkMsg.Video) {
                id = Constants.NOTIFICATION_ID_NEW_MESSAGE_VIDEO;
                text = "收到一段视频";
            }
            showNotification(id, getString(R.string.app_name), text, LauncherActivity.class);
        }
    }

    /**
     * A chat picture or video that Downloader.downloadMsgMedia started has arrived: its row gets the
     * file's path, it is no longer downloading, and the chat tab redraws it (talk_msg_down with the
     * message id).
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // -1 when the extra is missing, and the lookup is skipped for negative ids.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Downloads not started for a chat message, such as the APK, have no row and are
            // ignored.
            TalkMsg msg = downId < 0 ? null : OpenSqliteHelper.Message.getMsgByDownId(downId);
            if (msg == null) {
                return;
            }
            // downloadMsgMedia saved it at the message's own place (TalkMsg.getFilePath)
            OpenSqliteHelper.Message.updateDownloadedFilePath(downId, msg.getFilePath());
            // Moves the message from the in-progress map to the done map, keyed by message id with
            // its download id.
            Downloader.sDownloadingCacheMap.remove(msg._id);
            Downloader.sDownloadedCacheMap.put(msg._id, downId);
            Intent done = new Intent("talk_msg_down");
            done.putExtra("msgid", msg._id);
            sendBroadcast(done);
        }
    };

    /* members of a toy */

    /** Someone asks the admin to join a toy: kept until the admin answers (99/1 with msgid). */
    public void onEventMainThread(ParentRecvAddToyRequestEvent e) {
        // A malformed mDesc drops the whole request, with no badge, broadcast or notification.
        try {
            JSONObject json = new JSONObject(e.mDesc);
            AddToyRequest req = new AddToyRequest();
            req.msgid = json.optInt("msgid");
            req.requestpid = json.optInt("requestpid");
            req.username = json.optString("username");
            req.relation = json.optString("relation");
            req.toyid = json.optString("toyid");
            // adminpid falls back to this parent's pid when the server leaves it out.
            req.adminpid = json.optInt("adminpid", s_pid);
            req.msg = json.optString("msg");
            req.exptime = json.optInt("exptime");
            req.extinfo = json.optString("extinfo");
            // Repeated requests with the same admin, toy and requester are stored once, but the
            // badge, broadcast and notification still fire each time.
            if (!OpenSqliteHelper.Request.hasRequest(req.adminpid, req.toyid, req.requestpid)) {
                OpenSqliteHelper.Request.insert(req);
            }
            Pref.setParentZoneNotify(this, req.toyid, s_pid + "", true);
            sendBroadcast(new Intent(Constants.NOTIFY_ADDTOY_REQUEST));
            // All join requests share one notification id, so a newer one replaces the older.
            showNotification(Constants.NOTIFICATION_ID_ADD_TOY, getString(R.string.app_name),
                    req.username + " 申请加入 " + req.toyid, LauncherActivity.class);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /** The admin answered this parent's join request. */
    public void onEventMainThread(ParentRecvAddToyByAdminEvent e) {
        if (e.mToyId == null) {
            return;
        }
        // With eid 0 the screens get the toy id and the toy list is fetched again; any other eid
        // shows emsg, or the default text when emsg is null or empty.
        if (e.mEid == 0) {
            Intent intent = new Intent(Constants.ADD_TOY_UPDATE_UI);
            intent.putExtra("toyid", e.mToyId);
            sendBroadcast(intent);
            getTcpService().getToylist(s_pid);
            showNotification(Constants.NOTIFICATION_ID_ADD_TOY, getString(R.string.app_name),
                    "管理员已同意您加入 " + e.mToyId, LauncherActivity.class);
        } else {
            showNotification(Constants.NOTIFICATION_ID_ADD_TOY, getString(R.string.app_name),
                    e.mEmsg != null && e.mEmsg.length() > 0 ? e.mEmsg : "管理员拒绝了您的申请", LauncherActivity.class);
        }
    }

    /** The admin removed this parent from a toy. */
    public void onEventMainThread(ParentRecvRemoveToyByAdminEvent e) {
        String toyid = null;
        try {
            // On a parse error toyid stays null and the text omits it; the toy list is fetched
            // again either way.
            toyid = new JSONObject(e.mDesc).optString("toyid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        getTcpService().getToylist(s_pid);
        showNotification(Constants.NOTIFICATION_ID_REMOVE_CURTOY, getString(R.string.app_name),
                "您已被管理员移出" + (toyid != null ? " " + toyid : ""), LauncherActivity.class);
    }

    /** The robot made a friend: the admin sees it in member management. */
    public void onEventMainThread(ParentRecvToyAddFriendToAdminEvent e) {
        // Copied into a new set, so the set Pref returned is not changed; the same friend id
        // received twice is kept once.
        Set<String> friends = new TreeSet<String>(Pref.getToyAddFriendNotifySet(this, e.mToyId, s_pid + ""));
        friends.add(e.mFriendId);
        Pref.setToyAddFriendNotifySet(this, e.mToyId, s_pid + "", friends);
        sendBroadcast(new Intent(Constants.NOTIFY_TOYADD_PARENT));
        showNotification(Constants.NOTIFICATION_ID_TOY_ADD_FRIEND, getString(R.string.app_name),
                e.mTname + " 添加了好友 " + e.mFname, LauncherActivity.class);
    }

    /**
     * A notice from the server. Its type names the broadcast to send when it is one the screens
     * listen to (transfer_admin, history_guji, new_moment_message, ...); msg is shown. A
     * history_guji notice also counts up the 成长记录 badge of the current robot.
     */
    public void onEventMainThread(ParentRecvCommonNotificationEvent e) {
        if (e.mType == null) {
            return;
        }
        // transfer_admin also stores a flag, before the broadcast below.
        if (Constants.NOTIFY_RECV_TRANSFER_ADMIN.equals(e.mType)) {
            Pref.setAdminTransfer(this, true);
        }
        if (Constants.NOTIFY_HISTORY_GUJI.equals(e.mType)) {
            // the home badge and HistoryActivity read "count.date"
            String toyid = Pref.getCurrentToyidWithPid(this, s_pid);
            // The part before the first dot is the count, e.g. a stored "2.<date>" becomes "3."
            // followed by today as yyyyMMdd.
            int count = Integer.parseInt(Pref.getToyGrowNotify(this, toyid, s_pid + "").split("\\.")[0]);
            Pref.setToyGrowNotify(this, toyid, s_pid + "",
                    (count + 1) + "." + DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"));
        }
        // Video call notices go to onVideoChatNotice; only the four listed types are rebroadcast
        // with the type as action, and other types send no broadcast.
        if (Constants.NOTIFY_VIDEOCHAT.equals(e.mType)) {
            onVideoChatNotice(e);
        } else if (Constants.NOTIFY_RECV_TRANSFER_ADMIN.equals(e.mType)
                || Constants.NOTIFY_HISTORY_GUJI.equals(e.mType)
                || Constants.NOTIFY_MOMENT_NEWMSG.equals(e.mType)
                || Constants.NOTIFY_TOYADD_PARENT.equals(e.mType)) {
            sendBroadcast(new Intent(e.mType));
        }
        // Any non-empty msg is shown, whatever the type, all under one notification id.
        if (e.msg != null && e.msg.length() > 0) {
            showNotification(Constants.NOTIFICATION_ID_NEW_MESSAGE_FILE, getString(R.string.app_name), e.msg,
                    LauncherActivity.class);
        }
    }

    /**
     * The robot calls (emsg toy_send_invite, with its room id and toy id): the call screen opens
     * as from a push (HuaweiPushRevicer.onEvent). Every notice goes on to the open call screen
     * with its emsg (toy_send_cancel closes it).
     */
    private void onVideoChatNotice(ParentRecvCommonNotificationEvent e) {
        JSONObject json;
        try {
            // Without a parseable mDesc no call screen opens and no broadcast is sent.
            json = new JSONObject(e.mDesc);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        String emsg = json.optString("emsg");
        // Only an invite opens the call screen; NEW_TASK is needed to start it from the
        // application context.
        if ("toy_send_invite".equals(emsg)) {
            Intent call = new Intent(this, ParentStartContextActivity.class);
            call.putExtra("roomid", json.optInt("roomid"));
            call.putExtra("is_monitor_mode", json.optBoolean("is_monitor_mode"));
            call.putExtra("emsg", emsg);
            call.putExtra("chat_toyid", json.optString("chat_toyid"));
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(call);
        }
        // Sent for every emsg, the invite included, after the call screen has been started.
        Intent intent = new Intent(Constants.NOTIFY_VIDEOCHAT);
        intent.putExtra("emsg", emsg);
        sendBroadcast(intent);
    }

    /* notifications */

    private void showNotification(int id, String title, String text, Class<? extends Activity> target) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created once on API 26+ and later calls find it; NotificationCompat
        // ignores the channel id on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(NOTIFY_CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id is also the request code, so each id keeps its own PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pi);
        // Posting again with the same id replaces a notification still shown.
        nm.notify(id, builder.build());
    }

    private boolean isInForeground() {
        // Based on started activities, so an activity that is paused but still started counts as
        // foreground.
        return mStartedActivities > 0;
    }

    private ActivityLifecycleCallbacks mLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Counted on create and destroy, so a video screen stopped behind another keeps the
            // SDK marked as in use.
            if (isAvActivity(activity)) {
                s_avActivities++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isAvActivity(activity)) {
                s_avActivities--;
            }
        }

        private boolean isAvActivity(Activity activity) {
            // Matched by the package prefix of the activity's class name.
            return activity.getClass().getName().startsWith("com.tencent.avsdk.activity.");
        }
    };
}
