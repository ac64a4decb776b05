/*
 * Runs one HTTP GET or POST per instance on a background thread, then hands the response body to a
 * caller-supplied parser and listener on the main thread. The public get, post, multipart and
 * uploadFile entry points store their arguments through setCommonParam, set the method and body
 * mode in instance fields, and call execute. doInBackground builds an Apache HttpClient request
 * from those fields and returns the body bytes, or null after recording an error code;
 * onPostExecute routes that result to IDataSet.process and IConnListener. With cookies enabled
 * they go round a loop: setCookie loads the saved cookie string from preferences into the client,
 * syncCookie copies the client's cookies into the WebView CookieManager and captures a session
 * cookie into static fields, and saveCookie writes the CookieManager string back to preferences.
 * The timeout, session cookie, default path, charset and SSL port are static, so every instance
 * shares them.
 */
package com.garvirio.crema.module.network.http;

import com.garvirio.crema.module.common.Const;
import app.book.util.Logger;
import app.util.prefs.PrefManager;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask runs an instance only once, so each request needs a new instance. The generic types
 * make the arguments string maps (form fields, or fields plus files) and the result the raw body
 * bytes.
 */
public class JHHttpConnection2 extends AsyncTask<HashMap<String, String>, Integer, byte[]> {

    public final static String      HEADER_KEY_CONTENT_TYPE         = "Content-Type";
    public final static String      HEADER_VALUE_CONTENT_TYPE_TEXT  = "text";
    public final static String      HEADER_VALUE_CONTENT_TYPE_JSON  = "text/json";
    public final static String      HEADER_VALUE_CONTENT_TYPE_XML   = "text/xml";
    public final static String      HEADER_VALUE_CONTENT_TYPE_BINARY= "application/x-www-form-urlencoded";
    public final static String      HEADER_KEY_CONTENT_LENGTH       = "Content-Length";
    public final static String      HEADER_KEY_ENCTYPE              = "ENCTYPE";
    public final static String      HEADER_VALUE_ENCTYPE_MULTIPART  = "multipart/form-data";
    /**
     * Ten seconds in milliseconds. The short get and post overloads pass this constant, not
     * _timeout, into setCommonParam.
     */
    public static final int         _defaultTimeout              = 10000;
    /**
     * syncCookie sets this to the client's cookie store after each cookie-enabled request, so it
     * holds the cookies of whichever instance finished last.
     */
    public static CookieStore       _cookie;
    static String                   _defaultPath                    = null;
    /**
     * Read only when an instance is created, to initialise _charset, so setDefaultCharset affects
     * later instances only.
     */
    private static String           _defaultCharset                 = "UTF-8";
    /**
     * Static, so setCommonParam on one instance changes the timeout for any instance whose
     * doInBackground has not yet read it.
     */
    private static int              _timeout                        = _defaultTimeout;
    /**
     * Thirty seconds, used by the short multipart and uploadFile overloads.
     */
    private static int              _defaultFileUploadTimeout       = 30000;
    /**
     * Kept as a string and parsed in getNewHttpClient; a non-numeric value makes parseInt throw
     * there, and the code then falls back to a plain client.
     */
    private static String           _defaultSSLPort                 = "443";
    /**
     * syncCookie writes these two fields as name=value plus the domain it came from; an empty
     * _sessionId means no Cookie header is added.
     */
    static String           _sessionId                      = "";
    static String           _sessionDomain                  = null;
    private final static String     COOKIE_STRING                   = "cookie_string";
    private final static String     COOKIE_TIME                     = "cookie_time";
    /**
     * Codes passed to connectionFailed. doInBackground sets 1 to 4 depending on the exception it
     * catches, and onPostExecute uses 6 when the parser rejects the body.
     */
    final public static int         CONNECTION_SUCCESS              = 0;
    final public static int         CONNECTION_FAIL                 = 1;
    final public static int         CONNECTION_TIMEOUT              = 2;
    final public static int         CONNECTION_SOCKET_TIMEOUT       = 3;
    final public static int         CONNECTION_MALFORM_FAIL         = 4;
    final public static int         CONNECTION_ACTION_FAIL          = 5;
    final public static int         CONNECTION_PARSING_FAIL         = 6;
    final public static int         CONNECTION_NOT_USE_INTERNET     = 7;
    public final static String      METHOD_GET                      = "GET";
    public final static String      METHOD_POST                     = "POST";
    HttpRequestBase                 _httpMethod                     = null;
    HashMap<String, String>         _header                         = new HashMap<String, String>();
    String                          _url                            = null;
    String                          _identifier                     = null;
    IDataSet                        _dataSet                        = null;
    /**
     * Turns the whole cookie loop on; when false, setCookie, syncCookie and saveCookie do nothing.
     */
    boolean                         _useCookie                      = false;
    String                          _method                         = METHOD_GET;
    /**
     * _useMutlipart selects the two-map multipart body. _useFileUpload selects streaming the file
     * at _fileParam and is checked only when no params map was passed.
     */
    boolean                         _useMutlipart                   = false;
    boolean                         _useFileUpload                  = false;
    String                          _fileParam                      = null;
    String                          _domain                         = null;
    /**
     * Per-request charset, used for the form entity, the string entity, the multipart text parts
     * and the decoding of the response body.
     */
    String                          _charset                        = _defaultCharset;
    /**
     * These stay at success unless doInBackground catches an exception; onPostExecute reads them
     * only when the result is null.
     */
    int                             _errorCode                      = CONNECTION_SUCCESS;
    String                          _errorMessage                   = "통신 성공";
    /**
     * Raw body for the string post; a null value is sent as an empty body.
     */
    String                          _stringParam                    = null;
    HttpContext                     _httpContext                    = null;
    /**
     * Sent as the Content-Type header only on POSTs started without a params map, that is the
     * string post and uploadFile.
     */
    String                          _contentType                    = "text/plane";
    DefaultHttpClient               _httpClient                     = null;
    IConnListener                   _listener                       = null;
    Context                         _context                        = null;
    String                          _path                           = null;
    /**
     * When true, the socket read timeout is also set to _timeout. Otherwise doInBackground sets
     * only the connect timeout, except on the multipart path, which sets both.
     */
    boolean mUseSetSoTimeout = false;

    /**
     * Encodes to bytes and decodes them back with the same charset, so characters the charset
     * cannot map come back as its replacement character. An unsupported charset name gives an
     * empty string.
     */
    public static String changeCharset(final String original, final String charset) {
        byte[] b = null;
        String result = "";
        try {
            b = original.getBytes(charset);
            result = new String(b, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Reverses encode and expects only %XX triplets: the triplet at offset i becomes byte i/3 of a
     * buffer of length/3 bytes. For example "%41%42" fills bytes 0x41 and 0x42, which read as "AB"
     * in UTF-8. An unsupported charset gives an empty string.
     */
    public static String decode(String str, String inputCode) {
        byte[] bstr = new byte[str.length() / 3];
        int i = 0;
        int length = str.length();
        int index = 0;
        while (i < length) {
            // Distance from i to the next '%'. Zero means a triplet starts at i; any other value
            // moves i forward to the next '%'.
            index = str.substring(i).indexOf("%");
            if (index == 0) {
                String hexDigits = str.substring(i + 1, i + 3);
                int s = Integer.parseInt(hexDigits, 16);
                bstr[i / 3] = (byte) s;
                i += 3;
            } else {
                i += index;
            }
        }
        try {
            str = new String(bstr, inputCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str="";
        }
        return str;
    }

    /**
     * Percent-encodes every byte, letters included, in upper-case hex, so "é" in UTF-8 becomes
     * "%C3%A9". On an unsupported charset getBytes throws before anything is appended, so an empty
     * string is returned.
     */
    public static String encode(String input, String inputCode) {
        StringBuilder resultStr = new StringBuilder();
        try {
            for (byte b : input.getBytes(inputCode)) {
                // Formatter prints a negative byte as its unsigned value, so 0xC3 (-61) still
                // gives the two digits C3.
                resultStr.append("%").append(String.format("%02x", b).toUpperCase());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resultStr.toString();
    }

    public static void setDefaultCharset(String charset) {
        _defaultCharset = charset;
    }

    public static void setDefaultPath(String path) {
        _defaultPath = path;
    }

    public static void setDefaultSSLPort(String port) {
        _defaultSSLPort = port;
    }

    /**
     * Sets the shared static timeout, but every entry point passes its own timeout to
     * setCommonParam, which overwrites this value before the request runs.
     */
    public static void setDefaultTimeout(int timeout) {
        _timeout = timeout;
    }

    /**
     * These headers are added after the method and body are built. Putting the same key twice
     * keeps only the later value.
     */
    public void addHeader(String key, String value) {
        _header.put(key, value);
    }

    /**
     * Runs on the worker thread. params has length 0 for GET, the string post and file upload, 1
     * for the form post, and 2 for multipart (fields, then name-to-path files). Any exception is
     * caught and turned into _errorCode and _errorMessage, and the method returns null, which
     * onPostExecute treats as failure.
     */
    @Override
    protected byte[] doInBackground(HashMap<String, String>... params) {
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, _timeout);
            // Without this flag only a connect timeout is set here, so _timeout does not bound a
            // stalled read.
            if (mUseSetSoTimeout) {
                HttpConnectionParams.setSoTimeout(httpParameters, _timeout);
            }
            HttpProtocolParams.setContentCharset(httpParameters, _charset);
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

            _httpClient = _url.contains("https://") ? getNewHttpClient(httpParameters) : new DefaultHttpClient(httpParameters);

            // This must come after the client is created, because setCookie installs its cookie
            // store on _httpClient.
            setCookie();

            if (_method.equals("GET")) {
                _httpMethod = new HttpGet(_url);
            } else if (_method.equals("POST")) {
                HttpPost httpPost = new HttpPost(new URI(_url));
                _httpMethod = httpPost;
                // Only the string and file bodies get the configured _contentType; the form entity
                // carries its own url-encoded content type.
                if (params.length == 0) httpPost.setHeader(HEADER_KEY_CONTENT_TYPE, _contentType);

                if (!_useMutlipart) {
                    if (params.length != 0) {
                        HashMap<String, String> data = params[0];
                        // An empty map sends the POST with no body at all. Keys become form fields
                        // in the map's iteration order, URL-encoded in _charset; {a=1, b=x y} is
                        // sent as a=1 and b=x+y joined by '&'.
                        if (data.size() > 0) {
                            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                            if (data != null) {
                                for (String key : data.keySet()) {
                                    nvps.add(new BasicNameValuePair(key, data.get(key)));
                                }
                            }
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, _charset);
                            httpPost.setEntity(entity);
                        }
                    } else {
                        // Reached only when no params map was passed: uploadFile streams a file
                        // here, and the string post sends _stringParam.
                        httpPost.setHeader("Connection", "Keep-Alive");
                        AbstractHttpEntity httpEntity = null;
                        if (_useFileUpload) {
                            Logger.debug("alice", "url - " + _url);

                            // A length of -1 means the length is unknown, so the body is sent
                            // chunked. A missing file throws FileNotFoundException here, and the
                            // IOException catch reports it as CONNECTION_FAIL.
                            httpEntity = new InputStreamEntity(new FileInputStream(new File(_fileParam)), -1);
                            ((InputStreamEntity) httpEntity).setChunked(true);
                            httpEntity.setContentType("binary/octet-stream");
                        } else {
                            if (_stringParam == null) _stringParam = "";
                            Logger.debug("alice", "url - " + _url);

                            httpEntity = new StringEntity(_stringParam, _charset);
                        }
                        httpPost.setEntity(httpEntity);
                    }
                    httpPost.getEntity();

                } else { // upload files if required , multipart
                    // Any other number of maps leaves the POST without a body.
                    if (params.length == 2) {
                        // setup request paramaters
                        httpPost.setHeader("Connection", "Keep-Alive");
                        httpPost.setHeader("Accept-Charset", _charset);
                        httpPost.setHeader(HEADER_KEY_ENCTYPE, HEADER_VALUE_ENCTYPE_MULTIPART);

                        // HTTP/1.1 and timeouts on the client's parameters
                        httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                        HttpConnectionParams.setConnectionTimeout(httpParameters, _timeout);
                        HttpConnectionParams.setSoTimeout(httpParameters, _timeout);

                        // Browser-compatible mode with no explicit boundary. Text parts are
                        // encoded in _charset, and each entry of the second map becomes a file
                        // part read from its path as given.
                        MultipartEntity _multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(_charset));

                        Charset set = Charset.forName(_charset);

                        HashMap<String, String> paramDict = params[0];

                        for (String name : paramDict.keySet()) {
                            String value = paramDict.get(name);
                            // A text part that fails to encode is logged and skipped, and the
                            // remaining parts are still added.
                            try {
                                _multiPart.addPart(name, new StringBody(value, set));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        HashMap<String, String> fileDict = params[1];
                        for (String name : fileDict.keySet()) {
                            String path = fileDict.get(name);
                            File file = new File(path);
                            FileBody body = new FileBody(file);
                            _multiPart.addPart(name, body);
                        }

                        httpPost.setEntity(_multiPart);
                    }
                }
            }
            // addHeader appends rather than replaces, so a caller header named like Connection or
            // Content-Type is sent as an extra header next to the one set above.
            if (_header.size() > 0) {
                for (String key : _header.keySet()) {
                    String value = _header.get(key);
                    _httpMethod.addHeader(key, value);
                }
            }

            // _sessionId is static. A session cookie captured by any earlier request is sent on
            // every later request to the same domain from any instance.
            if (_sessionId != null && _sessionId.length() != 0 && _domain != null && _domain.equals(_sessionDomain)) {
                _httpMethod.addHeader("Cookie", _sessionId);
                Logger.debug("alice","_sessionId attached");
            }

            // Blocks the worker thread until a response arrives or a timeout or I/O error is
            // thrown.
            HttpResponse response = _httpClient.execute(_httpMethod);

            // Runs before the body is read, so the session cookie is captured even if reading the
            // body then fails.
            syncCookie();
            byte[] result = null;

            if (response != null) {
                // The body is decoded with _charset but re-encoded by getBytes() in the platform
                // default charset, so IDataSet.process receives bytes in that default encoding.
                result = (EntityUtils.toString(response.getEntity(), _charset)).getBytes();
            }
            return result;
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
        // Null tells onPostExecute to report _errorCode and _errorMessage.
        return null;
    }

    /**
     * Uses the ten-second default and _defaultPath. The path is compared with each cookie's path
     * when syncCookie picks the session cookie.
     */
    public void get(Context context, IConnListener m_conn_listener,
                    String url, String identifier, IDataSet dataSet, boolean useCookie) {
        get(context, m_conn_listener, url, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
    }

    public void get(Context context, IConnListener m_conn_listener,
                    String url, String identifier, IDataSet dataSet, boolean useCookie, int timeOut) {
        get(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, _defaultPath);
    }

    public void get(Context context, IConnListener m_conn_listener,
                    String url, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String path) {
        setCommonParam(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, path);
        _method = METHOD_GET;
        _useMutlipart = false;
        // An empty array makes doInBackground see no params map.
        this.execute(new HashMap[0]);
    }

    public String getIdentifier() {
        return _identifier;
    }

    public IConnListener getListener() {
        return _listener;
    }

    /**
     * Loads an empty key store, wraps it in MySSLSocketFactory with the browser-compatible
     * hostname verifier, and registers only the https scheme on _defaultSSLPort with a thread-safe
     * connection manager built on parm. If any step throws, the fallback client is built without
     * parm, so the timeouts and charset set by doInBackground do not reach it.
     */
    public DefaultHttpClient getNewHttpClient(HttpParams parm) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", sf, Integer.parseInt(_defaultSSLPort)));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(parm, schemeRegistry);
            return new DefaultHttpClient(ccm, parm);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    public String getUrlDomainName(String url) {
        String domainName = new String(url);

        int index = domainName.indexOf("://");

        if (index != -1) {
            // keep everything after the "://"
            domainName = domainName.substring(index + 3);
        }

        index = domainName.indexOf(":");

        if (index != -1) {
            // keep everything before the ":" for the port
            domainName = domainName.substring(0, index);
        }

        index = domainName.indexOf('/');

        if (index != -1) {
            // keep everything before the '/'
            domainName = domainName.substring(0, index);
        }

        // check for and remove a preceding 'www'
        // followed by any sequence of characters (non-greedy)
        // followed by a '.'
        // from the beginning of the string
        domainName = domainName.replaceFirst("^www.*?\\.", "");
        return domainName;
    }

    /**
     * Uses the thirty-second upload default.
     */
    public void multipart(Context context, IConnListener m_conn_listener,
                          String url, HashMap<String, String> param, HashMap<String, String> listPaths, String identifier, IDataSet dataSet, boolean useCookie) {

        multipart(context, m_conn_listener, url, param, listPaths, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
    }

    public void multipart(Context context, IConnListener m_conn_listener,
                          String url, HashMap<String, String> param, HashMap<String, String> listPaths, String identifier, IDataSet dataSet, boolean useCookie, int timeOut) {

        multipart(context, m_conn_listener, url, param, listPaths, identifier, dataSet, useCookie, timeOut, _defaultPath);
    }

    public void multipart(Context context, IConnListener m_conn_listener,
                          String url, HashMap<String, String> param, HashMap<String, String> listPaths, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String path) {
        setCommonParam(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, path);
        _method = METHOD_POST;
        _useMutlipart = true;
        // Passes the fields and then the files as two maps, the only shape doInBackground turns
        // into a multipart body.
        this.execute(param, listPaths);
    }

    /**
     * Runs on the main thread after doInBackground and reports nothing when no listener is set. A
     * null result reports the stored error. Otherwise cookies are saved, the bytes go to
     * _dataSet.process, and its boolean chooses between connectionSuccess and a
     * CONNECTION_PARSING_FAIL failure.
     */
    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);

        if (_listener != null) {
            if (result == null) {
                _listener.connectionFailed(_errorCode, _errorMessage, _identifier);
            } else {
                Logger.debug("performance", "onPostExecute - 1");

                // Cookies are saved only after a non-null result, so a failed request leaves the
                // stored cookie string unchanged.
                saveCookie();

                Logger.debug("performance", "onPostExecute - 2");

                String strRes = new String(result, 0, result.length);

                try {
                    String strRes2 = new String(result, "UTF-8");
                    Logger.info("bob", strRes);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (_dataSet.process(result)) {
                    Logger.debug("performance", "onPostExecute - 3");

                    _listener.connectionSuccess(_dataSet, _identifier);
                    Logger.debug("performance", "onPostExecute - 4");
                } else _listener.connectionFailed(CONNECTION_PARSING_FAIL, "파싱에 실패했습니다.", _identifier);
            }
        }
    }

    /**
     * Sends param as the whole body in _charset, with the _contentType header.
     */
    public void post(Context context, IConnListener m_conn_listener,
                     String url, String param, String identifier, IDataSet dataSet, boolean useCookie) {
        post(context, m_conn_listener, url, param, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
    }

    public void post(Context context, IConnListener m_conn_listener,
                     String url, String param, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String path) {
        setCommonParam(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, path);
        _method = METHOD_POST;
        _useMutlipart = false;
        _stringParam = param;
        this.execute(new HashMap[0]);
    }

    /**
     * Sets the read-timeout flag before delegating; the flag stays set on this instance.
     */
    public void post(Context context, IConnListener m_conn_listener,
                     String url, String param, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, boolean useSoTimeout) {
        setSotimeout(useSoTimeout);
        post(context, m_conn_listener, url, param, identifier, dataSet, useCookie, timeOut, _defaultPath);
    }

    public void post(Context context, IConnListener m_conn_listener,
                     String url, HashMap<String, String> param, String identifier, IDataSet dataSet, boolean useCookie) {
        post(context, m_conn_listener, url, param, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
    }

    public void post(Context context, IConnListener m_conn_listener,
                     String url, HashMap<String, String> param, String identifier, IDataSet dataSet, boolean useCookie, int timeOut) {
        post(context, m_conn_listener, url, param, identifier, dataSet, useCookie, timeOut, _defaultPath);
    }

    public void post(Context context, IConnListener m_conn_listener,
                     String url, HashMap<String, String> param, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String path) {
        setCommonParam(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, path);
        _method = METHOD_POST;
        _useMutlipart = false;
        // An empty map sends no body; see doInBackground.
        this.execute(param);
    }

    /**
     * Copies the CookieManager's cookie string for _domain, which syncCookie filled, into the
     * "cookie" preferences together with the current time. setCookie reads that string back on the
     * next request.
     */
    public void saveCookie() {
        if (_useCookie) {
            if (_domain != null) {
                String cookies = CookieManager.getInstance().getCookie(_domain);

                PrefManager.getInstance(_context, "cookie").putString(COOKIE_STRING, cookies);
                PrefManager.getInstance(_context, "cookie").putLong(COOKIE_TIME, System.currentTimeMillis());
            }
        }
    }

    public void setCharset(String charset) {
        _charset = charset;
    }

    void setCommonParam(Context context, IConnListener m_conn_listener,
                        String url, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String path) {
        _context = context;
        _listener = m_conn_listener;
        _url = Const.toDomain(url);
        _identifier = identifier;
        _dataSet = dataSet;
        _useCookie = useCookie;
        _timeout = timeOut;
        _domain = getUrlDomainName(url);
        _path = path;
    }

    public void setContentType(String str) {
        _contentType = str;
    }

    public void setListener(IConnListener listener) {
        _listener = listener;
    }

    /**
     * Changes the path that syncCookie compares with a cookie's path.
     */
    public void setPath(String path) {
        _path = path;
    }

    public void setSotimeout(boolean value) {
        mUseSetSoTimeout = value;
    }

    /**
     * Streams the file at path as the request body. The last parameter hides the _path field and
     * is passed on as the cookie path.
     */
    public void uploadFile(Context context, IConnListener m_conn_listener,
                           String url, String uploadURL, String path, String identifier, IDataSet dataSet, boolean useCookie) {
        uploadFile(context, m_conn_listener, url, uploadURL, path, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
    }

    public void uploadFile(Context context, IConnListener m_conn_listener,
                           String url, String uploadURL, String path, String identifier, IDataSet dataSet, boolean useCookie, int timeOut) {
        uploadFile(context, m_conn_listener, url, uploadURL, path, identifier, dataSet, useCookie, timeOut, _defaultPath);
    }

    public void uploadFile(Context context, IConnListener m_conn_listener,
                           String url, String uploadURL, String path, String identifier, IDataSet dataSet, boolean useCookie, int timeOut, String _path) {
        setCommonParam(context, m_conn_listener, url, identifier, dataSet, useCookie, timeOut, _path);
        _method = METHOD_POST;
        _useMutlipart = false;
        // With no params map and multipart off, this flag makes doInBackground stream _fileParam
        // instead of a string body.
        _useFileUpload = true;
        _fileParam = path;
        _stringParam = uploadURL;
        this.execute(new HashMap[0]);
    }

    /**
     * Callbacks made from onPostExecute on the main thread; identifier is the value given to the
     * entry point, passed back unchanged.
     */
    public static interface IConnListener {
        public void connectionFailed(int errorCode, String message, String identifier);

        public void connectionSuccess(IDataSet dataSet, String identifier);

        public void connectionProgress(int done, int total);
    }

    /**
     * Parses the response bytes; returning false makes the request report CONNECTION_PARSING_FAIL
     * instead of success.
     */
    public static interface IDataSet {
        public boolean process(byte[] data);
    }

    /**
     * Inner Apache socket factory whose sockets come from a TLS SSLContext initialised with the
     * platform defaults, while the superclass keeps the trust store and the hostname verifier set
     * in getNewHttpClient. The SSLContext field is created before the constructor body runs, which
     * is why the constructor declares NoSuchAlgorithmException.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // default trust managers validate the server certificate chain
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        /**
         * Wraps an already connected plain socket in TLS; autoClose decides whether closing the
         * TLS socket also closes the wrapped one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    /**
     * Rebuilds client cookies from the string saveCookie stored. The string is split on ';' and
     * then on '=', and only pieces with exactly one '=' are kept: "a=1; b=2" gives cookies "a" and
     * " b" (leading space kept), while "t=x=y" is dropped. Each cookie is scoped to _domain, and
     * the store is installed on _httpClient and also recorded in _httpContext.
     */
    private void setCookie() {
        if (_useCookie) {
            if (_domain != null) {
                BasicCookieStore cookieStore = new BasicCookieStore();
                try {
                    String cookies = PrefManager.getInstance(_context, "cookie").getString(COOKIE_STRING, "");
                    if (cookies.length() > 0) {
                        String[] array = cookies.split(";");
                        if (array.length > 0) {
                            for (int i = 0; i < array.length; i++) {
                                String str = array[i];
                                String[] tmpArray = str.split("=");
                                if (tmpArray.length == 2) {
                                    BasicClientCookie oneCookie = new BasicClientCookie(tmpArray[0], tmpArray[1]);
                                    oneCookie.setDomain(_domain);
                                    cookieStore.addCookie(oneCookie);
                                }
                            }
                        }
                    }
                    _httpClient.setCookieStore(cookieStore);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                _httpContext = new BasicHttpContext();
                _httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            }
        }
    }

    /**
     * After a response, copies every cookie in the client's store into the CookieManager under
     * _domain as "name=value; path=...; domain=..." and flushes them with CookieSyncManager. A
     * cookie whose name contains "sessionid" in any case and whose path equals _path (both null
     * also counts) becomes the static session cookie for _domain. The store is then published in
     * the static _cookie.
     */
    private void syncCookie() {
        if (_useCookie) {
            if (_domain != null) {
                CookieStore cookieStore = _httpClient.getCookieStore();

                List<Cookie> cookies = cookieStore.getCookies();
                if (!cookies.isEmpty()) {
                    CookieSyncManager.getInstance().startSync();
                    Iterator<Cookie> it = cookies.iterator();
                    while (it.hasNext()) {
                        Cookie c = it.next();
                        StringBuilder sbSetCookie = new StringBuilder();
                        sbSetCookie.append(c.getName()).append("=").append(c.getValue()).append("; ").append("path=").append(c.getPath()).append("; ").append("domain=").append(c.getDomain());
                        String temp = sbSetCookie.toString();
                        // A later matching cookie in the same store overwrites an earlier one, so
                        // the last match wins.
                        if ((c.getPath() == null ? _path == null : c.getPath().equals(_path)) && c.getName().toLowerCase().contains("sessionid")) {
                            _sessionId = c.getName() + "=" + c.getValue();
                            _sessionDomain = _domain;
                        }
                        CookieManager.getInstance().setCookie(_domain, temp);
                    }
                    CookieSyncManager.getInstance().sync();
                }

                _cookie = _httpClient.getCookieStore();
            }
        }
    }
}
