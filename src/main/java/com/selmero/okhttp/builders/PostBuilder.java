/*
 * Collects a URL, tag, headers, cookies and form fields through chained setters, then build()
 * turns them into an OkHttp POST whose body is a URL-encoded form of the params, wrapped in a
 * PostRequest. The setters only store state and nothing is checked until build(), so url must be
 * set before then. build() does not reset the builder, so a later setter adds to the same maps and
 * the next build() sees both.
 */
package com.selmero.okhttp.builders;

import android.text.TextUtils;

import com.selmero.okhttp.requests.IRequest;
import com.selmero.okhttp.requests.PostRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post 建造者
 */
public class PostBuilder {

    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;
    protected String mime = null;
    protected String tag;
    private String cookies;//cookie

    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }


    /**
     * 添加cookie
     *
     * @param cookies
     * @return
     */
    public PostBuilder addCookies(List<Cookie> cookies) {
        // A null or empty list returns early and keeps any cookie string from an earlier call. A
        // non-empty list replaces that string.
        if (cookies == null || cookies.size() == 0)
            return this;
        StringBuilder sb = new StringBuilder();
        int size = cookies.size();
        for (int i = 0; i < size; i++) {
            // Joins the pairs into one Cookie header value: cookies a=1 and b=2 give "a=1; b=2".
            // Only name and value are kept; domain, path and expiry are dropped.
            if (i > 0)
                sb.append("; ");
            Cookie cookie = cookies.get(i);
            sb.append(cookie.name()).append('=').append(cookie.value());
        }
        this.cookies = sb.toString();
        return this;
    }

    /**
     * 添加tag
     *
     * @param tag
     * @return
     */
    public PostBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 设置mime 类型
     *
     * @param mime
     * @return
     */
    public PostBuilder setMimeType(String mime) {
        this.mime = mime;
        return this;
    }

    /**
     * 添加头部
     *
     * @param headers
     * @return
     */
    public PostBuilder headers(Map<String, String> headers) {
        // Stores the caller's map itself, so a later addHeader writes into that map. This call
        // also discards any headers added before it.
        this.headers = headers;
        return this;
    }

    /**
     * 添加头部
     *
     * @param key
     * @param val
     * @return
     */
    public PostBuilder addHeader(String key, String val) {
        // LinkedHashMap keeps insertion order, so headers are emitted in the order they were
        // added. A repeated key keeps only its last value.
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param val
     * @return
     */
    public PostBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    private void addParams(FormBody.Builder builder) {
        if (params != null) {
            // Fields are added in insertion order. With no params the form body is empty but is
            // still sent.
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
    }

    /**
     * 构造headers
     */
    private Headers generateHeaders() {
        // null means no headers were ever set. An empty map still yields an empty Headers object.
        if (headers == null)
            return null;
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headerBuilder.add(key, headers.get(key));
            }
        }
        return headerBuilder.build();
    }

    /**
     * 构造RequestBody
     *
     * @return
     */
    protected RequestBody buildRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        addParams(builder);
        FormBody formBody = builder.build();
        formBody.contentType();
        return formBody;
    }

    public IRequest build() {
        Request.Builder builder = new Request.Builder();
        builder.tag(tag);
        builder.url(url);
        Headers headers = generateHeaders();
        if (headers != null)
            builder.headers(headers);
        // This runs after headers() because that call replaces every header on the builder. Set
        // here, it also overrides any Cookie entry from the header map.
        if (!TextUtils.isEmpty(cookies))
            builder.header("Cookie", cookies);
        RequestBody requestBody = buildRequestBody();
        builder.post(requestBody);
        return new PostRequest(builder.build());
    }

}
