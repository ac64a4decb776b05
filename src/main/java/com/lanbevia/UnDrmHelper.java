/*
 * Holds the settings for one book handled by the native "undrmclient" library and relays the
 * library's progress to the app. Setters store URLs, paths, ids and a copy of the file key. The
 * URL setters split host, port and page in the same way as UnDrmAuthHelper, and setUUID builds the
 * book path from the base path set before it. startDrmProcess2 and startDrmProcessEx2 reset
 * mTimeUtil and then start the native run. callbackProcess broadcasts progress only when mTimeUtil
 * allows it. An abort flag, read and written under the instance lock, lets one thread post a stop
 * request that another thread reads.
 */
package com.lanbevia;

import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.module.network.downloader.PublishTimeUtil;

import java.io.File;

/**
 * UnDrmyHelper는 해제와 관련 기능을 네이티브 라이브러리를 통해 수행한다.
 */
public class UnDrmHelper
{
	private final String TAG = "BUILDBOOK";
	private final String CLASS = "UnDrmHelper";
	private final boolean D = false;

	/**
	 * Read and written only through the synchronized methods below, so a value set on one thread
	 * is seen by a thread that calls checkAbortProcess.
	 */
	private boolean 	 isAbortDownload = false;
	private  byte[] decFileKey = null;
	private  int  DownloadBufferSize  = 8192;
	private String Version;
	private String UUID; 	
	private String FileType; 	
	private String DownURL; 	
	private String DownURLHost; 	
	private String DownURLPage; 	
	private String DownloadBookPath;

	private String DownloadPath; 	
	private String BookBasePath; 	
	private String DownloadFilePath;  	
	private String RootContentPath;

	private String OrderCD; 	 
	private String AuthUrl; 	
	private String BaseInfo;
	private String AuthURLHost; 	
	private int    AuthURLPort; 	
	private String AuthURLPage; 	
	private String DeviceID; 	

	private String ErrorMessage; 	

	/**
	 * Stays 'N' until setPackagerType is called.
	 */
	private char PackagerType = 'N';

	private Context context = null;

	/**
	 * One instance per helper: the start wrappers reset it, and callbackProcess asks it whether
	 * each progress report may be published.
	 */
	PublishTimeUtil mTimeUtil = new PublishTimeUtil();

	static
	{
		try
		{
			System.loadLibrary("undrmclient");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public char getPackagerType() {return PackagerType;}
	public void setPackagerType(char packagerType) {PackagerType = packagerType;}
	public void  setDownloadBufferSize(int downloadBufferSize){this.DownloadBufferSize = downloadBufferSize;}
	public int   getDownloadBufferSize(){return this.DownloadBufferSize;}
	public String getErrorMessage() {return ErrorMessage;}
	public void setErrorMessage(String errorMessage) {ErrorMessage = errorMessage;}
	public String getVersion() {return Version;}
	public void setVersion(String version) {Version = version;}
	public String getUUID() {return UUID;}
	public void setUUID(String uUID) {
		UUID = uUID;
		// Uses BookBasePath as it is now, so setBookBasePath must be called first; a later base
		// change leaves this path unchanged.
		DownloadBookPath = this.BookBasePath + File.separator + uUID;
	}
	public String getFileType() {return FileType;}
	public void setFileType(String fileType) {FileType = fileType;}
	public String getDownURL() {return DownURL;}
	public void setDownURL(String downURL) {
		DownURL = downURL;

		// Turns each escaped ampersand back into '&' before the split, e.g. "a=1&amp;b=2" becomes
		// "a=1&b=2".
		DownURL = DownURL.replace("&amp;", "&");

		int nStart = DownURL.indexOf("http://");
		int nEnd = DownURL.indexOf('/', nStart + 7);

		if(nEnd > 0) {
			DownURLHost = DownURL.substring(nStart + 7, nEnd);
			DownURLPage = DownURL.substring(nEnd);
		}
	}
	public String getOrderCD() {return OrderCD;}

	public void setOrderCD(String orderCD) {OrderCD = orderCD;}

	public String getAuthUrl() {return AuthUrl;}

	public void setAuthUrl(String authUrl) {
		AuthUrl = authUrl;

		AuthUrl = AuthUrl.replace("&amp;", "&");

		AuthURLPort = 80;

		int nStart = AuthUrl.indexOf("http://");
		int nEnd = AuthUrl.indexOf('/', nStart + 7);
		// The search starts after the scheme, so the colon in "http:" is skipped.
		int nPortEnd = AuthUrl.indexOf(':', nStart + 7);

		if(nEnd > 0) {
			if(nPortEnd > 0 && nEnd > nPortEnd) {
				AuthURLHost = AuthUrl.substring(nStart + 7, nPortEnd);
				AuthURLPort = Integer.parseInt(AuthUrl.substring(nPortEnd + 1, nEnd));
			}
			else {
				AuthURLHost = AuthUrl.substring(nStart + 7, nEnd);
				AuthURLPort = 80;
			}
			AuthURLPage = AuthUrl.substring(nEnd);
		}

	}

	public String getBaseInfo() {return BaseInfo;}
	public void setBaseInfo(String baseInfo) {BaseInfo = baseInfo;}
	public Context getContext() { return context; }
	public void setContext(Context context) { this.context = context; }
	public String getDownURLHost() {return DownURLHost;}
	public void setDownURLHost(String downURLHost) {DownURLHost = downURLHost;}
	public String getDownURLPage() {return DownURLPage;}
	public void setDownURLPage(String downURLPage) {DownURLPage = downURLPage;}
	public String getDownloadBookPath() {return DownloadBookPath;}
	public void setDownloadBookPath(String downloadBookPath) {DownloadBookPath = downloadBookPath;}
	public String getDownloadPath() {return DownloadPath;}
	public void setDownloadPath(String downloadPath) {DownloadPath = downloadPath;}
	public String getBookBasePath() {return BookBasePath;}
	public void setBookBasePath(String bookBasePath) {BookBasePath = bookBasePath;}
	public String getDownloadFilePath() {return DownloadFilePath;}
	public void setDownloadFilePath(String downloadFilePath) {DownloadFilePath = downloadFilePath;}

	public String getAuthURLHost() { return AuthURLHost; }
	public void setAuthURLHost(String AuthURLHost) { this.AuthURLHost = AuthURLHost; }
	public int getAuthURLPort() { return AuthURLPort; }
	public void setAuthURLPort(int AuthURLPort) { this.AuthURLPort = AuthURLPort; }
	public String getAuthURLPage() { return AuthURLPage; }
	public void setAuthURLPage(String AuthURLPage) { this.AuthURLPage = AuthURLPage; }
	public String getDeviceID() { return DeviceID; }
	public void setDeviceID(String DeviceID) { this.DeviceID = DeviceID; }
	/**
	 * Returns the stored array itself, so writes by the caller change the key this helper holds.
	 */
	public byte[] getDecFileKey() { return decFileKey; }
	public void setDecFileKey(byte[] keyData) {
		if (decFileKey != null) {
			decFileKey = null;
		}
		if (keyData != null) {
			// Keeps a copy, so later changes to the caller's array do not reach this helper; a
			// null argument leaves the key null.
			decFileKey = keyData.clone();
		}
	}

	public String getRootContentPath() {return RootContentPath;}
	public void setRootContentPath(String rootContentPath) {RootContentPath = rootContentPath;}

	public synchronized void setAbortDownload(boolean isAbortDownload) {
		this.isAbortDownload = isAbortDownload;
	}

	public synchronized boolean checkAbortProcess() {
		return isAbortDownload;
	}

	@SuppressWarnings("deprecation")
	public void close() {
		// Drops the reference to the key copy; the array contents are not overwritten.
		if(decFileKey != null) {
			decFileKey = null;
		}
	}

	// ------------------
	// 네이티브 함수들
	// ------------------

	public native  long startDrmProcessEx();
	/**
	 * mTimeUtil을 리셋시킨 뒤 startDrmProcessEx() 함수를 호출한다 
	 */
	public long startDrmProcessEx2() {
		// Resetting first lets mTimeUtil judge this run's progress reports on their own; the
		// native result is returned unchanged.
		mTimeUtil.reset();
		return startDrmProcessEx();
	}

	public native  long startDrmProcess();
	/**
	 * mTimeUtil을 리셋시킨 뒤 startDrmProcess() 함수를 호출한다 
	 */
	public long startDrmProcess2() {
		// Same order as startDrmProcessEx2: reset mTimeUtil, then return the native result as it
		// is.
		mTimeUtil.reset();
		return startDrmProcess();
	}

	public native  long initBook(String filepath, String contentkey, boolean drmForcedUpdate, boolean isReEncrypt);
	public native  long IsReadable(String filepath, String contentkey, boolean IsReadable);
	public native  long reNewAuthDRMProcess(String DeviceID);
	public native  long unInitBook(String filepath, String contentkey, boolean drmForcedUpdate);
	public native  byte[] getFileContent(String filepath);
	public native  String GetEncInfo(String data);

	/**
	 * mTimeUtil 이 허용할 때만 진행 상태를 브로드캐스트한다
	 */
	public void  callbackProcess(int current, int total, int type){
		// Unlike UnDrmAuthHelper, any type is sent and a new Intent is built for each call, so no
		// extras carry over between broadcasts; calls made without a Context, or refused by
		// isAvailablePublish for this current and total, send nothing.
		if (context != null && mTimeUtil != null && mTimeUtil.isAvailablePublish(current, total)) {
			Intent intent = new Intent("BR_UNDRM_FILTER");
			intent.putExtra("BR_UNDRM_TYPE", type);
			intent.putExtra("BR_UNDRM_FILTER_CURRENT", current);
			intent.putExtra("BR_UNDRM_FILTER_TOTAL", total);
			context.sendBroadcast(intent);
		}
	}
}
