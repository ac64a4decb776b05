// Stand-in for the VoiceText SDK's VwCertificateException: a licence-certificate error with a code
// and a message. Certificate codes are VwException's codes less 100 (e.g. -104 for "no contents").
package kr.co.evvitia.common;

public class VwCertificateException extends Exception {

	public int errorCode;
	public String errorMessage;

	public VwCertificateException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public static String getErrMessage(int errorCode) {
		switch (errorCode % 100) {
		case VwException.ERROR_CODE_LICE_1: return VwException.ERROR_MSG_LICE_1;
		case VwException.ERROR_CODE_LICE_2: return VwException.ERROR_MSG_LICE_2;
		case VwException.ERROR_CODE_LICE_3: return VwException.ERROR_MSG_LICE_3;
		case VwException.ERROR_CODE_LICE_4: return VwException.ERROR_MSG_LICE_4;
		case VwException.ERROR_CODE_LICE_5: return VwException.ERROR_MSG_LICE_5;
		case VwException.ERROR_CODE_LICE_6: return VwException.ERROR_MSG_LICE_6;
		case VwException.ERROR_CODE_COMM_55: return VwException.ERROR_MSG_COMM_55;
		case VwException.ERROR_CODE_COMM_56: return VwException.ERROR_MSG_COMM_56;
		default: return "License error (" + errorCode + ")";
		}
	}
}
