/*
 * Builds a POST whose whole body is the bytes of one file, sent with a chosen media type or
 * application/octet-stream, and wraps it in a PostFileRequest. Params do not go in the body:
 * build() appends them to the URL query string. Headers and the tag go straight onto the OkHttp
 * request. setFile must be called before build(), since the body is created from the file at that
 * point.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;

import com.selmero.okhttp.requests.PostFileRequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * postfile 建造者模式
 */
@Deprecated
public class PostFileBuilder {
    private static MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    private File file;
    private String tag;
    private MediaType mediaType;

    public PostFileBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 添加头部
     *
     * @param key
     * @param val
     * @return
     */
    public PostFileBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public PostFileBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * 添加tag
     *
     * @param tag
     * @return
     */
    public PostFileBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 设置mediatype
     *
     * @param mediaType
     * @return
     */
    public PostFileBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * 构造headers
     */
    private Headers generateHeaders() {
        if (headers == null)
            return null;
        Headers.Builder headerBuilder = new Headers.Builder();
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headerBuilder.add(key, headers.get(key));
            }
        }
        return headerBuilder.build();
    }


    /**
     * 添加参数
     *
     * @param key
     * @param val
     * @return
     */
    public PostFileBuilder addParams(String key, String val) {
        // A null value fails here at once rather than later, when build() appends the query
        // string.
        if (val == null) {
            throw new NullPointerException("val cannot be null");
        }
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * 设置body
     *
     * @return
     */
    private RequestBody buildRequestBody() {
        // The default is written back into the field, so after the first build() mediaType stays
        // octet-stream on later builds unless setMediaType is called again.
        if (mediaType == null) {
            mediaType = MEDIA_TYPE_STREAM;
        }
        return RequestBody.create(mediaType, file);
    }

    public PostFileRequest build() {
        Request.Builder builder = new Request.Builder();
        //拼接地址
        String url = this.url;
        // Params are appended in insertion order, after any query the url already has: a=1 then
        // b=2 give "?a=1&b=2". With a null url nothing is appended, and Request.Builder.url then
        // rejects the null.
        if (params != null && !params.isEmpty() && url != null) {
            Uri.Builder buider = Uri.parse(this.url).buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            // Leaves the stored url as set, so each build() appends the params once.
            url = buider.build().toString();
        }
        builder.url(url);
        builder.tag(tag);
        Headers headers = generateHeaders();
        // builder.headers replaces all headers on the request builder, so it is called once with
        // the full set.
        if (headers != null)
            builder.headers(headers);
        RequestBody requestBody = buildRequestBody();
        builder.post(requestBody);
        return new PostFileRequest(builder.build());
    }

}
