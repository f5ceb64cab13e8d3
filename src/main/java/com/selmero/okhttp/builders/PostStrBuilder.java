/*
 * Builds a POST whose body is a single string, sent as JSON in UTF-8 unless another type is given,
 * and wraps it in a PostRequest. When build() runs, query params go into the URL, headers and a
 * Cookie header go onto the request, and the content with its MIME type forms the body. The fields
 * persist across build() calls, so one builder can produce repeated requests.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;
import android.text.TextUtils;

import com.selmero.okhttp.requests.IRequest;
import com.selmero.okhttp.requests.PostRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * postStr 建造者
 */
public class PostStrBuilder {

    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;
    /**
     * This value is used until addContent(content, mime) replaces it. The one-argument addContent
     * keeps the current value.
     */
    protected String mime = "application/json; charset=utf-8";
    protected String tag;
    private String content;
    private String cookies;//cookie

    public PostStrBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 添加content
     *
     * @param contentStr
     * @param mime
     * @return
     */
    public PostStrBuilder addContent(String contentStr, String mime) {
        this.content = contentStr;
        // This overload replaces the media type for every later build, not just for this content.
        this.mime = mime;
        return this;
    }

    /**
     * 添加content
     *
     * @param content
     * @return
     */
    public PostStrBuilder addContent(String content) {
        this.content = content;
        return this;
    }

    public PostStrBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 添加cookie
     *
     * @param cookies
     * @return
     */
    public PostStrBuilder addCookies(List<Cookie> cookies) {
        if (cookies == null || cookies.size() == 0)
            return this;
        StringBuilder sb = new StringBuilder();
        int size = cookies.size();
        for (int i = 0; i < size; i++) {
            if (i > 0)
                sb.append("; ");
            Cookie cookie = cookies.get(i);
            // Same format as in the form builder: a=1 and b=2 become "a=1; b=2". A null or empty
            // list leaves the previous string untouched.
            sb.append(cookie.name()).append('=').append(cookie.value());
        }
        this.cookies = sb.toString();
        return this;
    }

    public PostStrBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostStrBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public PostStrBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }


    protected RequestBody buildRequestBody() {
        // MediaType.parse returns null for a string it cannot read, and the body then goes out
        // with no content type. The charset named in the type picks the encoding of the content.
        MediaType mType = MediaType.parse(mime);
        // Null or empty content is replaced with the fixed text below and stored in the field.
        // Every later build sends that text until addContent is called again.
        if (TextUtils.isEmpty(content)) {
            content = "content is null";
        }
        return RequestBody.create(mType, content);
    }

    // 构造headers
    private Headers generateHeaders() {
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
     * 构造
     *
     * @return
     */
    public IRequest build() {
        Request.Builder builder = new Request.Builder();
        //拼接地址
        String url = this.url;
        // Params become the query string in insertion order: a=1 and b=2 give "?a=1&b=2". They
        // never enter the body.
        if (params != null && !params.isEmpty() && url != null) {
            Uri.Builder buider = Uri.parse(this.url).buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            // Leaves the field as set, so each build() appends the query params once.
            url = buider.build().toString();
        }
        builder.url(url);
        builder.tag(tag);
        Headers headers = generateHeaders();
        if (headers != null)
            builder.headers(headers);
        // This runs after headers() because that call replaces all headers. It also overrides any
        // Cookie entry from the header map.
        if (!TextUtils.isEmpty(cookies))
            builder.header("Cookie", cookies);
        RequestBody requestBody = buildRequestBody();
        builder.post(requestBody);
        return new PostRequest(builder.build());
    }

}
