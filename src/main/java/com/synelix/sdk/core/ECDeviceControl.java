/*
 * Manages the process-wide SDK entry point. initialize checks the host app's manifest for the
 * required permissions and for a non-exported ECClientService, then binds to that service; on
 * connection it takes the control, audio record, chat, group and VoIP managers from the service's
 * binder. The sdkIniting and sdkInited flags track this lifecycle, and login is allowed only after
 * a successful initialize. shutdown releases the native handler, unbinds and stops the service,
 * and drops the singleton, so the next getInstance builds a fresh one. A map of weak references
 * keyed by UUID lets devices be looked up without keeping them alive.
 */
package com.synelix.sdk.core;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECClientService;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.ECInitialize;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.platformtools.ECApplicationContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * 设备接入点管理器
 *
 */
public class ECDeviceControl {

	static public final String PUBLIC_LOG_TAG = "EC_SDK";
	private volatile static ECDeviceControl sInstence;
	/**
	 * Checked against the permissions the manifest requests, not runtime grants; if any entry is
	 * absent, initialize fails with one message naming every missing permission.
	 */
	private static final String requiredPermissions[] = new String[] {
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK,
			Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.VIBRATE, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE

	};

	protected Context context;
	/**
	 * Values are weak so the map never keeps a device alive; findDeviceByUUID prunes entries whose
	 * device has been collected, and access is guarded by synchronizing on the map itself.
	 */
	protected final Map<UUID, WeakReference<ECDeviceImpl>> devices = new HashMap<UUID, WeakReference<ECDeviceImpl>>();

	protected ECControlManager mControlManager;
	protected AudioRecordManager mECRecordManager;
	protected ECChatManager mChatManager;
	protected ECGroupManager mGroupManager;
	protected ECClientService.ECServiceBinder ecBinder;
	protected ECVoipCallManager ecVoipCallManager;
	protected ECVoipSetManager ecVoipSetManager;
	/**
	 * sdkInited becomes true only in onServiceConnected and is cleared by a disconnect, by a
	 * failed connection or by shutdown.
	 */
	private boolean sdkInited;
	private boolean sdkIniting;
	private ServiceConnection serviceConnection;

	/**
	 * Creates the singleton lazily; shutdown clears it, so a later call returns a new,
	 * uninitialised instance.
	 */
	public static ECDeviceControl getInstance() {
		if (sInstence == null) {
			synchronized (ECDeviceControl.class) {
				if (sInstence == null) {
					sInstence = new ECDeviceControl();
				}
			}
		}
		return sInstence;
	}

	/**
	 * Package-private hook that replaces or clears the singleton.
	 */
	static void setInstance(ECDeviceControl control) {
		sInstence = control;
	}

	/**
	 * Failures are reported through initListener, except an API level below 8, which throws
	 * directly; a call made while already initializing or initialized only reports onError and
	 * leaves the existing state untouched.
	 */
	public void initialize(final Context context, final ECDevice.InitListener initListener) {

		if (isInitialized() || isInitializing()) {
			initListener.onError(new RuntimeException(ECDevice.class.getSimpleName() + ".initialize() already called"));
			return;
		}

		if (Build.VERSION.SDK_INT < 8) {
			throw new RuntimeException("CCP SDK supports the minimum version 8, the current version : " + Build.VERSION.SDK_INT);
		}

		// Set before the checks so that a second call is rejected; the catch block clears it again
		// if a check fails.
		sdkIniting = true;

		try {
			PackageInfo pkgInfo = context
					.getPackageManager()
					.getPackageInfo(
							context.getPackageName(),
							PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);

			// Holds the requested permissions as a set for lookups; when requestedPermissions is
			// null the map is empty, so every required permission is reported missing.
			HashMap<String, Boolean> contextPermissions = new HashMap<String, Boolean>(
					pkgInfo.requestedPermissions != null ? pkgInfo.requestedPermissions.length : 0);
			if (pkgInfo.requestedPermissions != null) {
				for (String perm : pkgInfo.requestedPermissions) {
					contextPermissions.put(perm, true);
				}
			}

			List<String> missingPermissions = new LinkedList<String>();

			for (String perm : requiredPermissions) {
				if (!contextPermissions.containsKey(perm)) {
					missingPermissions.add(perm);
				}
			}

			if (!missingPermissions.isEmpty()) {
				StringBuilder builder = new StringBuilder(
						"Your app is missing the following required permissions:");
				for (String perm : missingPermissions) {
					builder.append(' ').append(perm);
				}
				throw new RuntimeException(builder.toString());
			}

			// The service must be declared and must not be exported; it is matched by its exact
			// fully qualified class name.
			boolean foundService = false;
			if (pkgInfo.services != null) {
				for (ServiceInfo svc : pkgInfo.services) {
					if (svc.name.equals(ECClientService.class.getName())) {
						if (svc.exported) {
							throw new RuntimeException(
									"ECClientService is exported.  You must add android:exported=\"false\" to the <service> declaration in AndroidManifest.xml");
						}
						foundService = true;
					}
				}
			}

			if (!foundService) {
				throw new RuntimeException(
						"com.synelix.sdk.ECClientService is not declared in AndroidManifest.xml");
			}
		} catch (Exception e) {
			// Every manifest failure, including the RuntimeExceptions thrown above, lands here and
			// resets both flags so initialize can be tried again.
			e.printStackTrace();
			initListener.onError(e);
			sdkIniting = false;
			sdkInited = false;
			return;
		}

		// The context is stored only after the checks pass; the service callbacks and shutdown
		// rely on it.
		this.context = context;
		ECApplicationContext.setContext(context);


		final Intent intent = new Intent(context, ECClientService.class);
		serviceConnection = new ServiceConnection() {
			// Releases the audio record manager and nulls every manager, the binder and the
			// context, leaving the control as if never initialized; onServiceConnected also calls
			// it when no control manager came back.
			public void onServiceDisconnected(ComponentName name) {
				sdkIniting = false;
				sdkInited = false;
				mControlManager = null;
				ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceDisconnected");
				if (mECRecordManager != null)
					mECRecordManager.release();
				mECRecordManager = null;
				mChatManager = null;
				mGroupManager = null;
				ecVoipCallManager = null;
				ecVoipSetManager = null;
				ecBinder = null;
				ECDeviceControl.this.context = null;
			}

			// Starting the already bound service as well makes it a started service on Android, so
			// its life is not tied only to this binding; repeated starts during a bind are
			// allowed.
			public void onServiceConnected(ComponentName name, IBinder service) {
				sdkIniting = false;
				sdkInited = true;
				ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceConnected");
				// 在bind期间，允许start多次
				ECDeviceControl.this.context.startService(intent);
				ecBinder = (ECClientService.ECServiceBinder) service;
				mControlManager = ecBinder.getControlManager();
				if (mControlManager != null)
					ECLog4Util.i(PUBLIC_LOG_TAG, "mControlManager init on onServiceConnected");

				mECRecordManager = ecBinder.getAudioRecordManager();
				mChatManager = ecBinder.getECChatManager();
				mGroupManager  = ecBinder.getECGroupManager();
				ecVoipCallManager = ecBinder.getECVoipCallManager();
				ecVoipSetManager = ecBinder.getECVoipSetManager();
				
				// A null control manager means the service could not set up; its error is read
				// from the binder before onServiceDisconnected clears ecBinder, and is then passed
				// to the listener.
				if (mControlManager != null)
					initListener.onInitialized();
				else {
					Exception exception = ecBinder.getError();
					ECDeviceControl.this.context.unbindService(this);
					ECDeviceControl.this.context.stopService(intent);
					onServiceDisconnected(name);
					initListener.onError(exception);
				}

			}
		};
		// 引用服务
		boolean isBind = context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		// When bindService returns false, the stored context is dropped and the listener receives
		// onError.
		if (!isBind) {
			this.context = null;
			sdkIniting = false;
			initListener
					.onError(new RuntimeException(
							"Failed to start ECClientService.  Please ensure it is declared in AndroidManifest.xml"));
		}
	}

	/**
	 * Throws instead of calling the listener when not initialized; otherwise the control manager
	 * performs the connection and reports to the listener.
	 */
	public void login(ECInitialize mInitialize, ECDevice.OnInitializeListener listener) {
		if (!isInitialized()) {
			ECLog4Util.e(PUBLIC_LOG_TAG, "ECDevice.login() called without a successful call to ECDevice.initialize()");
			throw new RuntimeException("ECDevice.login() called without a successful call to ECDevice.initialize()");
		}
		mControlManager.connect(mInitialize, listener);

	}

	/**
	 * 断开连接
	 *
	 * @param onLogoutListener
	 */
	public void logout(ECDevice.OnLogoutListener onLogoutListener) {
		// With no control manager there is nothing to disconnect, so the listener is told onLogout
		// at once.
		if (mControlManager != null) {
			mControlManager.disconnect(onLogoutListener);
		} else {
			onLogoutListener.onLogout();
		}
	}


	/**
	 * Returns the live device for the UUID, or null when none is registered or its weak reference
	 * has been cleared; a cleared entry is removed along the way.
	 */
	ECDeviceImpl findDeviceByUUID(UUID uuid) {
		synchronized (devices) {
			WeakReference<ECDeviceImpl> wdevice = devices
					.get(uuid);
			if (wdevice != null) {
				ECDeviceImpl device = wdevice.get();
				if (device != null)
					return device;

				devices.remove(uuid);
			}

			return null;
		}
	}

	/**
	 * Only logs a warning when called before initialization completes; the teardown still runs.
	 * The native callback handler is released and the control manager destroyed before the service
	 * is unbound and stopped, and then the flags and singleton are cleared.
	 */
	public void shutdown() {
		if (!isInitialized()) {
			if (!isInitializing())
				ECLog4Util.w("ECSDK", "CCPImpl.shutdown() called before ECDevice.initialize() has finished");
			else
				ECLog4Util.w("ECSDK", "CCPImpl.shutdown() called before ECDevice.initialize()");
		}

		if (mControlManager != null) {
			mControlManager.getmNativeCallBackHandler().release();
			mControlManager.destroy();
			mControlManager = null;
		}
		ecBinder = null;
		// context is null if initialize never passed its checks, the bind failed or the service
		// disconnected; in those cases unbinding and stopping are skipped.
		if (context != null) {
			context.unbindService(serviceConnection);
			context.stopService(new Intent(context, ECClientService.class));
		}
		serviceConnection = null;
		sdkIniting = false;
		sdkInited = false;
		ECDeviceControl.sInstence = null;
	}

	public boolean isInitialized() {
		return sdkInited;
	}


	public Context getContext() {
		return context;
	}

	public ECControlManager getControlManager() {
		return mControlManager;
	}

	public AudioRecordManager getECRecordManager(){
		return mECRecordManager;
	}

	public ECChatManager getECChatManager(){
		return mChatManager;
	}

	public ECGroupManager getECGroupManager(){
		return mGroupManager;
	}

	boolean isInitializing() {
		return sdkIniting;
	}

	public ECVoipSetManager getEcVoipSetManager() {
		return ecVoipSetManager;
	}

	public ECVoipCallManager getEcVoipCallManager() {
		return ecVoipCallManager;
	}
}
