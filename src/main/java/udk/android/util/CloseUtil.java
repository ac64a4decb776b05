package udk.android.util;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class CloseUtil {

	/** Closes each quietly (an HTTP connection is disconnected); null is ignored. */
	public static void close(Object... objects) {
		for (Object o : objects) {
			try {
				if (o instanceof Closeable) {
					((Closeable) o).close();
				} else if (o instanceof HttpURLConnection) {
					((HttpURLConnection) o).disconnect();
				}
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
	}
}
