/*
 * Fetches an HTTP resource, either whole or by byte range, for a caller that opens a URL and then
 * reads it in chunks. Each public method sets the shared busy flag, runs its private worker
 * through ThreadUtil on a background thread and waits for it, then records the finish time. If a
 * ByteServingProcessor factory was set before construction, every worker delegates to the
 * processor it made. Otherwise a range open downloads the bytes into an in-memory buffer, and the
 * read methods drain that buffer from a moving offset. Headers registered for a URL are added to
 * its requests, and HttpClient instances are cached per URL.
 */
package udk.android.util.http;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class HttpConnectionLegacy implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A value of "1" in this response header marks the range body as AES-encrypted, and the range
	 * open then decrypts it.
	 */
	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";
	/**
	 * Connection and socket timeout in milliseconds (180000 = 3 minutes); it applies only when a
	 * client is first created for a URL, so cached clients keep the old value.
	 */
	public static int TIMEOUT = 180000;

	/**
	 * reqHeaderMap and reqTimeMap share keys, and both are changed only while holding the lock on
	 * reqHeaderMap.
	 */
	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();

	/**
	 * Static, so every instance shares this busy state; each public method sets it around its
	 * call.
	 */
	private static boolean working;
	private static long lastWorked;
	/**
	 * Read only in the constructor, so only instances created after the factory is set use a
	 * processor.
	 */
	private static ByteServingProcessorFactory bspf;

	/**
	 * Guards data and dataOffset, which the range open replaces and the reads advance.
	 */
	private Object dataBufferLock = new Object();
	private byte[] data;
	private int dataOffset;

	private ByteServingProcessor bsp;

	private static Map<String, HttpClient> clients = new HashMap<String, HttpClient>();

	public HttpConnectionLegacy() {
		if (bspf != null) {
			bsp = bspf.newByteServingProcessor();
		}
	}

	/**
	 * With NoPadding the input length must be a multiple of 16 bytes or doFinal throws; a 32-byte
	 * SHA-256 digest as key gives AES-256.
	 */
	private static byte[] decryptRange(byte[] data, byte[] keyBytes) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	public static long getLastWorked() {
		return lastWorked;
	}

	/**
	 * Returns null when the URL was never registered or its entry has expired.
	 */
	private static Map<String, String> getRequestHeadersForUrl(String url) {
		synchronized (reqHeaderMap) {
			// drop registrations older than 30 minutes, oldest first
			while (reqHeaderMap.size() > 0) {
				// Each pass scans for the single oldest timestamp, removes that entry if it is
				// more than 1,800,000 ms old, and stops at the first entry that is still fresh.
				long least = Long.MAX_VALUE;
				String lestUrl = null;
				for (String key : reqTimeMap.keySet()) {
					long t = reqTimeMap.get(key);
					if (t < least) {
						least = t;
						lestUrl = key;
					}
				}
				if (least < System.currentTimeMillis() - (30 * 60 * 1000)) {
					reqHeaderMap.remove(lestUrl);
					reqTimeMap.remove(lestUrl);
					continue;
				}
				break;
			}
			return reqHeaderMap.get(url);
		}
	}

	public static boolean isWorking() {
		return working;
	}

	private static HttpClient lookupHttpClient(String url) {
		// The unlocked lookup is the fast path; the second lookup under the lock keeps two threads
		// from both creating a client for the same URL.
		HttpClient result = clients.get(url);
		if (result == null) {
			synchronized (clients) {
				result = clients.get(url);
				if (result == null) {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

					result = new DefaultHttpClient(httpParams);
					// The key is the exact URL string, so URLs that differ only in their query get
					// separate clients until releaseHttpClient is called.
					clients.put(url, result);
				}
			}
		}
		return result;
	}

	public static void registerRequestHeadersForUrl(String url, Map<String, String> headers) {
		synchronized (reqHeaderMap) {
			// A new registration replaces earlier headers for the same URL and restarts its
			// 30-minute age.
			reqHeaderMap.put(url, headers);
			reqTimeMap.put(url, System.currentTimeMillis());
		}
	}

	public static boolean releaseHttpClient(String url) {
		synchronized (clients) {
			// Returns true only if a client was cached; the client is only dropped from the map.
			HttpClient client = clients.remove(url);
			return client != null;
		}
	}

	public static void setByteServingProcessorFactory(ByteServingProcessorFactory f) {
		bspf = f;
	}

	private void _close() {
		try {
			if (bsp != null) {
				bsp.close();
			} else {
				// After the buffer is dropped, a later read finds no data and returns 0 through
				// its catch.
				synchronized (dataBufferLock) {
					data = null;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	/**
	 * Probes the resource's length; it returns 0 on any failure, and the finally block aborts the
	 * request in all cases.
	 */
	private long _open(String url) {
		HttpGet httpGet = null;
		try {
			if (bsp != null) {
				return bsp.open(url);
			} else {
				httpGet = new HttpGet(url);

				// REGISTER HEADERS ATTACHED IN REQUEST MESSAGE
				final Map<String, String> headers = getRequestHeadersForUrl(url);
				if (AssignChecker.isAssigned(headers)) {
					for (String key : headers.keySet()) {
						httpGet.setHeader(key, headers.get(key));
					}
				}

				HttpClient httpClient = lookupHttpClient(url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();

				long len = entity.getContentLength();
				Header acceptRanges = response.getFirstHeader("Accept-Ranges");
				// The sign reports range support: 5000 with "Accept-Ranges: bytes" stays 5000, and
				// without it becomes -5000; an unknown length (negative from the entity) passes
				// through unchanged.
				if (len > 0 && (acceptRanges == null || !"bytes".equals(acceptRanges.getValue()))) {
					len *= -1;
				}

				try {
					entity.consumeContent();
				} catch (Throwable t) {
					LogUtil.e(t);
				}

				return len;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		return 0;

	}

	/**
	 * Downloads an inclusive byte range into the buffer and returns its size, or 0 on any failure.
	 */
	private long _open(String url, int rangeStart, int rangeEnd) {
		try {
			if (bsp != null) {
				return bsp.open(url, rangeStart, rangeEnd);
			} else {
				HttpGet httpGet = new HttpGet(url);
				// HTTP ranges are inclusive, so bytes=0-99 requests 100 bytes.
				httpGet.setHeader("Range", "bytes=" + rangeStart + "-" + rangeEnd);

				// REGISTER HEADERS ATTACHED IN REQUEST MESSAGE
				final Map<String, String> headers = getRequestHeadersForUrl(url);
				if (AssignChecker.isAssigned(headers)) {
					for (String key : headers.keySet()) {
						httpGet.setHeader(key, headers.get(key));
					}
				}

				HttpClient httpClient = lookupHttpClient(url);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();

				byte[] buff;
				Header enc = response.getFirstHeader(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM);
				if (enc != null && "1".equals(enc.getValue())) {
					// The encrypted body is padded to whole 16-byte blocks: range 0-99 gives len
					// 100, md 1, bufferLen 96 + 16 = 112, and after decryption the result is
					// trimmed back to 100.
					int len = rangeEnd - rangeStart + 1;
					int md = (len % 16 != 0 ? 1 : 0);
					int bufferLen = len / 16 * 16 + (md * 16);

					Header contentRange = response.getFirstHeader("Content-Range");

					// Takes the total size after '/', e.g. "bytes 0-99/5000" yields "5000".
					String contentLength = contentRange.getValue().substring(contentRange.getValue().indexOf("/") + 1);

					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					// The key is the SHA-256 digest of a fixed prefix followed by that total-size
					// text.
					byte[] remoteSecurityDomain = digest.digest(("wvek" + contentLength).getBytes());

					byte[] encbuff = IOUtil.readBytesFromInputStream(entity.getContent());
					buff = decryptRange(encbuff, remoteSecurityDomain);

					if (len != bufferLen) {
						byte[] nbuff = new byte[len];
						System.arraycopy(buff, 0, nbuff, 0, len);
						buff = nbuff;
					}

				} else {
					buff = IOUtil.readBytesFromInputStream(entity.getContent());
				}

				synchronized (dataBufferLock) {
					// Swapping the buffer and resetting the offset together means reads start at
					// the first byte of the new range.
					data = buff;
					dataOffset = 0;
				}

				try {
					entity.consumeContent();
				} catch (Throwable t) {
					LogUtil.e(t);
				}

				return buff.length;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return 0;
	}

	/**
	 * Copies at most length bytes from the current offset: with a 100-byte buffer at offset 80 and
	 * length 50, 20 bytes are copied; at the end it copies 0; if bb lacks room, put throws and 0
	 * is returned.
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
	 * Works like the ByteBuffer read but fills b from index 0, copying up to b.length bytes.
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
			// The holder carries the result from the background thread; if the worker never sets
			// it, its initial 0 is returned.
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
}
