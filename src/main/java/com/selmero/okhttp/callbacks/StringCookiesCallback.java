/*
 * Gives the string callback cookie persistence: each response's Set-Cookie headers are parsed
 * against the request URL and stored through CookiesShareperfs before the text is delivered. The
 * stored cookies can then be matched to later requests.
 */
package com.selmero.okhttp.callbacks;

import android.content.Context;

import com.selmero.okhttp.cookies.CookiesShareperfs;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Response;

/**
 * @ds: StringCookiesCallback
 */
public abstract class StringCookiesCallback extends StringCallback {

    private Context context;

    public StringCookiesCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Class clazz, Response response, Call call) {
        // Cookies are stored before the cancel and status checks in super, so every response
        // records them.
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
