/*
 * Hands a response body to request as raw text, with no parsing. A cancelled call, an empty body
 * or a non-2xx status goes to onError instead. The body is read once, and it is closed at the end,
 * or before onError if the call was cancelled.
 */
package com.selmero.okhttp.callbacks;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * StringCallback
 */
public abstract class StringCallback implements OkHttpCallback {

    public abstract void request(String result);

    @Override
    public void onResponse(Class<?> clazz, Response response, Call call) {
        if (call.isCanceled()) {
            if (response.body() != null) {
                response.body().close();
            }
            onError(call, new Exception("request call is cancel"));
            return;
        }
        String responseBody = "";
        try {
            // Stays empty if reading fails; on a 2xx response the failure then shows up as the "is
            // null" error.
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A 2xx response with an empty body counts as an error, so request only ever receives
        // non-empty text.
        if (response.isSuccessful()) {
            //2xx
            if (!TextUtils.isEmpty(responseBody)) {
                //回调
                request(responseBody);
            } else {
                onError(call, new Exception("response.body().string() is null"));
            }
        } else {
            //非2xx 异常
            if (!TextUtils.isEmpty(responseBody)) {
                onError(call, new Exception("response.isSuccessful() is false,responseBody is &*" + responseBody + "&*"));
            } else {
                onError(call, new Exception("response.isSuccessful() is false"));
            }
        }
        if (response.body() != null) {
            response.body().close();
        }
    }
}
