package udk.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * {@link PDF} utility class
 *
 */
public class PDFUtil
{
	/**
	 * The formats are shared statics, so callers on different threads use the same
	 * SimpleDateFormat instance.
	 */
	private static final SimpleDateFormat zoneDateFormat = new SimpleDateFormat("'D:'yyyyMMddHHmmssZ");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("'D:'yyyyMMddHHmmss");
	
	private static String formatByteOffset(String targetString, String find, boolean pad)
	{
		// The offset is the UTF-8/default-charset byte length of the text before the first
		// occurrence of find, so the non-ASCII header line counts as several bytes per character;
		// pad gives the 10-digit xref field, e.g. 15 becomes "0000000015".
		return String.format(pad?"%010d" : "%d", targetString.substring(0, targetString.indexOf(find)).getBytes().length);
	}
	
	/**
	 * Get the empty {@link PDF} string data
	 * 
	 * @param width {@link PDF} width
	 * @param height {@link PDF} height
	 * @param color {@link Color} data
	 * @return the empty {@link PDF} string data
	 */
	public static String getEmptyPDFData(int width, int height, int color)
	{
		Date now = new Date();
		now.setTime(System.currentTimeMillis());
		
		String nowString = new SimpleDateFormat("yyyyMMddHHmmssZ").format(now);
		if (!AssignChecker.isEmpty(nowString))
		{
			// Turns the RFC 822 zone suffix into the PDF form, e.g. "+0900" becomes "+09'00'".
			nowString = String.format("%s\'%s\'", nowString.substring(0, nowString.length() - 2),nowString.substring(nowString.length() - 2));
		}
		final String id = UUID.randomUUID().toString().replace("-", "");
		final float red = DrawUtil.getRed(color) / 255f;
		final float green = DrawUtil.getGreen(color) / 255f;
		final float blue = DrawUtil.getBlue(color) / 255f;
		
		// The literal "%%" lines render as single "%" after formatting, and the numbered
		// placeholders are filled in afterwards because offsets can only be measured on the final
		// text.
		String pdf = String.format(Locale.US, "%%PDF-1.4\r\n"
								 +"%%\u00e2\u0080\u009a\u00e2\u0080\u009e\u00c5\u0093\u00e2\u0080\u009d\r\n"
								 +"3 0 obj\r\n"
								 +"<</Type/Page /Parent 2 0 R /MediaBox[0 0 %06d %06d]/Contents 4 0 R /Resources 5 0 R >>\r\n"
								 +"endobj\r\n"
								 +"4 0 obj\r\n"
								 +"<</Length 47 >>\r\n"
								 +"stream\r\n"
								 +"%.3f %.3f %.3f rg\r\n"
								 +"0 0 %06d %06d re\r\n"
								 +"f\r\n"
								 +"endstream\r\n"
								 +"endobj\r\n"
								 +"5 0 obj\r\n"
								 +"<</ProcSet[/PDF ]>>\r\n"
								 +"endobj\r\n"
								 +"2 0 obj\r\n"
								 +"<</Type/Pages /Count 1 /Kids[3 0 R ]>>\r\n"
								 +"endobj\r\n"
								 +"1 0 obj\r\n"
								 +"<</Type/Catalog /Pages 2 0 R >>\r\n"
								 +"endobj\r\n"
								 +"6 0 obj\r\n"
								 +"<</Creator(ME)/ModDate(D:%s)/Producer(ME)/CreationDate(D:%s)>>\r\n"
								 +"endobj\r\n"
								 +"xref\r\n"
								 +"0 7\r\n"
								 +"0000000000 65535 f\r\n"
								 +"_1obj_ 00000 n\r\n"
								 +"_2obj_ 00000 n\r\n"
								 +"_3obj_ 00000 n\r\n"
								 +"_4obj_ 00000 n\r\n"
								 +"_5obj_ 00000 n\r\n"
								 +"_6obj_ 00000 n\r\n"
								 +"trailer\r\n"
								 +"<</Size 7 /Info 6 0 R /Root 1 0 R /ID[<%s><%s>]>>\r\n"
								 +"startxref\r\n"
								 +"_start_\r\n"
								 +"%%EOF\r\n\r\n"
							     , width 
							     , height 
							     , red
							     , green
							     , blue
								 , width 
							     , height 
							     , nowString
							     , nowString
							     , id
							     , id );
		
		// Each replacement keeps the string length unchanged before later offsets only because the
		// placeholders are six characters and the pad is ten; offsets are measured after earlier
		// replacements, and every object header precedes the xref table, so the order keeps each
		// value correct.
		pdf = pdf.replace("_1obj_", formatByteOffset(pdf, "1 0 obj", true));
		pdf = pdf.replace("_2obj_", formatByteOffset(pdf, "2 0 obj", true));
		pdf = pdf.replace("_3obj_", formatByteOffset(pdf, "3 0 obj", true));
		pdf = pdf.replace("_4obj_", formatByteOffset(pdf, "4 0 obj", true));
		pdf = pdf.replace("_5obj_", formatByteOffset(pdf, "5 0 obj", true));
		pdf = pdf.replace("_6obj_", formatByteOffset(pdf, "6 0 obj", true));
		// startxref is unpadded and measured last, after all xref entries have been written.
		pdf = pdf.replace("_start_", formatByteOffset(pdf, "xref", false));
		return pdf;
	}
	/**
	 * Convert {@link String} to {@link Date}
	 * 
	 * @param date PDF formatted {@link Date} string
	 * @return {@link Date}
	 * @exception ParseException
	 */
	public static Date toDate(String date) throws ParseException
	{
		SimpleDateFormat sdf = dateFormat; 
		// A '+' or '-' marks a zone suffix; quotes are stripped so "+09'00'" parses as "+0900".
		if (date.indexOf('+') >= 0 || date.indexOf('-') >= 0)
		{
			sdf = zoneDateFormat;
			date = date.replace("'", "");
		}
		synchronized (sdf) {
			return sdf.parse(date);
		}
	}
	/**
	 * Convert {@link Date} to PDF formatted {@link String}
	 * 
	 * @param date  {@link Date}
	 * @return PDF formatted {@link Date} string
	 */
	public static String toString(Date date) {
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}
	/**
	 * Convert {@link Date} to PDF formatted {@link String} with timezone string
	 * 
	 * @param date  {@link Date}
	 * @return PDF formatted {@link Date} string
	 */
	public static String toStringWithTimezone(Date date) {
		// Only a zone ending in "00" gets the PDF quotes, e.g. "+0900" becomes "+09'00'"; other
		// minute values are left unquoted.
		synchronized (zoneDateFormat) {
			return zoneDateFormat.format(date).replaceAll("00$", "'00'");
		}
	}
}
