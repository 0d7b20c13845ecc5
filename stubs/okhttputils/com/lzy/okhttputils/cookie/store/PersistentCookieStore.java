/*
 * Replacement for com.lzy.okhttputils, which no registry serves: the members the app calls,
 * handing the real work to OkHttp. See README.md, "stubs/".
 */
package com.lzy.okhttputils.cookie.store;

import android.content.SharedPreferences;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Keeps cookies across runs in SharedPreferences, one entry per host. */
public class PersistentCookieStore implements CookieJar {
    private final SharedPreferences prefs =
            OkHttpUtils.getContext().getSharedPreferences("okhttputils_cookies", 0);

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        for (Cookie old : load(url)) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                replaced |= cookie.name().equals(old.name()) && cookie.path().equals(old.path());
            }
            if (!replaced) {
                kept.add(old);
            }
        }
        kept.addAll(cookies);
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : kept) {
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                texts.add(cookie.toString());
            }
        }
        prefs.edit().putStringSet(url.host(), texts).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : load(url)) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private List<Cookie> load(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String text : prefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
