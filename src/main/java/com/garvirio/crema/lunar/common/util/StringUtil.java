/*
 * Formats a byte count as megabytes with up to two decimals.
 */
package com.garvirio.crema.lunar.common.util;

import java.text.DecimalFormat;

public class StringUtil {
	
	public static String getFileSizeString(long fileSize) {
		double d = fileSize;
		
		DecimalFormat format = new DecimalFormat("#.##");
		// Divides twice by 1024, so 1572864 bytes gives "1.5 MB".
		d /= 1024;
		d /= 1024;
		
		return format.format(d)+" MB";
	}
	
	public static String getFileSizeString(String fileSize) {
		long l = 0;
		try {
			l = Long.parseLong(fileSize);
		} catch (NumberFormatException ex) {
			// Unparseable text leaves l at 0, which yields "0 MB".
			ex.printStackTrace();
		}
		
		return getFileSizeString(l);
	}
}
