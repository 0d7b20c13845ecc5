/*
 * Application subclass that keeps a static reference to itself and, at startup, initializes the
 * Baidu map SDK and OkHttpUtils with a persistent cookie store.
 */
package com.lanrenix.emergency.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);
        //初始化网络请求
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance()
                .setCookieStore(new PersistentCookieStore());
    }
    public static BaseApplication getInstance(){
        return instance;
    }
}
