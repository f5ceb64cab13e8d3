/*
 * Turns a response into an object of the class passed to onResponse, using Gson, and hands it to
 * request. A cancelled call goes straight to onError. Otherwise the body is read once as text and
 * offered to the string hook, then checked against the HTTP status. A failed parse or a non-2xx
 * status reaches onError, which carries the body text inside "&*" markers when it is non-empty.
 */
package com.selmero.okhttp.callbacks;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * JsonCallback
 */
public abstract class JsonCallback<T> implements OkHttpCallback {

    public abstract void request(T t);

    @Override
    public void onResponse(Class<?> clazz, Response response, Call call) {
        if (call.isCanceled()) {
            if (response.body() != null) {
                response.body().close();
            }
            onError(call, new Exception("request call is cancel"));
            return;
        }
        // Stays empty if reading fails, so the later checks treat the failure as an empty body.
        String responseBody = "";
        try {
            // The body can be read as text only once, so the same string is shared by the hook,
            // the parse and the error messages.
            responseBody = response.body().string();
            string(responseBody);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the parse fails, a non-empty body is put in the error message so the text that
        // failed to match clazz can be seen.
        if (response.isSuccessful()) {
            //2xx
            T t = parse(clazz, responseBody);
            if (t != null) {
                request(t);
            } else {
                if (TextUtils.isEmpty(responseBody)) {
                    onError(call, new Exception("parse T is Null"));
                } else {
                    onError(call, new Exception("parse T is Null,responseBody is &*" + responseBody + "&*"));
                }
            }
        } else {
            //非2xx 异常
            if (TextUtils.isEmpty(responseBody)) {
                onError(call, new Exception("response.isSuccessful() is false"));
            } else {
                onError(call, new Exception("response.isSuccessful() is false,responseBody is &*" + responseBody + "&*"));
            }
        }
        if (response.body() != null) {
            response.body().close();
        }
    }

    /**
     * clazz 匹配
     *
     * @return 返回t Or Null
     */
    private T parse(Class<?> clazz, String responseBody) {
        T t;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(responseBody, (Class<T>) clazz);
        } catch (Exception e) {
            t = null;
            e.printStackTrace();
        }
        return t;
    }


    /**
     * 原始响应体回调
     */
    public void string(String result) {

    }

}
