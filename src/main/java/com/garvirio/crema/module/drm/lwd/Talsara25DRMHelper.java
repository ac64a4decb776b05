/*
 * Unpacks a DRM-protected zip into a plain folder for one user. unDrmFile sets the device key and
 * user id on a new DRMManager, then opens the zip and re-headers it with spid and cid when the
 * library asks for that. It then has getLicense check for a license and install one with pid if
 * needed. Only with a license does decompAllEntries write the entries, and success returns the
 * folder path.
 */
package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.LicenseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Talsara25DRMHelper {

	private static final String dbName = "MAStorage.db";

	private String tag = "Markany25DRMHelper";

	private String contentPath;
	private String secureDbPath;

	private String getDeviceKey() {
		// 디바이스 UUID를 사용한다.
		String deviceKey = DeviceUUID.getDeviceId();

		// XSync 는 하이픈 없이 사용한다.
		deviceKey = deviceKey.replace("-", "");

		return deviceKey;
	}

	/**
	 * Returns null if setting the key or user fails, if the zip cannot be opened, if getLicense
	 * throws or reports no license, or if an entry name is null.
	 */
	public String unDrmFile(String userId, String spid, String cid, String pid, String encFile, String outFolderPath)
	{
		String resultReturn = null;

		DRMManager drmManager = new DRMManager();

		contentPath = Const.getBookBasePath();
		secureDbPath = Const.getBookBasePath() + "/" + dbName;

		try {
			String deviceKey = getDeviceKey();
			Log.d(tag, "DRMManager deviceKey : " + deviceKey);
			Log.d(tag, "DRMManager userId : " + userId);

			drmManager.setDeviceKey(deviceKey);
			drmManager.setUserId(userId);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "deviceKey or UserId setting is failed");
			return resultReturn;
		}

		Log.d(tag, "drmServer.OpenZipFile()");
		DRMZipFile drmZipFile = drmManager.openZipFile(encFile);

		if (drmZipFile == null) {

			Log.d(tag, "DRMManager ReHeader drmZipFile : " + drmZipFile);
			return resultReturn;
		}

		Log.d(tag, "cuurent license");

		// The license read here is only logged; the check that decides the result happens in
		// getLicense.
		LicenseData prevLicense = new LicenseData(); // 기존 Lic를 가져오기 위함
		drmZipFile.GetLicense(prevLicense);

		Log.e(tag, "getCID : " + prevLicense.getCID());
		Log.e(tag, "getUID : " + prevLicense.getUID());
		Log.e(tag, "getDomain : " + prevLicense.getDomain());
		Log.e(tag, "getDeviceKey : " + prevLicense.getDeviceKey());

		Log.d(tag, "drmZipFile.NeedReHeader()");
		if (drmZipFile.NeedReHeader()) {
			Log.d(tag, "DRMManager ReHeader spid : " + spid);
			Log.d(tag, "DRMManager ReHeader cid : " + cid);

			// The re-header return code is logged but not checked, so the license step runs either
			// way.
			int reheaderRet = drmZipFile.ReHeader(spid, cid);
			Log.d(tag, "reheaderRet: " + reheaderRet);

		}

		Log.d(tag, "getLicense()");
		if (drmZipFile != null) {

			boolean bFlag = false;

			try {
				Log.d(tag, "DRMManager GetLicense pid : " + pid);
				
				// Checks the current license and installs one with pid if none is usable. On a
				// download timeout it retries once with a longer timeout, then checks again.
				bFlag = drmManager.getLicense(drmZipFile, pid);
				
			} catch (Exception e) {
				e.printStackTrace();
				return resultReturn;
			}

			if (bFlag) {
				resultReturn = decompAllEntries(outFolderPath, drmZipFile);
			}

		}

		return resultReturn;
	}

	// 압축 해제 처리 수행
	private String decompAllEntries(String outFolderPath, DRMZipFile drmZipFile) 
	{
		String resultReturn = null;

		int allEntriesCounts = drmZipFile.getAllEntriesCounts();
		Log.d(tag, "getAllEntriesCounts : " + allEntriesCounts);
		// A negative count ends with null. A count of zero gives an empty list and still returns
		// the folder path.
		if (allEntriesCounts < 0) {
			return resultReturn;
		}

		String entryNameList[] = new String[allEntriesCounts];

		drmZipFile.getEntryNameList(entryNameList);

		Log.d(tag, "decompressing all entries");

		File outFolder = new File(outFolderPath);

		if(outFolder.exists()) {
			outFolder.delete();
		}

		outFolder.mkdirs();

		for (int i = 0; i < entryNameList.length; i++) {
			String entryName = entryNameList[i];
			Log.d(tag, "entryName [" + i + "][" + entryName + "]");
			int readLen = 0;
			byte readBuf[] = null;

			if(entryName == null) {
				return resultReturn;
			}

			// file creation
			File destFile = new File(outFolderPath + "/" + entryName);

			// 출력 폴더 밖을 가리키는 엔트리는 건너뜀
			try {
				// An entry such as ../x resolves outside the folder, so it is skipped; if its path
				// cannot be resolved, it is skipped as well.
				if (!destFile.getCanonicalPath().startsWith(outFolder.getCanonicalPath() + File.separator)) {
					Log.e(tag, "invalid entryName : " + entryName);
					continue;
				}
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
	
			if( true == entryName.endsWith("/") ) {
				destFile.mkdirs();
			} else {
	
				File parent = destFile.getParentFile();
				if( !parent.exists() ) {
					parent.mkdirs();
				}
	
				// The buffer takes the entry's full uncompressed size and is written whole,
				// whatever readLen reports.
				readBuf = new byte[drmZipFile.getUncompSizeOfEntry(entryName)];
	
				readLen = drmZipFile.getEntryData(entryName, readBuf);
				Log.d(tag, "readLen[" + readLen + "]");
	
				FileOutputStream fo = null;
				
				try {
					fo = new FileOutputStream(destFile);
					fo.write(readBuf);
					fo.close();
	
				} catch (IOException e) {
					e.printStackTrace();
					
				} catch (NullPointerException e) {
					e.printStackTrace();
					
				}
				
			}

		}

		logChildFiles(outFolder);

		resultReturn = outFolderPath;

		return resultReturn;
	}

	private void logChildFiles(File object) {
		if(object.isDirectory()) {
			Log.d(tag, "directory : " + object.getAbsolutePath());
			String[] children = object.list();
			for(String child : children) {
				logChildFiles(new File(object, child));
			}
		} else {
			Log.d(tag, "child : " + object.getAbsolutePath());
		}

	}
}
