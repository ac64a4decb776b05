package kr.co.evvitia.common;

import android.util.Log;

/**
 * Writes every message under one Android log tag, formatted as "header : message".
 */
public class VTUtilLogger implements IVTUtilDefine{
	
	private static final String TAG = "VT-VoiceText";

	public VTUtilLogger() {
	}
	/**
	 * @category VTUtilLogger.setLog 함수.
	 * @param type log에 적용될 flag (0 info, 1 warn, 2 error)
	 * @param messageHeader log에 쓸 헤더
	 * @param msg log에 쓸 메시지
	 */
	public void setLog(int type, String messageHeader, String msg) {
		StringBuffer logMsg = new StringBuffer("");
		logMsg.append(messageHeader);
		logMsg.append(" : ");
		logMsg.append(msg);

		// Types other than 0, 1 and 2 are silently dropped, so nothing is logged.
		switch (type) {
		case 0:
			Log.i(TAG, logMsg.toString());
			break;
		case 1:
			Log.w(TAG, logMsg.toString());
			break;
		case 2:
			Log.e(TAG, logMsg.toString());
			break;
		}
	}
	

	/**
	 * @category VTUtilLogger.setLog 함수.
	 * @param type log에 적용될 flag (0 info, 1 warn, 2 error)
	 * @param messageHeader log에 쓸 헤더
	 * @param msgs log에 쓸 데이터 (2개 이상일 때만 기록)
	 */
	public void setLog(int type, String messageHeader, Object... msgs) {
		// A null array logs nothing. A single element is not appended, so only the header and
		// separator are written, as the javadoc notes.
		if (msgs == null) return;

		StringBuffer logMsg = new StringBuffer("");
		logMsg.append(messageHeader);
		logMsg.append(" : ");

		int cntMsgs = msgs.length;
		if (cntMsgs > 1) {
			for (int i = 0; i < cntMsgs; i++) {
				logMsg.append(msgs[i]);
			}
		}

		switch (type) {
		case 0:
			Log.i(TAG, logMsg.toString());
			break;
		case 1:
			Log.w(TAG, logMsg.toString());
			break;
		case 2:
			Log.e(TAG, logMsg.toString());
			break;
		}
	}
}
