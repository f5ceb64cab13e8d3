/*
 * Keeps one TCP connection to a fixed server through PkxTcpClient, logs in over it, and relays
 * messages between bound clients and the server. Binder calls post their work to mHandler, so
 * state checks and sends run in order on the thread that created the service. The client's
 * listener callbacks move mServiceState from unconnected to connected to logged in. Sends other
 * than the logout message record their sequence id, send time and caller tag in two sparse maps; a
 * reply with that id clears the entry, and a MSG_SEND_TIMEOUT sweep expires old ones and widens
 * mCommuTimeout. A minute-long repeating alarm broadcast drives reconnects and heartbeats, and
 * connectivity broadcasts connect or disconnect the client.
 */
package com.mitenia.tcp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.service.daemon.AbsWorkService;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.R;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentTcpService extends AbsWorkService implements PkxTcpClient.TcpClientListener {
	private static final String	TAG			= "ParentTcpService";
	private static final boolean mIsDebug	= true;
	private PkxTcpClient mClient;
	/**
	 * Target of every connect call in this service.
	 */
	private String mIp = "server.example";
	private short mPort = 5000;
	/**
	 * Static, so it is shared by all instances; each send increments it first, so the first id
	 * sent is 2. Replies carry these ids back, and id 0 marks a message that answers no request.
	 */
	private static int mSeqNo = 1;

	public static final int TCP_ERROR_UNCONNECT = 0;	//服务器不可用
	public static final int TCP_ERROR_NOTLOGIN = 1;	//未登录
	/**
	 * TIMEOUT is raised both by expired sends and by the five-second login connect check;
	 * DISCONNECT comes from onDisconnect.
	 */
	public static final int TCP_ERROR_TIMEOUT = 2;
	public static final int TCP_ERROR_DISCONNECT = 3;

	/**
	 * UNCONNECT lasts until onConnected, CONNECT until onReceiveMsg sees a successful login reply,
	 * which sets LOGIN.
	 */
	private final int STATE_UNCONNECT = 0;
	private final int STATE_CONNECT = 1;
	private final int STATE_LOGIN = 2;

	private int mServiceState;
	/**
	 * Tag of the reply most recently matched in removeFromHistory, passed to the callback; an id 0
	 * message passes on whatever tag the last matched reply left.
	 */
	private String lastRemovedTag;

	private static final int MSG_SEND_TIMEOUT = 0;
	private static final int MSG_NOT_CONNECTED = 1;
	private static final int MSG_CHECK_CONNECTED = 2;
	private static final int MSG_NOT_LOGGINED = 3;
	private static final int MSG_RESEND_CACHE_MSG = 4;

	private static final String ACTION_SEND_HEARTBEAT = "com.mitenia.parent.send_heart_beat";
	/**
	 * mCommuTimeout stays 0 until the first onConnected, which resets it to 10000. After that a
	 * timeout doubles it up to 30000, and each matched reply takes 1000 off down to 10000.
	 */
	private static final int MIN_COMMU_TIMEOUT = 10 * 1000;
	private static final int MAX_COMMU_TIMEOUT = 30 * 1000;
	int mCommuTimeout;
	int mContinueHitCount;

	/**
	 * The single remote callback; while it is null, errors and received messages are dropped.
	 */
	ITcpServiceCallback mCallbacks;
	/**
	 * Last payload given to login; onConnected sends it again automatically, and logout clears it.
	 */
	private String mLoginInfo = null;
    private boolean mToAutoLogin = true;
	/**
	 * Both maps are keyed by sequence id and changed together under mMapLock; timestamps are whole
	 * seconds. SparseArray keeps keys sorted, so keyAt(0) is the smallest and, as ids only grow,
	 * the oldest pending send.
	 */
	private SparseArray<String> mSendMsgIdTagMap = new SparseArray<String>();
	private SparseIntArray mSendMsgIdTimeStampMap = new SparseIntArray();
	private Object mMapLock = new Object();

	/**
	 * One sendMsg request made while unconnected, held until login completes and then resent with
	 * a new id; each new sendMsg clears it, so only the latest is kept.
	 */
	class CacheSendMsg{
		CacheSendMsg(int t, int s, String d, byte[] c, String tt){
			mt = t;
			st = s;
			desc = d;
			content = c;
			tag = tt;
		}

		int mt;
		int st;
		String desc;
		byte[] content;
		String tag;
	}

	private CacheSendMsg mCacheSendMsg;

	public void PrintLog(String s) {
		if (mIsDebug) {
			Log.d(TAG, s);
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_SEND_TIMEOUT) {
				synchronized (mMapLock) {
					// Threshold in whole seconds, one less than the timeout: with mCommuTimeout
					// 10000 an entry expires once it is 9 seconds old.
					int minTimeout = (mCommuTimeout / 1000) - 1;
					int curTime;
					int timeoutSeq;
					// the timeout error is reported only once per check
					boolean hasNotified = false;

					// Expires entries from the oldest on and stops at the first live one,
					// re-arming for it. If the map empties, nothing is re-armed; saveToHistory
					// arms the sweep again on the next send.
					while (true) {
						if (mSendMsgIdTimeStampMap.size() <= 0)
							break;

						timeoutSeq = mSendMsgIdTimeStampMap.keyAt(0);
						curTime = (int) (System.currentTimeMillis() / 1000 - mSendMsgIdTimeStampMap.get(timeoutSeq));

						if (curTime >= minTimeout) {
							if (!hasNotified) {
								notifyNetworkError(TCP_ERROR_TIMEOUT, null);
								// For example 10000 becomes 20000, then 40000, which is capped to
								// 30000.
								mCommuTimeout = mCommuTimeout + mCommuTimeout;
								if (mCommuTimeout > MAX_COMMU_TIMEOUT)
									mCommuTimeout = MAX_COMMU_TIMEOUT;
								hasNotified = true;
							}

							PrintLog("time out msg, id: " + timeoutSeq);
							mSendMsgIdTimeStampMap.delete(timeoutSeq);
							mSendMsgIdTagMap.delete(timeoutSeq);
						} else {
							// This re-arms the check using the time remaining for the oldest
							// message as the delay.
							if (minTimeout - curTime > 0)
								mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT, (minTimeout - curTime) * 1000);
							else {
								DLog.e("why here? time = " + curTime);
								mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT, 1000);
							}
							break;
						}
					}
				}
			} else if (msg.what == MSG_NOT_CONNECTED) {
				// msg.obj is the description string the posting call built, such as "login".
				notifyNetworkError(TCP_ERROR_UNCONNECT, (String)msg.obj);
			} else if (msg.what == MSG_CHECK_CONNECTED) {
				notifyNetworkError(TCP_ERROR_TIMEOUT, null);
			}else if(msg.what ==  MSG_NOT_LOGGINED){
                notifyNetworkError(TCP_ERROR_NOTLOGIN, null);
            }else if(msg.what == MSG_RESEND_CACHE_MSG){
				// The resend uses a fresh id and records it after sending. If login has not
				// completed, the cache is kept and the caller gets NOTLOGIN after a second.
				if(mServiceState == STATE_LOGIN && mCacheSendMsg != null) {
                    try {
                        mClient.sendMsg((short) mCacheSendMsg.mt, (short) mCacheSendMsg.st, ++mSeqNo,
                                 mCacheSendMsg.desc,  mCacheSendMsg.content);
                        PrintLog("!! resend msg, mt = " + mCacheSendMsg.mt + ", st = " + mCacheSendMsg.st);
                        saveToHistory(mSeqNo,  mCacheSendMsg.tag);
                        mCacheSendMsg = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }else{
                    mHandler.sendEmptyMessageDelayed(MSG_NOT_LOGGINED, 1000);
                }
            }
			// Returning false lets Handler.handleMessage run next, which a plain Handler leaves
			// empty.
			return false;
		}
	});

	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PrintLog("onReceive, " + intent.getAction());
			appendLog(intent.getAction());
			// Network up connects and resets the hit count; network lost disconnects the client.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isNetworkAvaible(context)) {
					mContinueHitCount = 0;
					mClient.connect(mIp, mPort);
				} else {
					mClient.disconnect();
				}
			} else if (intent.getAction().equals(ACTION_SEND_HEARTBEAT)) {
				if (mClient == null)
					return;

				// Each alarm tick reconnects an unconnected client when a network exists, then
				// sends a heartbeat whatever the state.
				if (mServiceState == STATE_UNCONNECT) {
					if (isNetworkAvaible(context))
						mClient.connect(mIp, mPort);
				}

				if (mClient != null)
					mClient.sendHeartBeat();
			}
		}
	};

	/**
	 * Reports an error to the bound client if one is registered; a failed remote call is printed
	 * and ignored.
	 */
	private void notifyNetworkError(int error, String param) {
		try {
			if (mCallbacks != null)
				mCallbacks.onNetworkError(error, param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public ParentTcpService() {
	}

	/**
	 * Each bind returns a new MBinder, but all of them share this service's state. All methods
	 * except shutdown post to mHandler.
	 */
	public class MBinder extends ITcpService.Stub {

		@Override
		public void setCallback(ITcpServiceCallback cb) throws RemoteException {
			PrintLog("### setCallback ###" + cb);
			mCallbacks = cb;
		}

		/**
		 * In LOGIN the message is sent at once. In UNCONNECT with a network it connects, caches
		 * the message and schedules an UNCONNECT report after mCommuTimeout, which onConnected
		 * cancels. Without a network the report comes after a second. In CONNECT the message is
		 * dropped and NOTLOGIN is reported.
		 */
		@Override
		public void sendMsg(final int mt, final int st, final String desc, final byte[] content, final String tag)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// check state
                    mCacheSendMsg = null;
					if (mServiceState == STATE_LOGIN) {
						try {
                            // The id is recorded before sending, so a fast reply still finds its
                            // history entry.
                            ++mSeqNo;
                            saveToHistory(mSeqNo, tag);
							mClient.sendMsg((short) mt, (short) st, mSeqNo, desc, content);
                            PrintLog("STATE_LOGIN send a msg, id: " + mSeqNo + " mt: " + mt + " st: " + st);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (mServiceState == STATE_UNCONNECT) {
                        int delay_time = 1000;
						if (isNetworkAvaible(ParentTcpService.this)) {
							mClient.connect(mIp, mPort);
							mCacheSendMsg = new CacheSendMsg(mt, st, desc, content, tag);
                            delay_time = mCommuTimeout;
						}
						// Cancelled by onConnected if the connection comes up within the delay;
						// otherwise the caller learns which message failed from the description.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOT_CONNECTED, "mt="+mt+",st="+st+",tag="+tag),
								delay_time);
					} else {
                        mHandler.sendEmptyMessageDelayed(MSG_NOT_LOGGINED, 1000);
                    }
				}
			});
		}

        /**
         * Sends in both CONNECT and LOGIN, so it can carry messages needed before login.
         */
        @Override
        public void sendMsgWithoutLogin(final int mt, final int st, final String desc, final byte[] content, final String tag)
                throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // check state
                    if (mServiceState == STATE_UNCONNECT) {
                        if (isNetworkAvaible(ParentTcpService.this)) {
                            mClient.connect(mIp, mPort);
                        }
                        // Nothing is cached here, so if the connection comes up within the second,
                        // the report is cancelled and the message is not sent.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOT_CONNECTED, "mt="+mt+",st="+st+",tag="+tag),
                                1000);
                    } else {
                        try {
                            PrintLog("NOT_UNCONNECT SendMsgWithoutLogin, id: " + mSeqNo + " mt: " + mt + " st: " + st);
                            ++mSeqNo;
                            // Recorded before it is sent, as in sendMsg: a quick reply still finds its entry.
                            saveToHistory(mSeqNo, tag);
                            mClient.sendMsg((short) mt, (short) st, mSeqNo, desc, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
		}

		/**
		 * lastseq is narrowed to a short: 70000 becomes 4464. The request is recorded with a null
		 * tag after it is sent.
		 */
		@Override
		public void getOfflineMsg(final int lastseq, final String desc) throws RemoteException{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// check state
					if (mServiceState == STATE_LOGIN) {
						try {
                            PrintLog("STATE_LOGIN send a msg, id: " + mSeqNo + "getofflineMsg desc : = "+ desc);
                            mClient.getOfflineMsg(++mSeqNo, (short) lastseq, desc);
                            saveToHistory(mSeqNo, null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (mServiceState == STATE_UNCONNECT) {
						if (isNetworkAvaible(ParentTcpService.this)) {
							mClient.connect(mIp, mPort);
						}
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOT_CONNECTED, "getOfflineMsg:" + desc), 1000);
					}else{
                        mHandler.sendEmptyMessageDelayed(MSG_NOT_LOGGINED, 1000);
                    }
				}
			});
		}

		/**
		 * The info is stored before any state check, so an unconnected path still logs in through
		 * onConnected. The five-second check reports TIMEOUT unless onConnected removes it first,
		 * and hasMessages keeps repeated logins from stacking checks.
		 */
		@Override
		public void login(final String info) throws RemoteException {
			PrintLog("login, current state = " + mServiceState);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLoginInfo = info;
					// check state
					if (mServiceState == STATE_CONNECT || mServiceState == STATE_LOGIN) {
						sendLoginMsg();
					} else {
						if (!isNetworkAvaible(ParentTcpService.this)) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOT_CONNECTED, "login"), 1000);
						} else {
							mClient.connect(mIp, mPort);
							if (!mHandler.hasMessages(MSG_CHECK_CONNECTED))
								mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTED, 5000);
						}
					}
				}
			});
		}

		/**
		 * Runs directly on the binder thread rather than through mHandler.
		 */
		@Override
		public void shutdown() throws RemoteException {
			mClient.shutdown();
		}

		/**
		 * The info is cleared first so the reconnect below does not log in automatically. In LOGIN
		 * a logout message (mt 1, st 35) is sent without a history entry; in UNCONNECT nothing
		 * happens; in the connected states the history is cleared and the connection restarted.
		 */
		@Override
		public void logout() throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoginInfo = null;
                    switch (mServiceState) {
                        case STATE_CONNECT:
                            break;
                        case STATE_LOGIN:
                            // client initiative logout
                            try {
                                mClient.sendMsg((short) 1, (short) 35, ++mSeqNo, null,
                                        null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            return;
                    }
                    emptyMsgHistory();
                    mClient.disconnect();
                    mClient.connect(mIp, mPort);
                }
            });
		}
	}

	@Override
	public void onServiceKilled(Intent rootIntent) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void startWork(Intent intent, int flags, int startId) {
	}

	/**
	 * Hands this service to the client as its listener and starts connecting. If the connection is
	 * still down, it waits 250 ms before returning the binder, blocking the binding thread for
	 * that time.
	 */
	@Override
	public IBinder onBind(Intent intent, @Nullable Void v) {
		PrintLog("### service bind ###");
		if (mClient != null) {
			mClient.prepare(this);
			mClient.connect(mIp, mPort);
			try {
				if (mServiceState == STATE_UNCONNECT)
					Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return new MBinder();
	}

	/**
	 * The permissive StrictMode policy allows network calls on the main thread. The receiver
	 * registration and the repeating alarm, first firing one minute from now and then every minute
	 * while waking the device, set up the broadcasts handled above.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        PrintLog("service on create");
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD ){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

		mClient = new PkxTcpClient();
		mClient.setDebug(true);
		mServiceState = STATE_UNCONNECT;
        IntentFilter ift = new IntentFilter();
        ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ift.addAction(ACTION_SEND_HEARTBEAT);
        registerReceiver(mConnectionReceiver, ift);

        Intent heartbeatItent = new Intent(ACTION_SEND_HEARTBEAT);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, heartbeatItent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 60*1000, sender);
	}

    /**
     * Moves the service to the foreground under notification id 11, with a notification that is
     * ongoing and cannot be cleared.
     */
    @Deprecated
	private void toastNotify(){
		Intent it = new Intent(getApplicationContext(),LauncherActivity.class);
		PendingIntent pit = PendingIntent.getActivity(getApplicationContext(), 0, it, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker("tset")
		.setWhen(System.currentTimeMillis())
		.setContentTitle(getString(R.string.app_name))
		.setContentText("test")
		.setContentIntent(pit);

		Notification n = builder.build();
		n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		startForeground(11, n);
	}

	@Override
	public void stopWork(Intent intent, int flags, int startId) {
	}

	/**
	 * cancel matches the alarm set in onCreate because the intent action and request code are
	 * equal; the differing flag does not affect matching.
	 */
	@Override
	public void onDestroy() {
        PrintLog("service onDestroy");
        if(mConnectionReceiver != null)
		    unregisterReceiver(mConnectionReceiver);

		if (mClient != null)
			mClient.shutdown();

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SEND_HEARTBEAT), PendingIntent.FLAG_UPDATE_CURRENT));

		super.onDestroy();
	}

	public void sendToServer(byte[] msg) {
	}

	/**
	 * History is cleared because ids sent on an earlier connection get no reply. Pending UNCONNECT
	 * reports are cancelled, and if login info exists, the five-second check is removed and login
	 * is sent.
	 */
	@Override
	public void onConnected() {
		PrintLog("onConnected = " + mServiceState);
        emptyMsgHistory();
		mServiceState = STATE_CONNECT;
		mHandler.removeMessages(MSG_NOT_CONNECTED);
		mCommuTimeout = MIN_COMMU_TIMEOUT;

		if (mToAutoLogin && mLoginInfo != null) {
			mHandler.removeMessages(MSG_CHECK_CONNECTED);
			sendLoginMsg();
		}
	}

	/**
	 * Reports a disconnect only on the transition out of a connected state, so repeated callbacks
	 * notify once.
	 */
	@Override
	public void onDisconnect() {
		if(mServiceState != STATE_UNCONNECT) {
			mServiceState = STATE_UNCONNECT;
			notifyNetworkError(TCP_ERROR_DISCONNECT, null);
		}
	}

	private boolean isNetworkAvaible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();

		return (info != null && info.isConnected());
	}
	
	/**
	 * Appends a dated line to a file on external storage and closes it in finally; write failures
	 * are printed and ignored.
	 */
	void appendLog(String s){
		Date date = new Date();
		try {
		FileWriter writer = new FileWriter(
				"/sdcard/.mitenia/heartBeatLog.txt", true);
		try {
			writer.write("" + date + ", " + s + "\n");
		} finally {
			writer.close();
		}
		} catch (IOException e) {
		e.printStackTrace();
		}
	}

	/**
	 * A nonzero id must match a pending entry; a reply whose entry expired or was cleared is
	 * dropped without a callback. Id 0 messages are passed on, with the last flag set to true.
	 */
	@Override
	public void onReceiveMsg(short mt, short st, int id, String desc, byte[] buff) {
        if(id != 0) {
            PrintLog("remove a  time out msg: id: " + id + " mt: " + mt + " st: " + st);
            if (!removeFromHistory(id)) {
                PrintLog("seqno has been removed!");
                return;
            }
        }
		// mt 1, st 3 is the pair sendLoginMsg uses; eid 3 or 4 marks the login done and triggers
		// the cached resend. If desc is not valid JSON, the state is unchanged but the message is
		// still forwarded.
		if(mt == 1 && st == 3){
			try {
				JSONObject json = new JSONObject(desc);
				int eid = json.getInt("eid");
				if(eid == 3 || eid == 4) {
					mServiceState = STATE_LOGIN;
                    if(mCacheSendMsg != null)
                        mHandler.sendEmptyMessage(MSG_RESEND_CACHE_MSG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
            try {
                // A reply with mt 1, st 2 and eid 0 also marks the login done, but it does not
                // resend the cached message.
                if (mt == 1 && st == 2) {
                    JSONObject json = new JSONObject(desc);
                    int eid = json.getInt("eid");
                    if (eid == 0) {
                        mServiceState = STATE_LOGIN;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		try {
			if (mCallbacks != null)
				mCallbacks.onReceive(mt, st, desc, buff, lastRemovedTag, (id == 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arms the sweep only when the map was empty, since the sweep re-arms itself while entries
	 * remain. For example, a send at 100 s with a 10000 ms timeout is checked near 110 s, found 10
	 * s old and expired.
	 */
	private void saveToHistory(int id, String tag){
		synchronized (mMapLock) {
			int nowTime = (int) (System.currentTimeMillis() / 1000);
			if (mSendMsgIdTimeStampMap.size() == 0) {
				mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT, mCommuTimeout);
				PrintLog("send a  time out msg: timeout: " + mCommuTimeout);
			}
			mSendMsgIdTimeStampMap.append(id, nowTime);
			mSendMsgIdTagMap.append(id, tag);
		}
	}

	/**
	 * A match shrinks the timeout by a second, for example 30000 to 29000, and stores the tag for
	 * the callback. It returns false when the id already expired or was cleared.
	 */
	private boolean removeFromHistory(int id){
        synchronized (mMapLock){
            PrintLog("remove id = " + id);
            int index = mSendMsgIdTimeStampMap.indexOfKey(id);
            if(index >= 0){
                if(mCommuTimeout > MIN_COMMU_TIMEOUT)
                    mCommuTimeout -= 1000;
                PrintLog("remove a  time out msg: timeout: " + mCommuTimeout);
                lastRemovedTag = mSendMsgIdTagMap.valueAt(index);
                mSendMsgIdTagMap.removeAt(index);
                mSendMsgIdTimeStampMap.removeAt(index);
                return true;
            }else
                return false;
        }
    }

    /**
     * A pending sweep is left queued; it finds the maps empty and stops.
     */
    private void emptyMsgHistory(){
        synchronized (mMapLock){
            mSendMsgIdTagMap.clear();
            mSendMsgIdTimeStampMap.clear();
        }
    }

    /**
     * Sends only in CONNECT or LOGIN, with mLoginInfo as the description. Removing the entry for
     * an unsent login also takes a second off the timeout through removeFromHistory.
     */
    private void sendLoginMsg(){
        boolean hasSend = false;
        if (mServiceState == STATE_CONNECT || mServiceState == STATE_LOGIN) {
            try {
                PrintLog(" sendLoginMsg(), id: " + mSeqNo);
                // Recorded before it is sent, as in sendMsg: a quick reply still finds its entry.
                saveToHistory(++mSeqNo, null);
                hasSend = mClient.sendMsg((short) 1, (short) 3,
                        mSeqNo, mLoginInfo, null);
                // A login the client could not send leaves no timeout entry.
                if(!hasSend)
                removeFromHistory(mSeqNo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
