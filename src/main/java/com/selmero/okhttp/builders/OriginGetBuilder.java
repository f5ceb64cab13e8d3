/*
 * Builds a GET request the same way as GetBuilder: params appended to the URL query in insertion
 * order, stored headers and a String tag set, and the result wrapped in a GetRequest.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;

import com.selmero.okhttp.requests.GetRequest;
import com.selmero.okhttp.requests.IRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class OriginGetBuilder {

    protected String url;
    protected String tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public OriginGetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Keeps the caller's map itself; later addHeader calls write into it.
     */
    public OriginGetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public OriginGetBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }


    /**
     * A repeated key keeps its first position and takes the latest value; a=1, b=2, a=3 gives
     * "?a=3&b=2".
     */
    public OriginGetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public OriginGetBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Returns null when no headers were given, so build() adds none.
     */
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

    public IRequest build() {
        Request.Builder builder  = new Request.Builder();
        String url = this.url;
        // Params are appended after any query already present in the url.
        if (params != null && !params.isEmpty() && url != null) {
            Uri uri = Uri.parse(this.url);
            Uri.Builder buider = uri.buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            // Leaves the stored url as set, so each build appends the params once.
            url = buider.build().toString();
        }
        builder.url(url);
        builder.tag(tag);

        Headers headers = generateHeaders();
        if (headers != null) {
            builder.headers(headers);
        }
        // GET is given a null body.
        builder.method("GET", null);

        return new GetRequest(builder.build());
    }
}
