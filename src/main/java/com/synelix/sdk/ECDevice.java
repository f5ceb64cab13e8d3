package com.synelix.sdk;

import android.content.Context;

import com.synelix.sdk.core.ECDeviceControl;

/**
 * Entry point of the SDK: initialize binds ECClientService (declared non-exported in the app's
 * manifest) and reports through InitListener; login connects the account; the managers are
 * available once initialized.
 */
public class ECDevice {

    public static void initialize(Context context, InitListener listener) {
        ECDeviceControl.getInstance().initialize(context, listener);
    }

    public static boolean isInitialized() {
        return ECDeviceControl.getInstance().isInitialized();
    }

    public static void login(ECInitialize initialize, OnInitializeListener listener) {
        ECDeviceControl.getInstance().login(initialize, listener);
    }

    public static void logout(OnLogoutListener listener) {
        ECDeviceControl.getInstance().logout(listener);
    }

    public static void unInitialize() {
        ECDeviceControl.getInstance().shutdown();
    }

    public static ECChatManager getECChatManager() {
        return ECDeviceControl.getInstance().getECChatManager();
    }

    public static ECGroupManager getECGroupManager() {
        return ECDeviceControl.getInstance().getECGroupManager();
    }

    public static ECVoipCallManager getECVoipCallManager() {
        return ECDeviceControl.getInstance().getEcVoipCallManager();
    }

    public static ECVoipSetManager getECVoipSetManager() {
        return ECDeviceControl.getInstance().getEcVoipSetManager();
    }

    /**
     * Outcome of initialize.
     */
    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    /**
     * Passed with login; the connection result arrives through OnECDeviceConnectListener.
     */
    public interface OnInitializeListener {
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public enum ECDeviceState {
        ONLINE,
        OFFLINE
    }

    /**
     * Media of a call; the value is the native media type (0 voice, 1 video).
     */
    public enum CallType {
        VOICE(0),
        VIDEO(1);

        private final int value;

        CallType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What the SDK is busy with; the value is used in log lines.
     */
    public enum RunningType {
        RunningType_None("none"),
        RunningType_Voip("voip"),
        RunningType_Interphone("interphone"),
        RunningType_ChatRoom("chatroom"),
        RunningType_VideoConference("videoconference");

        private final String value;

        RunningType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Why a call failed: status is the server's reason code that maps to it.
     */
    public enum Reason {
        UNKNOWN(0, 0),
        NOTRESPONSE(1, 175001),
        NOTFOUND(2, 175404),
        TIME_OUT(3, 175408),
        CALLMISSED(4, 175409),
        BUSY(5, 175486),
        DECLINED(6, 175603),
        AUTHFAILED(7, 175002),
        AUTHADDRESSFAILED(8, 175700),
        CALLERSAMECALLED(9, 175704),
        MAINACCOUNTPAYMENT(10, 175710),
        SUBACCOUNTPAYMENT(11, 175705),
        VERSIONNOTSUPPORT(12, 175505),
        MAINACCOUNTINVALID(13, 175702),
        OTHERVERSIONNOTSUPPORT(14, 170014),
        MEDIACONSULTFAILED(15, 175488),
        CONFERENCE_NOT_EXIST(16, 175707),
        PASSWORD_ERROR(17, 175708);

        private final int value;
        private final int status;

        Reason(int value, int status) {
            this.value = value;
            this.status = status;
        }

        public int getValue() {
            return value;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Audio processing families: automatic gain control, echo cancellation, noise suppression.
     */
    public enum AudioType {
        AUDIO_AGC(0),
        AUDIO_EC(1),
        AUDIO_NS(2);

        private final int value;

        AudioType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Mode of one AudioType; the value is the native code within its family.
     */
    public enum AudioMode {
        kNsUnchanged(0),
        kNsDefault(1),
        kNsConference(2),
        kNsLowSuppression(3),
        kNsModerateSuppression(4),
        kNsHighSuppression(5),
        kNsVeryHighSuppression(6),
        kAgcUnchanged(0),
        kAgcDefault(1),
        kAgcAdaptiveAnalog(2),
        kAgcAdaptiveDigital(3),
        kAgcFixedDigital(4),
        kEcUnchanged(0),
        kEcDefault(1),
        kEcConference(2),
        kEcAec(3),
        kEcAecm(4);

        private final int value;

        AudioMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codecs the engine can switch on or off; the value is the native codec index.
     */
    public enum Codec {
        Codec_iLBC(0),
        Codec_G729(1),
        Codec_PCMU(2),
        Codec_PCMA(3),
        Codec_VP8(4),
        Codec_H264(5),
        Codec_SILK8K(6),
        Codec_AMR(7),
        Codec_SILK16K(8);

        private final int value;

        Codec(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
