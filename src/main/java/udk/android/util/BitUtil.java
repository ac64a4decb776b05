package udk.android.util;

public class BitUtil {

	/** The flags with the given bits cleared. */
	public static int unset(int flags, int bits) {
		return flags & ~bits;
	}
}
