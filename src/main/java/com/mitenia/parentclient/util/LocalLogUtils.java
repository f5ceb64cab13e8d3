/*
 * Appends timestamped log lines to a fixed file on external storage while openLog is true.
 * printLogTxt builds one line from the current time, tag, event id, message and extras. write then
 * opens the file in append mode as UTF-8 for each call and closes it again. IO errors are printed,
 * not thrown.
 */
package com.mitenia.parentclient.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalLogUtils {

	/**
	 * Checked on every call, so setting it to false stops logging at once.
	 */
	public static boolean openLog = true;

	public static final String LOG_PATH = Environment
			.getExternalStorageDirectory() + "/debug/" + "login.txt";

	public static void printLogTxt(String TAG, String eventId,
			String messageInfo, String... extras) {
		if (!openLog)
			return;

		StringBuilder sb = new StringBuilder();
		// Fields are separated by single spaces, but extras follow messageInfo with no space
		// between, each extra followed by a space. With the "\n" here and the "\r\n" added in
		// write, each entry ends in "\n\r\n".
		sb.append(getCurrentDate()).append(" ");
		sb.append(TAG).append(" ");
		sb.append(eventId).append(" ");
		sb.append(messageInfo);
		if (extras != null) {
			for (String e : extras) {
				sb.append(e).append(" ");
			}
		}
		sb.append("\n");
		write(sb.toString());
	}

	private static String getCurrentDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}

	private static void write(String data) {
		File file = new File(LocalLogUtils.LOG_PATH);
		// Creates the directory path before opening, so the first write to a new location can
		// succeed.
		if (!file.getParentFile().exists()) {
			// 创建所有目录
			file.getParentFile().mkdirs();
		}

		OutputStreamWriter out = null;
		BufferedWriter writer = null;

		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true),
					"utf-8");

			writer = new BufferedWriter(out);
			data += "\r\n";
			writer.write(data);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(writer);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}
}
