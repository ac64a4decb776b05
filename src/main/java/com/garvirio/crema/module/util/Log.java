/*
 * Wraps android.util.Log so that most output can be switched on and off at runtime through the
 * shared static flag displayLog. The flag starts from Utils.allDebugDisplay and is changed by
 * setIsDisplayLog. The plain level methods, longMessage and ShowFiled check the flag on every
 * call. The overloads that take a UITestMode boolean ignore the flag and log only when that
 * argument is false.
 */
package com.garvirio.crema.module.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

/***
 * @detail 일반 Log 클래스 대체, displayLog에 따라 실시간으로 로그 on/off가 가능
 */
public class Log {

	/**
	 * Public and mutable, so callers can also set it directly; a change applies from the next
	 * gated call.
	 */
	public static boolean displayLog = Utils.allDebugDisplay;

	public static void setIsDisplayLog(boolean isDisplayLog) {
		displayLog = isDisplayLog;
	}

	public static void i(String tag, String msg) {
		if (displayLog)
			android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (displayLog)
			android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Exception e) {
		if (displayLog)
			android.util.Log.w(tag, msg, e);
	}

	public static void w(final String tag, final String msg, final Throwable tr) {
		if (displayLog)
			android.util.Log.w(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (displayLog)
			android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (displayLog)
			android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, final Throwable tr) {
		if (displayLog)
			android.util.Log.e(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		if (displayLog)
			android.util.Log.v(tag, msg);
	}

	// UITestMode가 false일 때만 출력 (displayLog와 무관)
	public static void v(String tag, String msg, boolean UITestMode) {
		if (!UITestMode)
			android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg, boolean UITestMode) {
		if (!UITestMode)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg, boolean UITestMode) {
		if (!UITestMode)
			android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg, boolean UITestMode) {
		if (!UITestMode)
			android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg, boolean UITestMode) {
		if (!UITestMode)
			android.util.Log.e(tag, msg);
	}

	/**
	 * Logcat에 표시되는 글자 수가 제한 되어 있어서 Loop를 돌면서 출력하는 메소드
	 * 
	 * @param msg
	 */
	public static void longMessage(String tag, String msg) {
		if (displayLog == false) {
			return;
		}
		// Example: a 2500-char message gives num 2, so the chunks are 0-1000, 1000-2000 and
		// 2000-2500. A length that is an exact multiple, such as 2000, adds a final empty chunk,
		// and an empty msg logs one empty line.
		int LOG_MAX_LEN = 1000;
		int num = msg.length() / LOG_MAX_LEN;
		for (int i = 0; i <= num; i++) {
			int start = i * LOG_MAX_LEN;
			int end = (i + 1) * LOG_MAX_LEN;
			end = end > msg.length() ? msg.length() : end;
			// Every chunk is logged at verbose level, whatever the caller's tag.
			android.util.Log.v(tag, msg.substring(start, end));
		}
	}

	/**
	 * 객체의 변수값을 확인 하는 디버그 코드
	 * 
	 * @param obj
	 */
	public static void ShowFiled(Object obj) {
		if (obj == null) {
			return;
		}
		if (!displayLog) {
			return;
		}
		// getFields returns only public fields, including inherited ones, so non-public state is
		// not shown.
		Field[] fields = obj.getClass().getFields();
		for (Field field : fields) {
			try {
				if (field.get(obj) == null) {
					Log.i("showfield", field.getName() + " = null");
					return;
				} else if (field.get(obj) instanceof Integer) {
					Log.i("showfield", field.getName() + " = " + ((Integer) field.get(obj)).intValue());

				} else if (field.get(obj) instanceof String) {
					Log.i("showfield", field.getName() + " = " + (String) field.get(obj));

				} else if (field.get(obj) instanceof Float) {
					Log.i("showfield", field.getName() + " = " + ((Float) field.get(obj)).floatValue());

				} else if (field.get(obj) instanceof Boolean) {
					// Booleans print as Y or N; types not matched by these branches print the
					// field's declared type name instead of its value.
					Log.i("showfield", field.getName() + " = " + (((Boolean) field.get(obj)) ? "Y" : "N"));

				} else if (field.get(obj) instanceof ArrayList<?>) {
					// For a list, only its size is logged before recursing on the list object.
					Log.i("showfield", "-------" + ((ArrayList<?>) field.get(obj)).size());
					ShowFiled(field.get(obj));

				} else {
					try {
						Log.i("showfield", field.getName() + " =  " + field.getType().getSimpleName());

					} catch (Exception e) {
						Log.i("showfield", field.getName() + " = NON? ");

					}

				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

}
