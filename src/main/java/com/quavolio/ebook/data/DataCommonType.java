/*
 * Holds an error code and message copied from a map by loadFromMap.
 */
package com.quavolio.ebook.data;

import java.util.HashMap;

public class DataCommonType {

	static public class MsgReturn {
		public String errorCode;
		public String message;

		public void loadFromMap(HashMap<String, String> map) {
			errorCode = map.get("errorcode");
			message = map.get("message");
		}
	}

}
