/*
 * Stores the app's settings and counters as static get/set pairs over one private
 * SharedPreferences file. Most keys are a fixed prefix joined with a toy id, pid or device id, so
 * each account or device keeps its own value. Every write uses commit(), which blocks until the
 * value is stored, and the boolean it returns is ignored. Unsaved keys yield the default given in
 * each getter. The two getters without a Context read the static context, so initialize must run
 * before them.
 */
package com.mitenia.parentclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

public class Pref {
	/**
	 * Every accessor opens the file by this name, so changing it would leave all saved values
	 * unread.
	 */
	public static final String PREF_NAME = "mitenia.pref";
    /**
     * Read only by getCurrentToyidWithPid(int) and getCurrentPid(). Before initialize sets it,
     * those two pass null to getPref and throw NullPointerException.
     */
    private static Context s_context;
    public static void initialize(Context context) {
        s_context = context;
    }

	private static SharedPreferences getPref(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app's user id.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	//登录账号
	public static String getAccountInfo(Context context){
		// Returns null until saveToyAccount has stored something under the same "account" key.
		return getPref(context).getString("account",null);
	}
	public static void saveToyAccount(Context context,String account){
		getPref(context).edit().putString("account",account).commit();
	}
	//视频通话未处理状态个数
	public static int getVideoUnselectTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		return pref.getInt("video_toyid_" + toyId, 0);
	}

	public static void setVideoUnselectTime(Context context, String toyId, int unselectTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("video_toyid_" + toyId, unselectTime).commit();
	}
	//语音通话未处理状态个数
	public static int getAudioUnselectTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		return pref.getInt("audio_toyid_" + toyId, 0);
	}

	public static void setAudioUnselectTime(Context context, String toyId, int unselectTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("audio_toyid_" + toyId, unselectTime).commit();
	}
	//动态未处理状态个数
	public static int getMomentUnselectTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		return pref.getInt("moment_toyid_" + toyId, 0);
	}

	public static void setMomentUnselectTime(Context context, String toyId, int unselectTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("moment_toyid_" + toyId, unselectTime).commit();
	}

	public static int getChatUnselectTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		return pref.getInt("chat_toyid_" + toyId, 0);
	}

	public static void setChatUnselectTime(Context context, String toyId, int unselectTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("chat_toyid_" + toyId, unselectTime).commit();
	}
	public static int getInterUnselectTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		return pref.getInt("inter_toyid_" + toyId, 0);
	}

	public static void setInterUnselectTime(Context context, String toyId, int unselectTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("inter_toyid_" + toyId, unselectTime).commit();
	}
	/**
	 * Keyed per pid, e.g. "only_wifi_download_7". It defaults to true, so Wi-Fi-only is on until a
	 * value is saved.
	 */
	public static boolean getOnlyWifiDownload(Context context, int pid) {
		return getPref(context).getBoolean("only_wifi_download_" + pid, true);
	}
	public static void setOnlyWifiDownload(Context context, int pid, boolean setting) {
		getPref(context).edit().putBoolean("only_wifi_download_" + pid, setting).commit();
	}

	/**
	 * Uses its own "only_wifi_preview_" key, also defaulting to true, independent of the download
	 * setting.
	 */
	public static boolean getOnlyWifiPreview(Context context, int pid) {
		return getPref(context).getBoolean("only_wifi_preview_" + pid, true);
	}
	public static void setOnlyWifiPreview(Context context, int pid, boolean setting) {
		getPref(context).edit().putBoolean("only_wifi_preview_" + pid, setting).commit();
	}
	public static boolean getAutoLogin(Context context) {
		// Defaults to false, so auto login is off until setAutoLogin stores true.
		return getPref(context).getBoolean("auto_login", false);
	}
	public static void setAutoLogin(Context context, boolean autoLogin) {
		getPref(context).edit().putBoolean("auto_login", autoLogin).commit();
	}
	public static String getCurrentToyidWithPid(Context context, int pid) {
		// The key puts the pid first, e.g. pid 7 gives "7_toyid". Both overloads read the key that
		// setCurrentToyidWithPid writes.
		return getPref(context).getString(pid + "_toyid", null);
	}

	public static String getCurrentToyidWithPid( int pid) {
		// Behaves like the overload above but uses the context from initialize.
		return getPref(s_context).getString(pid + "_toyid", null);
	}

	public static void setCurrentToyidWithPid(Context context, int pid, String toyId) {
		getPref(context).edit().putString(pid + "_toyid", toyId).commit();
	}
	public static void setCurrentPid(Context context, int pid) {
		// Written with a caller's context but read back through getCurrentPid() from the static
		// context; both reach the same named file. The default is 0.
		getPref(context).edit().putInt("toypid", pid).commit();
	}
	public static int getCurrentPid() {
		return getPref(s_context).getInt("toypid", 0);
	}
	public static void setCurrentUsername(Context context, String username) {
		getPref(context).edit().putString("username", username).commit();
	}
	public static String getCurrentUsername(Context context) {
		return getPref(context).getString("username", null);
	}
	public static void setCurrentUserPassword(Context context, String epwd) {
		// Stores the value exactly as passed under "user_epwd"; getCurrentUserPassword returns it
		// unchanged or null.
		getPref(context).edit().putString("user_epwd", epwd).commit();
	}
	public static String getCurrentUserPassword(Context context) {
		return getPref(context).getString("user_epwd", null);
	}
	public static void setWeiXinUnionid(Context context, String unionid) {
		getPref(context).edit().putString("weixin_unionid", unionid).commit();
	}
	public static String getWeiXinUnionid(Context context) {
		return getPref(context).getString("weixin_unionid", null);
	}
	
	public static String getLoginMode(Context context) {
		return getPref(context).getString("login_mode", null);
	}
	
	public static void setLoginMode(Context context, String mode) {
		getPref(context).edit().putString("login_mode", mode).commit();
	}	
	
	public static int getLastLoginPid(Context context) {
		return getPref(context).getInt("lastlogin_pid", 0);
	}
	
	public static void setLastLoginPid(Context context, int pid) {
		getPref(context).edit().putInt("lastlogin_pid", pid).commit();
	}
	
	/**
	 * All three fields go in one commit, so they are stored together. The getters below default to
	 * null, 0 and 0 when nothing is saved.
	 */
	public static void saveImmediateTask(Context context, String category, long triggerTime, int taskId) {
		getPref(context).edit()
			.putString("immediate_category", category)
			.putLong("immediate_triggerTime", triggerTime)
			.putInt("immediate_taskId", taskId)
			.commit();
	}
	
	public static String getImmediateTaskCategory(Context context) {
		return getPref(context).getString("immediate_category", null);
	}
	
	public static long getImmediateTaskTriggerTime(Context context) {
		return getPref(context).getLong("immediate_triggerTime", 0);
	}
	
	public static int getImmediateTaskTaskId(Context context) {
		return getPref(context).getInt("immediate_taskId", 0);
	}
	
	public static void removeImmediateTask(Context context) {
		// Removes all three fields in one commit. Afterward getImmediateTaskCategory returns null.
		getPref(context).edit()
			.remove("immediate_category")
			.remove("immediate_triggerTime")
			.remove("immediate_taskId")
			.commit();
	}

	public static boolean getParentZoneNotify(Context context, String deviceId, String pid) {
		// The key joins pid and then deviceId with no separator, though deviceId is the first
		// parameter: pid "12" and device "ab" give "parent_zone_12ab". The default is false.
		return getPref(context).getBoolean("parent_zone_" + pid + deviceId, false);
	}

	public static void setParentZoneNotify(Context context, String deviceId, String pid, boolean setting) {
		getPref(context).edit().putBoolean("parent_zone_" + pid + deviceId, setting).commit();
	}

	public static boolean getNewMessageNotify(Context context, String deviceId, String pid) {
		// Same key shape under "new_message_", also defaulting to false.
		return getPref(context).getBoolean("new_message_" + pid + deviceId, false);
	}

	public static void setNewMessageNotify(Context context, String deviceId, String pid, boolean setting) {
		getPref(context).edit().putBoolean("new_message_" + pid + deviceId, setting).commit();
	}

	public static boolean getNewMomentNotify(Context context, String deviceId, String pid) {
		// Its setter, setNewMomentNotify, appears further down and writes the same
		// "new_moment_message_" key.
		return getPref(context).getBoolean("new_moment_message_" + pid + deviceId, false);
	}
	public static void setToyGrowNotify(Context context, String deviceId, String pid, String setting) {
		getPref(context).edit().putString("toy_grow_" + pid + deviceId, setting).commit();
	}
	public static String getToyGrowNotify(Context context, String deviceId, String pid) {
		// Returns the fixed default string when nothing is saved for this pid and device.
		return getPref(context).getString("toy_grow_" + pid + deviceId, "0.19910101");
	}
	public static void setToyAddFriendNotify(Context context, String deviceId, String pid, int setting) {
		getPref(context).edit().putInt("toy_add_friend_" + pid + deviceId, setting).commit();
	}
	public static int getToyAddFriendNotify(Context context, String deviceId, String pid) {
		return getPref(context).getInt("toy_add_friend_" + pid + deviceId, 0);
	}
	public static void setToyAddFriendNotifySet(Context context, String deviceId, String pid, Set<String> setting) {
		// The prefix "toy_add_friend_set" has no trailing underscore, so it stays a different key
		// from the int stored under "toy_add_friend_".
		getPref(context).edit().putStringSet("toy_add_friend_set" + pid + deviceId, setting).commit();
	}
	public static Set<String> getToyAddFriendNotifySet(Context context, String deviceId, String pid) {
		// Returns a new empty TreeSet when nothing is stored.
		return getPref(context).getStringSet("toy_add_friend_set" + pid + deviceId,new TreeSet<String>());
	}
	public static void setToyDIYName(Context context, String deviceId, String pid, Boolean setting) {
		getPref(context).edit().putBoolean("toy_diy_name" + pid + deviceId, setting).commit();
	}
	public static Boolean getToyDIYName(Context context, String deviceId, String pid) {
		// The primitive result is boxed, so this never returns null.
		return getPref(context).getBoolean("toy_diy_name" + pid + deviceId, false);
	}
	public static void setNewMomentNotify(Context context, String deviceId, String pid, boolean setting) {
		getPref(context).edit().putBoolean("new_moment_message_" + pid + deviceId, setting).commit();
	}

	public static Integer getNoToyState(Context context){
		return getPref(context).getInt("new_no_toy_state",0);
	}
	public static void setNoToyState(Context context, int code) {
		getPref(context).edit().putInt("new_no_toy_state",code).commit();
	}
	public static String getApkMd5(Context context) {
		// Returns "" rather than null when no checksum is saved.
		return getPref(context).getString( "apk_md5", "");
	}
	public static void setApkMd5(Context context, String apk_md5) {
		getPref(context).edit().putString( "apk_md5", apk_md5).commit();
	}
	//最近动态缓存时间
	public static int getRecentActCacheTime(Context context, String toyId) {
		SharedPreferences pref = getPref(context);
		// Kept per toy under "recent_action_toyid_", defaulting to 0.
		return pref.getInt("recent_action_toyid_" + toyId, 0);
	}

	public static void setRecentActCacheTime(Context context, String toyId, int cacheTime) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt("recent_action_toyid_" + toyId, cacheTime).commit();
	}

	//
    //audio video chat
    //
	public static void setAvActivityIsRuning(Context context, boolean running){
		// A single flag for the whole app, not per toy. It keeps its last value until overwritten.
		getPref(context).edit().putBoolean("av_activity", running).commit();
	}

	public static boolean avActivityIsRunning(Context context){
		return getPref(context).getBoolean("av_activity", false);
	}

    //
    //update
    //
	// 用户忽略的版本号
	public static int getIgnoreVersion(Context context) {
		// -1 means no version has been ignored.
		return getPref(context).getInt("ignore_version_code", -1);
	}

	public static void setIgnoreVersion(Context context, int version) {
		getPref(context).edit().putInt("ignore_version_code", version).commit();
	}

	//
	//管理员转让
	//
	public static void setAdminTransfer(Context context, boolean isTransfered){
		getPref(context).edit().putBoolean("admin_transfer", isTransfered).commit();
	}

	public static void resetAdminTransfer(Context context){
		// Has the same effect as setAdminTransfer(context, false).
		getPref(context).edit().putBoolean("admin_transfer", false).commit();
	}

	public static boolean isAdminTransfer(Context context){
		return getPref(context).getBoolean("admin_transfer", false);
	}

	public static void setPushToken(Context context, String token) {
		// PushHelper checks this value against "" to decide whether to request a push token. The
		// "" default here makes a never-saved token count as missing.
		getPref(context).edit().putString("token", token).commit();
	}

	public static String getPushToken(Context context) {
		return getPref(context).getString("token", "");
	}

	//
	//用户是否提示去设置自启动页
	//
	public static int getShowAutoSatrtSettingTimes(Context context){
		// A counter defaulting to 0; callers store the new count themselves.
		return getPref(context).getInt("auto_start_setting", 0);
	}

	public static void setShowAutoSatrtSettingTimes(Context context, int times){
		getPref(context).edit().putInt("auto_start_setting", times).commit();
	}

	//
	//温馨提示浮标关闭次数
	//
	public static int getTipCloseTimes(Context context){
		return getPref(context).getInt("caution_tips_close", 0);
	}

	public static void setTipCloseTimes(Context context, int times){
		// A counter defaulting to 0, stored only when a caller saves it.
		getPref(context).edit().putInt("caution_tips_close", times).commit();
	}

	//
	//是否同意用户协议
	//
	public static void setUserAgree(Context context, boolean isAgree){
		getPref(context).edit().putBoolean("user_agree", isAgree).commit();
	}

	public static boolean isUserAgree(Context context){
		// Defaults to false until setUserAgree stores true.
		return getPref(context).getBoolean("user_agree", false);
	}

}
