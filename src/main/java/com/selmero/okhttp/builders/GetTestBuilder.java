/*
 * Builds a GET request the same way as GetBuilder, except that the tag may be any object and the
 * result is wrapped in a GetTestRequest.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;

import com.selmero.okhttp.requests.GetTestRequest;
import com.selmero.okhttp.requests.IRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class GetTestBuilder {


    protected String url;
    /**
     * Any object is accepted, but cancleAll compares against a String, so a tag of another type is
     * never matched there.
     */
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;



    public GetTestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Keeps the caller's map itself; later addHeader calls write into it.
     */
    public GetTestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetTestBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }



    public GetTestBuilder addTag(Object tag) {
        this.tag = tag;
        return this;
    }



    /**
     * A repeated key keeps its first position and takes the latest value; params are appended
     * after any query already in the url.
     */
    public GetTestBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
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
        if (params != null && !params.isEmpty() && url != null) {
            Uri uri = Uri.parse(this.url);
            Uri.Builder buider = uri.buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            // Leaves the stored url as set, so each build appends the params once.
            url = buider.build().toString();
        }
        builder.tag(tag);
        builder.url(url);

        Headers headers = generateHeaders();
        if (headers != null) {
            builder.headers(headers);
        }
        // GET is given a null body.
        builder.method("GET", null);

        return new GetTestRequest(builder.build());
    }
}
