package com.garvirio.crema.module.util;

import java.io.File;
import java.io.InputStream;

/**
 * Unzipping (app.book.util.ZipUtils under the names the app calls).
 */
public class ZipUtils extends app.book.util.ZipUtils {
	public static void unzip(File targetFile, File dest, boolean turnLowerCase) throws Exception {
		unzipFile(targetFile, dest, turnLowerCase);
	}

	public static void unzip(InputStream inputStream, File dest, boolean turnLowerCase) throws Exception {
		unzipStream(inputStream, dest, turnLowerCase);
	}
}
