/*
 * Stores OkHttp cookies in the private SharedPreferences file "CookiePersistence", one encoded
 * string per cookie, and reads them back to select cookies for a URL. saveCookies keeps only
 * persistent cookies. loadAll decodes every entry through SerializableCookie. getLocalCookies and
 * getAllCookies drop expired cookies, and getLocalCookies also applies host and path matching. All
 * reads and writes go through the same file name, so keys made by createCookieKey link saving and
 * removal.
 */
package com.selmero.okhttp.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.internal.Util;

/**
 * cookies 工具
 */
public class CookiesShareperfs {

    public static void saveCookies(List<okhttp3.Cookie> cookies, Context context) {
        // commit writes synchronously, so the cookies are stored by the time onResponse continues.
        SharedPreferences sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
        List<okhttp3.Cookie> persistenCookies = filterPersistentCookies(cookies);
        SharedPreferences.Editor editor = sp.edit();
        for (okhttp3.Cookie cookie : persistenCookies) {
            // A cookie with the same scheme, domain, path and name overwrites the earlier entry,
            // because they share a key.
            editor.putString(createCookieKey(cookie), new SerializableCookie().encode(cookie));
        }
        editor.commit();
    }

    public static List<okhttp3.Cookie> filterPersistentCookies(List<okhttp3.Cookie> cookies) {
        List<okhttp3.Cookie> persistentCookies = new ArrayList<>();
        for (okhttp3.Cookie cookie : cookies) {
            // Session cookies without an expiry are not persistent and are never written.
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }
        return persistentCookies;
    }

    public static String createCookieKey(okhttp3.Cookie cookie) {
        return ((cookie.secure()) ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public static void removeAll(Collection<okhttp3.Cookie> cookies, Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (okhttp3.Cookie cookie : cookies) {
            editor.remove(createCookieKey(cookie));
        }
        editor.commit();
    }

    public void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    public static List<okhttp3.Cookie> loadAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
        // Every value is cast to String, so the file is expected to hold only encoded cookies;
        // entries that decode to null are skipped.
        List<okhttp3.Cookie> cookies = new ArrayList<>(sp.getAll().size());
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            String serializedCookie = (String) entry.getValue();
            okhttp3.Cookie cookie = new SerializableCookie().decode(serializedCookie);

            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * 判断cookie是否过期
     */
    private static boolean isCookieExpired(okhttp3.Cookie cookie) {
        //过期时间小于当前毫秒数为true
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * 该url下所有未过期的cookies
     */
    public static List<okhttp3.Cookie> getLocalCookies(Context context, String url) {
        List<okhttp3.Cookie> cookies = loadAll(context);
        List<okhttp3.Cookie> targetCookies = new ArrayList<>();
        for (okhttp3.Cookie cookie : cookies) {
            // Expired cookies stay in storage and are only left out of the result.
            if (isCookieExpired(cookie)) {
            } else if (matches(url, cookie)) {
                targetCookies.add(cookie);
            }
        }
        return targetCookies;
    }

    /**
     * 是否匹配,url无法解析时视为匹配
     */
    public static boolean matches(String url, okhttp3.Cookie cookie) {
        try {
            URL mURL = new URL(url);
            //domain =  www.host.example(hostOnly为true) || .host.example(hostOnly为false)
            if (cookie.hostOnly() ? !mURL.getHost().equals(cookie.domain()) : !domainMatch(mURL.getHost(), cookie.domain())) {
                return false;
            }
            //path 匹配
            if (!pathMatch(mURL, cookie.path())) {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 域名匹配成功
     */
    private static boolean domainMatch(String urlHost, String domain) {
        //完全相等 www.host.example === www.host.example  true
        if (urlHost.equals(domain)) {
            return true;
        }
        //后缀匹配 www.host.example === host.example  true
        return urlHost.endsWith(domain) && urlHost.charAt(urlHost.length() - domain.length() - 1) == '.' && !Util.verifyAsIpAddress(urlHost);
    }


    /**
     * Returns true if the cookie path matches {@code path}.
     * <p>
     * 1./v1/cart/this 2./v1/cart/ 3.true
     * 1./v1/cart/this 2./v1/cart 3.true
     * 1.cart/this 2./v1/cart/ 3.false
     */
    private static boolean pathMatch(URL mURL, String cookiePath) {
        String path = mURL.getPath().isEmpty() ? "/" : mURL.getPath();
        //完全匹配
        if (path.equals(cookiePath)) {
            return true;
        }
        //前缀相同
        if (path.startsWith(cookiePath)) {
            // For /v1/cart/this and the cookie path /v1/cart, charAt(8) is '/', so it matches; for
            // /v1/cartoon it is 'o', so it does not.
            return cookiePath.endsWith("/") || path.charAt(cookiePath.length()) == '/';
        }
        return false;
    }

    /**
     * 所有未过期的cookies
     */
    public static List<okhttp3.Cookie> getAllCookies(Context context) {
        List<okhttp3.Cookie> cookies = loadAll(context);
        List<okhttp3.Cookie> targetCookies = new ArrayList<>();
        for (okhttp3.Cookie cookie : cookies) {
            if (isCookieExpired(cookie)) {
                //continue
            } else {
                targetCookies.add(cookie);
            }
        }
        return targetCookies;
    }

}
