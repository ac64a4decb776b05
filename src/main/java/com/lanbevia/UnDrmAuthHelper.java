/*
 * Stores DRM connection settings and passes calls to the native library "undrmclient", which is
 * loaded when the class is first initialized. Callers set paths, ids and URLs through setters.
 * setDownURL and setAuthUrl also split their URL into host, port and page fields, and setUUID
 * builds the book path from the base path. The native methods take a file path or device id and
 * return a long. callbackProcess turns progress reports with state 101 into an Android broadcast
 * on one reused Intent, and only when a Context has been set.
 */
package com.lanbevia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class UnDrmAuthHelper{
	private String DownloadBookPath = null;

	private final String TAG = "BUILDBOOK";
	private final String CLASS = "UnDrmAuthHelper";
	private final boolean D = false;

	private  byte[] decFileKey = null;
	private  int  DownloadBufferSize  = 8192;
	private String Version;
	private String UUID;
	private String FileType;
	private String DownURL;
	private String DownURLHost;
	private String DownURLPage;

	private String DownloadPath;
	private String BookBasePath;
	private String DownloadFilePath;

	private String OrderCD;
	private String AuthUrl;
	private String BaseInfo;
	private String AuthURLHost;
	private int    AuthURLPort;
	private String AuthURLPage;
	private String DeviceID;

	private String ErrorMessage;

	private char PackagerType;
	private String RootContentPath;

	private Context context = null;
	/**
	 * Created once and reused for every broadcast, so each send overwrites the extras put by the
	 * one before it.
	 */
	Intent intent = new Intent("BR_UNDRM_FILTER");

	public char getPackagerType() {return PackagerType;}
	public void setPackagerType(char packagerType) {
		// Writes the new value to the "devlog" log tag before storing it.
		Log.i("devlog","setPackagerType["+packagerType);
		PackagerType = packagerType;
	}
	public void  setDownloadBufferSize(int downloadBufferSize){this.DownloadBufferSize = downloadBufferSize;}
	public int   getDownloadBufferSize(){return this.DownloadBufferSize;}
	public String getErrorMessage() {return ErrorMessage;}
	public void setErrorMessage(String errorMessage) {ErrorMessage = errorMessage;}
	public String getVersion() {return Version;}
	public void setVersion(String version) {Version = version;}
	public String getUUID() {return UUID;}
	public void setUUID(String uUID) {
		UUID = uUID;
		// The path uses BookBasePath as it is at this moment, so setBookBasePath must come first;
		// changing the base later does not update this path.
		DownloadBookPath = this.BookBasePath + File.separator + uUID;
	}
	public String getFileType() {return FileType;}
	public void setFileType(String fileType) {FileType = fileType;}
	public String getDownURL() {return DownURL;}
	public void setDownURL(String downURL) {
		DownURL = downURL;

		// Turns each escaped ampersand back into '&', e.g. "a=1&amp;b=2" becomes "a=1&b=2", before
		// the URL is split.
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

		// Port 80 is used unless an explicit port is found before the path.
		AuthURLPort = 80;

		int nStart = AuthUrl.indexOf("http://");
		int nEnd = AuthUrl.indexOf('/', nStart + 7);
		// The search starts after the scheme, so the colon in "http:" is never taken as the port
		// separator.
		int nPortEnd = AuthUrl.indexOf(":", nStart + 7);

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

	@SuppressWarnings("deprecation")
	public void close() {
		// Drops the reference to the key array; its contents are not overwritten.
		if(decFileKey != null) {
			decFileKey = null;
		}
	}

	// ------------------
	// 네이티브 함수들
	// ------------------
	public native long setDRMDownloadfilepath( String strDownloadFilePath);
	public native  long initDRMProcess();
	public native  long startAuthDRMProcess(String DeviceID);
	public native  long reNewAuthDRMProcess(String DeviceID);
	/**
	 * Runs once when the class is initialized, so the native methods below can bind to the
	 * library.
	 */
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

	public void  callbackProcess(int current, int total, int state){
 		if (context != null) {
 			// Only state 101 is broadcast, with the state, current count and total under fixed
 			// extra keys; all other states send nothing.
 			if(state == 101)
			{
				intent.putExtra("BR_UNDRM_TYPE", state);
				intent.putExtra("BR_UNDRM_FILTER_CURRENT", current);
				intent.putExtra("BR_UNDRM_FILTER_TOTAL", total);
  				context.sendBroadcast(intent);
			}
		}

	}
}
