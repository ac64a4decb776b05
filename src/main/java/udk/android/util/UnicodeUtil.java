/*
 * Converts text to and from runs of four-digit hex UTF-16 code units, each one written after a
 * marker literal.
 */
package udk.android.util;

public class UnicodeUtil {

	public static String decode(String unicodeStr) {

		StringBuffer result = new StringBuffer();
		int index = -1;
		String temp = unicodeStr;

		// At each match, the four characters starting two past it are parsed as a hex code unit,
		// the text before it is kept, and scanning resumes six characters later.
		while ((index = temp.indexOf("")) >= 0) {
			char ch = (char) Integer.parseInt(temp
					.substring(index + 2, index + 6), 16);
			result.append(temp.substring(0, index));
			result.append(String.valueOf(ch));
			temp = temp.substring(index + 6);

		}

		result.append(temp);

		return result.toString();
	}
	
    public static String encode(String string) {

        StringBuffer sb = new StringBuffer();

        String hex = "";
        
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != ' ') {
                sb.append("");
                // A non-space character becomes at least four lowercase hex digits, zero-padded,
                // so 'A' gives 0041; a space is copied unchanged.
                hex = Integer.toHexString(string.charAt(i));
                while(hex.length() < 4) {
                    hex = "0" + hex;
                }
            } else {
                hex = " ";
            }
            sb.append(hex);
        }

        return sb.toString();

    }

}
