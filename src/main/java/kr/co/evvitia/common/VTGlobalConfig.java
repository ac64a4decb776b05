/*
 * Translates between speaker names and numeric speaker IDs in both directions: getSpeakerID looks
 * for a known name inside a string, and getSpeakerName maps an ID back to that name. The two
 * tables hold the same pairs, so a round trip returns the name for every listed one. For example,
 * getSpeakerID("JUNWOO") gives 3 and getSpeakerName(3) gives "JUNWOO". Neither method reads or
 * writes the class's fields.
 */
package kr.co.evvitia.common;

import kr.co.evvitia.comm.IVTDefine;

public class VTGlobalConfig implements IVTDefine {

	private static final String VT_PREF = "vt_ini";

	private static boolean licensed = false;

	/**
	 * Matching is a case-sensitive substring test made in the order of the chain, and the first
	 * hit wins. So "KATE_VOICE" yields 100 while "kate" yields -1, and a caller may pass any
	 * longer string that contains a name.
	 */
	public static int getSpeakerID(String speaker) {
		int speakerID = -1;

		// Null or empty input returns -1, the same value as a string that holds no known name.
		if (speaker == null || speaker.length() == 0) return speakerID;

		if (speaker.indexOf("JUNWOO") >= 0)       speakerID = 3;
		else if (speaker.indexOf("SUJIN") >= 0)   speakerID = 8;

		else if (speaker.indexOf("YUMI") >= 0)    speakerID = 10;
		else if (speaker.indexOf("GYURI") >= 0)   speakerID = 11;
		else if (speaker.indexOf("DAYOUNG") >= 0) speakerID = 12;
		else if (speaker.indexOf("CHORONG") >= 0) speakerID = 13;
		else if (speaker.indexOf("HYERYUN") >= 0) speakerID = 14;
		else if (speaker.indexOf("HYUNA") >= 0)   speakerID = 15;
		else if (speaker.indexOf("JIHUN") >= 0)   speakerID = 18;
		else if (speaker.indexOf("JIMIN") >= 0)   speakerID = 17;
		else if (speaker.indexOf("MARU") >= 0)    speakerID = 21;
		else if (speaker.indexOf("SENA") >= 0)    speakerID = 19;
		else if (speaker.indexOf("YURA") >= 0)    speakerID = 20;

		else if (speaker.indexOf("KATE") >= 0)    speakerID = 100;
		else if (speaker.indexOf("PAUL") >= 0)    speakerID = 101;
		else if (speaker.indexOf("JULIE") >= 0)   speakerID = 103;
		else if (speaker.indexOf("JAMES") >= 0)   speakerID = 104;
		else if (speaker.indexOf("ASHLEY") >= 0)  speakerID = 105;

		else if (speaker.indexOf("LILY") >= 0)    speakerID = 200;
		else if (speaker.indexOf("WANG") >= 0)    speakerID = 201;
		else if (speaker.indexOf("HUI") >= 0)     speakerID = 202;
		else if (speaker.indexOf("LIANG") >= 0)   speakerID = 203;
		else if (speaker.indexOf("HONG") >= 0)    speakerID = 204;
		else if (speaker.indexOf("QIANG") >= 0)   speakerID = 205;

		else if (speaker.indexOf("MIYU") >= 0)    speakerID = 300;
		else if (speaker.indexOf("SHOW") >= 0)    speakerID = 301;
		else if (speaker.indexOf("MISAKI") >= 0)  speakerID = 302;
		else if (speaker.indexOf("HARUKA") >= 0)  speakerID = 303;
		else if (speaker.indexOf("SAYAKA") >= 0)  speakerID = 304;
		else if (speaker.indexOf("RYO") >= 0)     speakerID = 305;
		else if (speaker.indexOf("HIKARI") >= 0)  speakerID = 306;
		else if (speaker.indexOf("TAKERU") >= 0)  speakerID = 307;

		else if (speaker.indexOf("VIOLETA") >= 0)   speakerID = 400;
		else if (speaker.indexOf("FRANCISCO") >= 0) speakerID = 401;
		else if (speaker.indexOf("GLORIA") >= 0)    speakerID = 402;

		else if (speaker.indexOf("BRIDGET") >= 0)   speakerID = 500;
		else if (speaker.indexOf("HUGH") >= 0)   speakerID = 501;

		else if (speaker.indexOf("CHLOE") >= 0)   speakerID = 600;
		// Still -1 here when no branch matched.
		return speakerID;
	}

	/**
	 * Inverse lookup. Any ID that is not in the switch gives null, including gaps such as 16 or
	 * 102.
	 */
	public static String getSpeakerName(int speaker) {
		String speakerName = null;

		// Zero and negative IDs give null before the switch is reached, and this includes the -1
		// that getSpeakerID returns when nothing matches.
		if (speaker <= 0) return speakerName;

		switch(speaker) {
		case 3: 	speakerName = "JUNWOO"; break;
		case 8: 	speakerName = "SUJIN"; break;

		case 10: 	speakerName = "YUMI"; break;
		case 11: 	speakerName = "GYURI"; break;
		case 12: 	speakerName = "DAYOUNG"; break;
		case 13: 	speakerName = "CHORONG"; break;
		case 14: 	speakerName = "HYERYUN"; break;
		case 15: 	speakerName = "HYUNA"; break;
		case 17: 	speakerName = "JIMIN"; break;
		case 18: 	speakerName = "JIHUN"; break;
		case 19: 	speakerName = "SENA"; break;
		case 20: 	speakerName = "YURA"; break;
		case 21: 	speakerName = "MARU"; break;

		case 100: speakerName = "KATE"; break;
		case 101: speakerName = "PAUL"; break;
		case 103: speakerName = "JULIE"; break;
		case 104: speakerName = "JAMES"; break;
		case 105: speakerName = "ASHLEY"; break;

		case 200: speakerName = "LILY"; break;
		case 201: speakerName = "WANG"; break;
		case 202: speakerName = "HUI"; break;
		case 203: speakerName = "LIANG"; break;
		case 204: speakerName = "HONG"; break;
		case 205: speakerName = "QIANG"; break;

		case 300: speakerName = "MIYU"; break;
		case 301: speakerName = "SHOW"; break;
		case 302: speakerName = "MISAKI"; break;
		case 303: speakerName = "HARUKA"; break;
		case 304: speakerName = "SAYAKA"; break;
		case 305: speakerName = "RYO"; break;
		case 306: speakerName = "HIKARI"; break;
		case 307: speakerName = "TAKERU"; break;

		case 400: speakerName = "VIOLETA"; break;
		case 401: speakerName = "FRANCISCO"; break;
		case 402: speakerName = "GLORIA"; break;

		case 500: speakerName = "BRIDGET"; break;
		case 501: speakerName = "HUGH"; break;

		case 600: speakerName = "CHLOE"; break;
		// Unknown positive IDs land here and also return null, so callers must check for null on
		// every path.
		default: 	speakerName = null; break;
		}
		return speakerName;
	}
}
