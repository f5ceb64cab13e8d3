/*
 * Sends and receives file messages over HTTP for the chat SDK, with all network work done on a
 * background thread and results posted back to the UI thread. Sending is two-step:
 * postFileMessageRequest asks the server for an upload address and token through
 * queryUploadUrlFromServer, then streams the local file with postRequestUploadChunk and parses the
 * reply into an ECError for the OnSendMessageListener. Downloading goes either through HttpManager
 * or, for chunked amr bodies, through postDownloadRequest, which writes the file via checkAmrFile
 * and keeps it only if the end marker check in isAmrMark passes. A lazily created singleton holds
 * the shared parser and thread handler used by these static paths.
 */
package com.synelix.sdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.core.im.CCPAudioRecorder;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.im.RecordBlockingQueue;
import com.synelix.sdk.core.im.RecordProduct;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.HttpManager;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.MessageParserImpl;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件服务处理器
 */
public class ECFileService {

	private static final String TAG = "ECSDK.ECFileService";

	/**
	 * Created on first call to getInstance and then reused by every static method for its parser,
	 * handler and request parameters.
	 */
	private static ECFileService sInstance;
	final MessageParserImpl mParserImpl = new MessageParserImpl();
	private ECControlManager mCoreManager = ECDeviceControl.getInstance().getControlManager();
	/**
	 * Supplies the background thread handler that runs uploads and downloads off the caller's
	 * thread.
	 */
	final ECHandlerHelper mHandlerHelper = new ECHandlerHelper();
	static ECFileService getInstance() {
		if(sInstance == null) {
			sInstance = new ECFileService();
		}
		return sInstance;
	}
	
	private ECFileService() {
	}

	/**
	 * 发送文件消息 
	 * <p>先向服务器申请上传地址，再上传本地文件，发送结果在
	 * {@link com.synelix.sdk.ECChatManager.OnSendMessageListener} 中回调
	 * 
	 * @param msg
	 * @param listener
	 */
	public static void postFileMessageRequest(final ECMessage msg, final ECChatManager.OnSendMessageListener listener) {
		// Non-file bodies and null messages are dropped without any listener callback.
		if(msg == null || !(msg.getBody() instanceof ECFileMessageBody)) {
			return;
		}
		try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
		final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
		File file = new File(body.getLocalUrl());
		if(!file.exists()) {
			ECLog4Util.e(TAG, "The file URL does not exist,  " + body.getLocalUrl() + ".");
			return;
		}
		// Length and name are filled in before the request because queryUploadUrlFromServer reads
		// them to send fileSize and fileExt.
		body.setLength(file.length());
		body.setFileName(file.getName());
		// The id must be assigned before queryUploadUrlFromServer, which sends it as msgId.
		msg.setMsgId(IMNativeObject.getUniqueID());
		//先请求上传地址，后续上传
		queryUploadUrlFromServer(msg, body.getLength(), body.getFileName(), new InnerUploadUrlRequestListener() {
			@Override
			public void onUploadUrlRequest(final ECError error, final UploadImessage imessage) {
				// The upload runs only when the server returned a parsed reply, and then either
				// the code was "000000" or there is no listener to notify; every other case marks
				// the message FAILED.
				if(imessage != null && ("000000".equals(error.errorCode) || listener == null)) {
					getInstance().mHandlerHelper.getTheadHandler().post(new Runnable() {
						public void run() {
							// With an uploadUrl of U and a token of T, the request goes to
							// "U?token=T".
							String urlStr = new StringBuilder()
							.append(imessage.uploadUrl)
							.append("?")
							.append("token=")
							.append(imessage.token).toString();

							ECLog4Util.v(TAG, "postFileMessageRequest thread: " + Thread.currentThread().getName());
							// A failed upload returns null, so the getBytes call below throws and
							// the catch reports 170016.
							String response = postRequestUploadChunk(urlStr, body.getLocalUrl(), false);
							try {
								Response r = getInstance().mParserImpl.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(response.getBytes()));
								if(listener != null) {
									// The message status is set from the parsed upload reply
									// before the listener sees it, so the callback reads the final
									// state.
									msg.setMsgStatus(new ECError(r.statusCode, r.statusMsg).isSuccess() ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
									postCallBack(new ECError(r.statusCode, r.statusMsg), msg, listener);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(listener != null) {
									msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
									postCallBack(new ECError(String.valueOf(170016), "网络错误请稍后重试"), msg, listener);
								}
							}
						}
					});
				} else {
					//申请上传地址失败
					msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
					// Here error holds either the server's own code or 170016 from
					// queryUploadUrlFromServer.
					postCallBack(error, msg, listener);
				}
			}
		});
	}
	
	/**
	 * 作用于主线程回调
	 * @param error
	 * @param msg
	 * @param callback
	 */
	static void postCallBack(final ECError error, final ECMessage msg, final ECChatManager.OnSendMessageListener callback) {
		// Wraps the listener call so onSendMessageComplete always runs on the UI thread, whichever
		// thread finished the request.
		getInstance().postCallback(new Runnable() {
			@Override
			public void run() {
				if(callback != null) {
					callback.onSendMessageComplete(error, msg);
				}
			}
		});
	}
	
	/**
	 * 
	 * @param msg
	 * @param fileSize
	 * @param filename
	 * @param listener
	 */
	private static void queryUploadUrlFromServer(final ECMessage msg, final long fileSize, String filename, final InnerUploadUrlRequestListener listener) {
		// Requests the upload address from the sub-account-authenticated "/IM/SendMsg" endpoint.
		StringBuilder urlbuilder = Constants.buildSubAccountAuthUrl("/IM/SendMsg");
		// getCCPParameters throws IllegalArgumentException when no user agent config exists yet,
		// so this must follow a login.
		CCPParameters ecParamer = getInstance().getCCPParameters("InstanceMessage");
		ecParamer.add("sender", msg.getForm());
		ecParamer.add("receiver", msg.getTo());
		ecParamer.add("type", 0);
		ecParamer.add("fileSize", fileSize);
		ecParamer.add("msgId", msg.getMsgId());
		// A missing extension is sent as an empty value rather than null.
		ecParamer.add("fileExt", ECSDKUtils.nullAsNil(VoiceUtil.getExtensionName(filename)));
		ecParamer.add("userData", msg.getUserData());
		ECLog4Util.i(TAG, ecParamer.toString());
		// Both a transport exception and an unparseable reply reach the listener as code 170016
		// with a null UploadImessage.
		AsyncECRequestRunner.requestAsyncByHttpPost(urlbuilder.toString(), ecParamer, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(CCPException e) {
				e.printStackTrace();
				if(listener != null) {
					listener.onUploadUrlRequest(new ECError(String.valueOf(170016), "网络错误请稍后重试"), null);
				}
			}
			@Override
			public void onComplete(String response) {
				try {
					UploadImessage imessage = (UploadImessage) getInstance().mParserImpl.doParser(ParseMatrix.KEY_SEND_MEIDAMSG,
							new ByteArrayInputStream(response.getBytes()));
					if(listener != null) {
						ECLog4Util.v(TAG, "queryUploadUrlFromServer thread: " + Thread.currentThread().getName());
						listener.onUploadUrlRequest(new ECError(imessage.statusCode, imessage.statusMsg), imessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null) {
						listener.onUploadUrlRequest(new ECError(String.valueOf(170016), "网络错误请稍后重试"), null);
					}
				}
			}
		});
	}
	/**
	 * 下载文件
	 * @param msg
	 */
	public static void postDownMediaMessageRequest(final ECMessage msg, final boolean thumbnailNeed,final ECChatManager.OnDownloadMessageListener listener) {
		// The cast assumes a file body; unlike sending, there is no instanceof check here.
		final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
		// The URL that will be used (thumbnail or full) must be non-empty, otherwise 170011 is
		// returned synchronously on the caller's thread.
		if((!thumbnailNeed && ECSDKUtils.isNullOrNil(body.getRemoteUrl())) || (thumbnailNeed && ECSDKUtils.isNullOrNil(body.getThumbnailFileUrl()))) {
			if(listener != null) {
				listener.onDownloadMessageComplete(new ECError(String.valueOf(170011),
						"文件下载地址为空"), msg);
			}
			return;
		}
		// The extension always comes from the full remote URL, even when only the thumbnail is
		// wanted.
		final String extensionName = VoiceUtil.getExtensionName(body.getRemoteUrl());
		getInstance().mHandlerHelper.getTheadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				int httpStatusCode = 0;
				try {
					// postDownloadRequest is used only when the extension ends in "amr" and the
					// body is chunked; every other case, thumbnails included, uses HttpManager.
					if(ECSDKUtils.isNullOrNil(extensionName) || !extensionName.endsWith("amr") || !body.isChunk()) { 
						httpStatusCode = HttpManager.httpDowloadFile(
								thumbnailNeed ? body.getThumbnailFileUrl() : body.getRemoteUrl(),
								body.getLocalUrl());
					} else {
						httpStatusCode = postDownloadRequest(body.getRemoteUrl(), body.getLocalUrl());
					}
					// Zero is the success code on both paths, so the downloaded flag follows it.
					body.setDownloaded(httpStatusCode == 0);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the download is reported as 170016.
					httpStatusCode = 170016;
				}
				
				if(listener != null) {
					final int statusCode = httpStatusCode;
					// The result is delivered on the UI thread with the message "下载成功" only for
					// code 0.
					ECHandlerHelper.postRunnOnUI(new Runnable() {
						public void run() {
							listener.onDownloadMessageComplete(new ECError(
									String.valueOf(statusCode),
									statusCode == 0 ? "下载成功" : "下载失败"
									), msg);
						}
					});
				}
			}
		});
		
		
	}
	
	/**
	 * Throws instead of returning null, so callers can use the config without their own check.
	 */
	UserAgentConfig getUserAgentConfig() {
		UserAgentConfig mUserAgentConfig = Constants.getUserAgentConfig();
		if(mUserAgentConfig == null) {
			throw new IllegalArgumentException("You must call ECDevice.login() befare");
		}
		return mUserAgentConfig;
	}
	void postCallback(Runnable r) {
		ECHandlerHelper.postRunnOnUI(r);
	}
	
	/**
	 * Builds the signed parameter set shared by server requests; the timestamp is taken once so
	 * sig and Authorization use the same value.
	 */
	CCPParameters getCCPParameters(final String tag) {
		final String timestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		UserAgentConfig mUserAgentConfig = getUserAgentConfig();
		CCPParameters ecParamer = new CCPParameters();
		// Authorization is Base64 of "subaccountid:timestamp", e.g. Base64("A:T") for sub-account
		// A at timestamp T.
		String auth = Base64.encode(new StringBuilder(String.valueOf(mUserAgentConfig.getSubaccountid())).append(":").append(timestamp).toString().getBytes());
		ecParamer.setParamerTagKey(tag);
		// sig is the MD5 of sub-account id, sub-password and timestamp joined with no separator.
		ecParamer.add("sig", VoiceUtil.md5(new StringBuilder(String.valueOf(mUserAgentConfig.getSubaccountid()))
				.append(mUserAgentConfig.getSubpassword()).append(timestamp).toString()));
		ecParamer.add("Authorization", auth);
		return ecParamer;
	}

//------------------------ Inner ------------------------
	public interface InnerUploadUrlRequestListener {
		public void onUploadUrlRequest(ECError error, final UploadImessage imessage);
	}

	/**
	 * Carries the server's reply to the upload-address request: the token and uploadUrl are joined
	 * to form the POST target.
	 */
	public static class UploadImessage extends Response {
		public String token;
		public String uploadUrl;
		public String msgId;
		public String dateCreated;
	}

    /**
     * POSTs raw bytes to urlStr and returns the response body on HTTP 200, or null on any other
     * status or exception; the connection is always disconnected in finally.
     */
    public static String postRequestUploadChunk(String urlStr, String recordFile, boolean isChunck) {      
        HttpURLConnection httpURLConnection = null;
        try {  
            URL url = new URL(urlStr);  
            httpURLConnection = (HttpURLConnection) url.openConnection();  
            httpURLConnection.setRequestMethod("POST");  
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("Transfer-Encoding", "chunked");
            httpURLConnection.setRequestProperty("Accept", "application/xml");  
            // The Connection header is only set above API 13, and below API 8 keep-alive is turned
            // off globally through a system property instead.
            if(Build.VERSION.SDK_INT > 13) {
            	httpURLConnection.setRequestProperty("Connection", "close");
            }
            if(Build.VERSION.SDK_INT < 8) {
            	System.setProperty("http.keepAlive", "false");
            }
            
            httpURLConnection.setDoOutput(true);
            // 连接时限，60秒  
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setReadTimeout(60000);
            // Streams the body in 650-byte chunks instead of buffering the whole file to learn its
            // length.
            httpURLConnection.setChunkedStreamingMode(650);
            DataOutputStream http_dos = new DataOutputStream(httpURLConnection.getOutputStream());
            
            
            // In chunk mode recordFile is ignored and bytes come from the shared
            // RecordBlockingQueue until a ProductEnd item arrives; consume blocks until each item
            // is ready.
            if(isChunck) {
            	RecordBlockingQueue queue = RecordBlockingQueue.getInstance();
                RecordProduct prd = queue.consume();
                while(prd.productType != RecordProduct.RecordProductType.ProductEnd) {
                	if(prd.productType == RecordProduct.RecordProductType.ProductData) {
                		// Each data item is flushed at once, so it leaves while recording goes on.
                		http_dos.write(prd.data, 0, prd.data.length);
                		http_dos.flush();//直发上传
                	}
                	prd = queue.consume();
                }
            } else {
            	// The file is read in 128 KB pieces and closed in finally even if a write fails.
            	FileInputStream in = new FileInputStream(recordFile);
            	try {
                int bufSize = 0;  
                byte[] buffer = new byte[1024 * 128];
                int total_length = 0;
                while ((bufSize = in.read(buffer)) != -1) {  
                	http_dos.write(buffer, 0, bufSize);
                	total_length += bufSize;
                	ECLog4Util.d(TAG, "[UN_CHUNCK] The total sent files :  " + total_length + " bytes. ");
                }  
            	} finally {
                in.close();
            	}
            }
            // Closing the output ends the chunked body; getResponseCode must come after it.
            http_dos.close();
            ECLog4Util.d(TAG, "Upload file end, close the input and output streams .");

            int statusCode = httpURLConnection.getResponseCode();
            ECLog4Util.d(TAG, "[postRequestUploadChunk] Chunk " + isChunck + " httpStatusCode : " + statusCode + " , body:" + httpURLConnection.getResponseMessage());
            if(statusCode == 200) {
            	
                InputStream input = httpURLConnection.getInputStream();  
                String responseText = stringFromInputStream(input);  
                input.close();
                return responseText;
            } else {  
                throw new Exception("Got error code " + statusCode  
                        + " from server.");  
            }  
        } catch (Exception e) {  
        	e.printStackTrace();
            return null;
        } finally {
            ECLog4Util.d(TAG, "[postRequestUploadChunk-] Chunk " + isChunck + "  httpURLConnection disconnect");
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
    
	/**
	 * Downloads filepost to localPath and maps the outcome to an SDK code: 0 when the amr end
	 * marker is found, 170010 when it is not, 170011 for HTTP 404, 170008 for an IOException and
	 * 170016 for any other failure.
	 */
	public static int postDownloadRequest(String filepost, String localPath) {
		int statusCode = 0;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(filepost);
			httpConn = (HttpURLConnection) url.openConnection();
			
	        httpConn.setRequestMethod("GET"); 
	        httpConn.setRequestProperty("Accept","application/octet-stream"); 
	        httpConn.setRequestProperty("Connection","Keep-Alive");// 维持长连接 

	        httpConn.setDoOutput(false);
	        httpConn.setDoInput(true);
			// 连接时限，60秒
			httpConn.setConnectTimeout(60000); 
			httpConn.setReadTimeout(60000);
			
			httpConn.connect();
	        statusCode = httpConn.getResponseCode();
	        ECLog4Util.i(TAG, "[postDownloadRequest] StatusCode: " + statusCode + " , body:" + httpConn.getResponseMessage());
	        // A 200 response is written to disk by checkAmrFile, which also deletes the file when
	        // its marker check fails.
	        if (statusCode == 200) {
	        	return checkAmrFile(httpConn.getInputStream(), localPath) ? 0 : 170010;
	        } else if (statusCode == 404) {
				return 170011;
			} else {
				// Other statuses throw so the generic catch below deletes the local file and
				// returns 170016.
				throw new RuntimeException("[postDownloadRequest] Got error code " + statusCode
						+ " from server.");
			}
		} catch (IOException excep) {
			// Catches IOException first, so connection and read failures return 170008 and skip
			// the file deletion.
			excep.printStackTrace();
			return 170008;
		} catch(Exception e) {
			e.printStackTrace();
			// deleteOnExit defers removal until the VM exits, unlike the immediate delete in
			// checkAmrFile.
			new File(localPath).deleteOnExit();
			ECLog4Util.d(TAG, "[postDownloadRequest] : Don't read data flow normal end marker, notice of cancellation , and delete local voice file .");
			return 170016;
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char steps until read returns a negative count.
	 */
	private static String stringFromInputStream(InputStream in)
			throws IOException {

		char[] buffer = new char[1024];
		StringBuilder out = new StringBuilder();
		Reader reader = null;
			reader = new InputStreamReader(in, "UTF-8");
			while (true) {
				int rsz = reader.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.append(buffer, 0, rsz);
			}
			reader.close();
		return out.toString();
	}

    /**
     * Writes the stream into localPath, then reads its last 12 bytes and checks them with
     * isAmrMark; returns true only when that check passes.
     */
    static boolean checkAmrFile(InputStream input, String localPath) throws IOException {
        int total_length = 0; 
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(localPath, "rw");
				// Truncates any earlier file so old bytes cannot stay past the new end.
				raf.setLength(0);
				byte[] buffer = new byte[1024];
				int read_size = 0;
				while ((read_size = input.read(buffer)) != -1) {
					total_length += read_size;
					raf.write(buffer, 0 ,read_size);
					ECLog4Util.d(TAG, "[checkAmrFile] : read data byte size :" + read_size);
				}
				// For downloads shorter than 12 bytes the seek is skipped and the buffer is
				// checked without being filled.
				byte[] end_mark = new byte[12];
				if(total_length >= end_mark.length) {
					raf.seek(total_length - end_mark.length);
					raf.read(end_mark);
				}
				String mark_string = new String(end_mark);
				// On a failed check the file is deleted here, so callers get false with no partial
				// file left.
				if(isAmrMark(mark_string)) {
					ECLog4Util.d(TAG, "[checkAmrFile] : read data byte over , mark is : " + mark_string.substring(1, mark_string.length()));
				} else {
					new File(localPath).delete();
					ECLog4Util.d(TAG, "[checkAmrFile] : read amr marke error, mark :  " + mark_string + ", and delete local voice file .");
					return false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if(raf != null) {
					raf.close();
				}
			} 
        return true;
    }

	/**
	 * Returns true only for an array of exactly 11 bytes that equals the first 11 bytes of
	 * AMR_STOP; any mismatch stops the loop at once.
	 */
	static boolean hasStopMark(byte[] valuebyte) {
		boolean hasMark = false;
		if (valuebyte == null || (valuebyte != null && valuebyte.length != 11)) {
			return hasMark;
		}

		for (int i = 0; i < 11; i++) {
			if (CCPAudioRecorder.AMR_STOP[i] == valuebyte[i]) {
				hasMark = true;
			} else {
				hasMark = false;
				break;
			}
		}
		return hasMark;
	}

	/**
	 * The 12-byte tail counts as a marker when it ends with AMR_STOP decoded as a String, so the
	 * extra leading byte is ignored.
	 */
	static boolean isAmrMark(String filemark) {
		if (TextUtils.isEmpty(filemark)) {
			return false;
		} else {
			if (filemark.endsWith(new String(CCPAudioRecorder.AMR_STOP))) {
				return true;
			} else {
				return false;
			}
		}
	}
}
