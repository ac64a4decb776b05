package udk.android.util.enc;

import java.security.MessageDigest;

public class HexStringUtil {

	public static String BinaryToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] HexStringToBinary(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static String hashWithSHA1(String text, String charset) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		return BinaryToHexString(md.digest(text.getBytes(charset)));
	}
}
