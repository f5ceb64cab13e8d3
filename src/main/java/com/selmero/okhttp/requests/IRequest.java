package com.selmero.okhttp.requests;

import com.selmero.okhttp.callbacks.OkHttpCallback;

/**
 * A built request, ready to be sent. clazz is handed back to the callback's onResponse (the JSON
 * callbacks parse the body into it); it may be null.
 */
public interface IRequest {

    void request(Class<?> clazz, OkHttpCallback callback);
}
