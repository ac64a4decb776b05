/*
 * Fetches a license string from a licence web service by writing a hand-built SOAP request over a
 * raw socket and cutting the result out of the HTTP response. getLicense builds the XML body and
 * an HTTP header sized from it, then reads the reply in two stages: a 300-byte first read, then
 * the rest of the declared body. It extracts the get_licenseResult text, turns numeric error
 * prefixes into VwCertificateException codes, and finally uses ReplaceString to turn escaped angle
 * brackets back into markup.
 */
package kr.co.evvitia.cert;

import com.garvirio.crema.module.common.Const;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;

import kr.co.evvitia.common.VwCertificateException;

/**
 * 라이선스 구매시 받은 정보를 이용하여 라이선스 정보를 가져오는 클래스
 */
public class VwCertificate {
	/**
	 * 문자열을 치환한다.
	 * 
	 * @param strSrc
	 *            : 치환 대상 문자열
	 * @param strOldPattern
	 *            : 치환 당할 문자열
	 * @param strNewPattern
	 *            : 치환 할 문자열
	 * 
	 * @return 치환된 문자열
	 */
	public static String ReplaceString(String strSrc, String strOldPattern,
			String strNewPattern) {
		// A null or empty source yields an empty string rather than null.
		if (strSrc == null || strSrc.equals(""))
			return "";

		int pos = 0;
		int curPos = 0;

		StringBuffer buffer = new StringBuffer();
		// Scans left to right without rescanning replaced text: for "a&lt;b" with "&lt;" to "<",
		// pos is 1, so "a" and "<" are appended, curPos becomes 5, and the tail "b" gives "a<b".
		while ((pos = strSrc.indexOf(strOldPattern, curPos)) >= 0) {
			buffer.append(strSrc.substring(curPos, pos));
			buffer.append(strNewPattern);
			curPos = pos + strOldPattern.length();
		}
		buffer.append(strSrc.substring(curPos));
		return buffer.toString();

	}

	/**
	 * 라이선스 구매 후 발급된 CDKEY와 기기 고유의 host_id를 전송해 licens 정보를 가져온다.
	 * 
	 * @param cdKey
	 *            cdkey
	 * @param hostId
	 *            기기 고유의 host_id
	 * @return 라이선스 정보
	 * @throws VwCertificateException
	 *             해당 오류발생시 exception발생 시킨다.
	 */
	public static String getLicense(String cdKey, String hostId)
			throws VwCertificateException {
		// A missing key or host id returns null without any network call, not an exception.
		if (cdKey == null || cdKey.length() == 0 || hostId == null
				|| hostId.length() == 0)
			return null;

		String strResult = null;
		// ver_err is the code the catch-all handler below reports, so any failure before a more
		// specific code is assigned is reported as -55.
		int ver_err = -55;

		String str = "";
		str += "      <cdkey>" + cdKey + "</cdkey> \r\n";
		str += "      <host_id>" + hostId + "</host_id> \r\n";

		String msg = "";
		msg += "<?xml version=\"1.0\" encoding=\"utf-8\"?> \r\n";
		msg += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> \r\n";
		msg += "  <soap:Body> \r\n";
		msg += "    <get_license xmlns=\"http://verification.vendor.example/ws\"> \r\n";
		msg += str;
		msg += "   </get_license> \r\n";
		msg += "  </soap:Body> \r\n";
		msg += "</soap:Envelope> \r\n";
		msg += "\r\n";

		String contentLength = "Content-Length: " + msg.length() + "\r\n";

		String header = "";
		header += "POST /ws/Verify.asmx HTTP/1.1\r\n";
		header += "Host: verification.vendor.example\r\n";
		header += "Content-Type: text/xml; charset=utf-8\r\n";
		header += contentLength;
		header += "SOAPAction: \"http://verification.vendor.example/ws/get_license\" \r\n";
		header += "\r\n";

		try {
			// The licence server is reached at the server address the app was given (Const.setDomain).
			java.net.URL server = new java.net.URL(Const.toDomain("http://verification.vendor.example/ws/Verify.asmx"));
			Socket sock = new Socket(server.getHost(), server.getPort() < 0 ? 80 : server.getPort());

			OutputStream out = sock.getOutputStream();
			Writer outputWriter = new OutputStreamWriter(out, "UTF-8");

			outputWriter.write(header + msg);
			outputWriter.flush();

			InputStream in = sock.getInputStream();
			BufferedInputStream inputReader = new BufferedInputStream(in);

			byte[] buffer = new byte[300];

			// The first read takes up to 300 bytes, which are expected to hold the status line,
			// the headers and the start of the body.
			inputReader.read(buffer, 0, buffer.length);

			String str1 = new String(buffer);

			int idx1 = str1.indexOf("Content-Length:");
			int idx2 = str1.indexOf("<?xml");

			String buf = str1.substring(idx2);
			int len1 = buf.length();

			// Cuts the header value out between "Content-Length:" (15 characters) and the four
			// characters of the CRLF CRLF blank line that ends the headers.
			String idx3 = str1.substring(idx1 + 15, idx2 - 4).trim();
			int len2 = Integer.valueOf(idx3);

			// Subtracts the body already read: a declared length of 500 with 120 body characters
			// in the first read leaves 380 to read.
			len2 = len2 - len1;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int remaining = len2;
			int n;
			// Reads at most what remains, in 1 KB chunks, and stops early if the server closes the
			// stream.
			while (remaining > 0
					&& (n = inputReader.read(chunk, 0,
							Math.min(chunk.length, remaining))) != -1) {
				body.write(chunk, 0, n);
				remaining -= n;
			}
			byte[] buffer2 = body.toByteArray();

			String str2 = new String(buffer2);

			int idx4 = str2.indexOf("<get_licenseResult>");
			int idx5 = str2.indexOf("</get_licenseResult>");

			// 19 is the length of "<get_licenseResult>", so the substring is the text between the
			// opening and closing tags.
			strResult = str2.substring(idx4 + 19, idx5);

			out.close();
			outputWriter.close();
			in.close();
			inputReader.close();
			sock.close();

			if (strResult == null) {
				ver_err = -56;
				throw new VwCertificateException(ver_err,
						"It has no Certificate's contents.");
			}

			// Searching from index 1 means a result with no colon after its first character is
			// treated as a bare error code and parsed whole.
			int val = strResult.indexOf(":", 1);
			if (val == -1) {
				ver_err = new Integer(strResult);
				throw new VwCertificateException(ver_err,
						VwCertificateException.getErrMessage(ver_err));
			}

			String str3 = strResult.substring(0, val).trim();
			if (str3 == null) {
				ver_err = -57;
				throw new VwCertificateException(ver_err,
						"Invalid format for License");
			}
			// A numeric prefix before the colon is an error code and is thrown, while a
			// non-numeric prefix marks a real license, so the parse failure falls through to
			// return it.
			try {
				ver_err = new Integer(str3);
				throw new VwCertificateException(ver_err,
						VwCertificateException.getErrMessage(ver_err));
			} catch (NumberFormatException e) {
				// a non-numeric prefix is not an error code
			}
		} catch (UnknownHostException e) {
			throw new VwCertificateException(
					-107,
					"INTERNET: Current process has android.permission.INTERNET. or Is not connected to the Internet. ");
		} catch (Exception excep) {
			// The exceptions thrown above also end up here and are rethrown with the current
			// ver_err, so parse and I/O failures share the code last assigned.
			throw new VwCertificateException(ver_err,
					VwCertificateException.getErrMessage(ver_err));
		}

		// The license comes back with escaped angle brackets, and these two passes restore them.
		String result = ReplaceString(strResult, "&lt;", "<");
		result = ReplaceString(result, "&gt;", ">");
		return result;
	}
}
