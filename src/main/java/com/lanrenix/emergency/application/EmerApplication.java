/*
 * Application subclass whose only startup work is initializing the Baidu map SDK with this
 * application.
 */
package com.lanrenix.emergency.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class EmerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		//在使用SDK各组间之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
		
	}
}
