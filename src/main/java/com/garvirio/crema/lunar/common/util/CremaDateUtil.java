/*
 * Converts date strings between text patterns. changeDateString parses its input as a full
 * timestamp first and then as a date only, and reformats whichever parse succeeds with
 * getDateString. If neither parse works, the input comes back unchanged. A fresh SimpleDateFormat
 * is built on every call.
 */
package com.garvirio.crema.lunar.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaDateUtil {

	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String changeDateString(String dateString, String pattern) {
		Date date = null;
		try {
			
			// Tried first because a bare date like "2021-03-04" fails this pattern. It then falls
			// through to the date-only parse, so with pattern "yyyy.MM.dd" it becomes
			// "2021.03.04".
			date = getDateFromFormatString(dateString, DEFAULT_DATE_PATTERN);
			if (date == null) {
				date = getDateFromFormatString(dateString, "yyyy-MM-dd");
				if (date != null) {
					dateString = getDateString(date, pattern);
				}
			} else {
				dateString = getDateString(date, pattern);
			}

		} catch (Exception ex) {
			// A null input makes parse throw, and it ends up here. The method then returns null.
			ex.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 현재 시간을 Default 패턴에 맞추어 반환한다.
	 */
	public static String getCurrentDateString() {
		long now = System.currentTimeMillis();
		Date nowDay = new Date(now);

		return getDateString(nowDay, DEFAULT_DATE_PATTERN);
	}

	/**
	 * Convert string of the given format to Date
	 */
	public static Date getDateFromFormatString(String originalDateStr, String format) {
		Date result = null;
		SimpleDateFormat transFormat = null;
		try {
			transFormat = new SimpleDateFormat(format);
			result = transFormat.parse(originalDateStr);
			System.out.println(result);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return result;
	}

	/**
	 * Convert Date to String of Format
	 */
	public static String getDateString(Date value, String format) {
		// An empty string, not null, stands for a missing date.
		if (value == null)
			return "";

		if (TextUtils.isEmpty(format)) {
			format = DEFAULT_DATE_PATTERN;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(value);
	}
}
