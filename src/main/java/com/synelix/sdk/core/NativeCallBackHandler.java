/*
 * Receives raw events from the native call engine through eventCallBack, keeps the state of the
 * single active call session, and turns those events into listener callbacks. handlerVoipEvent
 * translates call-state events into what=5 messages on UICallBackHandler, and callbackEvent turns
 * recording results into what=6 messages. handleVoIPCallback then builds a VoipCall and hands it
 * to the VoIP listener held by ECControlManager. Outgoing calls go through makeCall,
 * makeCallByRunningType and makeCallMiddle, and incoming ones through onIncomingCallReceived; both
 * end in onMakeCallFailed or onCallReleased, which reset runningType and tear down audio. Pushed
 * text, media and group-notice messages are parsed from XML and posted to the chat listener on the
 * UI thread, and doMakeCallBack sends an HTTP callback request signed by getCCPParameters.
 */
package com.synelix.sdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECallDirect;
import com.synelix.sdk.OnChatReceiveListener;
import com.synelix.sdk.VoipCall;
import com.synelix.sdk.core.media.MediaManager;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.VoipCallUserInfo;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPHttpException;
import com.synelix.sdk.exception.CCPRecordException;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.net.ApiParser;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.net.innerparse.PushArrivedGroupMessageParserImpl;
import com.synelix.sdk.net.innerparse.PushTextArrivedMessageParserImpl;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;

/**
 * CCL SDK 回调事件管理类<BR>
 * 该类提供了eventCallBack() 和 sendTarget() 及 sendToTarget()
 */
public class NativeCallBackHandler {

    private static final String TAG = "ECSDK.CallBack";

    /**
     * Values of the event argument of eventCallBack. The CALL_STATE_* constants below are values
     * of par inside EVENT_CALL, and GENERAL_EVENT_* are values of par inside EVENT_GENERAL. Equal
     * numbers in different groups therefore do not collide; EVENT_RECORD_CALL_VOICE and
     * CALL_STATE_CALL_VIDEO_UPDATE_REQUEST are both 11.
     */
    public static final int EVENT_CONNECT = 1;

    /**
     * 即时消息事件
     */
    private static final int EVENT_MESSAGE = 0;
    /**
     * 一般事件
     */
    private static final int EVENT_GENERAL = 8;

    /**
     * 呼叫事件
     */
    private static final int EVENT_CALL = 3;
    /**
     * dtmf 事件，收到DTMF信息<br>
     * 参数callid,收到DTMF信息的呼叫id<br>
     * 参数dtmf:收到的DTMF字符<br>
     * 返回参数：无
     */
    private static final int EVENT_DTMF_RECEIVED = 4;

    /**
     * Send report for an outgoing message; eventCallBack passes it to the connect listener with
     * callid as the message id and par as the reason.
     */
    private static final int EVENT_MESSAGE_REPORT = 7;
    /**
     * 呼叫处理中<br>
     * 参数callid:通话id
     */
    private static final int CALL_STATE_CALL_PROCEEDING = 10;

    /**
     * 呼叫连接成功<br>
     * 参数callid:通话id
     */

    private static final int CALL_STATE_CALL_ANSWERED = 4;
    /**
     * 收到呼入<br>
     * 参数callid:通话id<br>
     * 参数包含信息：主叫号码
     */
    private static final int CALL_STATE_CALL_INCOMING = 2;
    /**
     * 振铃事件<br>
     * 参数callid:通话id<br>
     * 返回参数：无
     */
    private static final int CALL_STATE_CALL_ALERTING = 3;
    /**
     * 启呼失败<br>
     * 参数callid:通话id<br>
     * 参数包含信息：失败原因码
     */
    private static final int CALL_STATE_MAKE_CALL_FAILED = 1;
    /**
     * 呼叫终止：<br>
     * 参数callid:通话id
     */
    private static final int CALL_STATE_CALL_RELEASED = 7;

    /**
     * Audio data processing events (12 here, 14 for the original-audio variant) are accepted by
     * eventCallBack and ignored.
     */
    private static final int EVENT_AUDIO_DATA_PROCESS = 12;

    /**
     * Logout event; handleLogout only forwards it to the connect listener.
     */
    private static final int EVENT_LOGOUT = 19;
    /** 呼叫暂停 **/
    private static final int CALL_STATE_CALL_PAUSED = 5;

    /** 对方暂停 **/
    private static final int CALL_STATE_CALL_REMOTE_PAUSED = 6;
    /** 语音呼叫转视频请求事件 **/
    private static final int CALL_STATE_CALL_VIDEO_UPDATE_REQUEST = 11;
    /** 语音呼叫转视频应答事件 **/
    private static final int CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE = 12;
    /** 录制通话语音 **/
    private static final int EVENT_RECORD_CALL_VOICE = 11;
    /** 呼叫转接事件 **/
    private static final int CALL_STATE_CALL_TRANSFERRED = 8;

    /**
     * Accepted by eventCallBack and dropped without any action.
     */
    private static final int EVENT_TRANSFER_STATE_STATE_SUCCESS = 13;
    /**
     * par value within EVENT_CALL for an incoming video call; handlerVoipEvent routes it together
     * with CALL_STATE_CALL_INCOMING, choosing CallType.VIDEO for this value and VOICE for the
     * plain incoming state.
     */
    private static final int CALL_STATE_CALL_VIDEO = 9;
    /**
     * Event carrying the remote video size; acted on only while runningType is RunningType_Voip,
     * where it is reposted to the UI handler as code 8206.
     */
    private static final int EVENT_STATE_CALL_VIDEO_RATIO = 18;
    private static final int EVENT_ORIGINAL_AUDIO_DATA_PROCESS = 14;

    /**
     * par values inside EVENT_GENERAL, dispatched by onGeneralEvent: 1 carries pushed XML
     * messages, 3 a media-init failure, 4 and 5 both trigger onFirewallPolicyEnabled, and 0 and 2
     * are ignored.
     */
    private final static int GENERAL_EVENT_STATE_MESSAGE_COMMAND = 1;

    private final static int GENERAL_EVENT_STATE_EARLYMEDIA = 0;

    private final static int GENERAL_EVENT_STATE_AUDIOD_ESTINATION = 4;
    private final static int GENERAL_EVENT_STATE_MEDIA_INIT_FAILED = 3;

    private final static int GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO = 2;

    private final static int GENERAL_EVENT_STATE_VIDEOD_ESTINATION = 5;

    /**
     * Kind of real-time session in progress; RunningType_None means idle. makeCallByRunningType
     * and onIncomingCallReceived refuse new calls unless it is None, onMakeCallFailed and
     * onCallReleased reset it, and release() sets it to null.
     */
    private ECDevice.RunningType runningType = ECDevice.RunningType.RunningType_None;

    /**
     * Media type of the current call; makeCallByRunningType sets it, and onIncomingCallReceived
     * also copies incomingCallType into it, so startVoiceCallRecording can check it for either
     * call direction.
     */
    private ECDevice.CallType makeCallType; // 呼出的CallType

    private ECDevice.CallType incomingCallType; // 呼入的CallType

    /**
     * Call ids of the live incoming and outgoing calls. onCallReleased uses membership to decide
     * whether a release belongs to the current call, and onIncomingCallReceived keeps at most one
     * incoming id. Each list is guarded by synchronizing on the list itself.
     */
    private final LinkedList<String> incomingCallIDArray = new LinkedList<String>();
    private final LinkedList<String> outgoingCallIDArray = new LinkedList<String>();

    /**
     * Caller id of the last accepted incoming call; reported as the caller in incoming-direction
     * VoipCall events.
     */
    private String inCominger;

    /**
     * Static 'tel=...;' and 'nickname=...;' fragments built by setVoipUserInfo and concatenated by
     * getSelfInfo; they outlive any single instance until release() sets them to null.
     */
    private static String selfName = "";
    private static String selfPhone = "";
    private UICallBackHandler uiCallBackHandler;

    /**
     * Static flag deciding whether UI events are reported as incoming (caller = inCominger) or
     * outgoing (callee = callee). It is set in onIncomingCallReceived and cleared by the 8194 and
     * 8200 UI cases and by the ringtone completion.
     */
    private static boolean isIncomingCall = false;
    /**
     * True from alerting or answer until release, reject or failure; makeCallByRunningType and
     * onIncomingCallReceived treat it like an active system call.
     */
    private volatile boolean keepingCall = false;
    /**
     * Appended to the self info sent to the native layer. onCallReleased sets it to null, which
     * getSelfInfo tolerates because TextUtils.isEmpty accepts null.
     */
    private String confpwd = "";

    /**
     * Process-wide instance; volatile so the double-checked locking in getInstance publishes a
     * fully built object. release() clears it.
     */
    private static volatile NativeCallBackHandler sInstance;

    private static VoipCallUserInfo voipCallUserInfo;
    /**
     * Remote party of the current outgoing call, set by makeCallByRunningType and reported as the
     * callee in outgoing-direction events.
     */
    private String callee;

    /**
     * Double-checked singleton. Only the first call's context and listener are used; later calls
     * return the same instance and ignore their arguments until release() clears sInstance.
     */
    protected static NativeCallBackHandler getInstance(Context context,
            InnerOnServerConnectListener mListener) {
        if (sInstance == null) {
            synchronized (NativeCallBackHandler.class) {
                if (sInstance == null) {
                    sInstance = new NativeCallBackHandler(context, mListener);

                }
            }
        }

        return sInstance;
    }

    private Context mContext;
    private MediaManager mMediaManager;
    private final PushTextArrivedMessageParserImpl mPushTextMessageImpl;
    private final PushArrivedGroupMessageParserImpl mPushVarOrMediaMessageParserImpl;
    private final InnerOnServerConnectListener mListener;

    /**
     * Time in milliseconds of the last placed call; makeCallByRunningType throws if a new call
     * starts within 2000 ms of it.
     */
    long mt = 0L;
    /**
     * PendingIntent taken from the initialize parameters and fired to show the incoming-call
     * screen.
     */
    private PendingIntent incomingIntent;
    private TelephonyManager mTelephonyManager;

    /**
     * Creates the UI handler here, so the constructing thread must have a Looper, and UI events
     * are delivered on that thread. Ends by pushing the current self info to native user-data type
     * 2, the same type onIncomingCallReceived reads with getUserData(2).
     */
    private NativeCallBackHandler(Context context,
            InnerOnServerConnectListener listener) {
        ECLog4Util.i(TAG, "NativeCallBackHandler init");
        mContext = context;
        mListener = listener;
        mPushVarOrMediaMessageParserImpl = new PushArrivedGroupMessageParserImpl();
        mPushTextMessageImpl = new PushTextArrivedMessageParserImpl();
        uiCallBackHandler = new UICallBackHandler();
        mMediaManager = MediaManager.initialize(context);
        mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        setUserData(ECGlobalConstants.USERDATA_FOR_INVITE, getSelfInfo());
    }

    public ECDevice.RunningType getRunningType() {
        return runningType;
    }

    public ECDevice.CallType getMakeCallType() {
        return makeCallType;
    }

    /**
     * Connection-level callbacks supplied to getInstance; eventCallBack feeds it connect,
     * disconnect, logout and message-report events.
     */
    public static interface InnerOnServerConnectListener {

        void onDisconnectError(int error);

        void onConnect();

        void onLogout();

        void onMessageSendReport(String mid, String from, int reason);
    }

    /**
     * Runs on the Looper of the thread that built this instance. msg.what selects the family (5
     * for call events, 6 for recording results), and msg.arg1 carries the specific event code set
     * by sendTarget or sendToTarget.
     */
    public class UICallBackHandler extends Handler {

        private UICallBackHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            // Nothing is delivered while no VoIP listener is registered, and that includes
            // recording results.
            if (ECControlManager.sInstance.onECVoipListener == null) {
                ECLog4Util.e(TAG, "OnECVoipListener is null");
                return;
            }

            // Exceptions thrown while dispatching, including those from listener code, are
            // swallowed so they never reach the Looper.
            try {
                switch (msg.what) {
                case ECGlobalConstants.WHAT_VOIP_CALL_RECORD:

                    if (ECControlManager.sInstance.callRecordListener == null) {
                        return;
                    }

                    handleVoIPCallRecordingCallback(msg);
                    break;
                case ECGlobalConstants.WHAT_VOIP_CALL:

                    if (ECControlManager.sInstance.onECVoipListener == null) {
                        return;
                    }

                    handleVoIPCallback(msg);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {

            }
            super.handleMessage(msg);
        }
    }

    /**
     * 处理VoIP录制呼叫中的语音事件回调<br>
     * 
     * @param msg
     * @see #startVoiceCallRecording(String, String)
     * @see #stopVoiceCallRecording(String)
     */
    void handleVoIPCallRecordingCallback(Message msg) {
        // arg1 8236 carries the recorded file path in obj, sent by callbackEvent when par is 0;
        // 8237 carries the native error code in arg2.
        switch (msg.arg1) {
        case ECGlobalConstants.WHAT_CALL_RECORDING_OVER:

            String filePath = (String) msg.obj;
            ECControlManager.sInstance.callRecordListener
                    .onCallRecordDone(filePath);

            break;

        case ECGlobalConstants.WHAT_CALL_RECORDING_ERROR:

            int errorcode = msg.arg2;
            ECControlManager.sInstance.callRecordListener
                    .onCallRecordError(errorcode);
            break;
        default:
            break;
        }
    }

    /**
     * 处理呼叫中的事件回调<br>
     * 
     * @param msg
     *            arg1为呼叫事件号
     */
    void handleVoIPCallback(Message msg) {

        // A fresh VoipCall is filled for each event. Direction, caller and callee come from the
        // static isIncomingCall flag and the stored inCominger and callee fields, not from the
        // message.
        VoipCall intentCall = new VoipCall();
        Bundle bundle = null;
        String callid = null;

        // The call id arrives either as a Bundle with key 'callid' (the 8194 failure event from
        // onMakeCallFailed) or as a plain String (the other events). For 8206 the String is
        // 'callid,WxH' and is parsed again below.
        if (msg.obj instanceof Bundle) {
            bundle = ((Bundle) msg.obj);
            if (bundle.containsKey("callid")) {
                callid = bundle.getString("callid");
            }
        } else if (msg.obj instanceof String) {
            callid = (String) msg.obj;
        }

        switch (msg.arg1) {

        // Codes 8203 and 8196 are reported as EOutgoing with the stored makeCallType and callee,
        // whichever direction the call has.
        case ECGlobalConstants.VOIP_CALL_PROCEEDING:

            ECLog4Util.i(TAG,
                    "UIeventCallBack --------VOIP_CALL_PROCEEDING ");

            intentCall.setCallDirect(ECallDirect.EOutgoing);
            intentCall.setCallType(makeCallType);
            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallProceeding);
            intentCall.setReason(0);
            intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            intentCall.setCallee(callee);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            break;

        case ECGlobalConstants.VOIP_MAKECALLBACK:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_MAKECALLBACK ");
            break;
        case ECGlobalConstants.VOIP_CALL_ALERTING:

            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ALERTING ");
            intentCall.setCallDirect(ECallDirect.EOutgoing);
            intentCall.setCallType(makeCallType);
            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallAlerting);
            intentCall.setReason(0);
            intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            intentCall.setCallee(callee);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            break;
        case ECGlobalConstants.VOIP_CALL_ANSWERED:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ANSWERED ");

            if (isIncomingCall) {
                intentCall.setCallDirect(ECallDirect.EIncoming);
                intentCall.setCallType(incomingCallType);
                intentCall.setCallee(ECControlManager.sInstance.getSelfVoip());
                intentCall.setCaller(inCominger);
            } else {
                intentCall.setCallDirect(ECallDirect.EOutgoing);
                intentCall.setCallType(makeCallType);
                intentCall.setCallee(callee);
                intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            }

            // Video calls switch to the loudspeaker here. This runs after handlerVoipEvent has
            // already called CloseSpeaker before posting 8197, so the order leaves video calls on
            // speaker and voice calls on the earpiece.
            if (intentCall.getCallType() == ECDevice.CallType.VIDEO)
                OpenSpeaker();

            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallAnswered);
            intentCall.setReason(0);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);
            break;

        case ECGlobalConstants.VOIP_CALL_FAILED:

            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_FAILED ");

            ECDevice.Reason reason = null;

            // The reason is read from the Bundle that onMakeCallFailed fills under
            // 'com.ccp.phone.reason', and its status becomes the VoipCall reason.
            if (bundle != null && bundle.containsKey("com.ccp.phone.reason")) {
                reason = (ECDevice.Reason) bundle
                        .getSerializable("com.ccp.phone.reason");
            }
            intentCall.setCallDirect(ECallDirect.EOutgoing);
            intentCall.setCallType(makeCallType);
            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallFailed);
            intentCall.setReason(reason.getStatus());
            intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            intentCall.setCallee(callee);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            // A failure ends the incoming flag so the next call's events are reported with the
            // right direction; the release case below does the same.
            isIncomingCall = false;

            break;
        case ECGlobalConstants.VOIP_CALL_PAUSED:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_PAUSED ");

            if (isIncomingCall) {
                intentCall.setCallDirect(ECallDirect.EIncoming);
                intentCall.setCallType(incomingCallType);
                intentCall.setCallee(ECControlManager.sInstance.getSelfVoip());
                intentCall.setCaller(inCominger);
            } else {
                intentCall.setCallDirect(ECallDirect.EOutgoing);
                intentCall.setCallType(makeCallType);
                intentCall.setCallee(callee);
                intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            }

            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallPaused);
            intentCall.setReason(0);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            break;
        case ECGlobalConstants.VOIP_CALL_REMOTE_PAUSED:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_REMOTE_PAUSED ");

            if (isIncomingCall) {
                intentCall.setCallDirect(ECallDirect.EIncoming);
                intentCall.setCallType(incomingCallType);
                intentCall.setCallee(ECControlManager.sInstance.getSelfVoip());
                intentCall.setCaller(inCominger);
            } else {
                intentCall.setCallDirect(ECallDirect.EOutgoing);
                intentCall.setCallType(makeCallType);
                intentCall.setCallee(callee);
                intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            }

            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallPausedByRemote);
            intentCall.setReason(0);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            break;
        case ECGlobalConstants.VOIP_CALL_RELEASED:

            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_RELEASED ");

            if (isIncomingCall) {
                intentCall.setCallDirect(ECallDirect.EIncoming);
                intentCall.setCallType(incomingCallType);
                intentCall.setCallee(ECControlManager.sInstance.getSelfVoip());
                intentCall.setCaller(inCominger);
            } else {
                intentCall.setCallDirect(ECallDirect.EOutgoing);
                intentCall.setCallType(makeCallType);
                intentCall.setCallee(callee);
                intentCall.setCaller(ECControlManager.sInstance.getSelfVoip());
            }

            intentCall.setCallId(callid);
            intentCall.setEcCallState(ECCallState.ECallReleased);
            intentCall.setReason(0);

            ECControlManager.sInstance.onECVoipListener
                    .onCallEvents(intentCall);

            isIncomingCall = false;

            break;
        // Transfer notifications (8201) and code 8238 arrive here and are not passed to the
        // listener.
        case ECGlobalConstants.VOIP_CALL_TRANSFERRED:
            break;

        case ECGlobalConstants.VOIP_REMOTE_VIDEO_RATIO:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_REMOTE_VIDEO_RATIO ");
            try {
                // 回调数据格式callid,widthxheight
                String event_info = (String) msg.obj;

                // Expected payload is 'callid,WIDTHxHEIGHT'; for example 'abc,640x480' gives
                // onCallVideoRatioChanged('abc', 640, 480). A missing part or a non-number throws
                // and is ignored by the surrounding catch.
                if (!TextUtils.isEmpty(event_info)) {
                    String[] info = event_info.split(",");

                    if (info != null) {
                        ECLog4Util.e(TAG, "VOIP_REMOTE_VIDEO_RATIO == " + info[0] + " " + info[1]);
                        String[] windth_height = info[1].split("x");
                        ECControlManager.sInstance.onECVoipListener
                                .onCallVideoRatioChanged(
                                        info[0],
                                        Integer.valueOf(windth_height[0]),
                                        Integer.valueOf(windth_height[1]));
                    }
                }
            } catch (Exception e) {
            }
            break;

        case ECGlobalConstants.WHAT_TRANSFER_STATE_STATE_SUCCESS:
            break;
        // arg2 is the integer parsed from the native payload: 0 maps to VIDEO and any other value
        // to VOICE. The 8205 answer case below uses the same mapping.
        case ECGlobalConstants.VOIP_CALL_VIDEO_UPDATE_REQUEST:
            ECLog4Util.i(TAG,
                    "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_REQUEST ");
            /**
             * 对方发起视频切换请求
             */

            ECControlManager.sInstance.onECVoipListener.onSwitchCallMediaTypeRequest(
                    callid, msg.arg2 == 0 ? ECDevice.CallType.VIDEO : ECDevice.CallType.VOICE);
            break;
        case ECGlobalConstants.VOIP_CALL_VIDEO_UPDATE_RESPONSE:
            ECLog4Util.i(TAG,
                    "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_RESPONSE ");
            /**
             * 对方同意视频切换
             */
            ECControlManager.sInstance.onECVoipListener.onSwitchCallMediaTypeResponse(
                    callid, msg.arg2 == 0 ? ECDevice.CallType.VIDEO : ECDevice.CallType.VOICE);
            break;

        default:
            break;

        }
    }

    public UICallBackHandler getUiCallBackHandler() {
        return uiCallBackHandler;
    }

    public void pauseCall(String callid) {

        // The native result code is only logged, not returned to the caller.
        int res = NativeInterface.pauseCall(callid);
        ECLog4Util.i(TAG, "pausecall=" + res);
    }

    /**
     * Builds, for example, 'tel=123;nickname=abc;' from setVoipUserInfo values, plus confpwd when
     * set; returns an empty string when all parts are empty or null.
     */
    private String getSelfInfo() {

        StringBuffer buf = new StringBuffer();
        if (!TextUtils.isEmpty(selfPhone)) {
            buf.append(selfPhone);
        }

        if (!TextUtils.isEmpty(selfName)) {
            buf.append(selfName);
        }

        if (!TextUtils.isEmpty(confpwd)) {
            buf.append(confpwd);
        }

        return buf.length() == 0 ? "" : buf.toString();
    }

    /**
     * Sends self info again before each outgoing call or callback request, so values set through
     * setVoipUserInfo after construction reach the native layer.
     */
    private void resetUserData() {

        if (this != null) {
            setUserData(ECGlobalConstants.USERDATA_FOR_INVITE, getSelfInfo());
        }
    }

    /**
     * 接听
     * 
     * @param {@
     *            String} callid,需要接听的电话callid <br>
     * <font color='r'>
     * 注意：在使用前请先获得呼入的参数，判断是否需要自己设置一个SurfaceView对象</font>
     */
    public void acceptCall(String callid) {
        // For an incoming video call the stored remoteView is bound before the native accept, so
        // setVideoView has to be called first. Otherwise only a warning is logged and the call is
        // accepted without a view.
        ECLog4Util.i(TAG, "[NativeCallBackHandler - acceptCall] callid: "
                + callid);

        if (this != null) {
            if (incomingCallType == ECDevice.CallType.VIDEO) {
                if (remoteView != null) {
                    setView(remoteView, null);
                    ECLog4Util.i(TAG,
                            "[NativeCallBackHandler -  acceptCall] video view has been setting.");
                } else {
                    ECLog4Util.w(TAG,
                            "[NativeCallBackHandler -  acceptCall] video view is null.");
                }
            }
            NativeInterface.acceptCall(callid);
        }
    }

    private SurfaceView remoteView;

    private SurfaceView localView;

    /**
     * 设置呼叫过程中的视频画面
     * 
     * @param remote
     *            呼叫对方的画面
     * @param local
     *            自己的画面
     */
    protected void setVideoView(Object remote, Object local) {

        // remote must be non-null because its class is logged, and both arguments must be
        // SurfaceView or null or the casts throw. The views are kept so acceptCall and
        // makeCallByRunningType can bind remoteView again later.
        ECLog4Util.i(TAG,
                "[NativeCallBackHandler - setVideoView] view: "
                        + remote.getClass().getSimpleName());

        remoteView = (SurfaceView) remote;
        localView = (SurfaceView) local;
        setView(remote, local);
    }

    private int setUserData(int type, String buf) {

        // The only type passed in this class is 2, used for the self-info string.
        return NativeInterface.setUserData(type, buf);
    }

    /**
     * 设置兼容用户自定义信息
     * 
     * @param user
     */
    public static void setVoipUserInfo(VoipCallUserInfo user) {
        // A null user leaves the previous values untouched. The values live in static fields and
        // reach the native side at the next setUserData(USERDATA_FOR_INVITE, getSelfInfo()) call.
        if (user != null) {
            voipCallUserInfo = user;
            selfName = "nickname=" + voipCallUserInfo.getNickName() + ";";
            selfPhone = "tel=" + voipCallUserInfo.getPhoneNum() + ";";
        }
    }

    /**
     * Entry point for raw engine events: event selects the family, callid is the call or message
     * id, obj is the optional payload and par is a state or result code. Payload bytes are decoded
     * with the platform default charset. Every exception is caught and logged, and the return
     * value is always null.
     */
    public Object eventCallBack(int event, String callid, byte[] obj, int par) {
        try {
            switch (event) {
            case EVENT_CONNECT:// 注册成功
                if (mListener != null) {
                    // The line state is stored before the listener is notified; par 0 means
                    // connected, and any other value is passed on as the disconnect error.
                    Constants.setDeviceLineState(par);
                    if (par == 0) {
                        mListener.onConnect();
                    } else {
                        mListener.onDisconnectError(par);
                    }
                }
                break;
            case EVENT_MESSAGE:

                // A null payload throws inside new String and ends in the catch below, so no
                // message is delivered.
                handleReceiveMessage(callid, new String((byte[]) obj));
                break;

            case EVENT_LOGOUT:
                handleLogout();
                break;

            // Call events carry their state in par, and handlerVoipEvent maps that state to a UI
            // code.
            case EVENT_CALL:
                if (obj == null) {
                    handlerVoipEvent(callid, null, par);
                } else {
                    String tobject = new String((byte[]) obj);
                    handlerVoipEvent(callid, tobject, par);
                }
                break;

            // Event values 5 and 6 are ignored at this level; pause states are handled when they
            // arrive as par of EVENT_CALL.
            case CALL_STATE_CALL_REMOTE_PAUSED:
                break;

            case CALL_STATE_CALL_PAUSED:
                break;

            case EVENT_GENERAL:
                onGeneralEvent(callid, obj == null ? null : new String((byte[]) obj), par);
                break;

            case EVENT_DTMF_RECEIVED:
                // par holds the character code of the DTMF key, so 49 becomes '1'.
                handlerDTMFReceived(callid, (char) par);
                break;

            // Recording results go through callbackEvent, which turns them into what=6 messages
            // for the UI handler.
            case EVENT_RECORD_CALL_VOICE:

                callbackEvent(event, callid, obj == null ? null : new String(
                        (byte[]) obj), par);

                break;
            case EVENT_MESSAGE_REPORT:
                if (mListener != null) {
                    // Forwarded directly on the thread that invoked eventCallBack, without posting
                    // to the UI handler.
                    mListener.onMessageSendReport(callid, obj == null ? null : new String(
                            (byte[]) obj), par);
                }
                break;

            case EVENT_ORIGINAL_AUDIO_DATA_PROCESS:
                break;
            case EVENT_AUDIO_DATA_PROCESS:
                break;

            case EVENT_TRANSFER_STATE_STATE_SUCCESS:
                break;

            case EVENT_STATE_CALL_VIDEO_RATIO:
                // Reposted as the String 'callid,<payload tail>' for the 8206 case of
                // handleVoIPCallback, which expects 'callid,WIDTHxHEIGHT'. The tail starts one
                // character after the start of the first '0:' match, or at the beginning when
                // there is none.
                if (runningType == ECDevice.RunningType.RunningType_Voip) {
                    String ret = new String(obj);
                    sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                            ECGlobalConstants.VOIP_REMOTE_VIDEO_RATIO,
                            -1,
                            new StringBuilder(String.valueOf(callid))
                                    .append(",")
                                    .append(ret.substring(
                                            ret.indexOf("0:") + 1,
                                            ret.length())).toString());
                }
                break;

            default:
                // Unknown events go to callbackEvent, which ignores every id other than recording
                // and message report.
                if (obj == null) {
                    callbackEvent(event, callid, null, par);
                } else {
                    callbackEvent(event, callid, new String((byte[]) obj), par);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ECLog4Util.e(TAG, "eventCallBack post error " + e.getMessage());
        }

        return null;
    }

    private void handlerDTMFReceived(String call_id, char dtmfkey) {

        // Delivered synchronously on the thread that called eventCallBack, not through the UI
        // handler.
        OnVoipListener listener = ECControlManager.sInstance.onECVoipListener;
        if (listener == null) {
            ECLog4Util.e(TAG, "onVoipListener is null");
            return;
        }

        listener.onDtmfReceived(call_id, dtmfkey);
    }

    private void handlerVoipEvent(String call_id, String tobject, int event_id)
            throws Exception {
        // Translates a call state in event_id into what=5 UI messages; tobject is the decoded
        // payload or null. Parse errors outside the make-call-failed case propagate to
        // eventCallBack, which logs them.
        switch (event_id) {

        case CALL_STATE_MAKE_CALL_FAILED:
            try {
                // The payload is the numeric failure code; a null or non-numeric payload is
                // printed and dropped without any callback.
                int reason = Integer.parseInt(tobject);
                onMakeCallFailed(call_id, reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        // The payload is appended to the call id as 'callid ,payload' before code 8201 is posted.
        case CALL_STATE_CALL_TRANSFERRED:
            // 呼叫转接仅支持VoIP
            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            ECLog4Util.i(TAG,
                    "[NativeCallBackHandler - onCallTransfered] " + call_id);
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_TRANSFERRED, -1,
                    new StringBuilder(String.valueOf(call_id)).append(" ,").append(tobject)
                            .toString());
            break;

        case CALL_STATE_CALL_PAUSED:
            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_PAUSED, -1,
                    call_id);
            break;

        case CALL_STATE_CALL_REMOTE_PAUSED:
            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_REMOTE_PAUSED, -1,
                    call_id);
            break;

        case CALL_STATE_CALL_VIDEO_UPDATE_REQUEST:

            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            // Integer.parseInt(tobject) becomes arg2, where '0' means video in the UI case; a null
            // or non-numeric payload throws NumberFormatException.
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_VIDEO_UPDATE_REQUEST,
                    Integer.parseInt(tobject), call_id);
            break;
        case CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE:
            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_VIDEO_UPDATE_RESPONSE,
                    Integer.parseInt(tobject), call_id);
            break;

        case CALL_STATE_CALL_PROCEEDING:
            if (runningType != ECDevice.RunningType.RunningType_Voip) {
                return;
            }
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_PROCEEDING, -1,
                    call_id);
            break;
        case CALL_STATE_CALL_RELEASED:
            // Releases are handled whatever runningType is; onCallReleased itself decides from the
            // call-id lists whether anything is torn down.
            onCallReleased(call_id);
            break;

        case CALL_STATE_CALL_ALERTING:
            // Alerting marks a call in progress and plays the outgoing ringback for up to 60000
            // ms; the answered, failed and released paths call mMediaManager.stop().
            keepingCall = true;
            mMediaManager.queueSound(MediaManager.StockSound.OUTGOING,
                    ECGlobalConstants.RING_TIME,
                    new MediaManager.SoundPlaybackListener() {
                        @Override
                        public void onCompletion() {
                            ECLog4Util
                                    .i(TAG,
                                            "[NativeCallBackHandler - makeCall]MediaManager.StockSound.OUTGOING onCompletion.");
                        }
                    });
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_ALERTING, -1,
                    call_id);

            break;
        case CALL_STATE_CALL_ANSWERED:

            keepingCall = true;
            if (mMediaManager != null) {
                mMediaManager.stop();
            }

            // The ringback is stopped and audio is moved to the earpiece before the UI event is
            // posted; the 8197 UI case then turns the speaker on for video calls.
            CloseSpeaker();

            Bundle b = ECCloopenReasonParser.getCloopenReasonBundle(ECCloopenReasonParser
                    .getCloopenReason(0));
            b.putString("com.ccp.phone.interphone.confNo", mOriginalConferenceNo);
            sendToTarget(ECGlobalConstants.WHAT_VOIP_CALL,
                    ECGlobalConstants.VOIP_CALL_ANSWERED, -1,
                    call_id);
            break;
        case CALL_STATE_CALL_INCOMING:
        case CALL_STATE_CALL_VIDEO:
            // Both incoming states go to onIncomingCallReceived, with the payload as the caller
            // id.
            onIncomingCallReceived(event_id == CALL_STATE_CALL_VIDEO ? ECDevice.CallType.VIDEO
                    : ECDevice.CallType.VOICE, call_id, tobject);
            break;
        default:
            break;
        }
    }

    public void releaseCall(String callid) {

        // Releases natively with reason 0, then runs onCallReleased at once instead of waiting for
        // the engine's release event. When that event arrives later, the id is no longer in either
        // list, so no second teardown or 8200 event follows.
        this.keepingCall = false;
        this.mOriginalConferenceNo = null;
        if (this != null) {
            releaseCall(callid, 0);
        }
        onCallReleased(callid);
    }

    /**
     * 终止呼叫
     * 
     * @param {@String} callid , 电话callid <br>
     * {@int} reason, 挂断原因
     */
    public void releaseCall(String callid, int reason) {
        ECLog4Util.i(TAG, "[NativeCallBackHandler - releaseCall] callid: "
                + callid);

        NativeInterface.releaseCall(callid, reason);
    }

    public void onMakeCallFailed(String callid, int reason) {
        // Maps a numeric failure code to ECDevice.Reason and reports it. Codes not listed, such as
        // 170003 used by makeCallByRunningType for an empty call id, fall to default and stay
        // UNKNOWN.
        ECDevice.Reason reason_type = ECDevice.Reason.UNKNOWN;
        ECLog4Util.e(TAG, "onMakeCallFailed---reason=" + reason);
        switch (reason) {
        case 0:
            reason_type = ECDevice.Reason.UNKNOWN;
            break;

        case 175001:
            reason_type = ECDevice.Reason.NOTRESPONSE; // 无应答
            break;

        case 175404:
            reason_type = ECDevice.Reason.NOTFOUND; // 没有该用户
            break;

        case 175408:
            reason_type = ECDevice.Reason.TIME_OUT; // 请求超时
            break;

        case 175409:
            reason_type = ECDevice.Reason.CALLMISSED; // 未接听
            break;

        case 175486:
            reason_type = ECDevice.Reason.BUSY; // 用户忙
            break;

        case 175603:
            reason_type = ECDevice.Reason.DECLINED; // 呼叫拒绝
            break;

        case 175002:
            reason_type = ECDevice.Reason.AUTHFAILED; // 认证失败
            break;

        case 175700:
            reason_type = ECDevice.Reason.AUTHADDRESSFAILED; // 地址解析失败
            break;

        case 175704:
            reason_type = ECDevice.Reason.CALLERSAMECALLED; // 主被叫号码相同
            break;

        case 701:
        case 175710:
            reason_type = ECDevice.Reason.MAINACCOUNTPAYMENT; // 主帐号余额不足
            break;

        case 175705:
            reason_type = ECDevice.Reason.SUBACCOUNTPAYMENT; // 子帐号余额不足
            break;

        case 175505:
            reason_type = ECDevice.Reason.VERSIONNOTSUPPORT; // 版本不支持
            break;

        case 175702:
            reason_type = ECDevice.Reason.MAINACCOUNTINVALID; // 主帐号无效
            break;

        case 170014:
            reason_type = ECDevice.Reason.OTHERVERSIONNOTSUPPORT;
            break;

        case 175488:
            reason_type = ECDevice.Reason.MEDIACONSULTFAILED;
            break;
        case 175707:
            reason_type = ECDevice.Reason.CONFERENCE_NOT_EXIST;
            break;

        case 175708:
            reason_type = ECDevice.Reason.PASSWORD_ERROR;
            break;

        default:
            ECLog4Util.e(
                    TAG,
                    "[NativeCallBackHandler - onMakeCallFailed] found new reason: "
                            + reason + ", currentyly can't handle.");
            break;
        }
        this.keepingCall = false;

        Bundle b = ECCloopenReasonParser.getCloopenReasonBundle(ECCloopenReasonParser
                .getCloopenReason(reason, reason_type.getValue()));
        b.putString("com.ccp.phone.interphone.confNo", mOriginalConferenceNo);

        // 释放
        ECDevice.RunningType old = runningType;
        // runningType is reset to None first. The VoIP branches below set it back to Voip so that
        // a later onCallReleased still sees Voip and posts the 8200 release event.
        runningType = ECDevice.RunningType.RunningType_None;
        // 对讲、聊天室、视频会议不在此处理
        if (old != ECDevice.RunningType.RunningType_Interphone
                && old != ECDevice.RunningType.RunningType_ChatRoom
                && old != ECDevice.RunningType.RunningType_VideoConference) {

            if (mMediaManager != null) {
                mMediaManager.stop();
            }

            // Busy or declined plays the busy tone and releases the call only when the tone
            // completes, while a missed call is released at once. In the missed case, when the id
            // is current, 8200 is posted before the 8194 failure event below.
            if (reason_type == ECDevice.Reason.BUSY || reason_type == ECDevice.Reason.DECLINED) {

                runningType = ECDevice.RunningType.RunningType_Voip;

                mMediaManager.queueSound(MediaManager.StockSound.BUSY,
                        new MediaManager.SoundPlaybackListener() {
                            @Override
                            public void onCompletion() {
                                ECLog4Util
                                        .i(TAG,
                                                "[NativeCallBackHandler - makeCall]MediaManager.StockSound.BUSY onCompletion.");
                                onCallReleased(callid);
                            }
                        });
            } else if (reason_type == ECDevice.Reason.CALLMISSED) {
                runningType = ECDevice.RunningType.RunningType_Voip;
                // 释放底层
                releaseCall(callid);
            }

            // The bundle sent with code 8194 holds exactly the call id and the Reason, the two
            // keys handleVoIPCallback reads.
            b.clear();
            b.putString("callid", callid);
            b.putSerializable("com.ccp.phone.reason", reason_type);

            if (this != null) {
                sendTarget(
                        ECGlobalConstants.WHAT_VOIP_CALL,
                        ECGlobalConstants.VOIP_CALL_FAILED, b);
            }
        }
        ECLog4Util.i(TAG,
                "[NativeCallBackHandler - onMakeCallFailed] callid: " + callid
                        + ", reason: " + reason_type.name());
    }

    public void onCallReleased(String call_id) {
        ECLog4Util.i(TAG,
                "[NativeCallBackHandler - onCallReleased] " + call_id);

        // Tears the call down only if call_id is found in the incoming or outgoing list, or if the
        // lookup throws. Any other id is ignored, so repeated release notifications change
        // nothing.
        boolean isCurrentCall = false;
        try {
            synchronized (incomingCallIDArray) {
                if (incomingCallIDArray.size() > 0) {
                    for (String callid : incomingCallIDArray) {
                        if (callid.equals(call_id)) {
                            // A match clears the whole list rather than removing one entry; the
                            // outgoing list below is handled the same way.
                            incomingCallIDArray.clear();
                            ECLog4Util.i(
                                    TAG,
                                    "[NativeCallBackHandler - onCallReleased] removed incoming callid success, it's "
                                            + call_id
                                            + ", size = "
                                            + incomingCallIDArray.size());
                            isCurrentCall = true;
                        } else {
                            ECLog4Util
                                    .i(TAG,
                                            "[NativeCallBackHandler - onCallReleased] removed incoming callid failed, it's no equals, callid: "
                                                    + call_id
                                                    + ", first = "
                                                    + callid);
                        }
                    }
                }
            }

            synchronized (outgoingCallIDArray) {
                if (outgoingCallIDArray.size() > 0) {
                    for (String callid : outgoingCallIDArray) {
                        if (callid.equals(call_id)) {
                            outgoingCallIDArray.clear();
                            ECLog4Util.i(
                                    TAG,
                                    "[NativeCallBackHandler - onCallReleased] removed outgoing callid success, it's "
                                            + call_id
                                            + ", size = "
                                            + incomingCallIDArray.size());
                            isCurrentCall = true;
                        } else {
                            ECLog4Util
                                    .i(TAG,
                                            "[NativeCallBackHandler - onCallReleased] removed outgoing callid failed, it's no equals, callid: "
                                                    + call_id
                                                    + ", first = "
                                                    + callid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while scanning still counts as the current call, so audio and state are
            // reset anyway.
            isCurrentCall = true;
            e.printStackTrace();
        }
        
        confpwd = null;
        // Teardown order: speaker off, native audio device uninitialised, flags cleared, sounds
        // stopped. UI event 8200 is posted only when the session was VoIP, and the firewall policy
        // goes back to 1 after every current-call release; makeCallByRunningType sets 0 for
        // numbers VoiceUtil.isP2LCallNumnber accepts.
        if (isCurrentCall) {

            ECControlManager.sInstance.enableLoudsSpeaker(false);
            NativeInterface.UNInitAudioDevice();

            keepingCall = false;

            mOriginalConferenceNo = null;
            mMediaManager.stop();
            ECLog4Util
                    .i(TAG,
                            "[NativeCallBackHandler - onIncomingCallReceived] Current SDK  runningType "
                                    + runningType.getValue());

            if (runningType == ECDevice.RunningType.RunningType_Voip) {
                runningType = ECDevice.RunningType.RunningType_None;
                if (this != null) {
                    sendToTarget(
                            ECGlobalConstants.WHAT_VOIP_CALL,
                            ECGlobalConstants.VOIP_CALL_RELEASED,
                            -1, call_id);
                }

            }
            ECLog4Util.e(TAG,
                    "[NativeCallBackHandler - onCallReleased] upwards callid: "
                            + call_id);
            setFirewallPolicy(1);
        }
    }

    public void onIncomingCallReceived(ECDevice.CallType call_type,
            String callid, String caller) {
        // Decides what happens to an incoming call. It rejects with 175486 (mapped to BUSY by
        // onMakeCallFailed) when a session is running, releases a second incoming call while one
        // id is listed, and otherwise records the call and fires the app's PendingIntent.
        ECLog4Util
                .i(TAG,
                        "[ - onIncomingCallReceived] onIncoming received: Type: "
                                + call_type + ", callid: " + callid
                                + ", caller: " + caller);

        if (runningType != ECDevice.RunningType.RunningType_None) {
            // 已有实时语音直接拒绝
            ECLog4Util.i(TAG,
                    "[ - onIncomingCallReceived] Current is not idle , runningType "
                            + runningType.getValue() + " , then reject.");
            if (this != null) {
                rejectCall(callid, 175486);
            }
            return;
        } else {
            ECLog4Util
                    .i(TAG,
                            "[ - onIncomingCallReceived] Current SDK  runningType "
                                    + runningType.getValue());
        }
        try {
            synchronized (incomingCallIDArray) {
                if (incomingCallIDArray.size() > 0) {
                    // releaseCall here targets the newly arriving callid, so the call already in
                    // the list is kept.
                    releaseCall(callid);
                    ECLog4Util
                            .i(TAG,
                                    "[ - onIncomingCallReceived] another call incoming, so release another callid: "
                                            + callid);
                    return;
                } else {
                    incomingCallIDArray.add(callid);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a VoIP call is kept or the phone is off-hook, the call is only logged and no
        // screen is shown.
        if (isKeepingCall() || isHoldSystemCall()) {
            ECLog4Util.d(TAG,
                    "Currently hold other call, system call or voip call.");
        } else {

            isIncomingCall = true;
            incomingCallType = call_type;
            // makeCallType is set as well, so the recording check and the shared event code see
            // the incoming call's media type.
            makeCallType = incomingCallType;
            incomingIntent = ECControlManager.sInstance.initialize
                    .getPendingIntent();
            // runningType becomes Voip only when the app supplied a PendingIntent; without one the
            // SDK stays idle.
            if (incomingIntent != null) {
                runningType = ECDevice.RunningType.RunningType_Voip;
                Intent intent = new Intent();
                intent.putExtra("com.ccp.phone.calltype", call_type);
                intent.putExtra("com.ccp.phone.callid", callid);
                intent.putExtra("com.ccp.phone.caller", caller);

                inCominger = caller;
                // The remote party's info is read from user-data type 2, split on ';' by
                // VoiceUtil.split and passed in the 'com.ccp.phone.remote' extra.
                String info = getUserData(2);
                String[] remote_info = VoiceUtil.split(info, ";");
                if (remote_info != null) {
                    intent.putExtra("com.ccp.phone.remote", remote_info);
                    for (int i = 0; i < remote_info.length; i++) {
                        ECLog4Util
                                .i(TAG,
                                        "[NativeCallBackHandler - onIncomingCallReceived] get remote caller params: "
                                                + remote_info[i] + "\r\n");
                    }
                }

                try {
                    incomingIntent.send(mContext, 0, intent);

                    // The incoming ring plays for up to 60000 ms. If it completes while
                    // isIncomingCall is still set, the call is treated as unanswered through
                    // onMakeCallFailed with 175409, which maps to CALLMISSED and releases it.
                    mMediaManager.queueSound(MediaManager.StockSound.INCOMING,
                            ECGlobalConstants.RING_TIME,
                            new MediaManager.SoundPlaybackListener() {
                                @Override
                                public void onCompletion() {
                                    ECLog4Util
                                            .i(TAG,
                                                    "[NativeCallBackHandler - onIncomingCallReceived]MediaManager.StockSound.INCOMING onCompletion.");
                                    if (isIncomingCall) {
                                        isIncomingCall = false;
                                        onMakeCallFailed(
                                                callid,
                                                175409);
                                    }
                                }
                            });

                } catch (PendingIntent.CanceledException e) {
                    ECLog4Util
                            .e(TAG,
                                    "Unable to send PendingIntent for incoming connection: PendingIntent was canceled");
                }
            }
        }

    }

    /**
     * 获取用户数据
     * 
     * @param {@int} type
     */
    public String getUserData(int type) {

        return NativeInterface.getUserData(type);
    }

    private boolean isHoldSystemCall() {

        // CALL_STATE_OFFHOOK means a system phone call is dialing, active or on hold; a call that
        // is only ringing does not count.
        int state = mTelephonyManager.getCallState();
        return state == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    boolean isKeepingCall() {
        return keepingCall;
    }

    String makeCallByRunningType(ECDevice.CallType callType, String sid, ECDevice.RunningType runningType) {
        // Checks run in this order before dialing: running session (logged, returns null),
        // capability token, kept VoIP or system call (returns the native current call id
        // instead of dialing), then a 2000 ms throttle that throws RuntimeException. runningType
        // is set before the native call so engine events during dialing see the new session.
        if (this.runningType != ECDevice.RunningType.RunningType_None) {
            ECLog4Util.e(TAG, "[NativeCallBackHandler - makeCall] Current is not idle, runningType "
                    + this.runningType.getValue());
            return null;
        }

        if (!checkCallToken()) {
            ECLog4Util
                    .e(TAG,
                            "[NativeCallBackHandler - makeCall] your server capability token forbid your call.");
            onMakeCallFailed("", 175002);
            return null;
        }

        // 系统电话呼叫
        if (isKeepingCall() || isHoldSystemCall()) {
            ECLog4Util.e(TAG, "Currently hold a call.");
            return getCurrentCall();
        }

        makeCallType = callType;
        callee = sid;

        if (this != null) {
            // Math.abs keeps the throttle working if the clock moves backwards. For example, a
            // last call at 10000 and now 11500 gives 1500 <= 2000, so it throws.
            if (Math.abs(System.currentTimeMillis() - mt) <= 2000) {
                throw new RuntimeException(
                        "Call intervals not less than 2000s");
            }

            mt = System.currentTimeMillis();
            if (callType == ECDevice.CallType.VIDEO) {
                if (remoteView != null) {
                    setView(remoteView, null);
                    ECLog4Util.i(TAG,
                            "[NativeCallBackHandler -  makeCall] video view has been setting.");
                } else {
                    ECLog4Util.w(TAG,
                            "[NativeCallBackHandler -  makeCall] video view is null.");
                }
            } else {
                // For voice calls to numbers VoiceUtil.isP2LCallNumnber accepts, the firewall
                // policy is set to 0; onCallReleased sets it back to 1.
                if(VoiceUtil.isP2LCallNumnber(sid)){
                    setFirewallPolicy(0);
                }
            }
        }

        resetUserData();
        this.runningType = runningType;
        String callid = makeCallMiddle(callType.getValue(), sid);

        ECLog4Util
                .i(TAG,
                        "[NativeCallBackHandler - makeCallByRunningType] Current SDK  runningType "
                                + this.runningType.getValue());

        // Only VoIP sessions record the outgoing id, so only their releases are matched later by
        // onCallReleased.
        if (this.runningType == ECDevice.RunningType.RunningType_Voip) {
            synchronized (outgoingCallIDArray) {
                if (!TextUtils.isEmpty(callid)) {
                    outgoingCallIDArray.add(callid);
                }
            }
        }

        // An empty id is reported with 170003, which onMakeCallFailed does not map and reports as
        // UNKNOWN; the empty id is still returned.
        if (TextUtils.isEmpty(callid)) {
            onMakeCallFailed(callid, 170003);
        }

        return callid;
    }

    
    /**
     * 获取当前呼叫的callid<br>
     * 用于在呼叫中接收回调事件时获取callid
     * 
     * @return callid
     */
    public String getCurrentCall() {
    
        String callid = NativeInterface.getCurrentCall();
    
        ECLog4Util.i(TAG,
                "[NativeCallBackHandler - getCurrentCall] callid: " + callid);
    
        return callid;
    }

    private void setView(Object remote, Object local) {

        NativeInterface.setVideoView(remote, local);
    }

    public String makeCall(ECDevice.CallType callType, String sid) {

        // setNetworkType only logs the network type; the call then starts as a VoIP-type session.
        int transferNetType = VoiceUtil.transferNetType(mContext);

        setNetworkType(transferNetType, true, false);

        return makeCallByRunningType(callType, sid,
                ECDevice.RunningType.RunningType_Voip);
    }

    protected void postCommand(Runnable runnable) {
        getCallCommandHandler().postCommand(runnable);
    }

    protected CallCommandHandler getCallCommandHandler() {
        // The command handler is created lazily on first use.
        if (callCommandHandler == null) {
            callCommandHandler = new CallCommandHandlerImpl();
        }
        return callCommandHandler;
    }

    CallCommandHandler callCommandHandler;

    public void setNetworkType(int type, boolean connected, boolean autoreconnect) {
        ECLog4Util
                .i(TAG,
                        "[NativeCallBackHandler - setNetworkType] type: "
                                + type + ", connected: " + connected
                                + ", reconnect: " + autoreconnect);

    }

    public String makeCallMiddle(int type, String sid) {

        // When the engine version does not support the call type, the failure is reported as
        // 175505 (VERSIONNOTSUPPORT) and sid itself is returned instead of a native call id.
        if (!ECControlManager.sInstance.getVersionSupport(type)) {
            onMakeCallFailed(sid, 175505);
            return sid;
        }

        ECLog4Util.i(TAG,
                new StringBuilder("[NativeCallBackHandler - makeCall] sid: ")
                        .append(sid)
                        .append(" , callType ")
                        .append(
                                type == ECDevice.CallType.VOICE.getValue() ? ECDevice.CallType.VOICE
                                        : ECDevice.CallType.VIDEO)
                        .toString());

        return NativeInterface.makeCall(type, sid);
    }

    public void rejectCall(String callid, int p) {

        if (this != null) {
            // Clearing keepingCall first lets the next incoming or outgoing call pass the
            // isKeepingCall check.
            this.keepingCall = false;
            NativeInterface.rejectCall(callid, p);
        }
    }

    public int setFirewallPolicy(int policy) {

        if (this == null) {
            return -1;
        }
        
        return NativeInterface.SetFirewallPolicy(policy);
    }

    private void handleLogout() {
        if (mListener != null) {
            mListener.onLogout();
        }
    }

    private void handleReceiveMessage(String notifid, String tobject) {
        try {
            ECLog4Util.i("ECSDK", "[NativeCallBackHandler - onTextMessageReceived] "  + notifid + tobject);
            // The push payload is wrapped as '<Response>' + notifid + tobject + '</Response>' so
            // the text parser sees one XML document; the result is marked as a received,
            // successful TXT message.
            StringBuffer buf = (new StringBuffer()).append("<Response>").append(notifid).append(tobject).append("</Response>");
            if (mPushVarOrMediaMessageParserImpl != null) {
                @SuppressWarnings("unchecked")
                final ECMessage message = (ECMessage) mPushTextMessageImpl.doParser(ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED,
                        new ByteArrayInputStream(buf.toString().getBytes()));
                message.setDirection(ECMessage.Direction.RECEIVE);
                message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
                message.setType(ECMessage.Type.TXT);
                // The session id is the recipient when it starts with 'g', otherwise the sender,
                // so messages with a 'g' recipient group under that recipient and all others under
                // the sender.
                message.setSessionId(message.getTo().startsWith("g") ? message.getTo() : message.getForm());
                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;

                if(listener != null) {
                    // The listener runs on the UI thread; a parse or cast failure is printed and
                    // the message is dropped.
                    ECHandlerHelper.postRunnOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnReceivedMessage(message);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts arg1 in what and arg2 in msg.arg1, leaving msg.arg2 at 0; used for results whose data
     * is an object, such as a file path or the failure Bundle. After release() the handler is null
     * and nothing is sent.
     */
    public void sendTarget(int arg1, int arg2, Object obj) {
        System.currentTimeMillis();
        if (uiCallBackHandler != null) {
            Message message = uiCallBackHandler.obtainMessage(arg1);
            message.arg1 = arg2;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * Same mapping as sendTarget, but it also fills msg.arg2 from arg3.
     */
    public void sendToTarget(int arg1, int arg2, int arg3, Object obj) {
        if (uiCallBackHandler != null) {
            uiCallBackHandler.obtainMessage(arg1, arg2, arg3, obj)
                    .sendToTarget();
        }
    }


    /**
     * Routes call audio to the earpiece in communication mode and sets the voice-call stream to
     * index 5; failures are printed and ignored.
     */
    private void CloseSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        5, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the speaker on and raises the voice-call stream to its maximum only when the speaker
     * was off, so the volume of a speaker that is already on is kept.
     */
    private void OpenSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGeneralEvent(String callId, String tobject, int indication)
            throws Exception {

        // Handles EVENT_GENERAL by its par value; exceptions from parsing propagate to
        // eventCallBack's catch.
        switch (indication) {

        case GENERAL_EVENT_STATE_MESSAGE_COMMAND:
            byte header[] = new byte[8];
            // Copying 8 bytes needs a payload that encodes to at least 8 bytes, otherwise
            // arraycopy throws.
            System.arraycopy(tobject.getBytes(), 0, header, 0, header.length);
            String bodyString = formatXml(tobject);

            // The var attribute is searched with double quotes first, then single quotes; for
            // example a body '<Response var="12">' gives varversion '12', which getInt converts
            // with -1 as the fallback.
            String xmltagfiled = "var=\"";
            String xmltagfield1 = "\">";
            int startindex = bodyString.indexOf(xmltagfiled);
            if (startindex == -1) {
                xmltagfiled = "var='";
                xmltagfield1 = "'>";
                startindex = bodyString.indexOf(xmltagfiled);
            }
            int endindex = bodyString.indexOf(xmltagfield1);

            String varversion = bodyString.substring(startindex
                    + xmltagfiled.length(), endindex);
            int var = ECSDKUtils.getInt(varversion, -1);
            // An instant-message var goes to the media message path, vars in the group-notice
            // range go to the group-notice path, and other values are ignored.
            if (var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
                onPushMediaMessageArrived(bodyString);
                return;
            } else if (var >= ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG
                    && var <= ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY) {
                onPushGroupNoticeMessageArrived(bodyString);
            }
            break;
        case GENERAL_EVENT_STATE_EARLYMEDIA:
            break;

        case GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO:
            break;

        case GENERAL_EVENT_STATE_AUDIOD_ESTINATION:

        case GENERAL_EVENT_STATE_VIDEOD_ESTINATION:

            // Events 4 and 5 both report onFirewallPolicyEnabled.
            if (ECControlManager.sInstance.onECVoipListener == null) {
                ECLog4Util.e(TAG, "OnECVoipListener is null");
                return;
            }

            ECControlManager.sInstance.onECVoipListener.onFirewallPolicyEnabled();
            break;
        case GENERAL_EVENT_STATE_MEDIA_INIT_FAILED:
            if (ECControlManager.sInstance.onECVoipListener == null) {
                ECLog4Util.e(TAG, "OnECVoipListener is null");
                return;
            }

            // For a payload 'code:...' the reason is the number before the first ':', so '3:x'
            // gives 3; a payload without ':' makes substring throw.
            int reason = Integer.parseInt(tobject.substring(0,tobject.indexOf(":")));
            ECControlManager.sInstance.onECVoipListener.onCallMediaInitFailed(callId, reason);

            break;

        default:

            break;
        }
    }

    private void callbackEvent(int msgType, String callid, String msg, int par) {
        try {
            // Turns recording results into what=6 messages and forwards message reports; other ids
            // are ignored. Nothing is posted while no record listener is set.
            switch (msgType) {
            case EVENT_RECORD_CALL_VOICE:

                if (ECControlManager.sInstance.callRecordListener == null) {
                    return;
                }

                // par 0 means success, with msg as the file path (8236); any other par is sent as
                // the error code in arg2 (8237).
                if (par == 0) {

                    sendTarget(
                            ECGlobalConstants.WHAT_VOIP_CALL_RECORD,
                            ECGlobalConstants.WHAT_CALL_RECORDING_OVER,
                            new String(msg));

                } else {
                    sendToTarget(
                            ECGlobalConstants.WHAT_VOIP_CALL_RECORD,
                            ECGlobalConstants.WHAT_CALL_RECORDING_ERROR,
                            par, null);
                }
                break;
            case EVENT_MESSAGE_REPORT:
                if (mListener != null) {
                    mListener.onMessageSendReport(callid, msg, par);
                }
                break;
            default:

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 
    private void onPushMediaMessageArrived(String xml) {
        // Parses the full XML body with the group parser; the message keeps the type the parser
        // chose and is delivered to the chat listener on the UI thread. Only CCPXmlParserException
        // is caught here, so other exceptions reach eventCallBack.
        if (mPushTextMessageImpl != null) {
            try {
                @SuppressWarnings("unchecked")
                final ECMessage message = (ECMessage) mPushVarOrMediaMessageParserImpl
                        .doParser(ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED,
                                new ByteArrayInputStream(xml.getBytes()));
                message.setDirection(ECMessage.Direction.RECEIVE);
                message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
                message.setSessionId(message.getTo().startsWith("g") ? message
                        .getTo() : message.getForm());
                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
                if(listener != null) {
                    ECHandlerHelper.postRunnOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnReceivedMessage(message);
                        }
                    });
                }
            } catch (CCPXmlParserException e) {
                e.printStackTrace();
            }
        }
    }

    private void onPushGroupNoticeMessageArrived(String xml) {
        // Uses the same parser and parser id as pushed messages, but the result is an
        // ECGroupNotice passed to OnReceiveGroupNoticeMessage, with no session id or status set.
        if (mPushTextMessageImpl != null) {
            try {
                @SuppressWarnings("unchecked")
                final ECGroupNotice groupNotice = (ECGroupNotice) mPushVarOrMediaMessageParserImpl.doParser(
                        ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED, new ByteArrayInputStream(xml.getBytes()));
                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
                if (listener != null) {
                    ECHandlerHelper.postRunnOnUI(new Runnable() {

                        @Override
                        public void run() {
                            listener.OnReceiveGroupNoticeMessage(groupNotice);
                        }
                    });

                }
            } catch (CCPXmlParserException e) {
                e.printStackTrace();
            }
        }
    }

    String formatXml(String tobject) {

        // Drops everything before the first '<', so 'abc<x/>' gives '<x/>'; a string without '<'
        // makes substring(-1) throw.
        int beginpos = tobject.indexOf("<");
        int endpos = tobject.length();
        return tobject.substring(beginpos, endpos);
    }

    CCPParameters getCCPParameters() {
        // Builds the signed parameter set for REST calls: Authorization is Base64 of
        // 'subaccountid:timestamp', and sig is the MD5 of subaccountid + subpassword + timestamp,
        // both built from the same timestamp value.
        String timestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
        UserAgentConfig userAgentConfig = Constants.getUserAgentConfig();
        CCPParameters builder = new CCPParameters();
        String authorization = Base64.encode((userAgentConfig.getSubaccountid()
                + ":" + timestamp).getBytes());
        builder.setParamerTagKey("CallBack");
        builder.add("sig", VoiceUtil.md5(userAgentConfig
                .getSubaccountid()
                + userAgentConfig.getSubpassword() + timestamp));
        builder.add("Authorization", authorization);
        return builder;
    }


    void postCallback(Runnable r) {
        // Posts listener callbacks to the UI thread through ECHandlerHelper.
        ECHandlerHelper.postRunnOnUI(r);
    }

    public void doMakeCallBack(CallBackEntity entity,final OnVoipMakeCallBackListener listener) {
        // Requests a two-party callback through the 'Calls/Callback' REST endpoint. A null entity
        // returns silently, and a null listener is logged and nothing is sent. Every result,
        // errors included, reaches the listener on the UI thread.
        if(entity == null) {
            return;
        }

        resetUserData();

        final String src = entity.getSrc();
        final String dest = entity.getDest();
        final String srcSerNum = entity.getSrcSerNum();
        final String destSerNum = entity.getDestSerNum();
        if(listener == null) {
            ECLog4Util.e(TAG, "OnVoipMakeCallBackListener is null");
            return;
        }
        
        StringBuilder s = Constants.buildSubAccountAuthUrl("Calls/Callback");
        CCPParameters ccpParameters = getCCPParameters();
        // Phone numbers are normalised with getStandardMDN; the serial numbers are sent unchanged.
        ccpParameters.add("from", ECSDKUtils.getStandardMDN(src));
        ccpParameters.add("to", ECSDKUtils.getStandardMDN(dest));
        ccpParameters.add("fromSerNum", srcSerNum);
        ccpParameters.add("customerSerNum", destSerNum);
        ECLog4Util.i(TAG, ccpParameters.toString());
        AsyncECRequestRunner.requestAsyncByHttpPost(s.toString(), ccpParameters, new InnerRequestListener() {
            @Override
            public void onECRequestException(CCPException e) {
                e.printStackTrace();
                postMakeCallBackError(new ECError(String.valueOf(170016),
                        e.getMessage()), src, dest);
            }

            @Override
            public void onComplete(final String tobject) {
                try {
                    // A null parse result is reported as 170000. A '000000' status and any other
                    // status both reach onMakeCallback with the server's code and message, so the
                    // listener must read success from the code.
                    final Response response = ApiParser.doParser(ApiParser.KEY_NETWORK_CALLBACK,
                            new ByteArrayInputStream(tobject.getBytes()));
                    if (response != null) {
                        ECLog4Util.i(TAG, response.toString());
                    }

                    if (listener != null) {
                        
                        if(listener == null || response == null) {// 解析返回错误
                            postMakeCallBackError(
                                    new ECError(String.valueOf(170000), "xml解析失败!")
                                    ,src,dest);
                            return;
                        }
                        
                        if (response.statusCode.equals("000000")) {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onMakeCallback(new ECError(response.statusCode, response.statusMsg), src, dest);
                                }
                            });
                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onMakeCallback(new ECError(response.statusCode, response.statusMsg), src, dest);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // For example, a response with a null statusCode throws in equals and is
                    // reported here as 170009.
                    int error = handleSDKRequestException(e);
                    postMakeCallBackError(new ECError(String.valueOf(error), e.getMessage()), src, dest);
                }
            }
            
            private void postMakeCallBackError(final ECError error , final String src, final String dest) {
                if(listener != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMakeCallback(error, src, dest);
                        }
                    });
                }
            }
        });

    }

    /**
     * Conference number put into bundles built in onMakeCallFailed and handlerVoipEvent; cleared
     * on every release.
     */
    private String mOriginalConferenceNo;

    public void startVoiceCallRecording(String callid, String format) throws CCPRecordException {
        // Requires an active session and a VOICE media type, which is set for outgoing and
        // incoming calls alike; native failures are rethrown as CCPRecordException. The result
        // arrives later through EVENT_RECORD_CALL_VOICE and the record listener.
        if (runningType == ECDevice.RunningType.RunningType_None) {
            throw new CCPRecordException(
                    "The current state of the SDK "
                            + runningType
                            + ", there is no calls in progress.");
        } else {
            if(makeCallType == null || makeCallType != ECDevice.CallType.VOICE) {
                throw new CCPRecordException(
                        "The current call in progress not Voice , that is "
                                + makeCallType);
            }
        }

        try {
            NativeInterface.startRecordVoice(callid, format);
        } catch (Exception e) {
            throw new CCPRecordException("Record Voice error ," + e.getMessage());
        }
    }

    public void stopVoiceCallRecording(String callid) {
        // Errors are printed, not rethrown; completion is reported through the record listener.
        try {
            NativeInterface.stopRecordVoice(callid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int handleSDKRequestException(Exception e) {
        e.printStackTrace();
        ECLog4Util.e(TAG, e.getMessage());
        // Maps a request exception to an error code: the HTTP status for CCPHttpException, 170000
        // for XML parse errors and 170009 for anything else.
        if (e instanceof CCPHttpException) {
            CCPHttpException http = (CCPHttpException) e;
            return http.getStatusCode();
        } else if (e instanceof CCPXmlParserException) {
            return 170000;
        }

        return 170009;
    }

 

    public void release() {
        // Drops all references, static user info included, and clears sInstance so the next
        // getInstance builds a new handler. Afterwards runningType and the UI handler are null, so
        // this instance must not be used for calls, and sendTarget and sendToTarget do nothing.
        try {
            mContext = null;
            runningType = null;
            mTelephonyManager = null;
            makeCallType = null;
            incomingCallType = null;
            runningType = null;
            incomingIntent = null;
            uiCallBackHandler = null;
            mMediaManager = null;
            selfName = null;
            selfPhone = null;
            confpwd = null;
            remoteView = null;
            localView = null;
            isIncomingCall = false;
            callee = null;
            inCominger = null;

            if (voipCallUserInfo != null) {
                voipCallUserInfo = null;
            }

            if (incomingCallIDArray != null) {
                incomingCallIDArray.clear();
            }
            if (outgoingCallIDArray != null) {
                outgoingCallIDArray.clear();
            }
            voipCallUserInfo = null;
            sInstance = null;
        } catch (Exception e) {
        }
    }

    private boolean checkCallToken() {
        // Returns true unconditionally, so the capability check in makeCallByRunningType always
        // passes.
        return true;
    }
}
