/*
 * Converts dp to pixels with the display density that init captures, held in one shared instance.
 */
package app.util.graphics;

import app.book.util.Logger;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DpiUtil
{
	// Singletone pattern
	protected static DpiUtil instance = new DpiUtil();


	// Members
	public DisplayMetrics metrics = null;




	// Singletone pattern : protected constructor
	protected DpiUtil()
	{
		// Do nothing..
	}

	public static DpiUtil getInstance()
	{
		return instance;
	}




	//////////////////////////////////////////////////
	// DPI convert method
	//////////////////////////////////////////////////	
	public float dpToPx(float dp)
	{
		// Before init has run, every conversion logs an error and returns 0. With a density of
		// 2.0, dpToPx(16) returns 32.
		if(metrics == null)
		{
			Logger.error("DPIUtil", "Needed to be init with Activity");
			return 0;
		}

		return dp * metrics.density;
	}
	

	
	
	public void init(Activity activity)
	{
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
}
