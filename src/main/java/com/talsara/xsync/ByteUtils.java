/*
 * Small byte helpers: closing a stream without throwing, turning a hex string into bytes, and
 * reading a byte array as a little-endian long.
 */
package com.talsara.xsync;

import java.io.IOException;
import java.io.InputStream;

public class ByteUtils {

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte hexDigitValue(char c) {
		if ('0' <= c && c <= '9') {
		    return (byte) (c - '0');
		} else if ('A' <= c && c <= 'F') {
		    return (byte) (c - 'A' + 10);
		} else if ('a' <= c && c <= 'f') {
		    return (byte) (c - 'a' + 10);
		}

		return (byte) 0;
	}

	public static byte[] hexToBytes(String str) {
		// Non-hex characters such as spaces or colons are dropped first, so the zero fallback in
		// hexDigitValue is never reached from here.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (('0' <= c && c <= '9') || ('A' <= c && c <= 'F') || ('a' <= c && c <= 'f')) {
				sb.append(c);
			}
		}
	
		// An odd digit count makes the first digit a byte on its own, so "abc" yields {0x0a,
		// 0xbc}.
		int toffset = sb.length() % 2;
		byte[] data = new byte[sb.length()/2 + toffset];
	
		if (toffset == 1) {
			data[0] = hexDigitValue(sb.charAt(0));
			for (int i = 0; i < sb.length()/2; i++) {
				data[i+1] = (byte)((hexDigitValue(sb.charAt(i*2+1))<<4) | hexDigitValue(sb.charAt(i*2+2)));
			}
		} else {
			for (int i = 0; i < sb.length()/2; i++) {
				data[i] = (byte)((hexDigitValue(sb.charAt(i*2))<<4) | hexDigitValue(sb.charAt(i*2+1)));
			}
		}
	
		return data;
	}

	public static long bytesToLong(byte[] b) {
		int i = 0;
		long result = 0;
		while(i < b.length) {
			// Byte i lands at bit 8*i, so {0x01, 0x02} gives 0x0201 = 513. Past eight bytes, Java
			// masks a long shift to six bits, so byte 8 is added back in at bit 0.
			long v = ((long) (b[i]&0xFF)) << (i*8);
			result += v;
			i++;
		}
		return result;
	}

}
