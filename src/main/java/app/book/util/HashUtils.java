/*
 * Appends SHA256(val) to path and inserts "/" only if it is missing, so "/books" and "/books/"
 * both give "/books/<key>".
 */
package app.book.util;

import com.garvirio.crema.module.network.security.GenerateHashKey;

import java.util.HashMap;

public class HashUtils {
	static {
		new HashMap<>();
	}

	public static String buildHashedPath(String val, String path) {
		String delimiter = "";
		if (!path.endsWith("/"))
			delimiter = "/";

		String key = GenerateHashKey.SHA256(val);
		return path + delimiter + key;
	}
}
