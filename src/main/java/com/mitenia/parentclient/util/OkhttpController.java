/*
 * Provides a single shared OkHttp client for two asynchronous jobs: downloading a URL to a file on
 * disk, and uploading a chat media file in a way that can resume. An upload first asks the server
 * how many bytes it already holds for a session id. It then POSTs only the rest of the file from
 * that offset. Each result reaches the caller through the nested Callback interface. That callback
 * is invoked on OkHttp's callback thread, except that null download arguments are reported at once
 * on the caller's thread.
 */
package com.mitenia.parentclient.util;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.mitenia.parentclient.entry.TalkMsg;
import com.selmero.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class OkhttpController {

	/**
	 * Marked volatile so that a thread seeing a non-null value from the unlocked check in
	 * instance() also sees a fully constructed object.
	 */
	private volatile static OkhttpController sInstance = null;
	/**
	 * Taken once from the OkHttpUtils singleton, so every download, offset query and upload goes
	 * through the same client and its connection pool.
	 */
	private OkHttpClient mHttpClient = null;
	
	private OkhttpController() {
		// Runs only from instance(), under the class lock.
		mHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one.
	 */
	public static OkhttpController instance() {
		if (sInstance == null) {
			synchronized (OkhttpController.class) {
				if (sInstance == null) {
					sInstance = new OkhttpController();
				} 
			}
		} 
				
		return sInstance;
	}
	
	/**
	 * 下载文件
	 * @param url  远端文件url
	 * @param fileDlPath 保存位置
	 * @param callback 
	 */
	public void downloadFile(String url, final String fileDlPath, final Callback callback) {
		// Error code -2 is used only here, for null arguments, and no request is sent. Network,
		// HTTP and file errors below use -1.
		if (url == null || fileDlPath == null) {
			if (callback != null) {
				callback.onFailure(-2, "null param");
			}
			return;
		}
		
		final Request request = new Request.Builder()
				.url(url)
				.get()
				.build();
		
		mHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onFailure(-1, e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					// Closing the body of a failed response releases its connection. The failure
					// text then reads like "http 404 Not Found".
					response.body().close();
					if (callback != null) {
						callback.onFailure(-1, "http " + response.code() + " " + response.message());
					}
					return;
				}
				try {
					// The whole body is held in memory before anything is written, so nothing
					// reaches disk unless the full download arrived.
					byte[] data = response.body().bytes();
					saveRecvFile(fileDlPath, data);
				} catch (IOException e) {
					if (callback != null) {
						callback.onFailure(-1, e.getMessage());
					}
					return;
				}
				// Reached only when both reading and saving succeeded; each failure path above
				// returns first.
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * Creates any missing parent directories, then replaces the file's contents with data. The
	 * stream is closed in finally even when the write throws.
	 */
	private void saveRecvFile(String filePath, byte[] data) throws IOException {
		
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
	
	public String uploadMediaFile(TalkMsg talkInfo, String skey, Callback callback) {
		// The session id is the current time in milliseconds as a decimal string. It is returned
		// before the upload finishes, so the caller can match later callbacks to it.
		String sid = "" + System.currentTimeMillis();
		uploadMediaFile(talkInfo, sid, skey, callback);
		return sid;
	}
	private void uploadMediaFile(final TalkMsg talkInfo, final String sid, final String skey, final Callback cb) {
		// The offset query must finish, either way, before the upload starts; both outcomes below
		// go on to uploadFile.
		queryOffset(skey, sid, new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				Log.i("uploadFile", "[offset] body=" + body);

				int offset = 0;
				try {
					// Integer.valueOf does not trim, so a body of "1024" gives offset 1024, while
					// "1024\n" or "abc" throws and the upload starts from 0.
					offset = Integer.valueOf(body);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				uploadFile(talkInfo, offset, sid, skey, cb);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// When the query itself fails, the whole file is sent from offset 0.
				uploadFile(talkInfo, 0, sid, skey, cb);
			}
		});

	}

	private void uploadFile(final TalkMsg talkInfo, int offset, final String sid, final String skey, final Callback cb) {
		File file = new File(talkInfo.filePath);

		// A talkInfo.type of 1 sends "pushtalk". Any other type sends the MIME major type, e.g.
		// "audio/amr" gives "audio".
		int pos = talkInfo.mimeType.indexOf("/");
		String type = "";
		if (talkInfo.type == 1) {
			type = "pushtalk";
		} else {
			type = talkInfo.mimeType.substring(0, pos);
		}

		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(talkInfo.mimeType);

		// The values are joined as they stand, without URL encoding. The offset sent here must
		// equal the number of bytes the body skips.
		String param = "skey=" + skey
				 + "&sid=" + sid
				 + "&suser="+ talkInfo.pid
				 + "&duser="+ talkInfo.toyid
				+ "&offset=" + offset
				 + "&rt=" + talkInfo.second
				 + "&fmt=" + extension
				 + "&type=" + type;
				 
		String url = "http://media.example:8030/yqrobot/upload/s?" + "" + param;
		Log.v("uploadFile", "url=" + url + "\noffset=" + offset);

		// For a 10000-byte file at offset 4096, the body declares and streams 5904 bytes.
		RequestBody body = create(MediaType.parse("binary/octet-stream"), file, offset);
		Request request = new Request.Builder()
				.url(url)
				.post(body) 
				.build();

		mHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("uploadFile", "[onFailure]" + e.getMessage());
				if (cb != null) {
					cb.onFailure(-1, e.getMessage());
				}

				// Only in debug mode, the URL and error text are passed to CrashHandler.writeLog
				// for a chatUploadFile.txt under Constants.RECORD_LOG.
				if (Constants.IS_DEBUG_MODE)
					CrashHandler.writeLog(new File(Constants.RECORD_LOG + File.separator + "chatUploadFile.txt"),
							"chatUploadFile", url + "\n [onFailure] " + e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = "";
				try {
					body = response.body().string();
					Log.v("uploadFile", "[upload onResponse] body=" + body);

					JSONObject jsonObject = new JSONObject(body);
					// The reply must be JSON. An eid of 0 means success, any other eid is passed
					// on with emsg, and a missing eid defaults to -1, which reports failure.
					int eid = jsonObject.optInt("eid", -1);
					String emsg = jsonObject.optString("emsg");

					if (eid == 0) {
						if (cb != null) {
							cb.onSuccess();
						}
					} else {
						if (cb != null) {
							cb.onFailure(eid, emsg);
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON is reported as code -1 with the parser's message.
					e.printStackTrace();
					if (cb != null) {
						cb.onFailure(-1, e.getMessage());
					}
				} finally {
					// Runs on success and on parse failure alike, so the debug log records the raw
					// body, or "" if it was never read.
					if (Constants.IS_DEBUG_MODE)
						CrashHandler.writeLog(new File(Constants.RECORD_LOG + File.separator + "chatUploadFile.txt"),
								"chatUploadFile", url + "\n [onResponse] " + body, null);
				}
			}
		});
	}
	

	/**
	 * Sends a GET to the query endpoint for this skey and sid, and gives the caller's callback the
	 * raw response. uploadMediaFile parses its body as a byte count.
	 */
	private void queryOffset(String skey, String sid, okhttp3.Callback callback) {
		String url = "http://media.example:8030/yqrobot/upload/q?skey=" + skey + "&sid=" + sid;
		Request request = new Request.Builder()
				.url(url)
				.get()
				.build();

		mHttpClient.newCall(request).enqueue(callback);
	}
	
	/**
	 * Builds a request body that reads the file lazily when OkHttp writes it. It sends bytes from
	 * offset to the end of the file, in chunks of up to 4096 bytes.
	 */
	static RequestBody create(final MediaType contentType, final File file, final int offset) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() throws IOException {
				// Must match the bytes writeTo emits after skipping offset; otherwise OkHttp sends
				// a wrong Content-Length.
				return file.length() - offset;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source in = null;
				try {
					in = Okio.source(file);
					
					int size = 4096;
					byte[] buf = new byte[size];
					
					BufferedSource bsrc = Okio.buffer(in);
					in = bsrc;
					
					// skip data until the server-side offset is reached, then send the rest
					bsrc.skip(offset);
					int readcount = 0;
					while ((readcount = bsrc.read(buf)) != -1) {
						sink.write(buf, 0, readcount);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Rethrown after logging so that OkHttp fails the call and uploadFile's
					// onFailure reports it.
					throw e;
				} finally {
					Util.closeQuietly(in);
				}
			}
		};
	}
	
	/**
	 * errcode is -2 for null download arguments, -1 for network, HTTP, file or parse errors, and
	 * otherwise the server's eid.
	 */
	public interface Callback {
		void onFailure(int errcode, String errmsg);
		void onSuccess();
	}

}
