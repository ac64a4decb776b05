/*
 * Obtains and reads a device-bound license that is stored as files under a directory the caller
 * gives. If the device is not licensed yet, startCertificationCheck starts a worker thread that
 * reads the Wi-Fi MAC address and writes it to deviceInfo.txt. The worker then fetches a license
 * for that address from VwCertificate.getLicense, writes it to verification.txt and marks the
 * device licensed. Later, getCertLicense reads both files back and returns the license bytes.
 * registerDevice sets the static wifiMacAddress and saveCertificate sends it, so registerDevice
 * must run first.
 */
package kr.co.evvitia.license;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import kr.co.evvitia.cert.VwCertificate;
import kr.co.evvitia.common.IVTUtilDefine;
import kr.co.evvitia.common.VTUtilLogger;
import kr.co.evvitia.common.VwCertificateException;

public class CheckLicenseCertification implements IVTUtilDefine {

	private static final String TAG = "CVoiceText";
	private static VTUtilLogger Logger = new VTUtilLogger();
	/**
	 * Set by registerDevice and read by saveCertificate. It stays empty until a registration
	 * succeeds, and one value is shared by all threads.
	 */
	private static String wifiMacAddress = "";

	public static byte[] getCertLicense(Context context ,String licensePath)
	throws VwCertificateException {
		return getCertificate(context ,licensePath);
	}

	/**
	 * Reads the Wi-Fi MAC address, keeps it in wifiMacAddress and persists it through
	 * VTLicenseConfig.setDeviceInfo_fileSet. A null context fails with -156 before the Wi-Fi
	 * service is touched.
	 */
	private static void registerDevice(Context context,String licensePath) throws VwCertificateException {
		if (context == null)
			throw new VwCertificateException(
					-156,
					"Parameter is NULL.");

		String strWifiMacAddress = "";

		try {
			WifiManager wifiManager = (WifiManager) context
			.getSystemService(Context.WIFI_SERVICE);
			boolean wifi_able = false;
			wifi_able = wifiManager.isWifiEnabled();
			setLog(0, TAG,"registerDevice() : WifiManager.isWifiEnabled : ", wifi_able);
			// If Wi-Fi is disabled, registration stops with -105 and connection info is never
			// read.
			if(wifi_able == false){
				setLog(0, TAG, "wifi enable false");
				throw new VwCertificateException(
						-105,
						"WifiService: Current process has android.permission.ACCESS_WIFI_STATE. , android.permission.CHANGE_WIFI_STATE");
			}
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			strWifiMacAddress = connectionInfo.getMacAddress();

			setLog(2, TAG,"strWifiMacAddress : ", strWifiMacAddress);

		} catch (SecurityException e) {
			setLog(0, TAG, "here 111  : ");
			e.printStackTrace();
			// A SecurityException from the Wi-Fi calls becomes -105, with the original message
			// appended in parentheses.
			throw new VwCertificateException(
					-105,
					"WifiService: Current process has android.permission.ACCESS_WIFI_STATE. , android.permission.CHANGE_WIFI_STATE" + "(" + e.getMessage() + ")");

		}

		wifiMacAddress = strWifiMacAddress;
		// A null or empty address stops here with -104, so nothing is written to deviceInfo.txt.
		if (wifiMacAddress == null || wifiMacAddress.length() == 0) {
			setLog(2, TAG, "wifiMacAddress error : ");

			throw new VwCertificateException(
					-104,
					"It has no Certificate's contents.");
		}

		setLog(0, TAG, "wifiMacAddress : ", wifiMacAddress);
		VTLicenseConfig.setDeviceInfo_fileSet(context, wifiMacAddress,licensePath);
	}

	/**
	 * Reads the first line of deviceInfo.txt into VTLicenseConfig, then returns the whole content
	 * of verification.txt as bytes. A null or empty licensePath fails with -156 first.
	 */
	private static byte[] getCertificate(Context context ,String licensePath)
	throws VwCertificateException {
		if (licensePath == null || licensePath.length() == 0)
			throw new VwCertificateException(
					-156,
					"Parameter is NULL.");

		String license_file_path = null;
		byte[] buffer = null;

		try {
			File fp = new File(licensePath + "deviceInfo.txt");
			if(fp.isFile() == false){
				setLog(2, TAG,"#####deviceInfo file Open Error!! ");

				throw new VwCertificateException(
						-104,
						"It has no Certificate's contents.");
			}

			FileReader fr = new FileReader(fp);
			BufferedReader br = new BufferedReader(fr);

			String dInfoArr = br.readLine();
			setLog(2, TAG,"#####dInfoArr : ",dInfoArr , " dInfoArr.length() : "  ,dInfoArr.length());

			if (dInfoArr == null || dInfoArr.length() == 0) {
				throw new VwCertificateException(
						-104,
						"It has no Certificate's contents.");
			}
			// Only the first line counts as device info. It is stored in the cache and in
			// preferences before the license file is opened, so it is kept even if reading
			// verification.txt fails afterwards.
			VTLicenseConfig.setDeviceInfo(context, dInfoArr);

			if (br != null)
			{
				br.close();
			}
			fr.close();

			// A separator is added when it is missing. For example, "/sdcard/vt" becomes
			// "/sdcard/vt/", and the file read is "/sdcard/vt/verification.txt".
			if (licensePath.endsWith(File.separator) == false) {
				licensePath = licensePath + File.separator;
			}
			license_file_path = licensePath + "verification.txt";

			setLog(0, TAG, "getCertificate() : License Path : ", license_file_path);

			File license_file = new File(license_file_path);

			FileInputStream fis = new FileInputStream(license_file);
			
			// The buffer is sized from available() and filled by one read call. A size of zero is
			// turned away before the read.
			int readLen = fis.available();
			buffer = new byte[readLen];
			
			if(readLen == 0){
				throw new VwCertificateException(
						-104,
						"It has no Certificate's contents.");				
			}
			fis.read(buffer);

			fis.close();

		} catch (FileNotFoundException e) {
			// A missing file maps to -103, with the system message appended.
			throw new VwCertificateException(
					-103,
					"It has no Certificate's file" + "("
					+ e.getMessage() + ")");

		}catch (Exception e){
			e.printStackTrace();
			throw new VwCertificateException(
					-155,
					"It occurres UNKNOWN EXCEPTION." + "("
					+ e.getMessage() + ")");
		}
		
		return buffer;
	}

	
	public static void setLog(int type, String loggerHeader, String msg) {
		Logger.setLog(type, loggerHeader, msg);
	}
	/**
	 * The varargs form passes the items to VTUtilLogger, which appends them only when there are
	 * two or more. A single String argument resolves to the overload above instead.
	 */
	public static void setLog(int type, String loggerHeader, Object... msgs) {
		Logger.setLog(type, loggerHeader, msgs);
	}

	/**
	 * @category 라이센스가 없으면 별도 스레드에서 라이센스를 받아 저장하고, 진행 상태를 핸들러로 전송.
	 * @param handler 핸들러, context 컨텍스트, service_id 서비스 ID, path 라이센스 파일 저장할 path 경로.
	 * @throws VwCertificateException 라이센스 획득 실패 에러.
	 */
	public static void startCertificationCheck(Handler handler , Context context ,String service_id ,String path) throws VwCertificateException  {

		// Refreshes the cached licensed flag from preferences, so the check below reflects earlier
		// runs.
		VTLicenseConfig.loadVwConfig(context);

		boolean bLicensed = VTLicenseConfig.getLicensed();
		if (bLicensed == false) {
			setLog(0, TAG, "startCertificationCheck() : License Downloading....");

			// The download runs on a new thread, so this method returns before the download
			// finishes. The log below marks only the end of the check, not of the download.
			new CertificationThread(handler, context,service_id ,path).start();
		} else {
			setLog(0, TAG, "startCertificationCheck() : License already.");
		}
		setLog(0, TAG, "startCertificationCheck() : License Check complete.");
	}

	
	/**
	 * Fetches the license for the address that registerDevice left and writes it to
	 * verification.txt. The path and the licensed flag are recorded only after the fetch succeeds.
	 */
	private static void saveCertificate(Context context , String service_id ,String path) throws VwCertificateException {
		if (context == null || service_id == null || path == null || path.length() == 0)
			throw new VwCertificateException(
					-156,
					"Parameter is NULL.");

		try {
			String varification = VwCertificate.getLicense(service_id, wifiMacAddress);

			int cntAuth = 0;
			if (varification != null)
				cntAuth = varification.getBytes().length;

			setLog(0, TAG, "saveCertificate() : Evvitia License Download : ", cntAuth);

			if (varification == null || varification.length() == 0) {
				throw new VwCertificateException(
						-104,
						"It has no Certificate's contents.");
			}
			
			String license_file_path = null;
			if (path.endsWith(File.separator) == false) {
				path = path + File.separator;
			}

			license_file_path = path + "verification.txt";
			
			setLog(0, TAG, "saveCertificate() : License Path : ", license_file_path);

			// The path is persisted before the file is written, so it can be stored even if the
			// write then fails.
			VTLicenseConfig.setLicensePath(context, license_file_path);
			
			File license_f = new File(license_file_path);
			FileOutputStream fos = new FileOutputStream(license_f);

			fos.write(varification.getBytes());
			fos.close();
			setLog(0, TAG, "saveCertificate() : License Download Success!!");

			// This is set last, so a failed fetch or write leaves the device unlicensed, and a
			// later startCertificationCheck tries again.
			VTLicenseConfig.setLicensed(context, true);

		} catch (IOException e) {
			throw new VwCertificateException(
					-108,
					"File: Current process has android.permission.WRITE_EXTERNAL_STORAGE." + "("
					+ e.getMessage() + ")");
		} catch (VwCertificateException e){
			// Rethrows with the same code and message, so errors raised above keep their codes
			// instead of falling into the generic -155 branch.
			throw new VwCertificateException(e.errorCode, e.errorMessage);
		}catch (Exception e){
			e.printStackTrace();
			throw new VwCertificateException(
					-155,
					"It occurres UNKNOWN EXCEPTION." + "("
					+ e.getMessage() + ")");
		}
	}

	static class CertificationThread extends Thread {
		private Context context;
		private Handler handler;
		private String service_id ,path;

		public CertificationThread(Handler handler, Context context , String service_id ,String path) {
			this.context = context;
			this.service_id = service_id;
			this.path = path;
			this.handler = handler;
		}

		/**
		 * Sends 102 at the start, and 101 with the error message when a VwCertificateException
		 * occurs. It always sends 103 from finally, so a receiver sees 103 after a 101 as well.
		 */
		@Override
		public void run() {
			// start
			handler.sendMessage(handler.obtainMessage(102));

			try {
				// Order matters: saveCertificate sends the address that registerDevice stores, and
				// a failure in registerDevice skips the download.
				registerDevice(context,path);
				saveCertificate(context ,service_id,path);
			} catch (VwCertificateException e) {
				handler.sendMessage(handler.obtainMessage(
						101, e.errorMessage));
			} finally {
				// done
				handler.sendMessage(handler.obtainMessage(103));
			}
		}
	}

}
