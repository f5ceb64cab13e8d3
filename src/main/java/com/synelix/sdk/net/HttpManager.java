package com.synelix.sdk.net;

import com.synelix.sdk.core.CCPParameters;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPHttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls of the SDK's REST requests (XML over HTTP) and file downloads.
 */
public class HttpManager {

    private static final String TAG = "ECSDK.HttpManager";
    private static final int TIMEOUT = 30 * 1000;

    public static String doRequestUrl(String url, String method, CCPParameters params) throws CCPException {
        return doRequestUrl(url, method, params, false);
    }

    /**
     * Sends the request and returns the reply body of a 200 answer. The Authorization parameter
     * goes into the header; for POST the other parameters are the XML body. encrypt marks a
     * private-cloud request; it is sent over the same channel. Any other status gives a
     * CCPHttpException with that status, and a network failure a CCPException.
     */
    public static String doRequestUrl(String url, String method, CCPParameters params, boolean encrypt) throws CCPException {
        HttpURLConnection conn = null;
        try {
            ECLog4Util.i(TAG, "doRequestUrl " + method + " " + url + (encrypt ? " (private cloud)" : ""));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/xml");
            conn.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
            if (params != null && params.getAuthorization() != null) {
                conn.setRequestProperty("Authorization", params.getAuthorization());
            }
            if ("POST".equalsIgnoreCase(method) && params != null) {
                byte[] body = params.toXMLBody().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new CCPHttpException("Got error code " + status + " from server.", status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (CCPException e) {
            throw e;
        } catch (IOException e) {
            throw new CCPException("request " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads url into localPath. Returns 0 on success, 170011 when the server has no such
     * file, 170016 for another status and 170008 for a network or file error.
     */
    public static int httpDowloadFile(String url, String localPath) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            ECLog4Util.i(TAG, "httpDowloadFile " + url + " status " + status);
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return 170011;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return 170016;
            }
            File file = new File(localPath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return 0;
        } catch (IOException e) {
            ECLog4Util.e(TAG, "httpDowloadFile " + url + " failed " + e.getMessage());
            return 170008;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
