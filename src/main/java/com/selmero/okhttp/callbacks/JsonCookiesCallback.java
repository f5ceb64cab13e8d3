/*
 * Extends the JSON callback so that every response's Set-Cookie headers are parsed against the
 * request URL and persisted through CookiesShareperfs. They are saved before any parsing, cancel
 * check or status handling. The Context is used only to reach the preferences store.
 */
package com.selmero.okhttp.callbacks;

import android.content.Context;

import com.selmero.okhttp.cookies.CookiesShareperfs;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Response;

/**
 * @ds: JsonCookiesCallback
 */
public abstract class JsonCookiesCallback<T> extends JsonCallback<T> {

    private Context context;

    public JsonCookiesCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Class clazz, Response response, Call call) {
        // Runs before super, so cookies are saved even when the call was cancelled or the status
        // is not 2xx.
        saveCookies(response);
        super.onResponse(clazz, response, call);
    }

    /**
     * 保存cookies
     */
    private void saveCookies(Response response) {
        if (response != null) {
            CookiesShareperfs.saveCookies(Cookie.parseAll(response.request().url(), response.headers()), context);
        }
    }
}
