/*
 * Formats numbers, byte sizes, dates and range lists as display strings, and pads strings to a
 * fixed width. Every method is static and stands alone. The only shared state is one date
 * formatter, built when the class loads, with the default locale and a year-month-day hour:minute
 * pattern.
 */
package udk.android.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormatUtil {

	/** byte 단위 */
	public static final long KB = 1024;
	/**
	 * Each unit is 1024 times the one before, so MB is 1,048,576 bytes.
	 */
	public static final long MB = KB * 1024;
	public static final long GB = MB * 1024;
	public static final long TB = GB * 1024;
	public static final long PB = TB * 1024;
	public static final long EB = PB * 1024;

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Truncates to length fraction digits rather than rounding, or pads with zeros. A length of
	 * zero or less drops the point and the fraction. For example, "3.14159" with 2 gives "3.14",
	 * "3.1" with 3 gives "3.100", and "5" with 2 gives "5.00".
	 */
	public static String numberDecimal(String s, int length) {
		if (s.indexOf(".") >= 0) {
			if (length > 0) {
				if (s.length() >= s.indexOf(".")+1+length) {
					s = s.substring(0, s.indexOf(".")+1+length);
				}
				else {
					while (s.length() < (s.indexOf(".")+1+length)) {
						s += "0";
					}
				}
			}
			else {
				s = s.substring(0, s.indexOf("."));
			}
		}
		else if (length > 0) {
			s += ".";
			for (int idx = 0; idx < length; idx++) {
				s += "0";
			}
		}

		return s;
	}

	public static String numberSeparate(final String s, String separator) {
		boolean minus = s.startsWith("-") ? true : false;
		String tmpNumber = s.replaceAll("^-","");
		String num = "", dec = "";
		if (tmpNumber.indexOf(".") >= 0) {
			num = tmpNumber.substring(0, tmpNumber.indexOf("."));
			dec = tmpNumber.substring(tmpNumber.indexOf("."));
		}
		else {
			num = tmpNumber;
		}
		StringBuffer buf = new StringBuffer();
		// Walks the integer digits from the right, prepending each one, and adds a separator after
		// every third digit except the leftmost. So "-1234567.89" with "," gives "-1,234,567.89".
		for (int idx = 0; idx < num.length(); idx++) {
			buf.insert(0, num.charAt(num.length()-1-idx));
			if (idx < (num.length()-1)) {
				if ((idx+1) % 3 == 0) {
					buf.insert(0, separator);
				}
			}
		}
		return (minus ? "-" : "") + buf.toString() + dec;
	}

	/**
	 * 지정된 길이에 맞추기 위해서 앞부분에 패딩을 넣는다.
	 */
	public static String padl(String s, int length, char padding) {
		if (s == null) {
			s = "";
		}
		int s_length = s.length();
		// Keeps only the first length chars, then pads on the left: "7" to 3 with '0' gives "007",
		// and "12345" gives "123".
		int real_length = Math.min(s_length, length);
		s = s.substring(0, real_length);
		StringBuffer buffer = new StringBuffer();
		buffer.append(s);
		for (int idx = 0; idx < (length-real_length); idx++) {
			buffer.insert(0, padding);
		}
		return buffer.toString();
	}

	/**
	 * 지정된 길이에 맞추기 위해서 뒷부분에 패딩을 넣는다.
	 */
	public static String padr(String s, int length, byte padding) {
		// Here length counts bytes in the platform default encoding, not chars, and longer input
		// is cut to its first length bytes.
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, padding);
		if (s == null) {
			return new String(bytes);
		}
		byte[] sbytes = s.getBytes();
		System.arraycopy(sbytes, 0, bytes, 0, Math.min(sbytes.length, length));

		return new String(bytes);
	}

	public static String toDisplayBiteSize(long length) {
		// Checks units from largest down and divides with truncation, so 1536 gives "1 KB" and
		// 1023 gives "1023 bytes".
		if ((length/TB) > 0) {
			return (length/TB) + " TB";
		}
		if ((length/GB) > 0) {
			return (length/GB) + " GB";
		}
		if ((length/MB) > 0) {
			return (length/MB) + " MB";
		}
		if ((length/KB) > 0) {
			return (length/KB) + " KB";
		}

		return length + " bytes";
	}

	public static String toDisplayBiteSize(File file) {
		return toDisplayBiteSize(file.length());
	}

	public static String toDisplayDate(Date date) {
		return dateFormat.format(date);
	}

	public static String toDisplayLastModifiedDate(File file) {
		return toDisplayDate(new Date(file.lastModified()));
	}

	public static List<TinyRange> toRange(String s) {
		List<TinyRange> rangeList = new ArrayList<TinyRange>();

		String[] slist = s.split(",");

		if (AssignChecker.isAssigned(slist)) {
			String[] tmp = null;
			for (String i : slist) {
				// "1,3-5" yields offset 1 with length 1 and offset 3 with length 3. A reversed
				// pair such as "5-3" is skipped, a part with two dashes is ignored, and a
				// non-numeric part throws NumberFormatException.
				tmp = i.split("-");
				if (tmp.length == 1) {
					TinyRange r = new TinyRange();
					r.offset = Integer.parseInt(tmp[0]);
					r.length = 1;
					rangeList.add(r);
				}
				else if (tmp.length == 2) {
					int f = Integer.parseInt(tmp[0]);
					int l = Integer.parseInt(tmp[1]);
					if (l < f) {
						continue;
					}
					TinyRange r = new TinyRange();
					r.offset = f;
					r.length = l - f + 1;
					rangeList.add(r);
				}
			}
		}

		return rangeList;
	}

}
