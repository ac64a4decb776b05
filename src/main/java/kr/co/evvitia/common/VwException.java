/*
 * Checked exception that can carry an integer error code. It comes with paired negative code
 * constants and message strings whose suffixes match, such as ERROR_CODE_COMM_56 and
 * ERROR_MSG_COMM_56.
 */
package kr.co.evvitia.common;

public class VwException extends Exception {

	/**
	 * Only the int constructor sets this. Every other constructor leaves it at 0, so 0 means no
	 * code was given.
	 */
	public int errorCode;

	public VwException() {
	}
	/**
	 * Takes a code but no message, so getMessage stays null; callers can pair it with the matching
	 * ERROR_MSG constant themselves.
	 */
	public VwException(int code){
		this.errorCode = code;
	}
	public VwException(String message) {
		super(message);
	}
	public VwException(String message, Throwable cause) {
		super(message, cause);
	}
	public VwException(Throwable cause) {
		super(cause);
	}

	// error code define
	public static final int ERROR_CODE_LICE_1 = -1;
	public static final int ERROR_CODE_LICE_2 = -2;
	public static final int ERROR_CODE_LICE_3 = -3;
	public static final int ERROR_CODE_LICE_4 = -4;
	public static final int ERROR_CODE_LICE_5 = -5;
	public static final int ERROR_CODE_LICE_6 = -6;
	public static final int ERROR_CODE_COMM_55 = -55;
	public static final int ERROR_CODE_COMM_56 = -56;

	// error messages define
	public static final String ERROR_MSG_LICE_1 = "Android context path is NULL.";
	public static final String ERROR_MSG_LICE_2 = "It has no Device's info file.";
	public static final String ERROR_MSG_LICE_3 = "It has no Certificate's file";
	public static final String ERROR_MSG_LICE_4 = "It has no Certificate's contents.";
	public static final String ERROR_MSG_LICE_5 = "WifiService: Current process has android.permission.ACCESS_WIFI_STATE.";
	public static final String ERROR_MSG_LICE_6 = "Wifi' MacAddress is NULL.";
	public static final String ERROR_MSG_COMM_55 = "It occurres UNKNOWN EXCEPTION.";
	public static final String ERROR_MSG_COMM_56 = "Parameter is NULL.";
}
