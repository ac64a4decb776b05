package app.book.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util.prefs.PrefManager;

import java.util.UUID;

public class DeviceId {
	/**
	 * Stays null until initDeviceId has run.
	 */
	static String deviceId;
	
	public static String getDeviceId() {
		return deviceId;
	}

	private static String migrateDeviceId(PrefManager pref, UnDrmWrapper undrm, String oldDeviceId) {
		String res;
		// 기존 DeviceID를 암호화된 값으로 변환한다.
		res = undrm.getEncInfo(oldDeviceId);

		// "device_uuid" 값은 더 이상 사용하지 않으므로 비우고 삭제한다.
		pref.putString("device_uuid", "");
		// The old value is blanked before it is removed, so even if the removal does not take
		// effect, the migration branch will not run again.
		pref.remove("device_uuid");

		System.gc();

		return res;
	}
	/**
	 * Generates a new deviceId from the hardware id, encrypted through UnDrmWrapper.
	 */
	
	private static String generateDeviceId(Context context, UnDrmWrapper undrm) {
		String res;
		try {
			// The hardware id is read without permission checks, so a SecurityException or any
			// other failure falls back to a random UUID that is then encrypted.
			res = undrm.getEncInfo(buildHardwareId(context));
		} catch (Exception e) {
			// falls back to a random UUID when the hardware id cannot be read
			String newDeviceUUID = java.util.UUID.randomUUID().toString();
			res = undrm.getEncInfo(newDeviceUUID);
		}
		return res;
	}

	/**
	 * Loads the deviceId from Preferences; when it is missing, migrates the old one or
	 *  generates a new one and stores it into Preferences.
	 * @param context
	 *
	 * @return whether or not a new deviceId was stored
	 */
	
	@SuppressLint("HardwareIds")
	public static boolean initDeviceId(Context context) {
		PrefManager pref = PrefManager.getInstance(context, "pref");
		UnDrmWrapper undrm  =  new UnDrmWrapper(context);
		
		String oldDeviceId = pref.getString("device_uuid", "");
		deviceId = pref.getString("device_nuuid", "");

		Logger.info("genID","oldDeviceId:" + oldDeviceId);
		Logger.info("genID","newDeviceId:" + deviceId);

		// A stored new-style id always wins. Otherwise a non-empty old id is migrated, and only
		// when there is none is a fresh id generated. Both branches persist the result under
		// device_nuuid.
		if (TextUtils.isEmpty(deviceId)) {
			Logger.info("genID","empty");

			if(pref.contains("device_uuid") && !oldDeviceId.equals(""))
			{	// if device uuid exists, migrate it!
				deviceId = migrateDeviceId(pref, undrm, oldDeviceId);
				pref.putString("device_nuuid", deviceId);
				Logger.info("genID", "case #1 res:" + deviceId);
			}
			else
			{
				deviceId = generateDeviceId(context, undrm);
				Logger.info("genID", "case #2 res:" + deviceId);
				// save into Prefs
				pref.putString("device_nuuid", deviceId);
			}
			return true;
		}else{
			return false;
		}
	
	}
	
	
	
	
	/**
	 * Builds HardwareId WITHOUT any encryption
	 * 
	 **/
	
	@SuppressLint("HardwareIds")
	private static String buildHardwareId(Context context) throws SecurityException
	{
		String ANDROID_ID;
		String IMEI = "";
		String SIM_SERIAL = "";
		
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		IMEI = telephonyManager.getDeviceId()+"";
		SIM_SERIAL = telephonyManager.getSimSerialNumber()+"";
		
		ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)+"";

		// The high 64 bits hold the ANDROID_ID hash. The low bits OR the IMEI hash, shifted by 32,
		// with the SIM serial hash, so a negative SIM hash sign-extends over the IMEI bits. Null
		// values appear as the text "null".
		UUID uuid = new UUID(("" + ANDROID_ID).hashCode(), ((long) ("" + IMEI).hashCode() << 32) | ("" + SIM_SERIAL).hashCode());
		String stringUuid =  uuid.toString();
		
		return stringUuid;
	}
}
