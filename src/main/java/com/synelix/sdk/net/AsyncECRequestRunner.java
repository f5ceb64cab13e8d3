/*
 * Sends SDK HTTP requests through HttpManager, either synchronously with request or asynchronously
 * on an AsyncTask. Each async entry point builds an InnerECRequestRunner, which performs the
 * request in the background and packs either the response text or the CCPException into an
 * ECAsyncTaskResult. It then calls the listener with one or the other.
 */
package com.synelix.sdk.net;

import android.os.AsyncTask;

import com.synelix.sdk.core.CCPParameters;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;

/**
 * 异步SDK Request请求服务器
 * 
 */
public class AsyncECRequestRunner {

	/**
	 * Blocks the calling thread and lets CCPException reach the caller.
	 */
	public static String request(final String url, final CCPParameters params, final String httpMethod) throws CCPException {
		return HttpManager.doRequestUrl(url, httpMethod, params);
	}

	public static void requestAsyncByHttpPost(final String url, final CCPParameters params, final InnerRequestListener listener) {
		// Fixed to POST without encryption; the cast passes one null element rather than a null
		// varargs array.
		new InnerECRequestRunner(url, params, "POST", listener).execute((Void) null);
	}

	public static void requestAsync(final String requestUrl, final CCPParameters params, final String httpMethod, final InnerRequestListener listener) {
		new InnerECRequestRunner(requestUrl, params, httpMethod, listener).execute((Void) null);
	}

	public static void requestAsyncForEncrypt(final String requestUrl, final CCPParameters params, final String httpMethod, final boolean encrypt, final InnerRequestListener listener) {
		new InnerECRequestRunner(requestUrl, params, httpMethod, encrypt, listener).execute((Void) null);
	}
	

	private static class InnerECRequestRunner extends AsyncTask<Void, Void, ECAsyncTaskResult<String>> {

		private final String mUrl;
		private final CCPParameters mParams;
		private final String mHttpMethod;
		private final InnerRequestListener mListener;
		private final boolean mEncrypt;

		public InnerECRequestRunner(String url, CCPParameters params, String httpMethod, InnerRequestListener listener) {
			this(url, params, httpMethod, false, listener);
		}
			
		public InnerECRequestRunner(String url, CCPParameters params, String httpMethod, boolean encrypt, InnerRequestListener listener) {
			this.mUrl = url;
			this.mParams = params;
			this.mHttpMethod = httpMethod;
			this.mListener = listener;
			this.mEncrypt = encrypt;
		}
		
		/**
		 * Runs off the main thread; only CCPException is turned into an error result, and its
		 * message is also logged.
		 */
		@Override
		protected ECAsyncTaskResult<String> doInBackground(Void... params) {
			try {
				String result = HttpManager.doRequestUrl(mUrl, mHttpMethod, mParams, mEncrypt);
				return new ECAsyncTaskResult<String>(result);
			} catch (CCPException e) {
				e.printStackTrace();
				ECLog4Util.e("ECSDK.AsyncECRequestRunner", "doRequestUrl error : " +
						e.getMessage());
				return new ECAsyncTaskResult<String>(e);
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ECAsyncTaskResult<String> result) {
			// Runs on the main thread after doInBackground; an error takes priority, and the
			// listener must be non-null because it is called unconditionally.
			super.onPostExecute(result);
			
			CCPException error = result.getError();
			
			if (error != null) {
				mListener.onECRequestException(error);
			} else {
				mListener.onComplete(result.getResult());
			}

		}
	}

	/**
	 * Each constructor sets only one of the two fields; a null getError is read as success, even
	 * if the result text is null.
	 */
	private static class ECAsyncTaskResult<T> {

		private T result;
		private CCPException error;
		
		public ECAsyncTaskResult(T result) {
			this.result = result;
		}

		public ECAsyncTaskResult(CCPException error) {
			this.error = error;
		}

		public T getResult() {
			return this.result;
		}

		public CCPException getError() {
			return this.error;
		}

	}

	
	
}
