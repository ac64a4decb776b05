/*
 * A lazily created singleton that writes lines tagged XSync to the Android log, each prefixed with
 * a timestamp, the level name and the caller's class name. A message is written only when logLevel
 * is at or below its level number. logLevel is private and stays 3, so only error() produces
 * output.
 */
package com.talsara.xsync;

import android.util.Log;

import java.text.SimpleDateFormat;

public class XSyncLogger {
	
	private static XSyncLogger instance = null;
	private int logLevel = 3;		// 로그레벨.  0(debug), 1(info), 2(warn), 3(error)  
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.s");
	
	private XSyncLogger() {
	}
	
	/**
	 * synchronized so that two threads racing on first use cannot create two instances.
	 */
	public synchronized static XSyncLogger getInstance() {
		if ( instance == null ) {
			instance = new XSyncLogger();
		}
		
		return instance;
	}
	
	public void debug(Object obj, String message) {
		
		if ( logLevel <= 0 ) {
			// obj must be non-null, because its class name is read for the prefix.
			Log.d("XSync", dateFormat.format(System.currentTimeMillis()) + " DEBUG [" + obj.getClass().getName() +"] " + message);
		}
	}
		
	public void info(Object obj, String message) {
		if ( logLevel <= 1 ) {
			Log.i("XSync", dateFormat.format(System.currentTimeMillis()) + " INFO [" + obj.getClass().getName() +"] " + message);
		}
		return;
	}
	
	public void warn(Object obj, String message) {
		if ( logLevel <= 2 ) {
			Log.w("XSync", dateFormat.format(System.currentTimeMillis()) + " WARN [" + obj.getClass().getName() +"] " + message);
		}
		return;
	}
	
	public void error(Object obj, String message) {
		if ( logLevel <= 3 ) {
			Log.e("XSync", dateFormat.format(System.currentTimeMillis()) + " ERROR [" + obj.getClass().getName() +"] " + message);
		}
		return;
	}
	
}
