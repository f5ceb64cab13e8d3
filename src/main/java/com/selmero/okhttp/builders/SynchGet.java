/*
 * Builds and runs a blocking HTTP GET on the client shared through OkHttpUtils. url and addHeader
 * record settings in chained calls, and execute turns them into a Request and waits for the
 * Response.
 */
package com.selmero.okhttp.builders;

import com.selmero.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET that runs on the calling thread and returns the okhttp3 Response (the caller closes it).
 */
public class SynchGet {

    private String url;
    private Map<String, String> headers;

    public SynchGet url(String url) {
        this.url = url;
        return this;
    }

    public SynchGet addHeader(String key, String val) {
        // The map is created with the first header. LinkedHashMap keeps insertion order, and a
        // repeated key replaces the earlier value, so each header name is sent once.
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public Response execute() throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }
}
