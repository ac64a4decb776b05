/*
 * Provides info-level logging helpers that tag each message with a category prefix. Each helper
 * forwards to LogUtil.i only while INFOLOG is true, and native messages also need INFONATIVELOG.
 * The overloads taking a class title and a hash nest extra tags. Example: infoOpen("1a2b",
 * "Viewer", "loaded") logs "[PDFView LC Open] [P_Viewer] [V_1a2b] loaded". With useSimpleLogFormat
 * set, only the category prefix and the message remain.
 */
package udk.android.reader.env;

import udk.android.util.LogUtil;

public class LibLog
{
	public  static boolean INFOLOG = false;
	public  static boolean INFONATIVELOG = false;
	private static boolean useSimpleLogFormat = false;
	
	private static String closePrefix        = "[PDFView LC Close] ";
	private static String openPrefix         = "[PDFView LC Open] ";
	private static String savePrefix         = "[PDFView LC Save] ";
	private static String renderPrefix       = "[PDFView Render] ";
	private static String formXmlPrefix      = "[PDFView FormXML] ";
	private static String userDataPrefix     = "[PDFView UserData] ";
	private static String updateFieldPrefix  = "[PDFView UpdateField] ";
	private static String signaturePrefix    = "[PDFView Signature] ";
	private static String nativePrefix       = "[PDFView Native] ";
	
	/**
	 * Every public helper funnels through here, so INFOLOG gates all output.
	 */
	private static void logInfo (Object msg)
	{
		if (INFOLOG)
		{
			LogUtil.i(msg);
		}
	}
	
	public static void infoClose (Object msg)
	{
		logInfo(closePrefix + msg);
	}
	
	/**
	 * Used by the three-argument overload after it adds the [V_] tag, which keeps the [P_] tag
	 * outermost.
	 */
	public static void infoClose (String clsTitle, Object msg)
	{
		if (useSimpleLogFormat)
		{
			infoClose(msg);
		}
		else
		{
			infoClose("[P_" + clsTitle + "] " + msg);	
		}
	}
	
	public static void infoClose (String objectHashCode, String clsTitle, Object msg)
	{
		if (useSimpleLogFormat)
		{
			infoClose(msg);
		}
		else
		{
			infoClose(clsTitle, "[V_" + objectHashCode + "] " + msg);
		}
	}
	
	public static void infoFormUpdateField (Object msg)
	{
		logInfo(updateFieldPrefix + msg);
	}
	
	public static void infoFormUserData (Object msg)
	{
		logInfo(userDataPrefix + msg);
	}
	
	public static void infoFormXML (Object msg)
	{
		logInfo(formXmlPrefix + msg);
	}
	
	/**
	 * Both flags must be true: INFONATIVELOG is checked here and INFOLOG in logInfo.
	 */
	public static void infoNative (Object msg)
	{
		if (INFONATIVELOG)
		{
			logInfo(nativePrefix + msg);
		}
	}
	
	public static void infoOpen (Object msg)
	{
		logInfo(openPrefix + msg);
	}
	
	public static void infoOpen (String clsTitle, Object msg)
	{
		if (useSimpleLogFormat)
		{
			infoOpen(msg);
		}
		else
		{
			infoOpen("[P_" + clsTitle + "] " + msg);
		}
	}
	
	
	public static void infoOpen (String objectHashCode, String clsTitle, Object msg)
	{
		if (useSimpleLogFormat)
		{
			infoOpen(msg);
		}
		else
		{
			infoOpen(clsTitle, "[V_" + objectHashCode + "] " + msg);	
		}
	}
	
	public static void infoRender (Object msg)
	{
		logInfo(renderPrefix + msg);
	}
	
	public static void infoSave (Object msg)
	{
		logInfo(savePrefix + msg);
	}
	
	public static void infoSignature (Object msg)
	{
		logInfo(signaturePrefix + msg);
	}
}
