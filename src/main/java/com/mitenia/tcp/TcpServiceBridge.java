/*
 * Bridges app code to a remote TCP service bound through ITcpService. Each request method builds a
 * JSON payload, pairs it with a numeric type id and event id, and passes it to sendMsg or
 * sendMsgWithoutLogin, which forward it only while a service is bound. Replies and network errors
 * come back through the ITcpServiceCallback stub, which turns them into CommunicateEvent
 * subclasses and posts them, stamping each with the tag the service passes back. One shared
 * instance holds the bound service and any login made before binding; setTcpService must receive a
 * live service before anything is sent, and it replays that deferred login. JSON, I/O and remote
 * failures are printed and swallowed, so none of the request methods returns a result; outcomes
 * arrive only as posted events.
 */
package com.mitenia.tcp;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.parentclient.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpServiceBridge {

    private static int mSeqNo = 1; // start from 1
    /**
     * Lazily created by instance(). Every caller shares this one bridge, and therefore the same
     * bound service, callback and pending login.
     */
    private static TcpServiceBridge s_instance;

    /**
     * Null until setTcpService receives a binder, and null again after setTcpService(null). While
     * it is null, every send is dropped silently and login only stores its request in mLoginInfo.
     */
    private ITcpService mService;
    /**
     * Login request kept for replay. login sets it only while no service is bound, setTcpService
     * replays it, and both logout overloads clear it. It is not cleared after a replay, so each
     * later setTcpService with a non-null service logs in again with the same request.
     */
    private String mLoginInfo;

    /**
     * Page size sent by the four play-menu content requests. getRecommendMedia sends its own fixed
     * size of 10 instead.
     */
    private int defaultPageSize = 20;

    /**
     * Single callback object, registered on every service the bridge is given. It converts raw
     * replies and error codes into events and posts them, so listeners receive results without
     * ever touching the service.
     */
    private ITcpServiceCallback mCallback = new ITcpServiceCallback.Stub() {
        @Override
        public void onReceive(int curMajorType, int curMinorType, String param, byte[] picData, String tag,
                              boolean isPush) throws RemoteException {
            Log.d("vvv", "[onReceive] mt=" + curMajorType + ",st=" + curMinorType + ",desc=" + param);

            // The factory decodes the major/minor type pair and the JSON param. When it returns
            // null, nothing below runs and the reply is dropped without posting anything.
            CommunicateEvent ev = CommunicateEvent.NewEventOfType((short) curMajorType, (short) curMinorType, param,
                    picData, isPush);
            if (ev != null) {
                // Only offline-message notices get an extra step here. Every non-null event,
                // including the other two types checked in this chain, goes on to the tag and post
                // steps below.
                if (ev instanceof ParentRecvwavEvent) {
                } else if (ev instanceof ParentGetOfflineMessageEvent) {
                    ParentGetOfflineMessageEvent rev = (ParentGetOfflineMessageEvent) ev;
                    // A positive id triggers a fetch of that one message, sent with first argument
                    // 2 and the id wrapped as a one-element JSON array; for example, id 57 becomes
                    // "[57]". Zero or negative ids fetch nothing. The notice event itself is still
                    // posted afterwards either way.
                    if (rev.mMsgid > 0) {
                        // setTcpService(null) can clear the service at any time, so it is checked
                        // again here before the follow-up fetch.
                        if (mService != null) {
                            mService.getOfflineMsg(2, "[" + rev.mMsgid + "]");
                        }
                    }
                } else if (ev instanceof ParentRecvKickoutEvent) {
                }
                // The tag is whatever the service handed back with this reply. Request methods
                // pass their tag to the service unchanged, so subscribers can match a reply to its
                // request when the service returns that tag.
                ev.setTag(tag);
                ev.post();
            }
        }

        @Override
        public void onNetworkError(int what, String desc) throws RemoteException {
            // Four error codes map to their own events, and any other code posts nothing. Only the
            // unconnect and timeout events carry the service's description text.
            if (what == ParentTcpService.TCP_ERROR_UNCONNECT) {
                new ConnectErrorEvent(desc).post();
            } else if (what == ParentTcpService.TCP_ERROR_TIMEOUT) {
                new CommuTimeoutEvent(desc).post();
            } else if (what == ParentTcpService.TCP_ERROR_NOTLOGIN) {
                new CommuNotLoginEvent().post();
            } else if (what == ParentTcpService.TCP_ERROR_DISCONNECT) {
                new DisconnectEvent().post();
            }
        }
    };

    /**
     * Private, so instance() is the only way to obtain a bridge.
     */
    private TcpServiceBridge() {

    }

    /**
     * Requests one page of the cartoon list. page and pagesize are forwarded without any range
     * check, and the reply arrives later as an untagged event.
     */
    public void getCartoonList(int page, int pagesize) {
        try {
            JSONObject req = new JSONObject();
            req.put("page", page);
            req.put("pagesize", pagesize);
            sendMsg(1, 0x6b, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the bridge on the first call and returns that same object afterwards.
     */
    public static TcpServiceBridge instance() {
        if (s_instance == null) {
            s_instance = new TcpServiceBridge();
        }
        return s_instance;
    }

    /**
     * Accepts a newly bound service, or null when unbinding. The callback is registered before any
     * login so that replies to a replayed login reach mCallback. Registration and login share one
     * try block, so if setCallback throws RemoteException the deferred login is skipped as well.
     */
    public void setTcpService(ITcpService service) {
        mService = service;
        if (mService != null) {
            try {
                mService.setCallback(mCallback);
                if (mLoginInfo != null) {
                    Utils.appendLog("setTcpService");
                    mService.login(mLoginInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once a non-null service has been set. It says nothing about whether the TCP
     * link is connected or logged in.
     */
    public boolean isBindService() {
        return mService != null;
    }

    /**
     * Common send path for requests that need a logged-in session. With no bound service the
     * message is dropped silently. A RemoteException is printed and swallowed, so callers never
     * learn that a request failed, and nothing is retried.
     */
    private void sendMsg(int typeId, int eventId, String param, byte[] picdata, String tag) {
        if (mService != null) {
            try {
                mService.sendMsg(typeId, eventId, param, picdata, tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same behavior as sendMsg, but routed to the service's sendMsgWithoutLogin. In this class it
     * carries registration, verification-code, password-reset, phone-bind query and weixin
     * bind-check requests.
     */
    private void sendMsgWithoutLogin(int typeId, int eventId, String param, byte[] picdata, String tag) {
        if (mService != null) {
            try {
                mService.sendMsgWithoutLogin(typeId, eventId, param, picdata, tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a bound service the request goes out at once and is not stored, so a later rebind does
     * not repeat it. Without a service the request is kept in mLoginInfo, replacing any earlier
     * pending login, and setTcpService sends it once it has a service.
     */
    public void login(String info) {
        if (mService != null) {
            try {
                Utils.appendLog("login");
                mService.login(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mLoginInfo = info;
        }
    }

    /**
     * Rebuilds a login request from stored preferences and passes it to login. It is therefore
     * either sent now or deferred until a service is bound.
     */
    public void autoLogin(Context ctx) {
        try {
            // Current time in whole seconds as a decimal string; for example, 1234567890123 ms
            // becomes "1234567890". It is sent as the token and is also appended to the password
            // before hashing, so the hash changes from one second to the next.
            String token = System.currentTimeMillis() / 1000L + "";
            JSONObject req = new JSONObject();
            // In weixin mode the stored unionid is the name, epwd is empty and a partner field is
            // added. Any other mode, including a null one, since equals is called on the literal,
            // takes the username and password branch.
            if ("weixin".equals(Pref.getLoginMode(ctx))) {
                req.put("name", Pref.getWeiXinUnionid(ctx));
                req.put("epwd", "");
                req.put("partner", "weixin");
            } else {
                req.put("name", Pref.getCurrentUsername(ctx));
                // epwd is the MD5 from Utils.stringToMD5 of the stored password with the token
                // appended. For example, password "abc" with token "1234567890" hashes the string
                // "abc1234567890".
                req.put("epwd", Utils.stringToMD5(Pref.getCurrentUserPassword(ctx) + token));
            }
            req.put("token", token);
            req.put("os", "android_" + android.os.Build.VERSION.RELEASE);
            req.put("device", android.os.Build.MODEL);
            // The device id comes from TelephonyManager.getDeviceId, which requires the app to
            // hold the phone-state permission.
            req.put("imei", ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            req.put("cver", Utils.getVersion(ctx));
            String brand = Build.BRAND;
            // The push partner is the device brand, unless PushHelper reports the phone as another
            // brand. In that case the fixed value "umeng" is sent, together with the stored push
            // token.
            if (PushHelper.isOtherBrandPhone()) {
                brand = "umeng";
            }
            req.put("pushpartner", brand);
            req.put("pushtoken", Pref.getPushToken(ctx));
            login(req.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the pending login first, so a later setTcpService will not log back in. It then asks
     * the bound service to log out. With no service, only the local state is cleared.
     */
    public void logout() {
        mLoginInfo = null;
        if (mService != null) {
            try {
                mService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Performs the same steps as the no-argument logout.
     */
    public void logout(Context ctx) {
        mLoginInfo = null;
        if (mService != null) {
            try {
                mService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for pending offline messages with a null payload. Single messages are fetched either by
     * mCallback, when an offline-message notice with a positive id arrives, or through
     * getOfflineMessageById.
     */
    public void checkOfflineMessages() {
        sendMsg(2, 0x7, null, null, null);
    }

    /**
     * Fetches one stored message through the service's getOfflineMsg call instead of sendMsg. It
     * passes first argument 1, where the callback's automatic fetch passes 2. The id is wrapped as
     * a one-element JSON array; for example, 42 becomes "[42]".
     */
    public void getOfflineMessageById(int msgid) {
        String msg = "[" + msgid + "]";
        if (mService != null) {
            try {
                mService.getOfflineMsg(1, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a registration request without a session, attaching the photo bytes when the file
     * exists. The caller's JSON object gets piclen and pictype entries before the read, so it is
     * modified even when nothing ends up being sent.
     */
    public void register(JSONObject reg, String photoPath) {
        try {
            // new File throws NullPointerException on a null path, and only IOException and
            // JSONException are caught here, so a non-null path is required. A path to a missing
            // file still sends the request, just without a picture.
            File file = new File(photoPath);
            if (file.exists()) {
                //如果图片存在，那么从需要从指定路径，读取图片数据，然后调用sendgMsg
                FileInputStream fileInputStream = new FileInputStream(photoPath);
                // The buffer is sized from the file's current length, so the whole picture is read
                // into memory at once.
                int fileSize = (int) file.length();
                byte[] picData = new byte[fileSize];
                reg.put("piclen", fileSize);
                reg.put("pictype", "png");
                // A single read call. If it returns fewer bytes than the file length, the request
                // is not sent at all, the stream is closed and the caller gets no signal.
                int size = fileInputStream.read(picData);
                if (size == fileSize) {
                    sendMsgWithoutLogin(1, 0x2, reg.toString(), picData, null);
                }
                fileInputStream.close();

            } else {
                sendMsgWithoutLogin(1, 0x2, reg.toString(), null, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole recording named by talkMsg.filePath and sends it as the binary part, with a
     * JSON header giving size, recording time, format and target toy. Any exception, including a
     * missing file, is caught and printed, and nothing is sent in that case.
     */
    public void sendWav(TalkMsg talkMsg, String tag) {

        try {

            File file = new File(talkMsg.filePath);
            FileInputStream fileInputStream = new FileInputStream(talkMsg.filePath);

            int fileSize = (int) file.length();
            byte[] wavContent = new byte[fileSize];

            int size = fileInputStream.read(wavContent);
            // Only a full read sends the message. A short read drops it and just closes the
            // stream.
            if (size == fileSize) {

                JSONObject req = new JSONObject();
                req.put("length", fileSize); // wav_len 语音大小
                req.put("rt", talkMsg.second); // rec_time 录音时间
                req.put("wavfmt", "amrnb"); // 音频类型: AMRnb
                req.put("toyid", talkMsg.toyid);
                sendMsg(2, 0x2, req.toString(), wavContent, tag);
            }
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request as the tagged overload below, but with a null tag, so the reply event carries
     * no tag from this call.
     */
    public void getToylist(int pid) {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("id", pid);
            sendMsg(1, 0xb, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the toy list of the given parent id. The tag is passed through so a listener can
     * pick out this reply.
     */
    public void getToylist(int pid, String tag) {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("id", pid);
            sendMsg(1, 0xb, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy id under the key toyId, with an optional tag for the reply.
     */
    public void checkToy(String toyid, String tag) {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("toyId", toyid);
            sendMsg(1, 0x1, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same photo handling as register, but under event 0x6 and through the logged-in path. The
     * caller's object gains piclen and pictype, a missing file sends no picture, and a short read
     * sends nothing.
     */
    public void addChild(JSONObject parent, String photoPath) {

        try {
            File file = new File(photoPath);
            if (file.exists()) {
                //如果图片存在，那么从需要从指定路径，读取图片数据，然后调用sendgMsg
                FileInputStream fileInputStream = new FileInputStream(photoPath);
                int fileSize = (int) file.length();
                byte[] picData = new byte[fileSize];
                parent.put("piclen", fileSize);
                parent.put("pictype", "png");
                int size = fileInputStream.read(picData);
                if (size == fileSize) {
                    sendMsg(1, 0x6, parent.toString(), picData, null);
                }
                fileInputStream.close();

            } else {
                sendMsg(1, 0x6, parent.toString(), null, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the caller's JSON as it is. No fields are added or checked here.
     */
    public void addToy(JSONObject json) {
        sendMsg(1, 0xf, json.toString(), null, null);
    }

    /**
     * Same photo handling as addChild, under event 0x7: the caller's object is modified before the
     * read, and a short read sends nothing.
     */
    public void editChild(JSONObject parent, String photoPath) {

        try {
            File file = new File(photoPath);
            if (file.exists()) {
                //如果图片存在，那么从需要从指定路径，读取图片数据，然后调用sendgMsg
                FileInputStream fileInputStream = new FileInputStream(photoPath);
                int fileSize = (int) file.length();
                byte[] picData = new byte[fileSize];
                parent.put("piclen", fileSize);
                parent.put("pictype", "png");
                int size = fileInputStream.read(picData);
                if (size == fileSize) {
                    sendMsg(1, 0x7, parent.toString(), picData, null);
                }
                fileInputStream.close();

            } else {
                sendMsg(1, 0x7, parent.toString(), null, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same photo handling as addChild, under event 0x4: the caller's object is modified before the
     * read, and a short read sends nothing.
     */
    public void setParent(JSONObject parent, String photoPath) {

        try {
            File file = new File(photoPath);
            if (file.exists()) {
                //如果图片存在，那么从需要从指定路径，读取图片数据，然后调用sendgMsg
                FileInputStream fileInputStream = new FileInputStream(photoPath);
                int fileSize = (int) file.length();
                byte[] picData = new byte[fileSize];
                parent.put("piclen", fileSize);
                parent.put("pictype", "png");
                int size = fileInputStream.read(picData);
                if (size == fileSize) {
                    sendMsg(1, 0x4, parent.toString(), picData, null);
                }
                fileInputStream.close();

            } else {
                sendMsg(1, 0x4, parent.toString(), null, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the toy id under toyId, with the caller's tag passed through for the reply.
     */
    public void deleteToy(String toyid, String tag) {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("toyId", toyid);
            sendMsg(1, 0x8, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app-wide MyApp.s_pid and the toy that preferences link to it at call time, so the
     * request reflects whichever parent is current when it is made.
     */
    public void getParent() {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("pid", MyApp.s_pid);
            req.put("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(1, 0x5, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getToyStatus(String toyid) {
        // TextUtils.isEmpty covers both null and "", so no request is built or sent for either.
        if (TextUtils.isEmpty(toyid)) {
            return;
        }
        JSONObject req = null;
        try {
            req = new JSONObject();
            req.put("toyId", toyid);
            sendMsg(1, 0x9, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toy control commands share type 2 and event 0x4. This method and the variants below differ
     * only in their JSON keys and in whether a tag is attached.
     */
    public void sendControlCmd(int pid, String toyid, String cmd, String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", cmd);
            json.put("param", param);
            sendMsg(2, 0x4, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the four-argument form, plus a tag for matching the reply.
     */
    public void sendControlCmd(int pid, String toyid, String cmd, String param, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", cmd);
            json.put("param", param);
            sendMsg(2, 0x4, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same control event, but with a direction key where the other variants use param.
     */
    public void sendControlDiPanCmd(int pid, String toyid, String cmd, String direction) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", cmd);
            json.put("direction", direction);
            sendMsg(2, 0x4, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds eid and emsg to the control command. The caller chooses cmd.
     */
    public void sendVideoBusyControlCmd(int pid, String toyId, String cmd, String emsg, int eid) {
        try {
            JSONObject req = new JSONObject();
            req.put("toyid", toyId);
            req.put("pid", pid);
            req.put("eid", eid);
            req.put("cmd", cmd);
            req.put("emsg", emsg);
            sendMsg(2, 0x4, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cmd is fixed to video_chat. isSupport is sent as a boolean under noneed_rotate, and
     * roomID is sent as given.
     */
    public void sendVideoChatCmd(String toyid, int pid, String param, boolean isSupport, int roomID) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", "video_chat");
            json.put("param", param);
            json.put("noneed_rotate", isSupport);
            json.put("roomID", roomID);
            sendMsg(2, 0x4, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendVideoChatCmd, plus a time string.
     */
    public void sendVideoChatCmdTime(String toyid, int pid, String param, boolean isSupport, int roomID) {
        try {
            // The pattern uses hyphens between hour, minute and second, not colons. It formats in
            // the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = sdf.format(curDate);
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", "video_chat");
            json.put("param", param);
            json.put("noneed_rotate", isSupport);
            json.put("roomID", roomID);
            json.put("time", str);
            sendMsg(2, 0x4, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same request as the tagged sendControlCmd.
     */
    public void sendControlCmdTag(int pid, String toyid, String cmd, String param, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", pid);
            json.put("cmd", cmd);
            json.put("param", param);
            sendMsg(2, 0x4, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page size is fixed at 10 and recommend at 1 here. mediaType is sent under format and cate as
     * given.
     */
    public void getRecommendMedia(int page, String mediaType, int pid, String cate) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("pid", pid);
            json.put("format", mediaType);
            json.put("cate", cate);
            json.put("recommend", 1);
            json.put("pagesize", 10);
            sendMsg(1, 0x64, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type argument is sent under clickcount, alongside page and pagesize.
     */
    public void getTopRankMedia(int nPageNo, int nPageSize, int nPerID, int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", nPageNo);
            json.put("clickcount", type);
            json.put("pagesize", nPageSize);
            sendMsg(1, 0x67, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shares event 0x65 with sendOnSongListEvent. This one names the item by id, the other by mid.
     */
    public void sendOnDemandEvent(int pid, int mediaID, String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", mediaID);
            json.put("pid", pid);
            json.put("toyid", toyid);
            sendMsg(1, 0x65, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as sendOnDemandEvent, but the item is named by mid.
     */
    public void sendOnSongListEvent(int pid, int mid, String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("mid", mid);
            json.put("pid", pid);
            json.put("toyid", toyid);
            sendMsg(1, 0x65, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares event 0x66 with the song-list variant below. The item goes under id, and the type
     * goes under click.
     */
    public void sendFavouriteClickEvent(int pid, int mediaID, int type, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", mediaID);
            json.put("pid", pid);
            json.put("click", type);
            sendMsg(1, 0x66, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as sendFavouriteClickEvent, but the id goes under mid.
     */
    public void sendSongListFavouriteClickEvent(int pid, int mediaID, int type, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("mid", mediaID);
            json.put("pid", pid);
            json.put("click", type);
            sendMsg(1, 0x66, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Untagged favourite listing with page, pid and pagesize.
     */
    public void getFavouriteMedia(int pid, int nPageNo, int nPageSize) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", nPageNo);
            json.put("pid", pid);
            json.put("pagesize", nPageSize);
            sendMsg(1, 0x6a, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds cate under the key format and passes a tag for the reply.
     */
    public void getFavouriteMedia(int pid, int nPageNo, int nPageSize, String cate, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", nPageNo);
            json.put("pid", pid);
            json.put("pagesize", nPageSize);
            json.put("format", cate);
            sendMsg(1, 0x6a, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is nested under cate as a real JSON array, not as a string.
     */
    public void getSubCategoryList(JSONArray cateArray) {
        try {
            JSONObject json = new JSONObject();
            json.put("cate", cateArray);
            sendMsg(1, 0x69, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged search by name, category and sub-category, with no tag.
     */
    public void getSearchMedia(int page, String mediaName, String mediaCate, String subCate, int pagesize) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("name", mediaName);
            json.put("cate", mediaCate);
            json.put("subcate", subCate);
            json.put("pagesize", pagesize);
            sendMsg(1, 0x68, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same search with a format field added and a tag passed through.
     */
    public void getSearchMediaWithFormat(int page, String mediaName, String mediaCate, String subCate, int pagesize, String dataFormatType, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("name", mediaName);
            json.put("cate", mediaCate);
            json.put("subcate", subCate);
            json.put("pagesize", pagesize);
            json.put("format", dataFormatType);
            sendMsg(1, 0x68, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy id under toyId, with no tag.
     */
    public void getHomeInfo(String toyId) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyId", toyId);
            sendMsg(1, 0xc, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Habit requests use type 4. The toy comes from preferences for the current MyApp.s_pid.
     */
    public void getHabitList() {
        try {
            JSONObject json = new JSONObject();
            json.put("toyId", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(4, 0x5, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and modify share event 0x6. Removing rwid is what tells them apart, since
     * modifyHabitTask keeps it.
     */
    public void createHabitTask(HabitEntity entity) {
        try {
            JSONObject json = entity.getJSONObject();
            if (json.has("rwid")) {
                json.remove("rwid");
            }
            // JSONObject.put replaces any toyid the entity had already put in its JSON with the
            // current toy.
            json.put("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(4, 0x6, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the entity's rwid and sends on the same event as createHabitTask.
     */
    public void modifyHabitTask(HabitEntity habitEntity) {
        try {
            JSONObject json = habitEntity.getJSONObject();
            json.put("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(4, 0x6, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies the habit by rwid on the current toy.
     */
    public void deleteHabitTask(int rwid) {
        try {
            JSONObject json = new JSONObject();
            json.put("rwid", rwid);
            json.put("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(4, 0xd, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request for each non-zero entry in the day array from LessonUtil. For example, {0,
     * 3, 0, 5} gives two messages, with yday 3 and yday 5. The catch sits inside the loop, so a
     * JSON failure loses only that day's message.
     */
    public void settleHabit(int rwid, int daysOfWeek) {
        int[] daysArray = LessonUtil.getDateArrayFromWeek(daysOfWeek);

        for (int i = 0; i < daysArray.length; i++) {
            if (daysArray[i] != 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("rwid", rwid);
                    json.put("pid", MyApp.s_pid);
                    json.put("toyId", Pref.getCurrentToyidWithPid(MyApp.s_pid));
                    json.put("yday", daysArray[i]);
                    json.put("jsbj", 1);
                    json.put("memo", "");
                    sendMsg(4, 0xa, json.toString(), null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * lastday is LessonUtil.getDayOfWeek() plus one; for example, a return of 2 sends 3.
     */
    public void sendRefreshHabitSettledInfoEvent(int rwid) {
        try {
            JSONObject json = new JSONObject();
            json.put("rwid", rwid);
            json.put("pid", MyApp.s_pid);
            json.put("toyId", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            json.put("lastday", LessonUtil.getDayOfWeek() + 1);
            sendMsg(4, 0xb, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toy id is sent under tid here, not toyid.
     */
    public void getFriendsList(String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", toyid);
            sendMsg(1, 0x18, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload arrives already serialized. toString on a String returns it unchanged, and a
     * null string throws NullPointerException before anything is sent.
     */
    public void friendsRightSetEvent(String json) {
        sendMsg(1, 0x19, json.toString(), null, null);
    }

    /**
     * Untagged request with the toy id under toyid.
     */
    public void getParentsList(String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            sendMsg(1, 0x12, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request with a tag passed through.
     */
    public void getParentsList(String toyid, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            sendMsg(1, 0x12, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent that is to receive the role is sent under target_pid.
     */
    public void sendTransferAdminEvent(String toyid, int tarPid) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("target_pid", tarPid);
            sendMsg(1, 0x13, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pid in this request is the parent to unbind, taken from tarPid.
     */
    public void sendUnbindParentToyEvent(String toyid, int tarPid) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            json.put("pid", tarPid);
            sendMsg(1, 0x10, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 99 appears only here in this class. The toy id is sent only as the tag and is not
     * included in the JSON.
     */
    public void sendConfirmEvent(int msgid, int eid, String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("msgid", msgid);
            json.put("eid", eid);
            sendMsg(99, 0x1, json.toString(), null, toyid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-serialized payload on event 0x14, with the toy id as the tag.
     */
    public void sendPermissionEvent(String json, String toyid) {
        sendMsg(1, 0x14, json.toString(), null, toyid);
    }

    /**
     * Same event as friendsRightSetEvent, but tagged with the toy id.
     */
    public void sendFriendsPermissionEvent(String json, String toyid) {
        sendMsg(1, 0x19, json.toString(), null, toyid);
    }

    /**
     * Goes through the no-login path. flag carries the caller's code type unchanged.
     */
    public void sendRequestVcodeEvent(String phoneNumber, int vcodeType) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phoneNumber);
            json.put("flag", vcodeType);
            sendMsgWithoutLogin(1, 0x15, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendForgetPasswordEvent(String phone) {
        // The phone number is the raw param, not wrapped in JSON.
        sendMsgWithoutLogin(1, 0x17, phone, null, null);
    }

    /**
     * Type 6 requests name the toy under tid, taken here from preferences for the current
     * MyApp.s_pid.
     */
    public void addTaskNew(int lid, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("lid", lid);
            json.put("tid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(6, 0xb, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a task by taskid on the current toy.
     */
    public void cancelTaskNew(int taskid, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("taskid", taskid);
            json.put("tid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            sendMsg(6, 0xc, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the taskid.
     */
    public void rewardTaskNew(int taskid, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("taskid", taskid);
            sendMsg(6, 0xf, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the boolean under the key ignore, passed exactly as given.
     */
    public void rewardTaskNew(int taskid, boolean reward, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("taskid", taskid);
            json.put("ignore", reward);
            sendMsg(6, 0xf, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty string as the payload, where checkOfflineMessages sends null.
     */
    public void getAllAppList() {
        sendMsg(1, 0xc8, "", null, null);
    }

    /**
     * Type 5 request with the toy under toyid.
     */
    public void getLessonlist(String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            sendMsg(5, 0x3, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cate is sent under type and count under sn.
     */
    public void getLessonListNew(String toyid, String cate, int count, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", toyid);
            json.put("type", cate);
            json.put("sn", count);
            sendMsg(6, 0x2, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 4 listing with the toy under toyid.
     */
    public void getTasklist(String toyid) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", toyid);
            sendMsg(4, 0x7, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6 listing with the toy under tid, plus a tag.
     */
    public void getTaskListNew(String toyId, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", toyId);
            sendMsg(6, 0xe, json.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The str argument becomes the tag. The toy and pid come from the current MyApp.s_pid.
     */
    public void getTaskState(int rwid, String str) {
        try {
            JSONObject json = new JSONObject();
            json.put("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            json.put("rwid", rwid);
            json.put("pid", MyApp.s_pid);
            sendMsg(5, 0xd, json.toString(), null, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6 counterpart of getTaskState, keyed by taskid, with the toy under tid.
     */
    public void getTaskStateNew(int taskid, String str) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            json.put("taskid", taskid);
            json.put("pid", MyApp.s_pid);
            sendMsg(6, 0xd, json.toString(), null, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for chapter details by lid.
     */
    public void getChapterInfo(int lid) {
        try {
            JSONObject json = new JSONObject();
            json.put("lid", lid);
            sendMsg(5, 0x5, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy under tid together with the parent id.
     */
    public void getVideoChatRoomId(String toyid, int pid) {
        try {
            JSONObject json = new JSONObject();
            json.put("tid", toyid);
            json.put("pid", pid);
            sendMsg(2, 0x11, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's JSON unchanged.
     */
    public void sendParentStatus(JSONObject json) {
        sendMsg(1, 0xa, json.toString(), null, null);
    }

    /**
     * epwd is sent exactly as given. No hashing happens here, unlike bindMobile and autoLogin.
     */
    public void changePassword(String epwd) {
        try {
            JSONObject json = new JSONObject();
            json.put("epwd", epwd);
            sendMsg(1, 0x16, json.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy id under tid.
     */
    public void getAllLesson(String toyId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", toyId);
            sendMsg(1, 0x1e, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The habit name is sent under key.
     */
    public void getHabitRemindMsg(String toyId, String habitName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", toyId);
            obj.put("key", habitName);
            sendMsg(1, 0x62, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHabitRemindMsg(String toyId, String habitName, JSONObject habitMsgAction) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", toyId);
            obj.put("key", habitName);
            // The action object is serialized to a string, so it is sent as a JSON string inside
            // the payload rather than as a nested object.
            obj.put("value", habitMsgAction.toString());
            sendMsg(1, 0x63, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPushMsg(Context ctx, String tid, String cate, String title, String url, int flag,
                           byte[] picData, String sendId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", tid);
            obj.put("cate", cate);
            obj.put("title", title);
            obj.put("url", url);
            obj.put("share", flag);
            // piclen mirrors the attached bytes; for example, a 2048-byte image sends 2048. A null
            // array sends 0 with no binary part.
            if (picData != null) {
                obj.put("piclen", picData.length);
            } else {
                obj.put("piclen", 0);
            }
            // sendId is passed to sendMsg as the tag.
            sendMsg(0x2, 0x13, obj.toString(), picData, sendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged request on event 0x12, with sendId as the tag.
     */
    public void getPushMsg(String cate, int page, int pagesize, int pid, String sendId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate", cate);
            obj.put("pid", pid);
            obj.put("page", page);
            obj.put("pagesize", pagesize);
            sendMsg(0x2, 0x12, obj.toString(), null, sendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as the picture form, but carries an id array and no picture fields.
     */
    public void setPushMsg(String id, JSONArray arr, String sendId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", id);
            obj.put("id", arr);
            sendMsg(0x2, 0x13, obj.toString(), null, sendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy under tid, with no tag.
     */
    public void getHistoryUrl(String toyid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", toyid);
            sendMsg(0x2, 0x10, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * course and grade are sent under the generic keys key1 and key2.
     */
    public void shareLesson(String tid, String url, String title, String course, String grade,
                            int flag) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            obj.put("url", url);
            obj.put("title", title);
            obj.put("key1", course);
            obj.put("key2", grade);
            obj.put("share", flag);
            sendMsg(0x2, 0x15, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void shareLesson(String tid, int[] ids) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            // Android's org.json wraps the primitive array into a JSON array; for example, {4, 9}
            // becomes [4,9].
            obj.put("id", new JSONArray(ids));
            sendMsg(0x2, 0x15, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged request on event 0x14 with no tag.
     */
    public void queryShareLesson(int pid, int page, int pagesize) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pid", 0);
            obj.put("page", page);
            obj.put("pagesize", pagesize);
            sendMsg(0x2, 0x14, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same type and event as getListCourse, which builds an identical payload.
     */
    public void getChapterList(String toyid, String course, String ver, String grade,
                               String term, String sendId) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", toyid);
            req.put("course", course);
            req.put("ver", ver);
            req.put("grade", grade);
            req.put("term", term);
            sendMsg(0x6, 0x5, req.toString(), null, sendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as the full overload, but only tid is sent.
     */
    public void getChapterList(String toyid, String sendId) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", toyid);
            sendMsg(0x6, 0x5, req.toString(), null, sendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is sent under key1, with a fixed limit of 200.
     */
    public void queryShareLessonReport(String tid, String path) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            obj.put("key1", path);
            obj.put("limit", 200);
            sendMsg(0x2, 0x17, obj.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The gender is sent under sex, with no range check.
     */
    public void modifyMachineGender(String toyid, int gender) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", toyid);
            req.put("sex", gender);
            sendMsg(1, 0x20, req.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMainPageTab1RecommendInfo() {
        // Sends an empty string as the payload.
        sendMsg(1, 0x6e, "", null, null);
    }

    /**
     * pageName is both the page field and the tag, so replies for different pages can be told
     * apart.
     */
    public void getRecommendInfo(String pageName) {
        try {
            JSONObject req = new JSONObject();
            Log.d("zx", "pageName =" + pageName);
            req.put("page", pageName);
            sendMsg(1, 0x6f, req.toString(), null, pageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the parent menu name under subcate, with no tag.
     */
    public void getPlayMenuList(String fatherMenu) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subcate", fatherMenu);
            sendMsg(1, 0x70, jsonObject.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request with a tag.
     */
    public void getPlayMenuList(String fatherMenu, String tag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subcate", fatherMenu);
            sendMsg(1, 0x70, jsonObject.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Search reuses event 0x70, with an empty subcate and the query under q.
     */
    public void getPlayMenuSearchList(String resultWord, String tag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subcate", "");
            jsonObject.put("q", resultWord);
            sendMsg(1, 0x70, jsonObject.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged by defaultPageSize and sent with no tag, unlike the subMenu overload, which tags the
     * reply with the menu name.
     */
    public void getPlayMenuContent(int mid, int page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", mid);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", defaultPageSize);
            sendMsg(1, 0x71, jsonObject.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sub-menu name is both the subcate field and the tag.
     */
    public void getPlayMenuContent(String subMenu, int page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subcate", subMenu);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", defaultPageSize);
            sendMsg(1, 0x71, jsonObject.toString(), null, subMenu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is the sub-menu name with "nextpage" appended; for example, "songs" becomes
     * "songsnextpage". This tells next-page replies apart from the first page, which is tagged
     * with the bare name.
     */
    public void getNextPlayMenuContent(String subMenu, int page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subcate", subMenu);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", defaultPageSize);
            sendMsg(1, 0x71, jsonObject.toString(), null, subMenu + "nextpage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is the mid followed by "nextpage"; for example, 12 becomes "12nextpage". The
     * first-page mid overload sends no tag at all.
     */
    public void getNextPlayMenuContent(int mid, int page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", mid);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", defaultPageSize);
            sendMsg(1, 0x71, jsonObject.toString(), null, mid + "nextpage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up by playid, with the caller's tag.
     */
    public void getMidWithId(int playid, String tag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("playid", playid);
            sendMsg(1, 0x73, jsonObject.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is MD5-hashed with no token salt, unlike autoLogin. The reply is tagged with
     * the fixed string "bindMobile".
     */
    public void bindMobile(String phone, String epwd, String vcode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", phone);
            jsonObject.put("epwd", Utils.stringToMD5(epwd));
            jsonObject.put("vcode", vcode);
            sendMsg(1, 0x21, jsonObject.toString(), null, "bindMobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the unionid under name, and the reply is tagged with the fixed string "bindWeiXin".
     */
    public void bindWeiXin(String unionid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("partner", "weixin");
            jsonObject.put("name", unionid);
            sendMsg(1, 0x21, jsonObject.toString(), null, "bindWeiXin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the key unionid where bindWeiXin uses name. partner comes from the caller instead of
     * being fixed.
     */
    public void unBindAccount(String unionid, String platform, String tag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("partner", platform);
            jsonObject.put("unionid", unionid);
            sendMsg(1, 0x22, jsonObject.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload on the same event as the six-argument getChapterList.
     */
    public void getListCourse(String tid, String course, String ver, String grade,
                              String term, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", tid);
            req.put("course", course);
            req.put("ver", ver);
            req.put("grade", grade);
            req.put("term", term);
            sendMsg(0x6, 0x5, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6, event 0x6, keyed by cid.
     */
    public void getListCourseUnit(int cid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("cid", cid);
            sendMsg(0x6, 0x6, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6, event 0xA, with the unit under uid and the toy under tid.
     */
    public void getListUnitPart(int uid, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("uid", uid);
            req.put("tid", tid);
            sendMsg(0x6, 0xA, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as getListUnitPart, sent on event 0x23.
     */
    public void getListUnitKp(int uid, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("uid", uid);
            req.put("tid", tid);
            sendMsg(0x6, 0x23, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as getListUnitPart, sent on event 0x1E.
     */
    public void getListUnitWord(int uid, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("uid", uid);
            req.put("tid", tid);
            sendMsg(0x6, 0x1E, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * content must already be the serialized payload. It is sent unchanged.
     */
    public void createCourseTask(String content, String tag) {
        sendMsg(0x6, 0x24, content, null, tag);
    }

    /**
     * status is sent under the key type, alongside paging fields.
     */
    public void getTaskList(int cid, String tid, String status, int page, int pagesize, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("cid", cid);
            req.put("tid", tid);
            req.put("type", status);
            req.put("page", page);
            req.put("pagesize", pagesize);
            sendMsg(0x6, 0x26, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getCurrentCourse(String[] courseName, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            JSONArray arr = new JSONArray();
            // The names are copied in order into a JSON array. An empty array sends an empty
            // course list.
            for (String s : courseName) {
                arr.put(s);
            }
            req.put("tid", tid);
            req.put("course", arr);
            sendMsg(0x6, 0x29, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the task number under tno, with the toy under tid.
     */
    public void deleteTask(int tno, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", tid);
            req.put("tno", tno);
            sendMsg(0x6, 0x25, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the toy under tid and the course under cid.
     */
    public void listCourseTasks(int cid, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("tid", tid);
            req.put("cid", cid);
            sendMsg(0x6, 0x27, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The serial string is sent under sno.
     */
    public void getToyidWithImei(String sno, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("sno", sno);
            sendMsg(0x1, 0xE, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the no-login path. The client version is read through MyApp.context rather than
     * a passed-in Context.
     */
    public void querryPhoneNumberBindInfo(String number, String vcode, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("mobile", number);
            req.put("vcode", vcode);
            req.put("cver", Utils.getVersion(MyApp.context));
            sendMsgWithoutLogin(1, 0x24, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-login check with the fixed partner weixin and the unionid under name, plus the client
     * version.
     */
    public void checkWeiXinBindMobile(String unionid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("partner", "weixin");
            req.put("name", unionid);
            req.put("cver", Utils.getVersion(MyApp.context));
            sendMsgWithoutLogin(1, 0x25, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6, event 0x2A, with uid and tid.
     */
    public void getListMathkp(int uid, String tid, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("uid", uid);
            req.put("tid", tid);
            sendMsg(0x6, 0x2A, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6, event 0x2B, with the kp string and uid.
     */
    public void getListMathkpgq(int uid, String kp, String tag) {
        try {
            JSONObject req = new JSONObject();
            req.put("kp", kp);
            req.put("uid", uid);
            sendMsg(0x6, 0x2B, req.toString(), null, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
