/*
 * Debug logging helpers. LogDebug writes a message to the Android log under the fixed tag "qq",
 * and ReadState turns a numeric selection type into a readable name for log output.
 */
package com.garvirio.crema.log;

import android.util.Log;

import com.garvirio.crema.module.db.object.BookInfo;

import java.util.ArrayList;

public class LogMasterForDebugging {
	
	// Debug용 콘솔로그를 출력하기 위한 클래스

	// Debug
	public static void LogDebug(String logString, String sym){
		
		// The level comes from sym: "i", "w", "e" or "v". Any other value writes nothing, and a
		// null sym throws a NullPointerException.
		if(sym.equals("i")){
			Log.i("qq", logString);	
		}else if(sym.equals("w")){
			Log.w("qq", logString);
		}else if(sym.equals("e")){
			Log.e("qq", logString);
		}else if(sym.equals("v")){
			Log.v("qq", logString);	
		}
		
	}
	
	public static void BookInfoAllLog(ArrayList<BookInfo> globalData, boolean isGlobalData) {
	}
	
	/**
	 * Maps selection types 0 to 4 to their constant names. For example, 2 gives
	 * "SELECTION_TYPE_READING".
	 */
	public static String ReadState(int type){
		
		String Str = "";
		
		switch(type){
		case 0:
			Str = "SELECTION_TYPE_ALL";
			break;
		case 1:
			Str = "SELECTION_TYPE_NEVER_READ";
			break;
		case 2:
			Str = "SELECTION_TYPE_READING";
			break;
		case 3:
			Str = "SELECTION_TYPE_FINISH_READING";
			break;
		case 4:
			Str = "SELECTION_TYPE_NOT_FINISH_READING";
			break;
		default:
			// Unknown types still yield text, so a bad value shows up in the log instead of
			// failing. For example, 7 gives "SELECTION ERROR 7".
			Str = "SELECTION ERROR " + type;
			break;
		}
		
		return Str;
	}

}
