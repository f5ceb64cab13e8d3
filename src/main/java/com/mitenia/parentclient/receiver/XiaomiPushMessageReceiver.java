/*
 * Handles Xiaomi push SDK callbacks for the parent client. Pass-through and arrived messages write
 * a timestamped line to receiver.txt in the receive directory. While the user is logged out, an
 * invite pass-through ("toy_send_invite") or a clicked video-call notification brings
 * LauncherActivity forward. Command results that succeed (result code 0) are kept in instance
 * fields. A successful registration stores the push token and sets the alias to the client's pid,
 * while failures retry through PushHelper a limited number of times.
 */
package com.mitenia.parentclient.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.parentclient.wxapi.FileUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {
	private String mRegId;//注册id。
	private String mTopic;
	private String mAlias;//别名
	private String mAccount;//账号
	private String mStartTime;
	private String mEndTime;//开始时间和结束时间
	private String mMessage;//返回的消息实体
	/**
	 * Static, so it counts registration results across every receiver instance in the process;
	 * nothing shown resets it.
	 */
	private static int initCount;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		super.onReceiveMessage(context, message);
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		mMessage = message.getContent();
		String logDir = Constants.RECV_VIDEO_DIR;
		// The directory constant is joined to the file name with no separator added, so the path
		// relies on the constant ending in one.
		String fname = logDir + "receiver.txt";

		FileUtils.saveStringToFile("onReceivePassThroughMessage"+message.getDescription()+ DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),fname);
		Log.d("zxpush", "onReceivePassThroughMessage***********");

		String param = null;
		if (!TextUtils.isEmpty(mMessage)) {
			JSONObject data = null;
			try {
				data = new JSONObject(mMessage);
				// A missing "param" leaves param null. If "param" is present but "action" is
				// missing, param keeps its value and only the stack trace is printed, because
				// "action" is read only to check that it exists.
				param = data.getString("param");
				data.getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// param is checked for null before equals(), so messages without a parseable "param" never
		// launch anything.
		if(!MyApp.isLogined() && param!=null && param.equals("toy_send_invite")){
			ComponentName componentName = new ComponentName("com.mitenia.parentclient", "com.mitenia.parentclient.activity.LauncherActivity");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}

		// 可根据项目需求做消息处理，仅供参考
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mAccount = message.getUserAccount();
		}
	}

	// 用来接收服务器向客户端发送的消息
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		mMessage = message.getContent();

		// Uses the same launch as the pass-through path, but here the trigger is the video-call
		// phrase in the notification description.
		if(!MyApp.isLogined() && message.getDescription().contains("想跟你视频通话")){
			ComponentName componentName = new ComponentName("com.mitenia.parentclient", "com.mitenia.parentclient.activity.LauncherActivity");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
		// 可根据项目需求做消息处理，仅供参考
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mAccount = message.getUserAccount();
		}
	}

	// 用来接收服务器向客户端发送通知消息的方法
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		mMessage = message.getContent();
		String logDir = Constants.RECV_VIDEO_DIR;
		String fname = logDir + "receiver.txt";

		FileUtils.saveStringToFile("onNotificationMessageArrived"+message.getDescription()+ DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),fname);
		Log.d("zxpush", "onNotificationMessageArrived***********");

		// 可根据项目需求做消息处理，仅供参考
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mAccount = message.getUserAccount();
		}
	}

	// 用来接受客户端向服务器发送命令消息后返回的响应
	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list yields null for each missing position instead of throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		// Each branch updates its field only on result code 0; failed commands leave the previous
		// values in place.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				Log.d("zxpush", "set alias success");
				mAlias = cmdArg1;
			}

		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				// On unset-alias, mAlias is given the alias named in the command, just as on
				// set-alias.
				mAlias = cmdArg1;
			}

		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				mStartTime = cmdArg1;
				// accept-time carries two arguments, start then end, which fill the two time
				// fields.
				mEndTime = cmdArg2;
			}
		}
	}

	// 客户端注册命令消息后接受响应的方法
	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		// The counter rises on every register result, successes included, before the retry check
		// reads it.
		initCount++;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				// The regId is saved to preferences before the alias is set, so the token is
				// stored even if the alias call fails.
				Pref.setPushToken(context, cmdArg1);
				// The alias is the decimal string of MyApp.s_pid.
				MiPushClient.setAlias(context, String.valueOf(MyApp.s_pid), null);
				Log.d("keeplive", "register successregId ="+mRegId);
			}else {
				// Because initCount is incremented first, failures seen as counts 1, 2 and 3
				// retry, and the fourth result stops retrying, giving at most three retries per
				// process.
				if (initCount < 4)
					PushHelper.safeGetRegId(context); // 安全控制避免一直初始化获取regid
				Log.d("keeplive", "register failed");
			}
		}
	}

}
