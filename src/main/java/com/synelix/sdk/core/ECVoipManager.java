/*
 * Implements the SDK's VoIP call and settings interfaces by forwarding each request. Call-flow
 * operations (make, accept, reject, release, record, video views) go to the native callback
 * handler of the control manager obtained from ECDeviceControl. Device, codec and audio settings
 * call NativeInterface static methods directly. One lazily created instance is handed out by
 * getInstance. Most forwarding methods catch any exception and print or log it, returning null or
 * -1 instead of a result. The snapshot, statistics and DTMF methods read
 * ECControlManager.sInstance and return null, or do nothing, when it is absent.
 */
package com.synelix.sdk.core;

import android.text.TextUtils;
import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.NativeInterface;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.Rotate;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPRecordException;
import com.synelix.sdk.platformtools.VoiceUtil;

public final class ECVoipManager implements ECVoipCallManager, ECVoipSetManager {
	private static final String TAG = "ECVoipManager";
	private static ECVoipManager sInstance;
	
	/**
	 * The first caller to pass both null checks builds the instance inside the lock and returns it
	 * at once; later callers skip the lock.
	 */
	protected static ECVoipManager getInstance() {
		if(null == sInstance) {
			synchronized (ECVoipManager.class) {
				if(null == sInstance) {
					return sInstance = new ECVoipManager();
				}
			}
		}
		return sInstance;
	}
	
	private ECVoipManager() {
		
		ECLog4Util.i(TAG,"ECControlManager init in ECVoipManager");
	}
   
	/**
	 * Any exception is printed and null is returned instead of the handler's string, including
	 * when the control manager or handler is missing.
	 */
	public String makeCall(ECDevice.CallType callType, String sessionid) {
		 try
		    {
		      return ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().makeCall(callType, sessionid);
		    }
		    catch (Exception e)
		    {
			      e.printStackTrace();
		    }
		  return null;
	}
   
  /**
   * Returns the control manager's result, or -1 when no control manager exists or the call throws;
   * in that case the exception message is logged at debug level.
   */
  public int setMute(boolean sendMute)
  {
	  try {
		  if(ECDeviceControl.getInstance().getControlManager()!=null){
			  return ECDeviceControl.getInstance().getControlManager().setMute(sendMute);
		  }
	  } catch (Exception e) {
		  ECLog4Util.d(TAG,"[ECVoipManager -  setMute] "+e.getMessage());
	  }
	  return 	-1;
  }

  /**
   * Uses the same -1 fallback as setMute.
   */
  public int enableLoudSpeaker(boolean enable)
  {
	  try {
		  if(ECDeviceControl.getInstance().getControlManager()!=null){
			  return ECDeviceControl.getInstance().getControlManager().enableLoudsSpeaker(enable);
		  }
	  } catch (Exception e) {
		  ECLog4Util.d(TAG,"[ECVoipManager -  setMute] "+e.getMessage());
	  }
	  return -1;
  }

  /**
   * Exceptions are printed and swallowed, so the caller gets no sign of a failed release;
   * acceptCall, rejectCall, setVideoView and the media-switch methods behave the same way.
   */
  public void releaseCall(String callid)
  {
	  try
	    {
	      ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().releaseCall(callid);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
  }

  /**
   * Has no guard or catch, unlike setMute: if getControlManager returns null, this throws
   * NullPointerException to the caller; getLoudSpeakerStatus is the same.
   */
  public boolean getMuteStatus()
  {
    return ECDeviceControl.getInstance().getControlManager().getMuteStatus();
  }

  public boolean getLoudSpeakerStatus()
  {
    return ECDeviceControl.getInstance().getControlManager().getLoudsSpeakerStatus();
  }

  public CameraInfo[] getCameraInfos()
  {
    return NativeInterface.getCameraInfo();
  }

  public int setShieldMosaic(boolean arg)
  {
    return NativeInterface.SetShieldMosaic(arg);
  }

  public String getCurrentCall()
  {
    return NativeInterface.getCurrentCall();
  }

  /**
   * The codec and audio settings pass the enums' int values straight to NativeInterface, with no
   * guard or catch.
   */
  public void setCodecEnabled(ECDevice.Codec codec, boolean enable)
  {
	  NativeInterface.setCodecEnabled(codec.getValue(), enable);
  }

  public int setAudioConfigEnabled(ECDevice.AudioType audioType, boolean enable, ECDevice.AudioMode audioMode)
  {
    return NativeInterface.setAudioConfig(audioType.getValue(), enable, audioMode.getValue());
  }

  public boolean getAudioConfig(ECDevice.AudioType audioType)
  {
    return NativeInterface.getAudioConfig(audioType.getValue());
  }

  /**
   * Returns a snapshot only when the control manager and its handler exist, the running type is
   * not RunningType_None, and the call was made as VIDEO. The native result is passed back only if
   * it is a VideoSnapshot; otherwise the result is null.
   */
  public VideoSnapshot getLocalVideoSnapshot()
  {
    if ((ECControlManager.sInstance != null) && (ECControlManager.sInstance.getmNativeCallBackHandler() != null) && (ECControlManager.sInstance.getmNativeCallBackHandler().getRunningType() != ECDevice.RunningType.RunningType_None) && (ECControlManager.sInstance.getmNativeCallBackHandler().getMakeCallType() == ECDevice.CallType.VIDEO) && (ECControlManager.sInstance != null))
    {
      Object o = ECControlManager.sInstance.getLocalVideoSnapshot(getCurrentCall());
      if (o == null) {
        return null;
      }
      if ((o instanceof VideoSnapshot)) {
        return (VideoSnapshot)o;
      }
    }
    return null;
  }

  /**
   * Uses the same gate as getLocalVideoSnapshot, but asks for the remote side of the current call.
   */
  public VideoSnapshot getRemoteVideoSnapshot()
  {
    if ((ECControlManager.sInstance != null) && (ECControlManager.sInstance.getmNativeCallBackHandler() != null) && (ECControlManager.sInstance.getmNativeCallBackHandler().getRunningType() != ECDevice.RunningType.RunningType_None) && (ECControlManager.sInstance.getmNativeCallBackHandler().getMakeCallType() == ECDevice.CallType.VIDEO) && (ECControlManager.sInstance != null))
    {
     Object o = ECControlManager.sInstance.getRemoteVideoSnapshot(getCurrentCall());
      if (o == null) {
        return null;
      }
      if ((o instanceof VideoSnapshot)) {
        return (VideoSnapshot)o;
      }
    }
    return null;
  }

  /**
   * Example: "abc" is replaced by getCurrentCall(), while "1024" is kept as it is. A null or empty
   * id skips the fallback and returns null at the next check.
   */
  public NetworkStatistic getNetworkStatistic(String callid)
  {
    // a non-numeric call id falls back to the current call
    if ((!TextUtils.isEmpty(callid)) && (!callid.matches("[0-9]+"))) {
      callid = getCurrentCall();
    }
    if ((ECControlManager.sInstance != null) && (!TextUtils.isEmpty(callid)))
    {
     String trafficStats = ECControlManager.sInstance.getNetworkStatistic(callid);
     ECLog4Util.d(TAG,"callid : "+callid+" , trafficStats: "+trafficStats);
      // Empty stats text means there is no data; otherwise VoiceUtil parses the text into a
      // NetworkStatistic.
      if (TextUtils.isEmpty(trafficStats)) {
        return null;
      }

      return VoiceUtil.parserTrafficStats(trafficStats);
    }

    return null;
  }

  public void makeCallBack(CallBackEntity arg, OnVoipMakeCallBackListener arg1)
  {
	  ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().doMakeCallBack(arg, arg1);
   
  }

  /**
   * Does nothing when ECControlManager.sInstance is null.
   */
  public void sendDTMF(String xcallid, char dtmf)
  {
    if (ECControlManager.sInstance != null)
      ECControlManager.sInstance.sendDTMF(xcallid, dtmf);
  }

  public void acceptCall(String callid)
  {
	  try
	    {
	      ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().acceptCall(callid);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
  }

  /**
   * Sends callType as its int value to the control manager itself, not to the native handler.
   */
  public void requestSwitchCallMediaType(String callid, ECDevice.CallType callType)
  {
	  try
	    {
		  ECDeviceControl.getInstance().getControlManager().updateCallMedia(callid, callType.getValue());
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
 }

  /**
   * confirm is passed unchanged to answerCallMediaUpdate.
   */
  public void responseSwitchCallMediaType(String callid, int confirm)
  {
	  try
	    {
	      ECDeviceControl.getInstance().getControlManager().answerCallMediaUpdate(callid,confirm);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
 }

  public void rejectCall(String callid, int reason)
  {
	  try
	    {
	      ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().rejectCall(
	    	         callid, reason);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
 }

  public void setVideoView(SurfaceView localSurface, SurfaceView remoteSurface)
  {
	  try
	    {
	      ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().setVideoView(localSurface, remoteSurface);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
 }

  /**
   * Logs every parameter, then passes rotate as its int value to the native layer.
   */
  public void selectCamera(int cameraIndex, int capabilityIndex, int frameRate, Rotate rotate, boolean useFrontCamera)
  {
    ECLog4Util.i(TAG,"[ECVoipManager - selectCamera] cameraIndex: " + cameraIndex + ", capabilityIndex: " + capabilityIndex + ", fps: " + frameRate + ", rotate: " + rotate + " , force:" + useFrontCamera);
    NativeInterface.selectCamera(cameraIndex, capabilityIndex, frameRate, rotate.getValue(), useFrontCamera);
  }

  /**
   * Maps the native media type: 0 gives VOICE, 1 gives VIDEO, and any other value gives null.
   */
  public ECDevice.CallType getCallType(String sessionId)
  {
    int type = NativeInterface.getCallMeidaType(sessionId);
    if (type == 0) {
      return ECDevice.CallType.VOICE;
    }
    if (type == 1) {
      return ECDevice.CallType.VIDEO;
    }
    return null;
  }

  /**
   * Any failure to start is thrown as CCPRecordException; stopVoiceCallRecording only prints its
   * errors.
   */
  public void startVoiceCallRecording(String callId, String recordFilePath) throws CCPRecordException
  {
	  try{
		  ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().startVoiceCallRecording(callId, recordFilePath);
	  }catch(CCPRecordException e){
		  throw e;
	  }catch(Exception e){
			e.printStackTrace();
			throw new CCPRecordException(e.getMessage());
		 }
  }

  public void stopVoiceCallRecording(String callId)
  {
	  try{
		  ECDeviceControl.getInstance().getControlManager().getmNativeCallBackHandler().stopVoiceCallRecording(callId);
		  }catch(Exception e){
				e.printStackTrace();
			 }
  }

  public void setVideoBitRates(int rates)
  {
    ECLog4Util.i(TAG,"[ setVideoBitRates] bitrates: " + rates);
    NativeInterface.setVideoBitRates(rates);
  }

  public boolean getCodecEnabled(ECDevice.Codec type)
  {
    ECLog4Util.i(TAG,"[ getCodecEnabled] type: " + type);
    return NativeInterface.getCodecEnabled(type.getValue());
  }

  /**
   * Reads the native int code for the audio type, then maps it through that type's table. Codes
   * outside a table fall back to a default. For example, NS code 7 gives kNsDefault, while AGC or
   * EC code 9 gives kAgcUnchanged or kEcUnchanged. A type other than NS, AGC or EC leaves mode
   * null.
   */
  public ECDevice.AudioMode getAudioConfigMode(ECDevice.AudioType type)
  {
    int code = getAudioConfigMode(type.getValue());
    ECDevice.AudioMode mode = null;
    if (type == ECDevice.AudioType.AUDIO_NS)
      switch (code)
      {
      case 0:
        mode = ECDevice.AudioMode.kNsUnchanged;
        break;
      case 1:
        mode = ECDevice.AudioMode.kNsDefault;
        break;
      case 2:
        mode = ECDevice.AudioMode.kNsConference;
        break;
      case 3:
        mode = ECDevice.AudioMode.kNsLowSuppression;
        break;
      case 4:
        mode = ECDevice.AudioMode.kNsModerateSuppression;
        break;
      case 5:
        mode = ECDevice.AudioMode.kNsHighSuppression;
        break;
      case 6:
        mode = ECDevice.AudioMode.kNsVeryHighSuppression;
        break;
      default:
        mode = ECDevice.AudioMode.kNsDefault;
      }
    else if (type == ECDevice.AudioType.AUDIO_AGC)
      switch (code)
      {
      case 0:
        mode = ECDevice.AudioMode.kAgcUnchanged;
        break;
      case 1:
        mode = ECDevice.AudioMode.kAgcDefault;
        break;
      case 2:
        mode = ECDevice.AudioMode.kAgcAdaptiveAnalog;
        break;
      case 3:
        mode = ECDevice.AudioMode.kAgcAdaptiveDigital;
        break;
      case 4:
        mode = ECDevice.AudioMode.kAgcFixedDigital;
        break;
      default:
        mode = ECDevice.AudioMode.kAgcUnchanged;
      }
    else if (type == ECDevice.AudioType.AUDIO_EC)
      switch (code)
      {
      case 0:
        mode = ECDevice.AudioMode.kEcUnchanged;
        break;
      case 1:
        mode = ECDevice.AudioMode.kEcDefault;
        break;
      case 2:
        mode = ECDevice.AudioMode.kEcConference;
        break;
      case 3:
        mode = ECDevice.AudioMode.kEcAec;
        break;
      case 4:
        mode = ECDevice.AudioMode.kEcAecm;
        break;
      default:
        mode = ECDevice.AudioMode.kEcUnchanged;
      }
    return mode;
  }

  /**
   * Private overload keyed by the raw int type; the enum overload above converts its type and
   * calls this one.
   */
  private int getAudioConfigMode(int type)
  {
    ECLog4Util.i(TAG,"[ getAudioConfigMode] type: " + type);
    return NativeInterface.getAudioConfigMode(type);
  }

  /**
   * The public RTP dump methods delegate to the private Impl methods, which log the arguments and
   * return the native result unchanged.
   */
  public int startRtpDump(String callId, int media, String path, int direction)
  {
    return startRtpDumpImpl(callId, media, path, direction);
  }

  public int stopRtpDump(String callId, int media, int direction)
  {
    return stopRtpDumpImpl(callId, media, direction);
  }

	  private int startRtpDumpImpl(String callId, int media, String path, int direction)
	  {
	    ECLog4Util.i(TAG,"[ startRtpDump] callid: " + callId + ", mediaType:" + media + ", fileName:" + path + ", direction:" + direction);
	    return NativeInterface.startRtpDump(callId, media, path, direction);
	  }

	  private int stopRtpDumpImpl(String callId, int media, int direction)
	  {
		 ECLog4Util.i(TAG,"[ stopRtpDump] callid: " + callId + ", mediaType:" + media + ", direction:" + direction);
	    return NativeInterface.stopRtpDump(callId, media, direction);
	  }
}
