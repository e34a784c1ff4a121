package com.privotix.zhogtj;

import android.app.Application;

import com.lorrefen.utils.aUtils;

/**
 * Hands the application context to aUtils at start.
 */
public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		aUtils.setAppContext(this);
	}
}
