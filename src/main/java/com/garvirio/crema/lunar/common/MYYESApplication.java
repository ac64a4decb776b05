package com.garvirio.crema.lunar.common;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the code that has no Activity at hand.
 */
public class MYYESApplication extends Application {
	private static Context _appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		_appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return _appContext;
	}
}
