package com.mitenia.parentclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.Media;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small shared helpers: toasts, sizes, time formats, files, network state, logs and uploads.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Package of the system download manager, which the app's downloads need enabled. */
	private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

	/** Log written by appendLog, next to the TCP heartbeat log. */
	private static final String APPEND_LOG_PATH = Constants.SD_PATH + "/.mitenia/heartBeatLog.txt";

	/** Minimum interval between two accepted clicks, see setNoMoreClick. */
	private static final long NO_MORE_CLICK_INTERVAL = 1000;
	private static long sLastClickTime = 0;

	private static Toast sToast;

	private static OkHttpClient sHttpClient;

	public interface OnMediaUploadCallback {
		void onResponse(boolean success, int code, String response);
	}

	/**
	 * Shows a short toast; a newer message replaces the one still showing.
	 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		sToast.show();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getColor(Context context, int colorRes) {
		return context.getResources().getColor(colorRes);
	}

	public static String[] getStringArray(Context ctx, int arrayRes) {
		return ctx.getResources().getStringArray(arrayRes);
	}

	/**
	 * Screen width and height in pixels, as {width, height}.
	 */
	public static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/**
	 * Height of a top background drawn from a design image whose width is proportion times its
	 * height, stretched to the screen width.
	 */
	public static int getTopBgHeight(Context context, float proportion) {
		return (int) (getScreenSize(context)[0] / proportion);
	}

	/**
	 * Version code of this app, 0 when it cannot be read.
	 */
	public static int getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// ---------------------------------------------------------------- network

	public static boolean isNetworkAvaible(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True on a mobile data connection (any generation), as opposed to Wi-Fi.
	 */
	public static boolean isNetwork3G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// ---------------------------------------------------------------- clicks and views

	/**
	 * Returns true when this click follows the previous accepted one too closely; such a click is
	 * to be dropped. An accepted click starts a new interval.
	 */
	public static boolean setNoMoreClick(Context context) {
		long now = System.currentTimeMillis();
		if (now - sLastClickTime < NO_MORE_CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	public static void setLeftImgForTextView(TextView textView, String text, Drawable drawable) {
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setText(text);
	}

	/**
	 * The nearest ScrollView holding v (v itself included), or null.
	 */
	public static ScrollView getScrollView(View v) {
		View view = v;
		while (view != null) {
			if (view instanceof ScrollView) {
				return (ScrollView) view;
			}
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		return null;
	}

	// ---------------------------------------------------------------- strings and checks

	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				if ((b & 0xFF) < 0x10) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks input for symbols. Type 1 allows only Chinese characters, letters and digits; other
	 * types also allow spaces. Returns true when the text passes.
	 */
	public static boolean getStringFilter(String str, int type) {
		if (str == null) {
			return false;
		}
		String regEx = type == 1 ? "^[a-zA-Z0-9\\u4E00-\\u9FA5]*$" : "^[a-zA-Z0-9\\u4E00-\\u9FA5 ]*$";
		return Pattern.compile(regEx).matcher(str).matches();
	}

	/**
	 * True for a web address: an optional http/https scheme, a dotted host and an optional path.
	 */
	public static boolean getUrlPattern(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String regEx = "^((https?)://)?([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}(:[0-9]{1,5})?(/[^\\s]*)?$";
		return Pattern.compile(regEx, Pattern.CASE_INSENSITIVE).matcher(url.trim()).matches();
	}

	/**
	 * Value of a query parameter in url, or null when absent.
	 */
	public static String getParamFromUrl(String url, String name) {
		if (url == null || name == null) {
			return null;
		}
		Matcher m = Pattern.compile("[?&]" + Pattern.quote(name) + "=([^&#]*)").matcher(url);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The sid parameter of a media url, or the number that names its file; -1 when none.
	 */
	public static long getSidFromUrl(String url) {
		if (url == null) {
			return -1;
		}
		String sid = getParamFromUrl(url, "sid");
		if (sid == null) {
			String name = url.substring(url.lastIndexOf('/') + 1);
			int dot = name.indexOf('.');
			sid = dot >= 0 ? name.substring(0, dot) : name;
		}
		try {
			return Long.parseLong(sid);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A media length given in seconds as a string; 0 when it is not a number.
	 */
	public static int getMediaLengthInt(String length) {
		if (TextUtils.isEmpty(length)) {
			return 0;
		}
		try {
			return (int) Double.parseDouble(length.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Turns a length in seconds, given as a string, into minutes and zero-padded seconds: 45 gives
	 * "0:45", 125 gives "2:05". A non-numeric string throws NumberFormatException.
	 */
	public static String formatSongTime(String length) {
		int value = Integer.parseInt(length);
		if (value / 60 == 0) {
			return new StringBuilder().append(0).append(":").append(value < 10 ? "0" : "").append(value).toString();
		} else {
			return new StringBuilder().append(value / 60).append(":").append(value % 60 < 10 ? "0" : "").append(value % 60).toString();
		}
	}

	/**
	 * A play count for display: below ten thousand as is, above in units of 万 with one decimal.
	 */
	public static String stringForCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format(Locale.getDefault(), "%.1f万", count / 10000f);
	}

	// ---------------------------------------------------------------- time

	public static String formatTimeMillisecond(long time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date(time));
	}

	public static String dateStringFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	public static String simpleDateStringFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	public static String simpleTimeStringFromLong(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * Chat and timeline time: the time of day for today, "昨天" plus the time for yesterday, the
	 * month and day within this year, the full date before.
	 */
	public static String getInfoTimeByDate(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + time;
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return time;
			} else if (days == 1) {
				return "昨天 " + time;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * How long ago timeStamp was, seen from currentTime (both in milliseconds).
	 */
	public static String getTimeDiff(long timeStamp, long currentTime) {
		long diff = (currentTime - timeStamp) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400L * 30) {
			return diff / 86400 + "天前";
		}
		return simpleDateStringFromLong(timeStamp);
	}

	/**
	 * The robot's offline time for the home page. A time in seconds (or milliseconds) since the
	 * epoch is shown as a date and time; any other text is shown as it came.
	 */
	public static String convertHomePageTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			long value = Long.parseLong(time.trim());
			if (value < 100000000000L) {
				value *= 1000;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(value));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	// ---------------------------------------------------------------- files

	public static String getParentIconPath(Context context) {
		return Constants.ICON_FOLDER + File.separator + Constants.PARENT_ICON_PREFIX + MyApp.s_pid + ".png";
	}

	public static String getChildIconPath(String toyId) {
		return Constants.ICON_FOLDER + File.separator + Constants.TOY_ICON_PREFIX + toyId + ".png";
	}

	/**
	 * Deletes a file given as a File or a path; other values are ignored.
	 */
	public static void deleteFile(Object file) {
		File f = null;
		if (file instanceof File) {
			f = (File) file;
		} else if (file instanceof String) {
			f = new File((String) file);
		}
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * Free bytes on the external storage, capped at Integer.MAX_VALUE.
	 */
	public static int getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		return (int) Math.min(available, Integer.MAX_VALUE);
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap getBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes an image scaled down so it is no larger than width x height (either orientation).
	 */
	public static Bitmap compressPicture(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int maxLong = Math.max(width, height);
		int maxShort = Math.min(width, height);
		int sample = 1;
		while (longSide / (sample * 2) >= maxLong && shortSide / (sample * 2) >= maxShort) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap cut to a circle of its smaller side.
	 */
	public static Bitmap drawCircleView(Bitmap bitmap) {
		return toRoundBitmap(bitmap);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	public static void writeObjectToFile(String path, String obj) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The object stored by writeObjectToFile (or any serialized object), null when missing.
	 */
	public static Object readObjectFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Local audio files from the media store, newest first; onlyPushable keeps those under 50 MB.
	 */
	public static List<Media> getAudioList(Context context, boolean onlyPushable) {
		return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, onlyPushable);
	}

	/**
	 * Local video files from the media store, newest first; onlyPushable keeps those under 50 MB.
	 */
	public static List<Media> getVideoList(Context context, boolean onlyPushable) {
		return queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, onlyPushable);
	}

	/**
	 * Media store rows that still have a file, as Media with the update time in seconds (the
	 * media store's date modified).
	 */
	private static List<Media> queryMedia(Context context, Uri uri, boolean onlyPushable) {
		List<Media> list = new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.SIZE, "duration", MediaStore.MediaColumns.DATE_MODIFIED};
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				long size = cursor.getLong(4);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				if (onlyPushable && size > 50L * 1024 * 1024) {
					continue;
				}
				list.add(new Media(cursor.getString(0), path, cursor.getString(2), cursor.getString(3),
						size, cursor.getLong(5), cursor.getLong(6)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- downloads

	/**
	 * Whether the system download manager is usable, i.e. not disabled by the user.
	 */
	public static boolean downloadEnable(Context context) {
		try {
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
			return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
		} catch (IllegalArgumentException e) {
			// The package is not known to the package manager, so it cannot have been disabled.
			return true;
		}
	}

	/**
	 * Opens the system settings page of the download manager so the user can enable it.
	 */
	public static void enableDownloadManager(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void showDownloadEnableDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("下载管理器已被禁用，请启用后再下载")
				.setPositiveButton("去启用", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enableDownloadManager(activity);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	// ---------------------------------------------------------------- logs

	public static void appendLog(String msg) {
		try {
			File file = new File(APPEND_LOG_PATH);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new Date() + ", " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a line "time tag event info extras..." to the video call log.
	 */
	public static void wrightLog(String tag, String eventId, String info, String... extras) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append(" ");
		sb.append(tag).append(" ").append(eventId).append(" ").append(info);
		for (String e : extras) {
			sb.append(" ").append(e);
		}
		sb.append("\n");
		Log.d(tag, sb.toString());
		try {
			File file = new File(Constants.VIDEO_LOG_PATH);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(sb.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- uploads

	private static synchronized OkHttpClient httpClient() {
		if (sHttpClient == null) {
			sHttpClient = new OkHttpClient();
		}
		return sHttpClient;
	}

	/**
	 * Posts the fields of params as a form to url. The callback gets whether the server answered
	 * with a 2xx status, the status (-1 when no answer came) and the body.
	 */
	public static void uploadEmpty(String url, Map<String, String> params, final OnMediaUploadCallback callback) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		httpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "uploadEmpty failed", e);
				if (callback != null) {
					callback.onResponse(false, -1, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body() != null ? response.body().string() : null;
				if (callback != null) {
					callback.onResponse(response.isSuccessful(), response.code(), body);
				}
			}
		});
	}

	/**
	 * Uploads a local file for the parent push to the robot: a multipart POST to
	 * Constants.FILE_UPLOAD_URL with the file under fileField. The server answers
	 * {"eid":int,"emsg":str}, eid 0 meaning success; the callback gets (eid == 0, eid, emsg).
	 */
	public static void uploadFile(Media media, String mimeType, long duration, String pid, String toyId,
								  boolean isVoice, String fileField, String name, final OnMediaUploadCallback callback) {
		File file = new File(media.getPath());
		String type = mimeType;
		String fmt = "";
		if (mimeType != null && mimeType.indexOf('/') >= 0) {
			type = mimeType.substring(0, mimeType.indexOf('/'));
		}
		int dot = file.getName().lastIndexOf('.');
		if (dot >= 0) {
			fmt = file.getName().substring(dot + 1);
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("skey", MyApp.getSkey() == null ? "" : MyApp.getSkey())
				.addFormDataPart("suser", pid)
				.addFormDataPart("duser", toyId == null ? "" : toyId)
				.addFormDataPart("rt", String.valueOf(duration / 1000))
				.addFormDataPart("fmt", fmt)
				.addFormDataPart("type", isVoice ? "voice" : type)
				.addFormDataPart("name", name == null ? "" : name)
				.addFormDataPart(fileField, file.getName(),
						RequestBody.create(MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType), file));
		Request request = new Request.Builder().url(Constants.FILE_UPLOAD_URL).post(builder.build()).build();
		httpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "uploadFile failed", e);
				if (callback != null) {
					callback.onResponse(false, -1, e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body() != null ? response.body().string() : null;
				int eid = -1;
				String emsg = body;
				try {
					JSONObject json = new JSONObject(body);
					eid = json.optInt("eid", -1);
					emsg = json.optString("emsg");
				} catch (Exception e) {
					Log.e(TAG, "uploadFile bad answer: " + body);
				}
				if (callback != null) {
					callback.onResponse(response.isSuccessful() && eid == 0, eid, emsg);
				}
			}
		});
	}

	/**
	 * Registers a receiver that only broadcasts from inside the app reach. From API 33 a receiver
	 * must declare whether it is exported; this one is not.
	 */
	public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
