/*
 * Debug helpers that log under the fixed tag qq and turn a read-state number into a readable
 * label.
 */
package com.garvirio.crema.module.util;

import com.garvirio.crema.module.db.object.BookInfo;

import java.util.ArrayList;

public class LogMasterForDebugging {
	
	public static void LogDebug(String aMessage){
		//DebugMode 일 때만 로그를남김.
		if(Utils.allDebugDisplay){
			android.util.Log.i("qq", aMessage);
		}
	}
	
	public static void LogDebug(String aMessage, String type){
		// Not gated by the debug flag; a type other than i, w, e or v logs nothing.
		if(type.equals("i")){
			android.util.Log.i("qq", aMessage);
		}else if(type.equals("w")){
			android.util.Log.w("qq", aMessage);
		}else if(type.equals("e")){
			android.util.Log.e("qq", aMessage);
		}else if(type.equals("v")){
			android.util.Log.v("qq", aMessage);
		}
	}
	
	public static String ReadState(int state){
		// Maps 0 to 4 onto selection names; any other value gives SELECTION ERROR plus the number,
		// for example 7 gives SELECTION ERROR 7.
		if(state == 0){
			return "SELECTION_TYPE_ALL";
		}else if(state == 1){
			return "SELECTION_TYPE_NEVER_READ";
		}else if(state == 2){
			return "SELECTION_TYPE_READING";
		}else if(state == 3){
			return "SELECTION_TYPE_FINISH_READING";
		}else if(state == 4){
			return "SELECTION_TYPE_NOT_FINISH_READING";
		}else 
			return "SELECTION ERROR " + state;
	}
	
	public static void BookInfoAllLog(ArrayList<BookInfo> info, boolean debugOn){
	}
}
