/*
 * Reads phone and display facts for the caller: the SIM line number, the device id, whether a SIM
 * is present, and the screen size in pixels. Each telephony helper looks up TelephonyManager on
 * its own, and the two getResolution overloads take the size from an Activity's window or from a
 * Context's resources.
 */
package com.garvirio.crema.module.util.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.garvirio.crema.module.util.Log;

public class DeviceUtil
{

	/**
	 * Log tag shared by this class's messages.
	 */
	public static final String tag = DeviceUtil.class.getSimpleName();

	/**
	 * Use this method to retrieve phone number from the SIM card.
	 * If there is no SIM card in the phone or there is no phone number information, return null.
	 */
	public static String getOwnerPhoneNumberFromRealPhone(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = telephonyManager.getLine1Number();
		if (number == null)
		{
			return null;
		}
		// Rewrites a Korean international number to domestic form: "+8210..." loses "+82" and
		// gains a leading "0", giving "010...".
		if (number.startsWith("+82"))
		{
			number = "0" + number.substring(3, number.length());
		}
		return number;
	}

	/**
	 * Returns the line number unchanged, with no "+82" rewrite.
	 */
	public static String getTelNumber(Context context){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}


	public static String getTelDeviceID(Context context){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static boolean checkUSIM(Context context){
		boolean result = true;

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		int simState = tm.getSimState();

		// Only SIM_STATE_ABSENT counts as no SIM; states such as unknown or locked still return
		// true.
		if (simState == TelephonyManager.SIM_STATE_ABSENT){
			Log.e(tag, "checkUSIM false");
			return false;
		}

		Log.e(tag, "checkUSIM true");
		return result;
	}
	
	
	/**
	 * 디바이스 해상도 얻기
	 * @param activity
	 * @return
	 */
	public static Point getResolution(Activity activity){
		Point size;
		// Before HONEYCOMB_MR2 the size comes from DisplayMetrics; later versions use
		// Display.getSize.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			size = new Point(dm.widthPixels,dm.heightPixels);
		}else{
			Display display = activity.getWindowManager().getDefaultDisplay();
			size = new Point();
			display.getSize(size);
		}
		return size;
	}
	
	/**
	 * 디바이스 해상도
	 * @param context
	 * @return
	 */
	public static Point getResolution(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		// With a null context the empty DisplayMetrics is kept, so the result is Point(0, 0).
		if (context != null) {
			dm.setTo(context.getResources().getDisplayMetrics());
		}
		return new Point(dm.widthPixels,dm.heightPixels);
	}
}
