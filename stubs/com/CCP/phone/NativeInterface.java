/*
 * Stand-in for the JNI bridge of the SDK's native VoIP/IM engine (com.CCP.phone.NativeInterface),
 * which no registry serves and whose native library is not here. Every method is plain Java and
 * answers as the engine does when it is not available: setters and actions do nothing, int
 * results are -1 (failure), String and object results are null, boolean queries are false and
 * there are no cameras. The SDK's callers handle these values: connectToCCPWithXML's -1 makes
 * login report onDisconnect (170002), an empty makeCall id fails the call with 170003. No event
 * ever comes back through the callback registered with setCallBackParams.
 */
package com.CCP.phone;

import android.content.Context;

public class NativeInterface {

    private static final int FAILED = -1;

    private NativeInterface() {
    }

    // ---- engine life cycle ----

    public static void setCallBackParams(Object callback, String method, String signature) {
    }

    public static void setAudioContext(Context context) {
    }

    public static void initialize() {
    }

    public static void unInitialize() {
    }

    public static void setTraceFlag(boolean enable) {
    }

    public static void setLogLevel(int level) {
    }

    public static String getVersion() {
        return null;
    }

    // ---- registration ----

    public static int connectToCCPWithXML(String addressXml, String account, String password, String control) {
        return FAILED;
    }

    public static void disConnectToCCP() {
    }

    public static void SetNetworkGroupId(String groupId) {
    }

    public static void setNetworkType(int type, boolean connected, boolean reconnect) {
    }

    public static int SetFirewallPolicy(int policy) {
        return FAILED;
    }

    public static int setUserData(int type, String data) {
        return FAILED;
    }

    public static String getUserData(int type) {
        return null;
    }

    // ---- calls ----

    public static String makeCall(int callType, String called) {
        return null;
    }

    public static void acceptCall(String callId) {
    }

    public static void rejectCall(String callId, int reason) {
    }

    public static void releaseCall(String callId, int reason) {
    }

    public static int pauseCall(String callId) {
        return FAILED;
    }

    public static String getCurrentCall() {
        return null;
    }

    public static int getCallMeidaType(String callId) {
        return FAILED;
    }

    public static int updateCallMedia(String callId, int callType) {
        return FAILED;
    }

    public static int answerCallMediaUpdate(String callId, int action) {
        return FAILED;
    }

    public static int sendDTMF(String callId, char dtmf) {
        return FAILED;
    }

    public static String getNetworkStatistic(String callId) {
        return null;
    }

    public static void startRecordVoice(String callId, String filePath) {
    }

    public static void stopRecordVoice(String callId) {
    }

    public static int startRtpDump(String callId, int mediaType, String fileName, int direction) {
        return FAILED;
    }

    public static int stopRtpDump(String callId, int mediaType, int direction) {
        return FAILED;
    }

    // ---- messages ----

    public static String sendTextMessage(String receiver, String text, String userData) {
        return null;
    }

    // ---- audio ----

    public static void UNInitAudioDevice() {
    }

    public static int setMute(boolean mute) {
        return FAILED;
    }

    public static boolean getMuteStatus() {
        return false;
    }

    public static int enableLoudsSpeaker(boolean enable) {
        return FAILED;
    }

    public static boolean getLoudsSpeakerStatus() {
        return false;
    }

    public static void setDtxEnabled(boolean enable) {
    }

    public static int setAudioConfig(int type, boolean enable, int mode) {
        return FAILED;
    }

    public static boolean getAudioConfig(int type) {
        return false;
    }

    public static int getAudioConfigMode(int type) {
        return FAILED;
    }

    public static void setCodecEnabled(int codec, boolean enable) {
    }

    public static boolean getCodecEnabled(int codec) {
        return false;
    }

    // ---- video ----

    public static CameraInfo[] getCameraInfo() {
        return new CameraInfo[0];
    }

    public static void selectCamera(int cameraIndex, int capabilityIndex, int fps, int rotate, boolean force) {
    }

    public static int setVideoView(Object localView, Object remoteView) {
        return FAILED;
    }

    public static void setVideoBitRates(int bitRates) {
    }

    public static int SetShieldMosaic(boolean enable) {
        return FAILED;
    }

    public static Object getLocalVideoSnapshot(String callId) {
        return null;
    }

    public static Object getRemoteVideoSnapshot(String callId) {
        return null;
    }
}
