package com.garvirio.crema.module.util;

import app.book.util.HashUtils;

/**
 * Cache file paths named by hash (app.book.util.HashUtils under the name the app calls).
 */
public class SharedPath extends HashUtils {
	public static String generateHashPathFromDir(String val, String path) {
		return buildHashedPath(val, path);
	}
}
