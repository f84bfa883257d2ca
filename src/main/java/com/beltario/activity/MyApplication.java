/*
 * Saves the application context statically at startup so code without a Context can fetch it.
 */
package com.beltario.activity;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
