/*
 * Maps the device's Build.MODEL string to a product name, and falls back to "Android" when no rule
 * matches. getModel returns the model captured once when the class loads.
 */
package app.book.util;

public class DeviceModel
{
	static String model;
	static
	{
		model = android.os.Build.MODEL;
	}
	
	static String defaultModel = "Android";
	
	public static String getModel()
	{
		return model;
	}
	
	/**
	 * 기기 모델명에 해당하는 제품명을 돌려준다.
	 */
	public static String getProductName()
	{
		// Reads Build.MODEL on each call instead of the cached field. Exact model codes are tested
		// first, then substring rules. "PAPER Lite" must be checked before "PAPER", because any
		// model containing the first also contains the second.
		if(android.os.Build.MODEL.equals("kepub_crema"))
		{
			return "e-crema";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0610L"))
		{
			return "CREMA-SHINE";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0630L"))
		{
			return "CREMA-CARTA";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0640L"))
		{
			return "CREMA-SOUND";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0640N"))
		{
			return "CREMA-LINE";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0650L"))
		{
			return "CREMA-CARTA-PLUS";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0710C"))
		{
			return "CREMA-GRANDE";
		}
		else if(android.os.Build.MODEL.equals("CREMA-1010P"))
		{
			return "CREMA-EXPERT";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0660L"))
		{
			return "CREMA-SOUND-UP";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0670C"))
		{
			return "CREMA-CARTA-G";
		}
		else if(android.os.Build.MODEL.equals("CREMA-0680S"))
		{
			return "CREMA-S";
		}
		else if(android.os.Build.MODEL.contains("PAPER Lite"))
		{
			return "PAPER Lite";
		}
		else if(android.os.Build.MODEL.contains("PAPER"))
		{
			return "PAPER";
		}
		else
			return defaultModel;
	}
}
