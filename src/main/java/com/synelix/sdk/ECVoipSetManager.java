/*
 * Declares the device and media settings of VoIP calls: mute and loudspeaker, camera choice and
 * the local and remote video surfaces, video snapshots, per-call network statistics, codec and
 * audio-processing switches, the video bit rate, and call recording and RTP dumps. Methods that
 * act on one call name it by its call id.
 */
package com.synelix.sdk;

import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.exception.CCPRecordException;

/**
 * Device, media and codec settings of VoIP calls.
 */
public interface ECVoipSetManager {

    int setMute(boolean mute);

    boolean getMuteStatus();

    int enableLoudSpeaker(boolean enable);

    boolean getLoudSpeakerStatus();

    CameraInfo[] getCameraInfos();

    /**
     * Camera, capability and frame rate are plain ints, while the rotation comes as a Rotate
     * value.
     */
    void selectCamera(int cameraIndex, int capabilityIndex, int frameRate, Rotate rotate, boolean useFrontCamera);

    void setVideoView(SurfaceView localSurface, SurfaceView remoteSurface);

    int setShieldMosaic(boolean enable);

    VideoSnapshot getLocalVideoSnapshot();

    VideoSnapshot getRemoteVideoSnapshot();

    NetworkStatistic getNetworkStatistic(String callid);

    void setCodecEnabled(ECDevice.Codec codec, boolean enable);

    boolean getCodecEnabled(ECDevice.Codec codec);

    /**
     * The audio setting takes both an on/off flag and an ECDevice.AudioMode for one audio type;
     * the on/off state and the mode have separate getters.
     */
    int setAudioConfigEnabled(ECDevice.AudioType audioType, boolean enable, ECDevice.AudioMode audioMode);

    boolean getAudioConfig(ECDevice.AudioType audioType);

    ECDevice.AudioMode getAudioConfigMode(ECDevice.AudioType audioType);

    void setVideoBitRates(int rates);

    /**
     * Starting a recording is the only method here that declares a checked exception,
     * CCPRecordException, so callers must handle it.
     */
    void startVoiceCallRecording(String callId, String recordFilePath) throws CCPRecordException;

    void stopVoiceCallRecording(String callId);

    /**
     * Both RTP dump calls name the call, the media and the direction; only the start call takes a
     * file path.
     */
    int startRtpDump(String callId, int media, String path, int direction);

    int stopRtpDump(String callId, int media, int direction);
}
