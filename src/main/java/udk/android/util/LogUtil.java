/*
 * Logs to Android's Log under one shared tag, with each message prefixed by the current thread's
 * name. The public DEBUG flag gates the d, debugWithTrace and shortDebugNotice paths, while i and
 * e always log. Stack-trace text is built from a throwaway Exception, or from ThreadUtil for all
 * threads.
 */
package udk.android.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import udk.android.widget.Alerter;

public class LogUtil {

	public static boolean DEBUG = false;

	public static String TAG = "YLOGEX";

	/** prefix */
	private static String getLogPrefix() {
		return "[UNIDOCS] " + Thread.currentThread().getName() + " : ";
	}

	public static void d(Object message) {
		if (!DEBUG) {
			return;
		}
		// message.toString() is called directly, so a null message throws, unlike e, which logs an
		// empty string.
		Log.d(TAG, getLogPrefix() + message.toString());
	}

	public static void d(String format, Object... args) {
		// String.format runs before d checks DEBUG, so the formatting happens even when debug is
		// off.
		d(String.format(format, args));
	}

	public static void d(Object[] messages) {
		for (Object message : messages) {
			d(message);
		}
	}

	public static void debugWithTrace(Object message) {
		if (!DEBUG) {
			return;
		}
		// Once the exception name is removed and the text trimmed, the first line is this method's
		// own frame. Cutting at the first newline leaves the caller frames, with a leading
		// newline.
		StringWriter sw = new StringWriter();
		Exception e = new Exception();
		e.printStackTrace(new PrintWriter(sw));
		String stack = sw.toString();
		stack = stack.replace("java.lang.Exception", ""); // 의미없는 정보 제거..
		stack = stack.trim(); // 좌우 공백 제거

		// 첫번째 라인 제거..
		stack = stack.substring(stack.indexOf("\n"));

		// 출력..
		d(message + "\n" + stack);
	}

	public static void e(Object message, Throwable t) {
		Log.e(TAG, getLogPrefix() + ((message == null) ? "" : message.toString()), t);
	}

	public static void e(Throwable t) {
		// getMessage may be null, in which case e(Object, Throwable) logs an empty message.
		e(t.getMessage(), t);
	}

	public static String getStackTraceString() {
		StringWriter sw = new StringWriter();
		Exception e = new Exception();
		e.printStackTrace(new PrintWriter(sw));
		String stack = sw.toString();
		stack = stack.replace("java.lang.Exception", ""); // 의미없는 정보 제거..
		stack = stack.trim(); // 좌우 공백 제거

		// 첫번째 라인 제거..
		stack = stack.substring(stack.indexOf("\n"));

		return stack;
	}

	public static void i(Object message) {
		Log.i(TAG, getLogPrefix() + message.toString());
	}

	public static void i(String format, Object... args) {
		i(String.format(format, args));
	}

	public static String reportAllRunningThreadStackTrace() {
		StringBuffer buffer = new StringBuffer();
		Map<Thread, StackTraceElement[]> threadMap = ThreadUtil.getAllRunningThreadStackTrace();
		for (Thread t : threadMap.keySet()) {
			// Each thread gets a header with its name, then one line per frame; its frames are
			// left out when AssignChecker rejects the array.
			buffer.append("\n## THREAD [" + t.getName() + "] STACK TRACE\n\n");
			StackTraceElement[] stackTrace = threadMap.get(t);
			if (AssignChecker.isAssigned(stackTrace)) {
				for (StackTraceElement st : stackTrace) {
					buffer.append(st.toString() + "\n");
				}
			}
		}
		return buffer.toString();
	}

	public static void shortDebugNotice(Context context, CharSequence message) {
		if (DEBUG) {
			Alerter.shortNotice(context, message);
		}
	}

	public static void shortDebugNotice(Context context, String format, Object... args) {
        shortDebugNotice(context, String.format(format, args));
	}

}
