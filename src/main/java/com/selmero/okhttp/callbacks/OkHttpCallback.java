/*
 * Contract the request code invokes with a finished response, or with an error and the call that
 * caused it.
 */
package com.selmero.okhttp.callbacks;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @ds:OkHttpCallback
 */
public interface OkHttpCallback {

    void onError(Call call, Exception e);

    /**
     * response
     */
    void onResponse(Class<?> clazz, Response response, Call call);
}
