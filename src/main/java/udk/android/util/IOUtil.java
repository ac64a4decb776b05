/*
 * Reads and writes bytes, lines and strings between files, streams and URLs, and opens URL
 * connections. Most byte helpers copy through streamBytes, then close in finally blocks the
 * streams they wrap, including streams that callers passed in. URL reads go through
 * openURLConnection, and three static fields shared by every call steer it. When usePostForce is
 * set, a query string is moved into a POST body. The optional SSL socket factory and hostname
 * verifier are applied to each HTTPS connection.
 */
package udk.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import udk.android.code.KeepName;

@KeepName
@SuppressWarnings({"unchecked", "deprecation", "resource"})
public class IOUtil {

	public static final String MIMETYPE_UNKNOWN = "application/octet-stream";

	// When true, an HTTP(S) URL with a query is sent as a POST, with the query moved into the
	// body.
	public static boolean usePostForce = true;

	// Applied to every later HTTPS connection opened here when non-null; null keeps the
	// connection's default.
	public static SSLSocketFactory sslSocketFactory = null;

	// Like sslSocketFactory, this is set on a connection only when non-null.
	public static HostnameVerifier hostnameVerifier = null;

	public static String getFormatedSize(long byte_length) {
		// The comparisons are strict, so exactly 1024 bytes gives "1024Bytes" and 1048576 gives
		// "1024KB"; results are truncated whole numbers.
		if (byte_length > (1024 * 1024)) {
			return (byte_length / (1024 * 1024)) + "MB";
		}
		else if (byte_length > 1024) {
			return (byte_length / 1024) + "KB";
		}
		else {
			return byte_length + "Bytes";
		}
	}

	public static String getFormatedSize(File file) {
		return getFormatedSize(file.length());
	}

	public static void main(String[] args) throws Exception {
	}

	public static InputStream openInputStream(URL url, String param) throws IOException {
		URLConnection con = openURLConnection(url, param);
		// The caller owns the returned stream and must close it.
		return con.getInputStream();
	}

	public static URLConnection openURLConnection(URL url, String param) throws IOException {
		String protocol = url.getProtocol();
		boolean isHTTP = protocol.toLowerCase().startsWith("http");

		// POST 처리로 강제한다.
		if (usePostForce && isHTTP) {
			try {
				String query = url.getQuery();
				if (AssignChecker.isAssigned(query)) {
					String base = url.toString().substring(0, url.toString().indexOf("?"));
					if (AssignChecker.isAssigned(base)) {
						URL tmpUrl = new URL(base);
						StringBuffer paramBuf = new StringBuffer();
						paramBuf.append(query);
						try {
							if (!AssignChecker.isEmpty(param)) {
								paramBuf.append("&");
								paramBuf.append(param);
							}
						}
						catch (Exception ex2) {
							/** ignore */
						}
						url = tmpUrl;
						param = paramBuf.toString();
					}
				}
			}
			catch (Exception ex) {
				/** ignore */
			}
		}

		URLConnection con = url.openConnection();

		if (con instanceof HttpURLConnection) {
			((HttpURLConnection) con).setInstanceFollowRedirects(true);
		}

		// ### HTTPS 를 위한 세팅
		if (con instanceof HttpsURLConnection) {
			if (hostnameVerifier != null) {
				((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
			}
			if (sslSocketFactory != null) {
				((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
			}
		}

		// A body is written only for HTTP(S) with a param. Opening the output stream connects, so
		// request properties must be set before it, and the response can be read only afterwards.
		if (isHTTP && AssignChecker.isAssigned(param)) {
			// ### POST 처리를 위한 세팅
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			// POST 파라미터 전송
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			// OutputStreamWriter encodes the body with the platform default charset.
			wr.write(param);
			wr.flush();
			wr.close();
		}

		return con;
	}

	/**
	 * 파일로부터 바이트를 읽어들인다.
	 */
	public static byte[] readBytesFromFile(File file) throws IOException {
		ByteArrayOutputStream bout = null;
		BufferedInputStream bin = null;

		try {
			bout = new ByteArrayOutputStream();
			bin = new BufferedInputStream(new FileInputStream(file));
			streamBytes(bin, bout);
			return bout.toByteArray();
		}
		finally {
			if (bout != null) {
				bout.close();
			}
			if (bin != null) {
				bin.close();
			}
		}
	}

	public static byte[] readBytesFromFile(String path) throws IOException {
		return readBytesFromFile(new File(path));
	}

	public static byte[] readBytesFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream bout = null;
		BufferedInputStream bin = null;

		try {
			bout = new ByteArrayOutputStream();
			bin = new BufferedInputStream(in);
			// Closing bin in finally also closes the caller's stream in, so it cannot be reused
			// after this call.
			streamBytes(in, bout);
			return bout.toByteArray();
		}
		finally {
			if (bout != null) {
				bout.close();
			}
			if (bin != null) {
				bin.close();
			}
		}
	}

	public static List readListFromInputStream(InputStream in, String charset) throws IOException {
		List list = new ArrayList();
		BufferedReader reader = null;

		try {
			// Line terminators are stripped, and closing the reader closes the caller's stream.
			reader = new BufferedReader(new InputStreamReader(in, charset));

			String line = null;

			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}

		return list;
	}

	public static List readListFromTextFile(File file) throws IOException {
		List list = new ArrayList();
		BufferedReader reader = null;

		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(new FileReader(file));

			String line = null;

			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}

		return list;
	}

	public static List readListFromTextFile(String path) throws IOException {
		return readListFromTextFile(new File(path));
	}

	public static String[] readStringArrayFromTextFile(File file) throws IOException {
		List list = readListFromTextFile(file);
		// The list holds only the Strings from readLine, so the cast to String[] holds.
		return (String[]) list.toArray(new String[0]);
	}

	public static String[] readStringArrayFromTextFile(String path) throws IOException {
		List list = readListFromTextFile(path);
		return (String[]) list.toArray(new String[0]);
	}

	public static String readStringFromFile(File file, String charset) throws IOException {
		if (charset == null) {
			return new String(readBytesFromFile(file));
		}
		else {
			return new String(readBytesFromFile(file), charset);
		}
	}

	public static String readStringFromFile(String path, String charset) throws IOException {
		return readStringFromFile(new File(path), charset);
	}

	public static String readStringFromInputStream(InputStream in, String charset) throws IOException {
		if (charset == null) {
			return new String(readBytesFromInputStream(in));
		}
		else {
			return new String(readBytesFromInputStream(in), charset);
		}
	}

	@KeepName
	public static String readStringFromURL(String url) throws IOException {
		return readStringFromURL(url, null);
	}

	public static String readStringFromURL(String url, String charset) throws IOException {
		return readStringFromURL(new URL(url), charset);
	}

	// A null charset decodes the body with the platform default.
	public static String readStringFromURL(URL url, String charset) throws IOException {
		// A null param adds no extra body, but with usePostForce a URL carrying a query is still
		// sent as a POST.
		return readStringFromInputStream(openInputStream(url, null), charset);
	}

	public static String readTailStringFromTextFile(String fpath, long readLength) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(fpath, "r");

		try {
			// Starts readLength bytes before the end, or at 0 for a shorter file: a 1000-byte file
			// with 200 starts at offset 800. The offset can land mid-line, so the first returned
			// line may be partial.
			long skipOffset = raf.length() - readLength;
			raf.seek(skipOffset < 0 ? 0 : skipOffset);

			String readLine = null;

			StringBuffer log = new StringBuffer();

			while (raf.getFilePointer() < raf.length()) {
				// RandomAccessFile.readLine maps each byte to one char without charset decoding,
				// and each line gets "\n" appended, the last one included.
				readLine = raf.readLine() + "\n";
				log.append(readLine);
			}

			return log.toString();
		}
		finally {
			raf.close();
		}
	}

	public static void streamBytes(InputStream in, OutputStream out) throws IOException {
		// A 1 MiB buffer is allocated on every call; out is flushed but not closed, so closing is
		// left to the callers.
		byte[] buf = new byte[1024 * 1024];
		int readBytes = 0;
		// Stops only at end of stream (-1); a read of 0 bytes writes nothing and loops again.
		while ((readBytes = in.read(buf)) != -1) {
			out.write(buf, 0, readBytes);
		}
		out.flush();
	}

	public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
		writeBytesToFile(file, bytes, false);
	}

	// When append is false, an existing file is truncated before the whole array is copied in.
	public static void writeBytesToFile(File file, byte[] bytes, boolean append) throws IOException {
		BufferedOutputStream bout = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(bytes);
			bout = new BufferedOutputStream(new FileOutputStream(file, append));
			streamBytes(bin, bout);
		}
		finally {
			if (bout != null) {
				bout.close();
			}
			if (bin != null) {
				bin.close();
			}
		}
	}

	public static void writeBytesToFile(String path, byte[] bytes) throws IOException {
		writeBytesToFile(new File(path), bytes);
	}

	public static void writeBytesToFile(String path, byte[] bytes, boolean append) throws IOException {
		writeBytesToFile(new File(path), bytes, append);
	}

	public static void writeListToTextFile(List list, File file) throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			for (int idx = 0; idx < list.size(); idx++) {
				// Writes each element's toString followed by "\n", using the platform default
				// charset through FileWriter.
				writer.write(list.get(idx).toString() + "\n");
			}
			writer.flush();
		}
		finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public static void writeListToTextFile(List list, String path) throws IOException {
		writeListToTextFile(list, new File(path));
	}

	public static void writeStreamToFile(File file, InputStream in) throws IOException {
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;

		try {
			// Closing bin also closes the caller's stream in.
			bin = new BufferedInputStream(in);
			bout = new BufferedOutputStream(new FileOutputStream(file));
			streamBytes(bin, bout);
		}
		finally {
			if (bin != null) {
				bin.close();
			}
			if (bout != null) {
				bout.close();
			}
		}
	}

	public static void writeStreamToFile(String path, InputStream in) throws IOException {
		writeStreamToFile(new File(path), in);
	}

	public static void writeStringToFile(File file, String s, String charset) throws IOException {
		writeStringToFile(file, s, charset, false);
	}

	public static void writeStringToFile(File file, String s, String charset, boolean append) throws IOException {
		// A null charset encodes with the platform default.
		if (charset == null) {
			writeBytesToFile(file, s.getBytes(), append);
		}
		else {
			writeBytesToFile(file, s.getBytes(charset), append);
		}
	}

	public static void writeStringToFile(String path, String s, String charset) throws IOException {
		writeStringToFile(new File(path), s, charset);
	}

	public static void writeStringToFile(String path, String s, String charset, boolean append) throws IOException {
		writeStringToFile(new File(path), s, charset, append);
	}

	public static void writeStringToOutputStream(String s, String charset, OutputStream out) throws IOException {
		BufferedOutputStream bout = null;
		ByteArrayInputStream bin = null;
		try {
			// charset must be non-null here, and closing bout also closes the caller's stream out.
			bin = new ByteArrayInputStream(s.getBytes(charset));
			bout = new BufferedOutputStream(out);
			streamBytes(bin, bout);
		}
		finally {
			if (bout != null) {
				bout.close();
			}
			if (bin != null) {
				bin.close();
			}
		}
	}

}
