/*
 * Builds an HTTP DELETE request that carries a body. Params go both into the URL query and into
 * the body. The body is a form body when no file was added, or a multipart form with params first
 * and then one form-data part per file. Stored headers, a Cookie header joined from the given
 * cookies and the tag are set on the request, which is wrapped in a DeleteRequest.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;
import android.text.TextUtils;

import com.selmero.okhttp.FileInput;
import com.selmero.okhttp.requests.DeleteRequest;
import com.selmero.okhttp.requests.IRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DeleteBuilder {

    protected String url;
    protected String tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;
    /**
     * One-shot override of the guessed content type: guessMimeType uses it once and then clears
     * it.
     */
    protected String mime = null;

    private String cookies;

    /**
     * Starts empty, so buildRequestBody chooses a plain form body unless addFile was called.
     */
    private List<FileInput> files = new ArrayList<>();

    public DeleteBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DeleteBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 直接添加缓存好的Cookie
     *
     * @param cookieList Cookie信息
     * @return DeleteBuilder
     */
    public DeleteBuilder addCookies(List<Cookie> cookieList) {
        // A null or empty list leaves any earlier cookie string as it was.
        if (cookieList == null || cookieList.size() == 0) {
            return this;
        }
        StringBuilder cookieValue = new StringBuilder();
        int size = cookieList.size();
        for (int i = 0; i < size; i++) {
            // Cookies a=1 and b=2 give "a=1; b=2"; a non-empty list replaces any earlier string.
            if (i > 0) {
                cookieValue.append("; ");
            }

            Cookie cookie = cookieList.get(i);
            cookieValue.append(cookie.name()).append('=').append(cookie.value());
        }

        this.cookies = cookieValue.toString();
        return this;
    }

    /**
     * 修改 mime type未设置时，
     * 默认是文件的mimetype,
     * 这里如果设置，那么使用设置的mime type
     *
     * @param mime
     */
    public void setMimeType(String mime) {
        // Not chainable. Because guessMimeType clears the override after one use, it applies only
        // to the first file of the next build.
        this.mime = mime;
    }


    public DeleteBuilder headers(Map<String, String> headers) {
        // Keeps the caller's map itself, so later addHeader calls put entries into that map.
        this.headers = headers;
        return this;
    }

    public DeleteBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    /**
     * @param key
     * @param filename 服务器上生成的名字
     * @param file
     * @return
     */
    public DeleteBuilder addFile(String key, String filename, File file) {
        // filename is sent as the part's file name and is also what the content type is guessed
        // from.
        files.add(new FileInput(key, filename, file));
        return this;
    }

    /**
     * @param key
     * @param filepath
     * @return
     */
    public DeleteBuilder addFile(String key, String filepath) {
        // The given path serves as both the part's file name and the file to read.
        files.add(new FileInput(key, filepath, new File(filepath)));
        return this;
    }


    /**
     * 添加请求参数
     *
     * @param key
     * @param val
     * @return
     */
    public DeleteBuilder addParams(String key, String val) {
        if (val == null) {
            // Thrown here, so a null value is never stored.
            throw new NullPointerException("val cannot be null");
        }
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * 添加请求参数
     *
     * @param builder
     */
    private void addParams(FormBody.Builder builder) {
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
    }

    /**
     * 添加请求参数
     *
     */
    private void addParams(MultipartBody.Builder builder) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                // Each param becomes its own part, with a Content-Disposition naming it and a body
                // with no media type.
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }
    }

    private Headers generateHeaders() {
        if (headers != null) {
            Headers.Builder builder = new Headers.Builder();
            if (headers == null || headers.isEmpty()) {
            } else {
                for (String key : headers.keySet()) {
                    builder.add(key, headers.get(key));
                }
            }
            return builder.build();
        }
        return null;
    }

    protected RequestBody buildRequestBody() {
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            addParams(builder);
            // Files are added in the order addFile was called.
            for (int i = 0; i < files.size(); i++) {
                FileInput fileInput = files.get(i);
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileInput.filename)),
                        fileInput.file);
                builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
            }
            return builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            addParams(builder);
            FormBody formBody = builder.build();
            formBody.contentType();
            return formBody;
        }
    }

    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }

        // For example, with mime "image/jpeg" and two files, the first part gets "image/jpeg" and
        // the second falls back to its extension's type.
        if (!TextUtils.isEmpty(mime)) {
            contentTypeFor = mime;
            mime = null;
        }
        return contentTypeFor;
    }

    public IRequest build() {
        Request.Builder builder = new Request.Builder();
        // Query params are appended to a copy of this.url, so calling build twice adds them once.
        String url = this.url;
        if (params != null && !params.isEmpty() && url != null) {
            Uri uri = Uri.parse(this.url);
            Uri.Builder buider = uri.buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            url = buider.build().toString();
        }

        // The tag is what cancleAll matches against.
        builder.tag(tag);
        builder.url(url);
        Headers headers = generateHeaders();
        if (headers != null) {
            builder.headers(headers);
        }
        // header() replaces, so this Cookie value overrides any Cookie entry copied from the
        // headers map.
        if (!TextUtils.isEmpty(cookies)) {
            builder.header("Cookie", cookies);
        }

        // The same params appear both in the query string and in the body.
        builder.delete(buildRequestBody());
        return new DeleteRequest(builder.build());
    }
}
