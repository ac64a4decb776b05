// Stand-in for the VoiceText speaker engines (native, one class per speaker, e.g. ASHLEY): the
// static calls CVoiceText makes, shared by every speaker class. No engine and no licence key are
// here: a licence check and an engine load are refused (NOT_LICENSED), nothing is synthesised.
package kr.co.evvitia;

public class VTEngine {

	/** What a licence check, an engine load and a synthesis answer without a licence. */
	public static final int NOT_LICENSED = -1;

	public static String GetVersion() { return null; }
	public static int GetDBSize() { return 0; }
	public static int CheckLicense(byte[] license) { return NOT_LICENSED; }
	public static int LOADTTS(String dbPath, byte[] licenseKey) { return NOT_LICENSED; }
	public static int LOADTTSEXT(String dbPath, byte[] license) { return NOT_LICENSED; }
	public static void UNLOADTTS() { }
	public static int LOADUserDict(int dictIdx, String fileName) { return NOT_LICENSED; }
	public static int UNLOADUserDict(int dictIdx) { return 0; }
	public static int TextToFile(int format, String text, String fileName, int pitch, int speed, int volume, int parenthesis, int dictIdx, int reserved) { return NOT_LICENSED; }
	public static byte[] TextToBuffer(int format, String text, int textOption, int pitch, int speed, int volume, int parenthesis, int dictIdx, int reserved) { return null; }
	public static int TextToBufferRTN() { return NOT_LICENSED; }
	public static void SetParenthesisCharNumber(int number) { }
	public static void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause) { }
	public static void SetCommaPause(int pause) { }
	public static String GetTTSInfo(int request) { return null; }
}
