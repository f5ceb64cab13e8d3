/*
 * Runs the splash screen: it shows one of three welcome images at random, makes sure the runtime
 * permissions are granted, then either starts an automatic login or opens LoginPage after one
 * second. Permission checks start from onResume, on first display only. A denial opens a dialog,
 * and the dialog leads to the app settings page. Its result is checked again in onActivityResult.
 * Once everything is granted, message 0 goes to mHandler. Login and toy-list results come back
 * through the EventBus handlers, which are registered only between onResume and onPause. Those
 * handlers choose MainActivityNew or LoginPage, reading and writing Pref and MyApp.s_pid.
 */
package com.mitenia.parentclient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.PushHelper;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.ParentGetToylistEvent;
import com.mitenia.tcp.ParentLoginEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LauncherActivity extends Activity {

	private static final String TAG = "LauncherActivity";
	private int welcomeResid;//随机选中的欢迎图序号
	/**
	 * The whole array is requested at once, even when only some entries are missing, so
	 * onRequestPermissionsResult receives one result for each of these five.
	 */
	String[] permissions = new String[]{//6.0 动态添加权限的问题
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

	/**
	 * Message 0 means the permissions are settled; message 1 means open LoginPage. Both the
	 * permission flow and the auto-login path end up here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0)
			{
				if (Pref.getAutoLogin(LauncherActivity.this))//自动登录
				{
					Utils.appendLog("autologin");
					if (TcpServiceBridge.instance().isBindService())
					{
						Utils.appendLog("isBindService");
					}
					// This branch starts no screen itself; the splash stays up until one of the
					// onEventMainThread handlers below navigates.
					TcpServiceBridge.instance().autoLogin(LauncherActivity.this);
					Log.d("zxpush", "phone ="+ Build.BRAND +"  token : ="+ Pref.getPushToken(getApplicationContext()));
				}
				else					
				{
					// onDestroy removes pending messages, so if the activity is destroyed within
					// this second, LoginPage is never opened.
					mHandler.sendEmptyMessageDelayed(1,1000);//1s后跳转登录页面
				}
			 }
			else if (msg.what == 1) {
				startIntent();
			}
			return false;
		}
	});
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DLog.p(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		StatusBarUtil.darkMode(this,false ,getResources().getColor(R.color.tran_white) , 0);
		setContentView(R.layout.launcher);
		// When an existing task is only brought to the front, this second instance closes at once.
		// logo then stays null, which is why onDestroy checks it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		PushHelper.safeGetToken(this);
		PushHelper.safeConnect(this);
		// Sets welcomeResid to 0, 1 or 2, which selects one of the three cases below.
		getRandom();
		logo =  (ImageView)findViewById(R.id.launcher_logo);
		switch (welcomeResid)
		{
			case 0:
				logo.setBackgroundResource(R.drawable.welcome);
				break;
			case 1:
				logo.setBackgroundResource(R.drawable.welcome1);
				break;
			case 2:
				logo.setBackgroundResource(R.drawable.welcome_v8);
				break;
		}
		Log.d("zx", "welcomeid: ="+welcomeResid);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with this id every time the splash is created.
		notificationManager.cancel(Constants.NOTIFICATION_ID_REMOVE_CURTOY);
		Utils.appendLog("after onCreate");
	}

	@Override
	protected void onStart(){
		DLog.p(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		DLog.p(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DLog.p(TAG, "onDestroy");
		super.onDestroy();
		if (mHandler != null) {
			// Drops any delayed message 1, so a finished splash cannot start LoginPage afterwards.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (logo != null) {
			logo.setBackground(null);
			logo.setImageDrawable(null);
		}
	}

	@Override
	protected void onPause() {
		DLog.p(TAG, "onPause");
		super.onPause();
		// Pairs with the register call in onResume. Events posted while the activity is paused,
		// for example behind the settings page, are not delivered here.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onRestart() {
		DLog.p(TAG, "onRestart");
		super.onRestart();
	}

	ImageView logo;
	private List<String> mPermissionList = new ArrayList<String>();

	/**
	 * 1,判断系统版本,6.0以上版本检查权限，已授权就mHandler.sendEmptyMessage(0);
	 */
	private void checkPermission()
	{
		// Below Android 6.0 permissions are granted at install time, so the flow goes straight to
		// message 0.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
		{
			mPermissionList.clear();
			for (int i = 0; i < permissions.length; i++) {
				if (ContextCompat.checkSelfPermission(this, permissions[i])
						!= PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(permissions[i]);//简单遍历所有权限
				}
			}
			if (mPermissionList.size() > 0) {//有权限未授权
                // Request code 10001 is the one onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, permissions, 10001);
			}
			else {
				mHandler.sendEmptyMessage(0);
			}
		}else{
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 2 权限请求返回值
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 10001)
		{
			// Every result must be granted. An empty result array, as when the request is
			// interrupted, falls through to the dialog.
			boolean allGranted = grantResults.length > 0;
			for (int result : grantResults) {
				// For example, the results {granted, denied, granted, granted, granted} leave
				// allGranted false and show the dialog.
				allGranted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if( allGranted){
				mHandler.sendEmptyMessage(0);
			}else{
				showPermissionDialog("请到先对应用授权");
			}
		}
	}

	/**
	 * 3 没有权限就弹框提示，确认后打开应用设置页，
	 * 设置页以startActivityForResult(intent, 10)启动，回调就是onActivityResult
	 */
	private void showPermissionDialog(String message)
	{
		// The dialog cannot be dismissed by tapping outside it. The negative button opens the
		// settings page and the positive button finishes the activity. Either way, the permission
		// loop ends or continues only through these buttons.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoAppDetailIntent(LauncherActivity.this);
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		}).setCancelable(false).show();


	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 comes from gotoAppDetailIntent. The check repeats on every return from
		// settings until everything is granted or the user chooses the finishing button.
		if(requestCode == 10)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mPermissionList.clear();
				for (int i = 0; i < permissions.length; i++) {
					if (ContextCompat.checkSelfPermission(this, permissions[i])
							!= PackageManager.PERMISSION_GRANTED) {
						mPermissionList.add(permissions[i]);//简单遍历所有权限
					}
				}
				if (mPermissionList.size() == 0) {
					mHandler.sendEmptyMessage(0);
				}else{
					showPermissionDialog("您还有权限没有同意");
				}
			}
		}
	}
	/**
	 * 4 启动应用的设置
	 */
	public static void gotoAppDetailIntent(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		// Started for a result so that onActivityResult can re-check the permissions when the user
		// comes back.
		activity.startActivityForResult(intent, 10);
	}

	/**
	 * 首次显示时检查权限
	 */
	private boolean mIsFirst = true;
	@Override
	protected void onResume() {
		DLog.p(TAG, "onResume");
		super.onResume();
		EventBus.getDefault().register(this);

		if(mIsFirst)
		{
			mIsFirst = false;
			checkPermission();
		}
		Utils.appendLog("onResume");
	}

	private void getRandom()
	{
		Random rand = new Random();
		// nextInt(3) returns 0, 1 or 2, one value for each welcome image in onCreate.
		welcomeResid = rand.nextInt(3);
	}
	
	private void startIntent()
	{
		Intent it = new Intent(LauncherActivity.this, LoginPage.class);
        startActivity(it);
		// Finishing removes the splash from the back stack, so pressing back on LoginPage does not
		// return here.
		finish();
		Utils.appendLog("startIntent");
	}
	
	private void screenForwardWhenCommuError()
	{
		DLog.e("screenForwardWhenCommuError ");
		Utils.appendLog("screenForwardWhenCommuError");
		int screen = 0;
		if (Pref.getAutoLogin(this))//自动登录
		{
			// Stores the last pid in MyApp.s_pid as a side effect. MainActivityNew opens only when
			// auto-login is on, the pid is positive and a current toy id is stored for that pid;
			// in every other case LoginPage opens.
			MyApp.s_pid = Pref.getLastLoginPid(this);//得到pid
			if (MyApp.s_pid > 0)
			{
				String toyid =  Pref.getCurrentToyidWithPid(LauncherActivity.this, MyApp.s_pid);
				if (toyid != null)
				{
					Intent it = new Intent(this, MainActivityNew.class);
					startActivity(it);
					finish();
					screen = 1;					
				}
			}
		}
		if (screen == 0)
		{
			startIntent();
		}
		
	}
	
	public void onEventMainThread(ParentLoginEvent e) {
		DLog.p(TAG, "login = " + e.mEid + ", fresh = " + e.mIsFresh);
		Utils.appendLog("ParentLoginEvent, eid = " + e.mEid);
		// Eid 3 or 4 asks for the toy list tagged "launcher", which the next handler picks up. Any
		// other eid shows a reason, then falls back to LoginPage.
		if ((e.mEid == 3 || e.mEid == 4)) //自动登录
		{
			MyApp.getTcpService().getToylist(e.mPid, "launcher");
		}
		else 
		{
			if (e.mEid == 1)//用户不存在
			{
				Utils.showToast(getApplicationContext(), "不存在的用户");
			}
			else if (e.mEid == 2)//密码错误
			{
				Utils.showToast(getApplicationContext(), "密码错误");
			} 
			else //返回数据错误
			{
				Utils.showToast(getApplicationContext(),
						getString(R.string.login_communication_data_error));
			}
	
			startIntent();
		}
	}
	
	public void onEventMainThread(ParentGetToylistEvent e) {

		// Toy-list events with a null tag or another tag are ignored, so lists requested by other
		// screens do not cause navigation here.
		if (e.mTag != null)
		{
			DLog.p(TAG, "ParentGetToylistEvent:" + e.mEid);
			if (e.mTag.equals("launcher"))//launcher 获取
			{
				if (e.mEid == 0)//成功
				{
					try
					{
						JSONArray toyList = new JSONArray(e.mDesc);

						// A parse error leaves the activity on the splash screen with no
						// navigation; an empty list (no robot) opens MainActivityNew, as eid 3 does.
						if (toyList.length() > 0)
						{
							// For example, if the stored current toy is "B" and the list is [A,
							// B], the match at index 1 opens the main screen without changing
							// Pref. If the stored toy is "C", the first entry, A, is saved as
							// current before the main screen opens.
							for (int i=0; i<toyList.length(); i++)
							{
								String SaveToyId = toyList.getJSONObject(i).optString("toyId");
								String CurrentToy = Pref.getCurrentToyidWithPid(this,MyApp.s_pid);
								if (SaveToyId.equals(CurrentToy))
								{
									Intent intent = new Intent(this, MainActivityNew.class);
									startActivity(intent);
									finish();
									return;
								}
							}

							Pref.setCurrentToyidWithPid(
									this,
									MyApp.s_pid,
									toyList.getJSONObject(0).optString("toyId"));
							DLog.p(TAG,"ParentGetToylistEvent:" + Pref.getCurrentToyidWithPid(this,MyApp.s_pid));
							Intent intent = new Intent(this, MainActivityNew.class);
							startActivity(intent);
							finish();
						}
						else
						{
							startActivity(new Intent(this, MainActivityNew.class));
							finish();
						}
					} catch (JSONException ex)
					{
						ex.printStackTrace();
					}
				}
				else if (e.mEid == 3)// offline
				{
					Intent intent = new Intent(this, MainActivityNew.class);
					startActivity(intent);
					finish();
				}
				else {
					Utils.showToast(getApplicationContext(),
							"获取机器人列表失败");
					startIntent();
				}
			}			
		}

	}
	
	public void onEventMainThread(ConnectErrorEvent e)
	{
		// A connection error and a timeout get the same fallback, differing only in the message
		// shown.
		CToast.showCustomToast(this, getString(R.string.tcp_network_connect_error));
		screenForwardWhenCommuError();
	}
	
	public void onEventMainThread(CommuTimeoutEvent e)
	{
		CToast.showCustomToast(this, getString(R.string.tcp_network_connect_timeout));	
		screenForwardWhenCommuError();
	}
}
