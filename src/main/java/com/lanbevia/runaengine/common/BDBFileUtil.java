/*
 * Static helpers that return the last piece of a path string split on dots or slashes, giving an
 * extension or file name.
 */
package com.lanbevia.runaengine.common;

import java.util.regex.Pattern;

public class BDBFileUtil {
	private static Pattern pattern_variableName = Pattern.compile("[\\w%+,./=_-]+");
	
	public static String GetExtensionByFileName (String inStr) {
		// With no dot, the whole string is returned.
		String[] components = inStr.split("\\.");
		return components[(components.length-1)];
	}
	
	public static String GetFileNameFromPath (String inStr) {
		String[] components = inStr.split("\\/");
		return components[(components.length-1)];
	}
}
