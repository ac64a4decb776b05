/*
 * Null-defaulting converters: changeString returns the value, changeInt parses it and throws on
 * non-numeric text.
 */
package com.quavolio.ebook.data;

public class DataUtil {
	public static String changeString(String value, String defaultValue) {
		String strValue = defaultValue;
		if (value != null)
			strValue = value;

		return strValue;
	}

	public static int changeInt(String value, int defaultValue) {
		int intValue = defaultValue;
		if (value != null)
			intValue = Integer.parseInt(value);

		return intValue;
	}
}
