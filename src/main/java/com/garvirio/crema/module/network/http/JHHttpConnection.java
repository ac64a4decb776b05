/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the response bytes back on
 * the UI thread. A public entry point (get, post, uploadFile, multipart) fills the per-request
 * fields through setCommonParam, sets the method and body mode, and calls execute with zero, one
 * or two parameter maps. doInBackground builds the client, cookie store, entity and headers from
 * those fields and reads the body. onPostExecute then feeds the body to the IDataSet and reports
 * to the IConnListener. Cookies pass between preferences, the client's store, the WebView
 * CookieManager and static fields shared by every instance; an AsyncTask executes once, so each
 * instance serves one request.
 */
package com.garvirio.crema.module.network.http;

import com.garvirio.crema.module.common.Const;
import app.book.util.Logger;
import app.util.prefs.PrefManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @file JHHttpConnection.java
 * @brief Http 통신을 비동기식으로 처리하는 class
 * @package com.garvirio.crema.module.network.http;
 */
@SuppressWarnings("deprecation")
public class JHHttpConnection extends AsyncTask<HashMap<String, String>, Integer, byte[]> {

	/**
	 * Keys inside the "cookie" preference file: saveCookie writes both, and setCookie reads
	 * COOKIE_STRING back on the next request.
	 */
	private static final String COOKIE_STRING = "cookie_string";
	private static final String COOKIE_TIME = "cookie_time";

	/**
	 * Result codes passed to connectionFailed: doInBackground picks one from the exception type,
	 * and onPostExecute uses CONNECTION_PARSING_FAIL when IDataSet.process returns false.
	 */
	public static final int CONNECTION_SUCCESS = 0;

	public static final int CONNECTION_FAIL = 1;

	public static final int CONNECTION_TIMEOUT = 2;

	public static final int CONNECTION_SOCKET_TIMEOUT = 3;

	public static final int CONNECTION_MALFORM_FAIL = 4;

	public static final int CONNECTION_ACTION_FAIL = 5;

	public static final int CONNECTION_PARSING_FAIL = 6;

	public static final int CONNECTION_NOT_USE_INTERNET = 7;

	/**
	 * 쿠키 정보
	 */
	public static CookieStore _cookie = null;
	/**
	 * Request object built by doInBackground; the custom headers, session cookie and gzip header
	 * are all added to it after the body is set up.
	 */
	HttpRequestBase _httpMethod = null;
	HashMap<String, String> _header = new HashMap<String, String>();
	String _url = null;
	String _identifier = null;
	IDataSet _dataSet = null;
	boolean _useCookie = false;
	/**
	 * Default only; every public entry point overwrites it before execute.
	 */
	String _method = JHHttpConnection.METHOD_GET;
	/**
	 * When true, doInBackground builds a multipart body and needs exactly two parameter maps; when
	 * false, the body comes from a string, a file or one form map.
	 */
	boolean _useMutlipart = false;
	/**
	 * Only uploadFile sets this, and then the POST body is streamed from the file path in
	 * _fileParam.
	 */
	boolean _useFileUpload = false;
	String _fileParam = null;
	/**
	 * Host taken from the URL by getUrlDomainName; setCookie, syncCookie and saveCookie all return
	 * at once while it is null.
	 */
	String _domain = null;
	/**
	 * Copied from the static default when the instance is created, so setDefaultCharset only
	 * changes instances created after it.
	 */
	String _charset = JHHttpConnection._defaultCharset;
	/**
	 * Written on the background thread by the catch blocks and read in onPostExecute only when the
	 * result is null; the starting values describe success.
	 */
	int _errorCode = 0;
	String _errorMessage = "통신 성공";
	String _stringParam = null;
	HttpContext _httpContext = null;
	String _contentType = "text/plane";
	DefaultHttpClient _httpClient = null;
	IConnListener _listener = null;
	Context _context = null;
	/**
	 * Compared with each cookie's path in syncCookie to choose which session cookie is remembered.
	 */
	String _path = null;
	/**
	 * Used by the shorter get and post overloads; uploadFile and multipart default to
	 * _defaultFileUploadTimeout (30000 ms) instead.
	 */
	public final static int _defaultTimeout = 10000;
	static String _defaultPath = null;
	private static String _defaultCharset = "UTF-8";
	/**
	 * Static, so doInBackground reads whatever the latest setCommonParam or setDefaultTimeout
	 * stored, whichever instance made that call.
	 */
	private static int _timeout = 10000;
	private static int _defaultFileUploadTimeout = 30000;

	/**
	 * Parsed with Integer.parseInt in getNewHttpClient; a non-numeric value lands in its catch,
	 * which returns a plain DefaultHttpClient.
	 */
	private static String _defaultSSLPort = "443";
	/**
	 * Session cookie captured by syncCookie as "name=value" together with its domain; later
	 * requests to the same domain send it as a Cookie header. The empty string means no session.
	 */
	static String _sessionId = "";
	static String _sessionDomain = null;
	/**
	 * When true, the read timeout is set to _timeout as well as the connect timeout; setSotimeout
	 * must be called before execute because doInBackground reads it.
	 */
	boolean mUseSetSoTimeout = false;

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String HEADER_KEY_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_KEY_ENCTYPE = "ENCTYPE";
	public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_VALUE_CONTENT_TYPE_XML = "text/xml";
	public static final String HEADER_VALUE_CONTENT_TYPE_JSON = "text/json";
	public static final String HEADER_VALUE_ENCTYPE_MULTIPART = "multipart/form-data";
	public static final String HEADER_VALUE_CONTENT_TYPE_BINARY = "application/x-www-form-urlencoded";
	public static final String HEADER_VALUE_CONTENT_TYPE_TEXT = "text";

	/**
	 * Called on the UI thread from onPostExecute; the caller's identifier is passed back so one
	 * listener can tell several requests apart.
	 */
	public interface IConnListener {
		public void connectionSuccess(IDataSet dataSet, final String identifier);

		public void connectionProgress(int nProgress, int max);

		public void connectionFailed(int nErrorCode, String sErrorMessage, final String identifier);
	}

	/**
	 * Gets the response bytes and returns whether it could use them; false turns a delivered
	 * response into CONNECTION_PARSING_FAIL.
	 */
	public interface IDataSet {
		boolean process(final byte[] data);
	}
	
	/**
	 * 유니코드를 원하는 캐릭터셋으로 변환.
	 * @param sURL
	 * @param charsetName 변환할 타겟 캐릭터셋.
	 * @return 변환된 텍스트 반환.
	 */
	public static String changeCharset(String sURL, String charsetName) {
		// Encodes to bytes in the charset and decodes them with the same charset, so characters
		// the charset cannot hold come back as its replacement character, e.g. "한" with ISO-8859-1
		// becomes "?". An unknown charset name yields "".
		String temp = null;
		byte[] oldBytes;
		try {
			temp = sURL;
			oldBytes = temp.getBytes(charsetName);
			String newString = new String(oldBytes, charsetName);
			temp = newString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			temp = "";
		}

		return temp;
	}

	/**
	 * URL 인코딩 복호화.
	 * @param sURL
	 * @param charsetName 변환할 타겟 캐릭터셋.
	 * @return 변환된 텍스트.
	 */
	public static String decode(String sURL, String charsetName) {

		// Collects raw bytes (literal text encoded in charsetName, one byte per %XX) and decodes
		// them all at once at the end, so multibyte sequences join up: "a%ED%95%9C" in UTF-8
		// writes 'a', then bytes ED 95 9C, and returns "a한". A '+' is kept as is.
		ByteArrayOutputStream decode = new ByteArrayOutputStream();
		byte hex = 0;
		int len = sURL.length();
		int idx = 0;
		int offset = 0;
		String temp = null;
		String newString = null;
		byte[] plain = null;
		try {
			while (offset < len) {
				temp = sURL.substring(offset);
				idx = temp.indexOf("%");
				// With no '%' left, or a '%' with fewer than two characters after it, the
				// remaining text is copied literally and the loop ends, e.g. "ab%4" ends as
				// "ab%4".
				if (idx < 0 || (idx == 0 && offset + 3 > len)) {
					plain = temp.getBytes(charsetName);
					decode.write(plain, 0, plain.length);
					break;
				}
				if (idx == 0) {
					temp = sURL.substring(offset + 1, offset + 3);
					// The cast keeps the low 8 bits, so "FF" parses to 255 and is written as the
					// single byte 0xFF.
					hex = (byte) Integer.parseInt(temp, 16);
					decode.write(hex);
					offset += 3;
					continue;
				}
				// Here idx > 0: the text before the next '%' is copied and offset moves onto that
				// '%' for the next pass.
				plain = temp.substring(0, idx).getBytes(charsetName);
				decode.write(plain, 0, plain.length);
				offset += idx;
			}
			newString = new String(decode.toByteArray(), charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			newString = "";
		}

		return newString;
	}

	/**
	 * URL 인코딩.
	 * @param sURL 인코딩할 url.
	 * @param charsetName utf-8, euc-kr
	 * @return 변환된 텍스트.
	 */
	public static String encode(String sURL, String charsetName) {

		// Percent-encodes every byte, letters and digits included: "A b" in UTF-8 gives
		// "%41%20%62". Formatting a negative byte with %02x gives its unsigned value, so "한" gives
		// "%ED%95%9C". An unknown charset returns "".
		StringBuilder sbuf = new StringBuilder();
		String bits = "";
		byte oldBytes[];
		try {
			oldBytes = sURL.getBytes(charsetName);
			int len = oldBytes.length;
			for (int idx = 0; idx < len; idx++) {
				bits = String.format("%02x", oldBytes[idx]).toUpperCase();
				sbuf.append("%");
				sbuf.append(bits);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sbuf.toString();
	}

	/**
	 * 쿠키 셋팅.
	 */
	private void setCookie() {
		// Rebuilds a cookie store from the saved "name=value;name=value" string; a pair is kept
		// only when splitting on '=' gives exactly two parts, so empty values or values holding
		// '=' are dropped, and every cookie is given _domain. It must run after _httpClient
		// exists.
		if (!_useCookie || _domain == null)
			return;
		BasicCookieStore cookieStore = new BasicCookieStore();
		try {
			String cookieStr = PrefManager.getInstance(_context, "cookie").getString(COOKIE_STRING, "");
			if (cookieStr.length() > 0) {
				String[] cookiePairs = cookieStr.split(";");
				if (cookiePairs.length > 0) {
					for (int idx = 0; idx < cookiePairs.length; idx++) {
						String cookiePair = cookiePairs[idx];
						String[] nameValue = cookiePair.split("=");
						if (nameValue.length == 2) {
							BasicClientCookie cookie = new BasicClientCookie(nameValue[0], nameValue[1]);
							cookie.setDomain(_domain);
							cookieStore.addCookie(cookie);
						}
					}
				}
			}
			// The client now puts response cookies into this store, which syncCookie reads after
			// the request.
			_httpClient.setCookieStore(cookieStore);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		_httpContext = new BasicHttpContext();
		_httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	public static void setDefaultCharset(String charSet) {
		_defaultCharset = charSet;
	}

	/**
	 * 기본 경로 셋팅.
	 * @param path 기본 경로
	 */
	public static void setDefaultPath(String path) {
		_defaultPath = path;
	}

	public static void setDefaultSSLPort(String port) {
		_defaultSSLPort = port;
	}

	public static void setDefaultTimeout(int timeout) {
		_timeout = timeout;
	}

	/**
	 * 쿠키 동기화.
	 */
	private void syncCookie() {
		// Runs right after the request on the background thread: every cookie in the client's
		// store is written to the WebView CookieManager under _domain as "name=value; path=...;
		// domain=...", and saveCookie later persists what CookieManager holds.
		if (!_useCookie || _domain == null)
			return;

		List<Cookie> cookies = _httpClient.getCookieStore().getCookies();
		if (!cookies.isEmpty()) {
			CookieSyncManager.getInstance().startSync();
			for (Cookie cookie : cookies) {
				String cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
				String cookiePath = cookie.getPath();
				boolean samePath = cookiePath == null ? _path == null : cookiePath.equals(_path);
				// A cookie whose name contains "sessionid" in any case and whose path equals _path
				// (both null counts as equal) becomes the shared session; a later match in the
				// list replaces an earlier one.
				if (samePath && cookie.getName().toLowerCase().contains("sessionid")) {
					_sessionId = cookie.getName() + "=" + cookie.getValue();
					_sessionDomain = _domain;
				}
				CookieManager.getInstance().setCookie(_domain, cookieString);
			}
			CookieSyncManager.getInstance().sync();
		}
		// The static store is replaced even when the list is empty.
		_cookie = _httpClient.getCookieStore();
	}

	public void addHeader(String key, String value) {
		_header.put(key, value);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected byte[] doInBackground(HashMap<String, String>... params) {
		// The number of parameter maps picks the body: none gives a string or file body, one gives
		// a URL-encoded form, and two with _useMutlipart give a multipart body.
		try {
			HttpParams oHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(oHttpParameters, _timeout);

			if (mUseSetSoTimeout == true)
				HttpConnectionParams.setSoTimeout(oHttpParameters, _timeout);

			HttpProtocolParams.setContentCharset(oHttpParameters, _charset);
			HttpProtocolParams.setVersion(oHttpParameters, HttpVersion.HTTP_1_1);
			if (_url.contains("https://"))
				_httpClient = getNewHttpClient(oHttpParameters);
			else
				_httpClient = new DefaultHttpClient(oHttpParameters);
			// Must follow client creation, because setCookie installs its store into _httpClient.
			setCookie();

			if (_method.equals(JHHttpConnection.METHOD_GET)) {
				_httpMethod = new HttpGet(_url);
			} else if (_method.equals(JHHttpConnection.METHOD_POST)) {
				HttpPost httpPost = new HttpPost(new URI(_url));
				AbstractHttpEntity entity = null;
				_httpMethod = httpPost;
				// _contentType is set only when no form map was given; form and multipart entities
				// supply their own content type.
				if (_useMutlipart == false && params.length == 0)
					_httpMethod.setHeader(JHHttpConnection.HEADER_KEY_CONTENT_TYPE, _contentType);
				if (_useMutlipart == false) {
					int nParamCount = params.length;
					if (nParamCount == 0) {
						httpPost.setHeader("Connection", "Keep-Alive");
						if (_useFileUpload) {
							Logger.debug("humung", "url - " + _url);
							// Length -1 means unknown, hence chunked transfer. A missing file
							// throws FileNotFoundException, which the IOException catch reports as
							// CONNECTION_FAIL.
							entity = new InputStreamEntity(new FileInputStream(new File(_fileParam)), -1);
							entity.setChunked(true);
							entity.setContentType("binary/octet-stream");
						} else {
							if (_stringParam == null)
								_stringParam = "";
							Logger.debug("humung", "url - " + _url);
							entity = new StringEntity(_stringParam, _charset);
						}
						httpPost.setEntity(entity);
					} else {
						HashMap<String, String> formParams = params[0];
						int nCount = formParams.size();
						// An empty map sends the POST with no entity at all.
						if (nCount > 0) {
							List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
							if (formParams != null) {
								for (String key : formParams.keySet()) {
									nameValuePair.add(new BasicNameValuePair(key, formParams.get(key)));
								}
							}
							entity = new UrlEncodedFormEntity(nameValuePair, _charset);
							httpPost.setEntity(entity);
						}
					}
					httpPost.getEntity();
				} else if (params.length == 2) {
					httpPost.setHeader("Connection", "Keep-Alive");
					httpPost.setHeader("Accept-Charset", _charset);
					httpPost.setHeader(JHHttpConnection.HEADER_KEY_ENCTYPE, JHHttpConnection.HEADER_VALUE_ENCTYPE_MULTIPART);
					// The multipart path always sets the read timeout, whatever mUseSetSoTimeout
					// holds.
					oHttpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					HttpConnectionParams.setConnectionTimeout(oHttpParameters, _timeout);
					HttpConnectionParams.setSoTimeout(oHttpParameters, _timeout);
					// A null boundary lets the library generate one; the charset applies to the
					// part headers and text parts.
					MultipartEntity mMultiParts = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(_charset));
					StringBody subType = null;
					Charset chars = Charset.forName(_charset);
					HashMap<String, String> stringParam = params[0];
					String keys;
					for (Iterator<String> it = stringParam.keySet().iterator(); it.hasNext();) {
						keys = it.next();
						try {
							subType = new StringBody(stringParam.get(keys), chars);
							mMultiParts.addPart(keys, subType);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					FileBody bin = null;
					HashMap<String, String> streamParam = params[1];
					for (Iterator<String> it = streamParam.keySet().iterator(); it.hasNext();) {
						keys = it.next();
						File file = new File(streamParam.get(keys));
						bin = new FileBody(file);
						mMultiParts.addPart(keys, bin);
					}
					httpPost.setEntity(mMultiParts);
				}
			}

			// addHeader appends, so a header also set earlier, such as Content-Type at the POST
			// setup, is sent twice.
			if (_header.size() > 0) {
				for (String key : _header.keySet()) {
					String value = _header.get(key);
					_httpMethod.addHeader(key, value);
				}
			}

			// The session cookie is sent only when this request's domain is the one it was
			// captured from.
			if (_sessionId != null && _sessionId.length() != 0 && _domain != null && _domain.equals(_sessionDomain)) {
				_httpMethod.addHeader("Cookie", _sessionId);
				Logger.debug("humung", "_sessionId - " + _sessionId);
			}
			// Adds an Accept-Encoding gzip header; getUngzippedContent below unwraps the body only
			// when the response says it is gzip.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(_httpMethod);
			HttpResponse resp = _httpClient.execute(_httpMethod);
			syncCookie();

			if (resp != null) {
				InputStream stream = AndroidHttpClient.getUngzippedContent(resp.getEntity());
				char[] buff = new char[1024];
				int readcode = 0;
				StringBuilder sbuilder = new StringBuilder();
				// The body is read as UTF-8 text whatever _charset is, then turned back into bytes
				// with the platform default charset.
				Reader r = new InputStreamReader(stream, "UTF-8");
				while (true) {
					readcode = r.read(buff, 0, 1024);
					if (readcode >= 0) {
						sbuilder.append(buff, 0, readcode);
					} else
						break;
				}
				return (sbuilder.toString().getBytes());
			}

		} catch (MalformedURLException e) {
			_errorCode = CONNECTION_MALFORM_FAIL;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (ConnectException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			_errorCode = CONNECTION_TIMEOUT;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			_errorCode = CONNECTION_SOCKET_TIMEOUT;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (URISyntaxException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses _defaultTimeout and _defaultPath.
	 */
	public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie) {
		get(context, listener, url, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

	public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie, int timeout) {
		get(context, listener, url, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

	/**
	 * execute() with no maps reaches the GET branch of doInBackground.
	 */
	public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path) {
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		_method = JHHttpConnection.METHOD_GET;
		_useMutlipart = false;
		execute();
	}

	public String getIdentifier() {
		return _identifier;
	}

	public IConnListener getListener() {
		return _listener;
	}

	/**
	 * An empty KeyStore is loaded only to satisfy the SSLSocketFactory constructor; only the
	 * "https" scheme is registered, on _defaultSSLPort. Any failure, such as a non-numeric port,
	 * falls back to a plain client.
	 */
	public DefaultHttpClient getNewHttpClient(HttpParams oHttpParameters) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sf, Integer.parseInt(_defaultSSLPort)));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(oHttpParameters, registry);
			return new DefaultHttpClient(ccm, oHttpParameters);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	public String getUrlDomainName(String url) {
		String domainName = new String(url);
		int index = domainName.indexOf("://");
		if (index != -1) {
			domainName = domainName.substring(index + 3);
		}

		index = domainName.indexOf(":");
		if (index != -1) {
			domainName = domainName.substring(0, index);
		}

		index = domainName.indexOf('/');
		if (index != -1) {
			domainName = domainName.substring(0, index);
		}

		domainName = domainName.replaceFirst("^www.*?\\.", "");
		return domainName;
	}

	/**
	 * Defaults to the 30000 ms upload timeout and _defaultPath.
	 */
	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, HashMap<String, String> streamParam,
			String identifier, IDataSet dataSet, boolean useCookie) {
		multipart(context, listener, url, stringParam, streamParam, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
	}

	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, HashMap<String, String> streamParam,
			String identifier, IDataSet dataSet, boolean useCookie, int timeout) {
		multipart(context, listener, url, stringParam, streamParam, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

	/**
	 * Passing both maps is what makes doInBackground take the multipart branch.
	 */
	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, HashMap<String, String> streamParam,
			String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path) {
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		_method = JHHttpConnection.METHOD_POST;
		_useMutlipart = true;
		execute(stringParam, streamParam);
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		if (_listener != null) {
			if (result == null) {
				_listener.connectionFailed(_errorCode, _errorMessage, _identifier);
			}
			else {
				Logger.debug("performance", "onPostExecute - 1");
				saveCookie();
				Logger.debug("performance", "onPostExecute - 2");
				Logger.info("park", new String(result, 0, result.length));
				if (_dataSet.process(result)) {
					Logger.debug("performance", "onPostExecute - 3");
					_listener.connectionSuccess(_dataSet, _identifier);
					Logger.debug("performance", "onPostExecute - 4");
				} else {
					_listener.connectionFailed(CONNECTION_PARSING_FAIL, "파싱에 실패했습니다.", _identifier);
				}
			}
		}
	}

	/**
	 * The string is sent as a StringEntity in _charset, with _contentType as its Content-Type.
	 */
	public void post(Context context, IConnListener listener, String url, String stringParam, String identifier, IDataSet dataSet, boolean useCookie) {
		post(context, listener, url, stringParam, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

	public void post(Context context, IConnListener listener, String url, String stringParam, String identifier, IDataSet dataSet, boolean useCookie,
			int timeout, String path) {
		Logger.verbose("qq", "qq CremaEPUB JHHttpConnection post-2222222  identifier:" + identifier);
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		_method = JHHttpConnection.METHOD_POST;
		_useMutlipart = false;
		_stringParam = stringParam;
		execute();
	}

	/**
	 * The so-timeout flag is set before the delegate calls execute, which is the order
	 * doInBackground needs.
	 */
	public void post(Context context, IConnListener listener, String url, String stringParam, String identifier, IDataSet dataSet, boolean useCookie,
			int timeout, boolean isSetSoTimeout) {
		setSotimeout(isSetSoTimeout);
		post(context, listener, url, stringParam, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

	/**
	 * The map is sent as an application/x-www-form-urlencoded form.
	 */
	public void post(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, String identifier, IDataSet dataSet, boolean useCookie) {
		post(context, listener, url, stringParam, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

	public void post(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, String identifier, IDataSet dataSet, boolean useCookie,
			int timeout) {
		post(context, listener, url, stringParam, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

	/**
	 * A single map passed to execute selects the form branch of doInBackground.
	 */
	public void post(Context context, IConnListener listener, String url, HashMap<String, String> stringParam, String identifier, IDataSet dataSet, boolean useCookie,
			int timeout, String path) {
		Logger.verbose("qq", "qq CremaEPUB JHHttpConnection post-111111  identifier:" + identifier);
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		_method = JHHttpConnection.METHOD_POST;
		_useMutlipart = false;
		execute(stringParam);
	}

	/**
	 * 쿠키정보 저장.
	 */
	public void saveCookie() {
		// Reads back what syncCookie wrote into the WebView CookieManager and stores it with the
		// current time; onPostExecute calls it only after a non-null result.
		if (!_useCookie || _domain == null)
			return;
		String cookies = CookieManager.getInstance().getCookie(_domain);
		PrefManager.getInstance(_context, "cookie").putString(COOKIE_STRING, cookies);
		PrefManager.getInstance(_context, "cookie").putLong(COOKIE_TIME, System.currentTimeMillis());
	}

	public void setCharset(String charSet) {
		_charset = charSet;
	}

	void setCommonParam(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path) {
		_context = context;
		_listener = listener;
		_url = Const.toDomain(url);
		_identifier = identifier;
		_dataSet = dataSet;
		_useCookie = useCookie;
		_timeout = timeout;
		_domain = getUrlDomainName(url);
		_path = path;
	}

	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	public void setListener(IConnListener listener) {
		_listener = listener;
	}

	public void setPath(String path) {
		_path = path;
	}

	public void setSotimeout(boolean isSetSoTimeout) {
		mUseSetSoTimeout = isSetSoTimeout;
	}

	/**
	 * Defaults to the 30000 ms upload timeout and _defaultPath.
	 */
	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String fileParam, String identifier, IDataSet dataSet,
			boolean useCookie) {
		uploadFile(context, listener, url, stringParam, fileParam, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
	}

	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String fileParam, String identifier, IDataSet dataSet,
			boolean useCookie, int timeout) {
		uploadFile(context, listener, url, stringParam, fileParam, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

	/**
	 * Sets _useFileUpload so doInBackground streams the file at fileParam as a chunked
	 * binary/octet-stream body.
	 */
	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String fileParam, String identifier, IDataSet dataSet,
			boolean useCookie, int timeout, String path) {
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		_method = JHHttpConnection.METHOD_POST;
		_useMutlipart = false;
		_useFileUpload = true;
		_fileParam = fileParam;
		_stringParam = stringParam;
		execute();
	}

	/**
	 * Inner (non-static) class, so it needs a JHHttpConnection instance. Both socket factory
	 * methods are overridden, so sockets come from its own TLS context rather than from the
	 * keystore handed to the superclass.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// system default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
	}
}
