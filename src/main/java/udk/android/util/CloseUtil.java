package udk.android.util;

import java.io.Closeable;

public class CloseUtil {

	/** Closes quietly; null is ignored. */
	public static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
}
