/*
 * Replacement for com.lzy.okhttputils, which no registry serves: the members the app calls,
 * handing the real work to OkHttp. See README.md, "stubs/".
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;

import com.lzy.okhttputils.cookie.store.PersistentCookieStore;

import okhttp3.OkHttpClient;

/** The app's one HTTP client. */
public class OkHttpUtils {
    private static Application context;
    private static OkHttpUtils instance;
    private OkHttpClient okHttpClient = new OkHttpClient();

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /** Requests send and keep their cookies through the store from now on. */
    public OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieStore).build();
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
