package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.Log;
import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.drm.xsync.LicenseType;
import com.talsara.drm.xsync.State;

/**
 * Wraps one DRMServer. After closeServer() the server is null, so every method that uses it throws
 * NullPointerException until runServer() creates a new one.
 */
public class DRMManager {
	String deviceKey;

	String userId;
	
	private DRMServer drmServer = null;

	private static final String dbName = "MAStorage.db";

	private static final String tag = "XSyncDRMManager";
	
	String contentPath;
	String secureDbPath;

	public DRMManager() {
		Log.e(tag, "DRMManager");
		
		contentPath = Const.getBookBasePath();
		secureDbPath = Const.getBookBasePath() + "/" + dbName;
		
		// 실제 앱이 동작하는 상태에서는 반드시 reference time을 맞춰야 함
		drmServer = new DRMServer(contentPath, secureDbPath);

		// The time server is set before updateTime() so the sync uses it. The result of
		// updateTime() is ignored, so construction still succeeds when the sync fails.
		setTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
		updateTime();

		// These 7000 ms timeout and 3000 ms wait values are the defaults that getLicense restores
		// after its longer retry.
		setTimeOut(7000, 3000);
	}

	/*
	 * FUNCTION updateTime
	 * 
	 * ARG 없음
	 * 
	 * RETURN VALUE 업데이트 성공시 true
	 * 
	 * DESCRIPTION DRM 모듈에서 사용하는 로컬 레퍼런스 시간을 지정된 인터넷 시간 서버로부터 얻어와 일치 시킨다.
	 */
	public boolean updateTime() throws NullPointerException {
		return drmServer.UpdateTime();
	}

	/*
	 * FUNCTION updateTime
	 * 
	 * ARG - timeServer : 시간 서버 파일 URL 문자열
	 * 
	 * DESCRIPTION 구현되어 있지 않으며 항상 false를 반환한다.
	 */
	public boolean updateTime(String timeServer) throws Exception {
		return false;
	}

	/*
	 * FUNCTION SetTimeServer
	 * 
	 * ARG - timerServerUrl : 시간 서버 파일 url (.asp)
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION
	 * 컨텐츠UPDATE, 라이선스UPDATE 이외에서 사용하는 시간 서버 URL을 지정한다.
	 */
	public void setTimeServer(String timeServerUrl) throws NullPointerException {
		drmServer.SetTimeServer(timeServerUrl);
	}

	/*
	 * FUNCTION SetTimeOut
	 * 
	 * ARG
	 * - timeOut : 컨텐츠 UPDATE/ 라이선스 UPDATE() 함수의 타임 아웃 시간(ms)
	 * - waitIntervalMs: 컨텐츠 UPDATE/ 라이선스 UPDATE() 함수의 대기 시간 (ms) 
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION
	 * 컨텐츠 다운로드, 라이선스 다운로드 기능에 필요한 타임 아웃 정보를 미리 설정한다.
	 */
	public void setTimeOut(int timeOut, int waitIntervalMs)
			throws NullPointerException {
		drmServer.SetTimeOut(timeOut, waitIntervalMs);
	}

	/*
	 * FUNCTION IsDBOpened
	 * 
	 * ARG 없음
	 * 
	 * RETURN VALUE $false$ -> SecureStorage DB가 아직 생성되지 않았거나 열리지 않은 상태
	 * $true$ -> DB가 정상적으로 열려 있는 상태
	 * 
	 * DESCRIPTION SecureStorage DB가 열려 있는 상태 인지 외부에서 사후에 확인한다.
	 */
	public boolean isDBOpened() {
		return drmServer.IsDBOpened();
	}

	/*
	 * FUNCTION SetDeviceKey
	 * 
	 * ARG deviceKey : 디바이스키
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION SecureStorage를 생성하기 위한 디바이스키를 설정한다.
	 */
	public void setDeviceKey(String deviceKey) throws Exception {
		drmServer.SetDeviceKey(deviceKey);
	}

	/*
	 * FUNCTION SetUserID
	 * 
	 * ARG strUserId : 사용자 아이디
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION 사용자 ID를 설정한다.
	 */
	public void setUserId(String strUserId) throws Exception {
		drmServer.SetUserID(strUserId);
	}

	/*
	 * FUNCTION OpenFile
	 * 
	 * ARG strFilePath : DRM 파일 객체를 얻고자 하는 파일의 경로
	 * 
	 * RETURN VALUE DRM 파일 객체
	 * 
	 * DESCRIPTION 인자로 받은 경로에 해당하는 DRM 파일 객체를 얻는다.
	 */
	public DRMFile openFile(String strFilePath) {
		return drmServer.OpenFile(strFilePath);
	}

	/*
	 * FUNCTION CloseFile
	 * 
	 * ARG drmFile : 열려있는 DRM 파일 객체
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION 인자로 받은 DRM 파일 객체를 닫는다.
	 * 
	 * DRMFile 종류 열기 닫기 파일 openFile() closeFile() 앱Book
	 * openSession() closeSession() zip openZipFile() closeZipFile()
	 */
	public void closeFile(DRMFile file) {
		drmServer.CloseFile(file);
	}

	/*
	 * FUNCTION OpenSession
	 * 
	 * ARG - strFilePath : DRM 파일 객체를 얻고자 하는 파일의 경로 - strPassword : 개인화 될 파일의
	 * 비밀번호
	 * 
	 * RETURN VALUE DRM 파일 객체
	 * 
	 * DESCRIPTION 인자로 받은 경로에 해당하는 DRM 파일 객체를 얻는다.
	 * OpenSession() API을 호출한 후에는 반드시 완료시 CloseSession() API을 호출해 주어야 한다.
	 */
	public DRMSession openSession(String strFilePath, String strPassword) {
		return drmServer.OpenSession(strFilePath, strPassword);
	}

	public DRMSession openSession(DRMZipFile file, String strPassword) {
		return drmServer.OpenSession(file, strPassword);
	}

	/*
	 * FUNCTION CloseSession
	 * 
	 * ARG drmSession : 열려있는 DRM 파일 객체
	 * 
	 * RETURN VALUE 없음
	 * 
	 * DESCRIPTION 인자로 받은 DRM 세션 객체를 닫는다. OpenSession()를 호출한 후에는 반드시
	 * CloseSession() API를 호출해 주어야 한다.
	 */
	public void closeSession(DRMSession drmSession) {
		drmServer.CloseSession(drmSession);
	}

	public DRMZipFile openZipFile(String FilePath) {
		return drmServer.OpenZipFile(FilePath);
	}

	public void closeZipFile(DRMZipFile drmZipFile) {
		// Zip files are closed with the same CloseFile call used for plain DRM files.
		drmServer.CloseFile(drmZipFile);
	}
	
	/*
	 * FUNCTION CheckLicense
	 * 
	 * ARG licenseData : 받아온 라이선스 정보
	 * 
	 * RETURN VALUE 라이선스 인증이 허가되면 true
	 * 
	 * DESCRIPTION 라이선스 정보를 이용하여 컨텐츠 이용가능 라이선스인지 여부를 판단하고 해당 결과를
	 * 얻는다.
	 */
	public boolean checkLicenseData(LicenseData licenseData) {
		boolean result = false;

		// licenseData must not be null. A null license type makes the switch throw
		// NullPointerException.
		LicenseType licenseType = licenseData.getLicenseType();

		Log.d(tag, "checkLicenseData LICENSE TYPE: " + licenseData.getLicenseType());

		switch (licenseType) {
		case LICENSE_UNLIMITED:
		case LICENSE_IS_NOT_DRM_FILE:
			result = true;
			break;
		// Term licenses pass without comparing their start or end date to the current time. The
		// dates are only logged.
		case LICENSE_TERM:
			Log.d(tag,
					"checkLicenseData Start Date : "
							+ licenseData.getStartDate());
			Log.d(tag, "checkLicenseData End Date : " + licenseData.getEndDate());

			result = true;
			break;
		// Any other license type counts as unusable, which makes getLicense try to install one.
		default:
			result = false;
			break;
		}

		return result;
	}

	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION session, pid 정보를 이용하여 라이선스를 설치한다.
	 */
	public boolean getLicense(DRMSession session, String pid) throws Exception {
		// The first pass installs a license if none is usable, and its result is discarded. The
		// second pass only re-reads and checks, so the return value reflects what is actually
		// installed afterwards.
		getLicense(session, pid, false);

		// 설치 후 라이선스를 다시 확인
		return getLicense(session, pid, true);
	}

	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION file, pid 정보를 이용하여 라이선스를 설치한다.
	 */
	public boolean getLicense(DRMFile file, String pid) throws Exception {
		getLicense(file, pid, false);

		// 설치 후 라이선스를 다시 확인
		return getLicense(file, pid, true);
	}
	
	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION file, pid 정보를 이용하여 DRM Zip 파일에 라이선스를 설치한다.
	 */
	public boolean getLicense(DRMZipFile file, String pid) throws Exception {
		getLicense(file, pid, false);

		// 설치 후 라이선스를 다시 확인
		return getLicense(file, pid, true);
	}

	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION OPENED session, pid 정보를 이용하여 라이선스를 확인하고, 없으면 설치한다.
	 */
	public boolean getLicense(DRMSession session, String pid,
			boolean isSecondTry) throws Exception {
		// license query flag
		boolean blLicenseExists = false;

		// The third argument only controls whether an install is attempted. With isSecondTry true,
		// this method just reads and checks the current license.
		LicenseData licenseData = new LicenseData();

		session.GetLicense(licenseData);

		blLicenseExists = checkLicenseData(licenseData);

		// 이용 가능한 라이선스가 없으면서 최초 발급 or 기간 만료 상태에서 다시 설치 시도하는 경우
		if (!blLicenseExists && !isSecondTry) {
			int installLicenseResult = installLicense(session, pid);

			// A successful first install leaves blLicenseExists false. Only a successful retry
			// after a timeout sets it true, which is why the two-argument overload checks again.
			if (ErrorCode.E_DRM_OK.swigValue() != installLicenseResult) {
				ErrorCode errorCode = ErrorCode.swigToEnum(installLicenseResult);
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == errorCode) {
					// 라이선스 발급이 TimeOut 되는 경우 Time out 시간을 길게 설정하고 다시 시도함.
					Log.d(tag, "Receiving License timed-out! - trying once again");
					// Only a download timeout is retried, once, with a 12000 ms timeout. Other
					// error codes return false without a retry.
					drmServer.SetTimeOut(12000, 3000);

					int reinstallLicenseResult = installLicense(session, pid);

					if (reinstallLicenseResult == ErrorCode.E_DRM_OK.swigValue()) {
						blLicenseExists = true;
					} else {
						blLicenseExists = false;
					}

					// The constructor defaults are restored so later calls do not keep the 12000
					// ms timeout.
					setTimeOut(7000, 3000);
				} else {
					blLicenseExists = false;
				}

			}

		}

		// This needs to be called
		licenseData.delete();

		return blLicenseExists;
	}

	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION OPENED file, pid 정보를 이용하여 라이선스를 확인하고, 없으면 설치한다.
	 */
	public boolean getLicense(DRMFile file, String pid, boolean isSecondTry) throws Exception {
		// license query flag
		boolean blLicenseExists = false;

		// Same check, install and timeout-retry flow as the DRMSession overload, using the
		// DRMFile's own license calls.
		LicenseData licenseData = new LicenseData();

		file.GetLicense(licenseData);

		blLicenseExists = checkLicenseData(licenseData);

		// 이용 가능한 라이선스가 없으면서 최초 발급 or 기간 만료 상태에서 다시 설치 시도하는 경우
		if (!blLicenseExists && !isSecondTry) {
			int installLicenseResult = installLicense(file, pid);

			if (ErrorCode.E_DRM_OK.swigValue() != installLicenseResult) {
				ErrorCode errorCode = ErrorCode.swigToEnum(installLicenseResult);
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == errorCode) {
					// 라이선스 발급이 TimeOut 되는 경우 Time out 시간을 길게 설정하고 다시 시도함.
					Log.d(tag, "Receiving License timed-out! - trying once again");
					drmServer.SetTimeOut(12000, 3000);
					int reinstallLicenseResult = installLicense(file, pid);
					
					if (reinstallLicenseResult == ErrorCode.E_DRM_OK.swigValue()) {
						blLicenseExists = true;
					} else {
						blLicenseExists = false;
					}
					
					setTimeOut(7000, 3000);
				} else {
					blLicenseExists = false;
				}
				
			}
			
		}

		// This needs to be called
		licenseData.delete();

		return blLicenseExists;
	}
	
	/*
	 * Function getLicense
	 * 
	 * DESCRIPTION OPENED zip file, pid 정보를 이용하여 라이선스를 확인하고, 없으면 설치한다.
	 */
	public boolean getLicense(DRMZipFile file, String pid, boolean isSecondTry) throws Exception {
		// license query flag
		boolean blLicenseExists = false;

		// Same check, install and timeout-retry flow as the DRMSession overload, using the
		// DRMZipFile's own license calls.
		LicenseData licenseData = new LicenseData();

		file.GetLicense(licenseData);

		blLicenseExists = checkLicenseData(licenseData);

		// 이용 가능한 라이선스가 없으면서 최초 발급 or 기간 만료 상태에서 다시 설치 시도하는 경우
		if (!blLicenseExists && !isSecondTry) {
			int installLicenseResult = installLicense(file, pid);

			if (ErrorCode.E_DRM_OK.swigValue() != installLicenseResult) {
				ErrorCode errorCode = ErrorCode.swigToEnum(installLicenseResult);
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == errorCode) {
					// 라이선스 발급이 TimeOut 되는 경우 Time out 시간을 길게 설정하고 다시 시도함.
					Log.d(tag, "Receiving License timed-out! - trying once again");
					drmServer.SetTimeOut(12000, 3000);
					int reinstallLicenseResult = installLicense(file, pid);
					
					if (reinstallLicenseResult == ErrorCode.E_DRM_OK.swigValue()) {
						blLicenseExists = true;
					} else {
						blLicenseExists = false;
					}
					
					setTimeOut(7000, 3000);
				} else {
					blLicenseExists = false;
				}
				
			}
			
		}

		// This needs to be called
		licenseData.delete();

		return blLicenseExists;
	}

	/*
	 * Function InstallLicense
	 * 
	 * DESCRIPTION OPENED session, pid 정보를 이용하여 라이선스를 설치한다.
	 */
	public int installLicense(DRMSession session, String pid) {
		Log.d(tag, "-- Install License --");

		LicenseResult pLicenseResult = new LicenseResult();

		// The pid travels as a key=value string, e.g. pid "P100" gives "pid=P100". A null pid
		// becomes "pid=null".
		String additionalinfoStr = "pid=" + pid;

		int ret = session.InstallLicense(pLicenseResult, additionalinfoStr);

		if (ErrorCode.E_DRM_OK.swigValue() != ret) {
			Log.d(tag,
					"Return Error code : " + String.valueOf(ret) + " "
							+ ErrorCode.swigToEnum(ret));
			// The server-side details are read here, before pLicenseResult.delete() below releases
			// the result.
			Log.d(tag, "Server Error code : " + pLicenseResult.getErrCode());
			Log.d(tag, "Server Error Result : " + pLicenseResult.getResult());
			Log.d(tag,
					"Server Error Description : "
							+ pLicenseResult.getDescription());
		}

		// This needs to be called
		pLicenseResult.delete();

		// Returns the raw code. Callers compare it with ErrorCode.E_DRM_OK.swigValue().
		return ret;
	}

	public int installLicense(DRMFile file, String pid) {
		Log.d(tag, "-- Install License --");

		LicenseResult pLicenseResult = new LicenseResult();

		String additionalinfoStr = "pid=" + pid;

		int ret = file.InstallLicense(pLicenseResult, additionalinfoStr);

		if (ErrorCode.E_DRM_OK.swigValue() != ret) {
			Log.d(tag,
					"Return Error code : " + String.valueOf(ret) + " "
							+ ErrorCode.swigToEnum(ret));
			Log.d(tag, "Server Error code : " + pLicenseResult.getErrCode());
			Log.d(tag, "Server Error Result : " + pLicenseResult.getResult());
			Log.d(tag,
					"Server Error Description : "
							+ pLicenseResult.getDescription());
		}

		// This needs to be called
		pLicenseResult.delete();

		return ret;
	}
	
	public int installLicense(DRMZipFile file, String pid) {
		Log.d(tag, "-- Install License --");

		LicenseResult pLicenseResult = new LicenseResult();

		String additionalinfoStr = "pid=" + pid;
		Log.d(tag, "customParam : " + additionalinfoStr);
		
		int ret = file.InstallLicense(pLicenseResult, additionalinfoStr);

		if (ErrorCode.E_DRM_OK.swigValue() != ret) {
			Log.d(tag,
					"Return Error code : " + String.valueOf(ret) + " "
							+ ErrorCode.swigToEnum(ret));
			Log.d(tag, "Server Error code : " + pLicenseResult.getErrCode());
			Log.d(tag, "Server Error Result : " + pLicenseResult.getResult());
		}

		// This needs to be called
		pLicenseResult.delete();

		return ret;
	}

	/*
	 * FUNCTION RunServer : 엑스싱크 서버를 가동한다.
	 */
	public boolean runServer() throws Exception {
		Log.d(tag, "\n___ RUN SERVER ___\n");

		boolean result = false;

		if (drmServer != null) {
			// Start() is called with the same arguments whether the server is kept or recreated.
			result = drmServer.Start(30000, 31000);
		} else {
			// A server recreated here does not get the time server, time sync or 7000/3000
			// timeouts that the constructor sets.
			drmServer = new DRMServer(contentPath, secureDbPath);
			result = drmServer.Start(30000, 31000);
		}

		Log.d(tag, "\n___ END RUN SERVER ___ result: " + result + "\n");

		return result;
	}

	/*
	 * FUNCTION CloseServer : 엑스싱크 서버를 정리한다.
	 * 
	 * DESCRIPTION : 서버 객체가 있으면 해제하며 항상 false를 반환한다.
	 */
	public boolean closeServer() {
		boolean result = false;
		
		Log.d(tag, "\n___ CLOSE SERVER ___\n");
		
		if (drmServer != null) {
			Log.d(tag, "-- stop drmServer --");

			drmServer.delete();
		} 
		
		// Setting the field to null makes repeated closeServer() calls, including the one from
		// finalize(), skip delete(), so the server is released only once.
		drmServer = null;
		
		result = false;
		
		Log.d(tag, "\n___ END CLOSE SERVER ___ result: " + result + "\n");
		
		return result;
	}
	
	/**
	 * This and the two getters below throw NullPointerException after closeServer().
	 */
	public int getLastErrorCode() {
		return drmServer.GetLastErrorCode();
	}
	
	public String getLastErrorStr() {
		return drmServer.GetLastErrorString();
	}
	
	public State getState() {
		return drmServer.GetState();
	}

	public void delete() {
		closeServer();
	}
	
	/**
	 * A manager that was never closed still releases its server when it is collected.
	 */
	@Override
	protected void finalize() {
		delete();
	}
	
}
