/*
 * Sends a debug message to Logger in pieces of at most LOG_MAX_SIZE characters.
 */
package com.garvirio.crema.lunar.common.util;

import app.book.util.Logger;

public class LogUtil {

	private static final boolean DEBUG = true;
	private final static int LOG_MAX_SIZE = 4000;

	public static void longMessage(String tag, String strMessage) {

		if (DEBUG) {
		    if (strMessage != null && strMessage.length() > LOG_MAX_SIZE) {
		        Logger.debug(tag, strMessage.substring(0, LOG_MAX_SIZE));
		        // Recurses on the remainder, so 9000 characters log as 4000, 4000 and 1000.
		        longMessage(tag, strMessage.substring(LOG_MAX_SIZE, strMessage.length()));
		    } else {
		        Logger.debug(tag, strMessage);
		    }
		}
	}
}
