/*
 * Shared values for the client: broadcast action names, notification ids, the server host, HTTP
 * endpoints and file paths on external storage. Loading the class runs a static block that creates
 * the receive, chat and icon directories, so the first use of Constants, even to read a string,
 * touches external storage.
 */
package com.mitenia.parentclient.util;

import android.os.Environment;
import android.util.SparseArray;

import java.io.File;

public class Constants {
	
	/* 文件下载类型 */
	public static String  DOWNLOAD_FILE_TYPE_OWN_APK = "apk";
	
	public static String  DOWNLOAD_FILE_TYPE_MEDIA = "3gp";
	
	/* 服务器 */
	public static final String TCP_IP = "gateway.example";

	/**
	 * A short holds values up to 32767, so this port fits.
	 */
	public static final short TCP_PORT = 5000;
	
	/* 广播通知 */
	public static final String UPDATE_DOWNLOAD_PROGRESS = "download_progress";
	
	public static final String NOTIFY_NEWMSG = "new_message";
	
	public static final String NOTIFY_OFFLINEMSG = "offline_message";
	
	public static final String NOTIFY_FRAGMAIN = "fragment_main";
	
	public static final String NOTIFY_VIDEOCHAT = "recv_video_chat";
	
	public static final String NOTIFY_RECV_VIDEO = "recv_video";
	
	public static final String NOTIFY_RECV_AUDIO = "recv_audio";
	
	public static final String NOTIFY_RECV_TRANSFER_ADMIN = "transfer_admin";
	
	public static final String NOTIFY_TOYADD_PARENT = "toyadd_parent";
	
	public static final String NOTIFY_ADDTOY_REQUEST = "addtoy_request";
	
	public static final String ADD_TOY_UPDATE_UI = "add_toy_update_ui";
	
	public static final String NOTIFY_SWITCH_TOY = "switch_toy";
	
	public static final String NOTIFY_TALKMSG_DOWNLOADED = "talk_msg_down";
	
	public static final String NOTIFY_MOMENT_DOWNLOADED = "moment_msg_down";
	
	public static final String NOTIFY_MOMENT_NEWMSG = "new_moment_message";
	
	public static final String NOTIFY_HISTORY_GUJI = "history_guji";
	
	public static final String NOTIFY_RECV_MOMENT = "recv_moment";

	public static final String UPDATE_NEW_MESSAGE = "update_new_message";
	
	/* 线上服务器 */
	public static final String FILE_UPLOAD_URL = "http://app.example:8030/yqrobot/upload";
	public static final String URL_TELL_STORY = "http://app.example:8030/yqrobot/publishstory/";

  public static final String CHECK_APP_UPDATE = "http://app.example:8030/ver/listyqapp?name=ParentClient";
  public static final String URL_RECENT_ACTION = "http://app.example:8031/action?";
  public static final String URL_RECENT_UPDATE = "http://app.example:8031/action2?";
  public static final String URL_REMOVE_REMOTE_MEDIA = "http://app.example:8030/yqrobot/file/?";

	public static  final  String URL_FEEDBACK = "http://app.example:8031/robot/feedback";
	public static  final  String URL_WAV_FEEDBACK = "http://app.example:8031/robot/feedback2";
	
	public static final String POST_APP_LOG_URL = "http://log.example:9800/applog?";

	public final static String URL_RECENT_UPLOADURL = "http://app.example:8030/yqrobot/upload/s?";


	/* 应用内部通知 ID */
	public static final int NOTIFICATION_ID_NEW_MESSAGE = 1;//新消息ID
	
	public static final int NOTIFICATION_ID_KICK_OUT = 2;
	
	public static final int NOTIFICATION_ID_REMOVE_CURTOY = 3;
	
	public static final int NOTIFICATION_ROBOTCLIENT_UPDATE = 4;		
	
	public static final int NOTIFICATION_ID_NEW_AMAZING = 5; 
	
	public static final int NOTIFICATION_ID_ADD_TOY = 6;
	
	public static final int NOTIFICATION_ID_TOY_ADD_FRIEND = 7;
	
	public static final int NOTIFICATION_ID_NEW_MESSAGE_FILE = 8;
	
	public static final int NOTIFICATION_ID_NEW_MESSAGE_PIC = 9;
	
	public static final int NOTIFICATION_ID_NEW_MESSAGE_VIDEO = 10;
	
	public static final int NOTIFICATION_ID_ROBOT_BUNDLE = 0;
	
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Hidden directory (leading dot) under the external storage root for most app files;
	 * MEDIA_BASE_DIR is a separate directory for received video and images.
	 */
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/.exampleco/parent/";

	public static final String MEDIA_BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.mitenia.parentclient/";

	public static final String TOY_ICON_PREFIX = "toy_icon_";
	
	public static final String PARENT_ICON_PREFIX = "parent_icon_";

	public static boolean IS_DEBUG_MODE = false;

	/**
	 * Audio is kept under BASE_DIR, while the video and image directories are under
	 * MEDIA_BASE_DIR.
	 */
	public static final String RECV_AUDIO_DIR = BASE_DIR + "media/audio/";

	public static final String RECV_VIDEO_DIR = MEDIA_BASE_DIR + "media/video/";

	public static final String RECV_MSG_VIDEO_DIR = MEDIA_BASE_DIR + "media/msg_video/";

	public static final String RECV_MSG_IMAGE_DIR = MEDIA_BASE_DIR + "media/msg_image/";

	/* 聊天记录目录 */
	public static final String CHAT_RECORD_DIR = BASE_DIR + "chat/";
	public static final String CHAT_RECV_RECORD_DIR = BASE_DIR + "chat/receive/";
	public static final String CRASH_HANDLER_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/.exampleco/crash/parent_crash_log.txt";
	public static final String CRASH_HANDLER_TAG = "crash_handler_parent";
	/**滚动条用**/
	public static SparseArray<Integer> location = new SparseArray<Integer>();

	public static final String PLAY_MEDIA_URL_PREFIX = "http://media.example/";

	public static final String BEHAVIOR_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/.exampleco/log/parent_behavior_log.txt";

	public static final String OWN_APK_NAME = "ParentClient.apk";
	public static final String OWN_APK_PATH = SD_PATH + "/.exampleco/"+ OWN_APK_NAME;

    /**
     * BASE_DIR already ends in "/", so this string has a double slash, which file APIs treat as
     * one separator.
     */
    public static final String RECORD_LOG = BASE_DIR +"/log";
    public static final String STORY_RECORD_DIR = BASE_DIR + "story/";
	
	/**视频日志文件**/
	public static final String VIDEO_LOG_PATH = Constants.RECV_MSG_VIDEO_DIR + "VideoCall.txt";

	/**
	 * No trailing slash here; CameraManager uses it as a File and compares full icon paths against
	 * the files inside it.
	 */
	public static final String ICON_FOLDER = BASE_DIR + "icon";

	public static final String[] SNAP_VIDEO_TYPES = {"数学", "英语", "诗词", "闲聊"};//类型

	public static final String ACTIVITY_LOGIN = "activity_login";

	public static final String QUIT_ACTIVITY_LOGIN = "quit_activity_login";
	public static final String QUIT_ACTIVITY_MAIN = "quit_activity_main";
	public static final String QUIT_ACTIVITY_ALL_BUT_LOGIN = "quit_activity_notlogin";

	public static final String WEB_PARAM_URL = "web_url";
	public static final String WEB_PARAM_TITLE = "web_title";
	
	static {
		// Runs once when the class is first loaded. Each directory is made only if it is missing,
		// and the mkdirs results are ignored, so a failure leaves the directory absent without an
		// error.
		File file = new File(RECV_AUDIO_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(RECV_VIDEO_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(RECV_MSG_IMAGE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(RECV_MSG_VIDEO_DIR);//创建RECV_MSG_VIDEO_DIR文件
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(CHAT_RECORD_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(CHAT_RECV_RECORD_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(ICON_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
