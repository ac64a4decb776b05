/*
 * Serves byte ranges of a remote resource over HttpURLConnection, or hands every call to a
 * ByteServingProcessor when a factory was set before construction. Callers first open(url) to
 * learn the total length, then open a range, read it in pieces, and finally close. Each public
 * method runs its private twin through ThreadUtil.checkAndRunOnBackgroundThreadWithJoin and waits
 * for it, and it updates the static working and lastWorked fields, which every instance shares. A
 * downloaded range is held in an instance buffer guarded by dataBufferLock. If the response
 * carries the X-WV-ES header, the range is AES-decrypted with a key derived from the total length
 * in Content-Range.
 */
package udk.android.util.http;

import android.webkit.CookieManager;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class HttpConnection implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";
	public static int TIMEOUT = 180000;

	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();

	/**
	 * When true, each connection gets the WebView CookieManager cookies for its URL; a failure
	 * there is logged and the request goes ahead without cookies.
	 */
	public static boolean USE_COOKIE = true;

	/**
	 * Static, so shared by all instances: true while any public call is in progress; lastWorked is
	 * the epoch millis at which the last such call ended.
	 */
	private static boolean working;
	private static long lastWorked;
	/**
	 * Read only by the constructor, so a new factory affects only instances created afterwards.
	 */
	private static ByteServingProcessorFactory bspf;

	/**
	 * data holds the last range fetched and dataOffset the next unread index; both change only
	 * under dataBufferLock because reads may run on a background thread.
	 */
	private Object dataBufferLock = new Object();
	private byte[] data;
	private int dataOffset;

	/**
	 * When non-null every private operation delegates to it and data and dataOffset stay unused.
	 */
	private ByteServingProcessor bsp;

	public HttpConnection() {
		if (bspf != null) {
			bsp = bspf.newByteServingProcessor();
		}
	}

	/**
	 * NoPadding means the input length must be a multiple of 16 or doFinal throws; the 32-byte
	 * SHA-256 key passed in selects AES-256.
	 */
	private static byte[] decryptRange(byte[] data, byte[] keyBytes) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	/**
	 * Returns an unconnected connection so callers can add headers before connect(). The static
	 * hostnameVerifier and sslSocketFactory are applied only to HTTPS connections and only when
	 * set. The cast fails for URLs that do not yield an HttpURLConnection.
	 */
	public static HttpURLConnection getConnectionForUrl(String url, boolean isPOST) throws Exception {
		URL requestUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection sslConn = (HttpsURLConnection) conn;

			if (HttpConnection.hostnameVerifier != null) {
				sslConn.setHostnameVerifier(hostnameVerifier);
			}
			if (HttpConnection.sslSocketFactory != null) {
				sslConn.setSSLSocketFactory(sslSocketFactory);
			}
		}

		if (USE_COOKIE) {
			try {
				conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
		conn.setInstanceFollowRedirects(true);
		// Caching is disabled so that every range request reaches the network.
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);

		// The caller must write the form body to the output stream itself.
		if (isPOST) {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setDoOutput(true);
		}

		return conn;
	}

	public static long getLastWorked() {
		return lastWorked;
	}

	public static boolean isWorking() {
		return working;
	}

	public static void setByteServingProcessorFactory(ByteServingProcessorFactory f) {
		bspf = f;
	}

	private void _close() {
		try {
			if (bsp != null) {
				bsp.close();
			} else {
				synchronized (dataBufferLock) {
					data = null;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	/**
	 * Returns the total length, negated when the server does not answer Accept-Ranges: bytes, or 0
	 * on any failure. For example, Content-Length 5000 gives 5000, and 5000 without that header
	 * gives -5000. A missing Content-Length makes parseLong throw, which also yields 0. The body
	 * is never read.
	 */
	private long _open(String url) {
		try {
			if (bsp != null) {
				return bsp.open(url);
			} else {
				HttpURLConnection conn = HttpConnection.getConnectionForUrl(url, false);
				conn.connect();
				final String contentDisposition = conn.getHeaderField("Content-Disposition");
				long len = Long.parseLong(conn.getHeaderField("Content-Length"));
				if (!"bytes".equals(conn.getHeaderField("Accept-Ranges"))) {
					len *= -1;
				}

				conn.disconnect();
				// an error document served in place of the DRM pdf is reported as unavailable
				if (len > -1 && AssignChecker.isAssigned(contentDisposition) && contentDisposition.indexOf("_err.pdf") >= 0
						&& url.indexOf("drmPdfDownload.ez") >= 0) {
					len = -1;
				}
				return len;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return 0;

	}

	/**
	 * rangeEnd is inclusive, as in the HTTP Range header. A successful call replaces any earlier
	 * buffer and restarts reading at its first byte, so unread bytes from the previous range are
	 * lost. It returns the buffered length, or 0 on failure.
	 */
	private long _open(String url, int rangeStart, int rangeEnd) {
		try {
			if (bsp != null) {
				return bsp.open(url, rangeStart, rangeEnd);
			} else {
				HttpURLConnection conn = getConnectionForUrl(url, false);
				conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
				conn.connect();

				byte[] buff;
				if ("1".equals(conn.getHeaderField(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM))) {
					// Rounds the requested length up to whole 16-byte blocks: for range 0-99, len
					// is 100, 100 % 16 is 4, so md is 1 and bufferLen is 96 + 16 = 112.
					int len = rangeEnd - rangeStart + 1;
					int md = (len % 16 != 0 ? 1 : 0);
					int bufferLen = len / 16 * 16 + (md * 16);

					String contentRange = conn.getHeaderField("Content-Range");

					// For a Content-Range of "bytes 0-99/5000" this yields "5000". The key is the
					// SHA-256 of the fixed prefix followed by that text. A missing header throws,
					// and the call returns 0.
					String contentLength = contentRange.substring(contentRange.indexOf("/") + 1);

					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					byte[] remoteSecurityDomain = digest.digest(("wvek" + contentLength).getBytes());

					byte[] encbuff = IOUtil.readBytesFromInputStream(conn.getInputStream());
					buff = decryptRange(encbuff, remoteSecurityDomain);

					// Drops the block padding; in the example above, 112 decrypted bytes are cut
					// to 100.
					if (len != bufferLen) {
						byte[] nbuff = new byte[len];
						System.arraycopy(buff, 0, nbuff, 0, len);
						buff = nbuff;
					}

				} else {
					buff = IOUtil.readBytesFromInputStream(conn.getInputStream());
				}

				synchronized (dataBufferLock) {
					data = buff;
					dataOffset = 0;
				}

				conn.disconnect();

				return buff.length;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return 0;
	}

	/**
	 * Copies up to length bytes from the current offset and advances it, so 0 means the range is
	 * used up. With no range open, data is null and the thrown exception also yields 0. If bb has
	 * too little room, put throws before the offset moves.
	 */
	private int _read(ByteBuffer bb, int length) {
		try {
			if (bsp != null) {
				return bsp.readFromOpened(bb, length);
			} else {
				synchronized (dataBufferLock) {
					int currOffset = dataOffset;
					int read = Math.min(length, data.length - currOffset);
					bb.put(data, currOffset, read);
					dataOffset += read;
					return read;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return 0;
	}

	/**
	 * Works like the ByteBuffer variant but always fills b starting at index 0, up to b.length
	 * bytes.
	 */
	private int _read(byte[] b) {
		try {
			if (bsp != null) {
				return bsp.readFromOpened(b);
			} else {
				synchronized (dataBufferLock) {
					int currOffset = dataOffset;
					int read = Math.min(b.length, data.length - currOffset);
					System.arraycopy(data, currOffset, b, 0, read);
					dataOffset += read;
					return read;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return 0;
	}

	@KeepName
	public void close() {
		working = true;
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				@Override
				public void run() {
					_close();
				}
			});
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public long open(final String url) {
		working = true;
		try {
			final StateObject<Long> r = new StateObject<Long>(0L);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				@Override
				public void run() {
					r.value = _open(url);
				}
			});
			return r.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public long open(final String url, final int rangeStart, final int rangeEnd) {
		working = true;
		try {
			final StateObject<Long> r = new StateObject<Long>(0L);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				@Override
				public void run() {
					r.value = _open(url, rangeStart, rangeEnd);
				}
			});
			return r.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public int read(final ByteBuffer bb, final int length) {
		working = true;
		try {
			final StateObject<Integer> read = new StateObject<Integer>(0);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				@Override
				public void run() {
					read.value = _read(bb, length);
				}
			});
			return read.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public int read(final byte[] b) {
		working = true;
		try {
			final StateObject<Integer> read = new StateObject<Integer>(0);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				@Override
				public void run() {
					read.value = _read(b);
				}
			});
			return read.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	/**
	 * Copies each Set-Cookie header into the CookieManager under the connection's URL. Only the
	 * name=value of the first cookie parsed from each header is kept, so attributes such as path
	 * or expiry are dropped.
	 */
	public void syncResponseCookie(URLConnection conn) {
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		List<String> cookies = headerFields.get("Set-Cookie");

		if (AssignChecker.isAssigned(cookies)) {
			String rawCookie;
			for (String cookie : cookies) {
				rawCookie = HttpCookie.parse(cookie).get(0).getName() + "=" + HttpCookie.parse(cookie).get(0).getValue();
				CookieManager.getInstance().setCookie(conn.getURL().toString(), rawCookie);
			}
		}
	}

	/**
	 * Applied by getConnectionForUrl to HTTPS connections created after it is set; null leaves the
	 * platform default.
	 */
	public static HostnameVerifier hostnameVerifier;

	public static SSLSocketFactory sslSocketFactory;
}
