/*
 * Singleton that drives a native calling and messaging engine. getInstance builds the one instance
 * and runs initialize, which registers eventCallBack with NativeInterface and sets up audio.
 * connect then stores the listeners from ECInitialize, opens a log file and asynchronously fetches
 * a soft switch address over HTTP; a good reply is parsed into a SoftSwitch and handed to
 * NativeInterface to register. Native events come back through eventCallBack into
 * NativeCallBackHandler, which calls onConnect, onDisconnectError, onLogout or onMessageSendReport
 * here, and these forward to the stored listeners on the UI thread. The other public methods pass
 * straight through to NativeInterface for calls, media and network settings.
 */
package com.synelix.sdk.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECInitialize;
import com.synelix.sdk.OnChatReceiveListener;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.ECClientException;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.net.innerparse.SoftswitchParserManager;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.UserAgentUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class ECControlManager implements NativeCallBackHandler.InnerOnServerConnectListener{
	
	  public static final String NS = "com.ccp.phone.ns";
	    public static final String CBSTATE = "com.ccp.phone.cbstate";
	    public static final String SENDER = "com.ccp.phone.sender";
	    public static final String MESSAGE = "com.ccp.phone.message";
	    public static final String MEDIA_MESSAGE = "com.ccp.phone.mediamsg";
	    public static final String SELFPHONE = "com.ccp.phone.selfphone";
	    public static final String DESTPHONE = "com.ccp.phone.destphone";
	    public static final String CLOOPEN_REASON = "com.ccp.phone.cloopenreason";
	    public static final String REASON = "com.ccp.phone.reason";
	    public static final String MSGID = "com.ccp.phone.msgid";
	    public static final String APN = "com.ccp.phone.apn";
	    public static final String DESTIONATION = "com.ccp.phone.destionation";
	    public static final String DEVICES_ARRAY = "com.ccp.phone.devices";
	    public static final String VOICE_AMPLITUDE = "com.ccp.phone.amplitude";
    private static final String TAG = "ECSDK.ECControlManager";
	
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads; destroy resets it to null and setFirewallPolicy uses it as a liveness
	 * check.
	 */
	public volatile static ECControlManager sInstance;

	UserAgentConfig userAgentConfig;
	
	ECInitialize initialize;
	

	/**
	 * Set only after a soft switch reply has parsed without error, so it stays null until connect
	 * has succeeded that far.
	 */
	private SoftSwitch mSwitch;

	
	/**
	 * Only one send listener is held: each sendTextMessage call replaces it, and
	 * onMessageSendReport uses it only as a non-null gate.
	 */
	private ECChatManager.OnSendMessageListener mOnSendMessageListener;
	
	/**取回调监听消息离线消息**/
    protected OnChatReceiveListener mChatReceiveListener;
    /**注册回调监听**/
    private ECDevice.OnECDeviceConnectListener mConnectListener;
    /**注销回调监听**/
    private ECDevice.OnLogoutListener mLogoutListener;
    /**网络拨打电话回调监听**/
    protected OnVoipListener  onECVoipListener;
    /**通话记录回调监听**/
    protected OnVoipListener.OnCallRecordListener callRecordListener;

	CallCommandHandler callCommandHandler;
	
	Context mContext;
	
	NativeCallBackHandler mNativeCallBackHandler;

	
	/**
	 * Fallback posted by disconnect: if no logout event arrives from the native layer within the
	 * delay, it calls onLogout itself so the logout listener is still notified.
	 */
	private final Runnable disconnect = new Runnable() {
		@Override
		public void run() {
			onLogout();
		}
	};
	
	/**
	 * 初始化话音服务
	 * @param context 上下文
	 */
	private ECControlManager(Context context){
		mContext = context;
		// Passes this instance to the handler as its connect listener, which is how native events
		// reach onConnect, onDisconnectError, onLogout and onMessageSendReport below.
		mNativeCallBackHandler = NativeCallBackHandler.getInstance(context,this);
		ECLog4Util.v(TAG, "ECControlManager constructor ");
	}
	
	/**
	 * Double-checked locking: the new instance is stored in sInstance only after initialize
	 * succeeds, so a failed initialize leaves sInstance null and the next call tries again. Only
	 * the context from the call that builds the instance is kept.
	 */
	protected static ECControlManager getInstance(Context context) throws ECClientException{
		 if (sInstance == null) {
			 synchronized (ECControlManager.class) {
				 if (sInstance == null ) {
					 ECControlManager instance = new ECControlManager(context);
					 try{
						 instance.initialize();
					 }catch(ECClientException e){
						 e.printStackTrace();
						 throw e ;
					 }
					 sInstance = instance;
				 }
			 }
		  }
		  return sInstance;
	}

	public NativeCallBackHandler getmNativeCallBackHandler() {
		return mNativeCallBackHandler;
	}

	/**
	 * Every call overwrites the listeners and config from any earlier call. The method returns
	 * before the address query finishes; success or failure is reported later through
	 * mConnectListener.
	 */
	public void connect(final ECInitialize params, ECDevice.OnInitializeListener listener){
		 this.initialize = params;
		 userAgentConfig = new UserAgentConfig(initialize.getInitializeParams());
        mChatReceiveListener = initialize.getOnChatReceiveListener();
		mConnectListener = initialize.getOnDeviceConnectListener();
        onECVoipListener = initialize.getOnECVoipListener();
        callRecordListener = initialize.getOnCallRecordListener();

        // 设置日志路径及生成日志文件名称
        File f = new File(Environment.getExternalStorageDirectory(),
                userAgentConfig.getSid() + ".log");
        // The log file sits in the external storage root and is named after the sid; if it can't
        // be created the exception is only printed and the connection still goes ahead.
        try {
            f.createNewFile();
            ECLog4Util.setOutputPath(f.getAbsolutePath(), "sdk", userAgentConfig.getSid());
            }catch (IOException e){
              e.printStackTrace();
            }

        Constants.setUserAgentConfig(userAgentConfig);
        doQuerySoftSwitchAddress();
	}

    /**
     * Asks the native layer to disconnect, then arms the fallback 10000 ms later; a logout event
     * that arrives earlier goes to onLogout, which cancels the fallback.
     */
    public void disconnect(ECDevice.OnLogoutListener listener){
        mLogoutListener = listener;
        NativeInterface.disConnectToCCP();
        ECHandlerHelper.postDelayedRunnOnUI(disconnect,10000);
    }

    public void destroy(){
        // Runs even when there is no live instance; the field clearing below happens only when
        // sInstance is set, and after it the next getInstance builds and initializes a new
        // instance.
        NativeInterface.unInitialize();

        if (sInstance == null) {
            return;
        }

        initialize = null;
        userAgentConfig = null;
        mNativeCallBackHandler = null;
        mConnectListener = null;
        mOnSendMessageListener = null;
        mChatReceiveListener = null;
        mLogoutListener = null;
        onECVoipListener = null;
        sInstance = null;

    }

    protected void initialize() throws ECClientException {
        // The native layer finds the callback by this method name and JNI signature, (int, String,
        // byte[], int) returning Object, so eventCallBack's name and parameter list must match
        // both exactly.
        NativeInterface.setCallBackParams(this,"eventCallBack","(ILjava/lang/String;[BI)Ljava/lang/Object;");
        // The callback and audio context are set before NativeInterface.initialize is called.
        NativeInterface.setAudioContext(mContext);

        NativeInterface.initialize();
        NativeInterface.setTraceFlag(false);
        NativeInterface.setLogLevel(2);
        IMNativeObject.initIMNative();
        NativeInterface.setDtxEnabled(true);
        // Selects the AUDIO_EC audio type in the kEcAecm mode; the boolean turns that setting on.
        NativeInterface.setAudioConfig(ECDevice.AudioType.AUDIO_EC.getValue(),true, ECDevice.AudioMode.kEcAecm.getValue());

    }
	
    // 由本地层通过方法名回调
    public Object eventCallBack(
    		int event, String id, byte[] content, int state){
    	// The length is logged only when there is content, since a null array has none.
    	if (content != null) {
    		ECLog4Util.d(TAG, "[ECCallControllerManager - eventCallBack] event： "+event+" , length : "+ (content.length)+" ,state: "+state);
    	}
    	// The second log decodes the content with the platform charset; any exception there is
    	// swallowed so a logging failure never stops the event from being dispatched.
    	try {
            ECLog4Util.d(TAG, "[ECCallControllerManager - eventCallBack]  event: " + event + ", id: "
                    + id + ", message: " + ((content != null) ? new String(content) : null) + ", state: " + state);
        } catch (Exception e) {
        }
    	// The handler's return value goes back to the native caller unchanged.
    	return mNativeCallBackHandler.eventCallBack(event, id, content, state);
    }


    protected void postCommand(Runnable run) {
        getCallCommandHandler().postCommand(run);
    }
    
    protected CallCommandHandler getCallCommandHandler() {
        // Created lazily on first use and then reused for every later command.
        if(callCommandHandler == null) {
        	callCommandHandler = new CallCommandHandlerImpl();
        }
        return callCommandHandler;
    }
	
	public boolean checkNormalSoftAddress() {
        // Returns false until a soft switch reply has been stored; after that the SoftSwitch
        // decides.
        if(mSwitch != null) {
            return mSwitch.validate();
        } else {
            return false;
        }
    }
	
	public void doQuerySoftSwitchAddress() {
		// Does nothing before connect or after destroy, because userAgentConfig is null then.
		if(userAgentConfig == null) {
			return ;
		}
		doQuerySoftSwitchAddress(userAgentConfig.getPrivateCloud(), userAgentConfig.getSid(), userAgentConfig.getSubaccountid(), userAgentConfig.getSubpassword());
	}	
	
	private void doQuerySoftSwitchAddress(String privateCloud, String agentId, String accountId, String password) {
		// The same timestamp goes into both the signature and the Authorization header, so both
		// describe the same moment.
		String now = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		StringBuilder sb = Constants.buildMatrixUrl("Switchs");
		if(!TextUtils.isEmpty(privateCloud)) {
			sb.append("/").append(privateCloud);
		}
		// The signature is the MD5 of accountId, password and timestamp joined with nothing
		// between them.
		sb.append("?sig="+VoiceUtil.md5(accountId+password+now));
        sb.append("&deviceNo=" + VoiceUtil.createDeviceNo(mContext));
        sb.append("&ua=" + Base64.encode(UserAgentUtils.getUser_Agent(mContext).getBytes()));
		final String authorization = accountId + ":" + now;
		// The header is Base64 of "accountId:timestamp"; with accountId "a1" and timestamp "T" it
		// encodes the text "a1:T".
		String ah = Base64.encode(authorization.getBytes());
		CCPParameters params = new CCPParameters();
		params.add("Authorization", ah);
		
		String method = "GET";
		boolean isHS = false;
		// Whenever privateCloud is non-empty it was appended to the URL above, so this test holds.
		// The request then changes from GET to POST and carries the validate and voip password
		// values under the Switch tag.
		if(!TextUtils.isEmpty(privateCloud) && sb.indexOf(privateCloud) != -1) {
			isHS = true;
			method = "POST";
			params.setParamerTagKey("Switch");
			params.add("validate", userAgentConfig.getValidate());
			params.add("voippwd", userAgentConfig.getPassword());
		}
		AsyncECRequestRunner.requestAsyncForEncrypt(sb.toString(), params,method,isHS, new InnerRequestListener() {
			@Override
			public void onECRequestException(CCPException e) {
				e.printStackTrace();
				// A transport failure is reported through the same UI-thread disconnect path as a
				// parse error.
				onDisconnectError(170016);
			}

			@Override
			public void onComplete(String content) {
				try {
					SoftswitchParserManager spm = SoftswitchParserManager.getInstance();
					// A body containing "clpss" is parsed with the multi-address parser; any other
					// body uses the single-address parser.
					Response response = spm.doParser(content.contains("clpss") ? ParseMatrix.KEY_MULTI_SOFTSWITCH_ADDRESS : ParseMatrix.KEY_SOFTSWITCH_ADDRESS, new ByteArrayInputStream(content.getBytes()));
					if(response == null) {
						ECLog4Util.e(TAG, "get soft address return null.");
						postDisconnectErrorWithMsg(String.valueOf(170000), "返回包体错误");
						return ;
					}
					if(response.isError()) {
						ECLog4Util.e(TAG, "get soft address return errors: " + response.statusCode);
						postDisconnectErrorWithMsg(response.statusCode, response.statusMsg);
					} else {
						// The cast relies on the parser returning a SoftSwitch for a response that
						// is not an error; if it doesn't, the exception is caught below and
						// reported with code 170009.
						mSwitch = (SoftSwitch) response;
						ECLog4Util.d(TAG, "nwgid " + mSwitch.getNetworkGroupId());
						// The network group id is handed to the native layer before registration
						// starts.
						NativeInterface.SetNetworkGroupId(mSwitch.getNetworkGroupId());
						register(mSwitch);
					}
				} catch (Exception e) {
					e.printStackTrace();
					postDisconnectErrorWithMsg(String.valueOf(170009), e.getMessage());
				}
			}
		});
	}
	
	private void register(SoftSwitch softSwitch) {
		int rs = NativeInterface.connectToCCPWithXML(softSwitch.toXMLBody(), 
				userAgentConfig.getSid(), 
				userAgentConfig.getPassword(), softSwitch.getControl());
		// A non-zero return means the native layer refused the request at once. Zero means only
		// that registration started; the result arrives later through onConnect or
		// onDisconnectError.
		if(rs != 0) {
			postDisconnectErrorWithMsg(String.valueOf(170002), "注册返回错误码");
			return ;
		}
		ECLog4Util.i(TAG, "[ECCallControllerManager - register] post register, sid: "
				+ userAgentConfig.getSid());
	}
	
	public ECDevice.ECDeviceState getDeviceState(){
		return Constants.getDeviceLineState();
	}
	
	
	@Override
	public void onConnect() {
		// The listener is read when the posted task runs on the UI thread, not when it is posted,
		// so a listener cleared by destroy in between is not called.
		ECHandlerHelper.postRunnOnUI(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null) {
					ECLog4Util.i(TAG,"onConnect");
					mConnectListener.onConnect();
				}
			}
		});
	}

	@Override
	public void onDisconnectError(int error) {
		 postDisconnectErrorWithMsg(String.valueOf(error), "");
	}

	void onNetworkChanged() {
	}

	void postDisconnectErrorWithMsg(String error, String msg) {
		// The code and message are wrapped into one ECError; onDisconnectError passes an empty
		// message.
		final ECError disconnct = new ECError(error, msg);
		ECHandlerHelper.postRunnOnUI(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null) {
					ECLog4Util.i(TAG,"onDisconnect");
					mConnectListener.onDisconnect(disconnct);
				}
			}
		});
	}
	
	public String sendTextMessage(String receiver, String text,
			String subapp,
			ECChatManager.OnSendMessageListener mOnSendMessageListener) {
		// Replaces the listener from any earlier send, then returns whatever string the native
		// send gives back.
		this.mOnSendMessageListener = mOnSendMessageListener;
		return NativeInterface.sendTextMessage(receiver, text,subapp);
	}

	@Override
	public void onMessageSendReport(String sender, String msgId, int seccess) {
		if (mOnSendMessageListener != null){
			// The report goes to ECMessageManager, not to the stored listener; it is dropped if no
			// send listener has been set.
			ECMessageManager.getInstance().onMessageSendReport(sender, msgId, seccess);
		}
	}

	@Override
	public void onLogout() {
		// Cancels any pending fallback from disconnect, so a logout event that arrives first does
		// not trigger the fallback later.
		ECHandlerHelper.removeCallbacksRunnOnUI(disconnect);
		if(mLogoutListener!=null){
			mLogoutListener.onLogout();
		}
	}
	
	/**
	 * 是否版本支持服务器支持 音视频通话 视频监控
	 * @param type
	 * @return
	 */
	protected boolean getVersionSupport(int type){
		// The version string is split on '#' into parts such as "voice=true"; type 0 picks the
		// part starting with "voice", type 1 the one starting with "video", and the last match
		// wins. An empty version string gives true. For "voice=true#video=false" with type 1, the
		// match is ["video","false"] and the result is false.
		try {
			String version = getVersion();
			ECLog4Util.e(TAG,"version not support"+version);
			if (TextUtils.isEmpty(version)) {
				return true;
			}
			
			String [] versions = null;
			String [] result = version.split("#");
			for (int i = 0; i < result.length; i++) {
				switch (type) {
				case 0:
					if(result[i].startsWith("voice")){
						versions = result[i].split("=");
					}
					break;
				case 1:
					if(result[i].startsWith("video")){
						versions = result[i].split("=");
					}
					break;
				default:
					break;
				}
			}
			
			// Boolean.valueOf gives true only for "true" in any letter case. If no part matched,
			// or the type is neither 0 nor 1, versions is null and the exception is caught, so the
			// method returns false.
			return Boolean.valueOf(versions[1]);
		} catch (Exception e) {
			return false;
		}
	}
	
	public String getVersion(){
    	return NativeInterface.getVersion();
    }
    
    public int setMute(boolean on){
    	ECLog4Util.i(TAG, "[ECControllerManager - setMute] on/off: "+on);
    	return NativeInterface.setMute(on);
    }
    
    public boolean getMuteStatus() {
    	return NativeInterface.getMuteStatus();
    }
    
    public int enableLoudsSpeaker(boolean enabled) {
    	ECLog4Util.i(TAG, "[ECControllerManager - enableLoudsSpeaker] enable: "+enabled);
    	return NativeInterface.enableLoudsSpeaker(enabled);
    }
    
    public boolean getLoudsSpeakerStatus() {
    	return NativeInterface.getLoudsSpeakerStatus();
    }
    
    public int setFirewallPolicy(int policy) {
    	// Returns -1 when no instance is live; otherwise it returns the native result.
    	if (sInstance == null) {
			return -1;
		}
    	return NativeInterface.SetFirewallPolicy(policy);
    }
    
    public void setNetworkType(int type, boolean fastReconn, boolean restart) {
    	ECLog4Util.i(TAG, "[ECControllerManager - setNetworkType] type: " + type + ", connected: " + fastReconn + ", reconnect: " + restart);
    	NativeInterface.setNetworkType(type, fastReconn, restart);
    }
    
    /**
     * 获取当前呼叫通路信息 
     * @param sessionId
     * @return
     */
    public String getNetworkStatistic(String sessionId) {
    	ECLog4Util.i(TAG, "[ECControllerManager - getNetworkStatistic] callid: "+sessionId);
    	return NativeInterface.getNetworkStatistic(sessionId);
    }
    
    /**
     * 获取本地视频快照
     * @param sessionId
     * @return
     */
    public Object getLocalVideoSnapshot(String sessionId) {
    	ECLog4Util.i(TAG, "[ECControllerManager - getLocalVideoSnapshot] callid: "+sessionId);
    	return NativeInterface.getLocalVideoSnapshot(sessionId);
    }
    
    /**
     * 获取对方视频快照
     * @param sessionId
     * @return
     */
    public Object getRemoteVideoSnapshot(String sessionId) {
    	ECLog4Util.i(TAG, "[ECControllerManager - getRemoteVideoSnapshot] callid: "+sessionId);
    	return NativeInterface.getRemoteVideoSnapshot(sessionId);
    }
    
    public int setVideoView(Object local, Object remote) {
    	// local must not be null, because its class name is read for the log before the native
    	// call.
    	ECLog4Util.i(TAG, "[ECControllerManager - setVideoView] view: "+local.getClass().getSimpleName());
    	return NativeInterface.setVideoView(local, remote);
    }
    
    /**
     * 使用双音频多频编码发送DTMF
     * @param sessionId
     * @param toneTones
     * @return
     */
    public int sendDTMF(String sessionId, char toneTones) {
    	ECLog4Util.i(TAG, "[ECControllerManager - sendDTMF] callid: "+sessionId +" ,dtmf:"+toneTones);
    	return NativeInterface.sendDTMF(sessionId, toneTones);
    }
    
    public int updateCallMedia(String sessionId, int callType) {
    	ECLog4Util.i(TAG, "[ECControllerManager - updateCallMedia] callid: "+sessionId +", request: "+callType);
    	return NativeInterface.updateCallMedia(sessionId, callType);
    }
    
    public int answerCallMediaUpdate(String sessionId, int action) {
    	ECLog4Util.i(TAG, "[ECControllerManager - answerCallMediaUpdate] callid: "+sessionId +", action:"+action);
    	return NativeInterface.answerCallMediaUpdate(sessionId, action);
    }
    
    public String getSelfVoip() {
       // Returns the sid from the current config, or an empty string before connect or after
       // destroy.
       if(userAgentConfig != null) {
    	   return userAgentConfig.getSid();
       }

    	return "";
       
    }

}
