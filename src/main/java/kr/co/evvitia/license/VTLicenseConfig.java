/*
 * Keeps three license values in static fields, mirrored in the private shared-preferences file
 * "vt_license_ini": the device info, the licensed flag and the license file path. loadVwConfig
 * fills the fields from preferences. Each setter updates its field and then commits synchronously.
 * Because of this, getLicensed returns false until loadVwConfig or setLicensed has run in the
 * process. The licensed flag is stored under the key "varification".
 */
package kr.co.evvitia.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.evvitia.common.VwCertificateException;

public class VTLicenseConfig {

	private static final String VT_PREFERENCE = "vt_license_ini";
	
	private static final String VT_SPREF_DINFO = "macaddress";
	private static final String VT_SPREF_LICE = "varification";
	private static final String VT_SPREF_LPATH = "license_path";
	private static String deviceinfo = "";
	/**
	 * In-memory copy of the persisted flag; it is false until it is loaded or set.
	 */
	private static boolean islicense = false;
	private static String sf_lpath = "";
	
	public VTLicenseConfig(){
		
	}

	public static boolean getLicensed() {
		return islicense;
	}

	/**
	 * Missing keys fall back to false and to empty strings, so a first run reads as unlicensed.
	 */
	public static void loadVwConfig(Context context){
		SharedPreferences sharePrefEngineInit = context.getSharedPreferences(VT_PREFERENCE, 0);
		islicense = sharePrefEngineInit.getBoolean(VT_SPREF_LICE, false);
		deviceinfo = sharePrefEngineInit.getString(VT_SPREF_DINFO, "");
		sf_lpath = sharePrefEngineInit.getString(VT_SPREF_LPATH, "");
	}

	static void setDeviceInfo(Context context, String deviceinfo) throws VwCertificateException{
		VTLicenseConfig.deviceinfo = deviceinfo;
		
		SharedPreferences sharePrefEngineInfo = context.getSharedPreferences(VT_PREFERENCE, 0);
		SharedPreferences.Editor edit = sharePrefEngineInfo.edit();
		edit.putString(VT_SPREF_DINFO, VTLicenseConfig.deviceinfo);
		edit.commit();
	}
	
	/**
	 * Writes the device info to deviceInfo.txt under path, adding a separator when it is missing,
	 * and records it in preferences only after the write succeeds. An IOException becomes -108,
	 * and any other failure becomes -155.
	 */
	static void setDeviceInfo_fileSet(Context context, String deviceinfo , String path) throws VwCertificateException{
		VTLicenseConfig.deviceinfo = deviceinfo;
		
		
		
		try {

			if (path.endsWith(File.separator) == false) {
				path = path + File.separator;
			}
			
			String license_file_path = "";

			license_file_path = path + "deviceInfo.txt";
			
			Log.d("VW", "setDeviceInfo() : deviceInfo Path : " + license_file_path );

			File license_f = new File(license_file_path);
			FileOutputStream fos = new FileOutputStream(license_f);

			fos.write(VTLicenseConfig.deviceinfo.getBytes());
			fos.close();			
			
			SharedPreferences sharePrefEngineInfo = context.getSharedPreferences(VT_PREFERENCE, 0);
			SharedPreferences.Editor edit = sharePrefEngineInfo.edit();
			edit.putString(VT_SPREF_DINFO, VTLicenseConfig.deviceinfo);
			edit.commit();
			
		} catch (IOException e) {
			throw new VwCertificateException(
					-108,
					"File: Current process has android.permission.WRITE_EXTERNAL_STORAGE." + "("
					+ e.getMessage() + ")");	
		} catch (Exception e){
			e.printStackTrace();
			throw new VwCertificateException(
					-155,
					"It occurres UNKNOWN EXCEPTION." + "("
					+ e.getMessage() + ")");	
		}
	}
	
	/**
	 * Stores only the path string; the caller writes the file itself.
	 */
	static void setLicensePath(Context context, String sf_lpath) {
		VTLicenseConfig.sf_lpath = sf_lpath;

		SharedPreferences sharePrefEngineInfo = context.getSharedPreferences(
				VT_PREFERENCE, 0);
		SharedPreferences.Editor edit = sharePrefEngineInfo.edit();
		edit.putString(VT_SPREF_LPATH, VTLicenseConfig.sf_lpath);
		edit.commit();
	}
	
	public static void setLicensed(Context context,boolean bLicensed) {
		VTLicenseConfig.islicense = bLicensed;

		SharedPreferences sharePrefEngineInfo = context.getSharedPreferences(
				VT_PREFERENCE, 0);
		SharedPreferences.Editor edit = sharePrefEngineInfo.edit();
		edit.putBoolean(VT_SPREF_LICE, VTLicenseConfig.islicense);
		edit.commit();
	}
	
	/**
	 * Instance method over the static cache that removes every colon, so "aa:bb:cc" becomes
	 * "aabbcc". An empty cache returns an empty string.
	 */
	public String getDeviceInfo(){
		String[] dInfo_arr = deviceinfo.split(":");
		String wifiMacAddress = "";
		Log.d("VW", "before wifiMacAddress ---------> " + deviceinfo );

		for(int i=0; i< dInfo_arr.length; i++){
			wifiMacAddress = wifiMacAddress + dInfo_arr[i];
		}
		Log.d("VW", "after wifiMacAddress ---------> " + wifiMacAddress );
		return wifiMacAddress;
	}
}
