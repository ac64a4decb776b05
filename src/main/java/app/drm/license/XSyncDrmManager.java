package app.drm.license;

import app.book.util.Logger;

import com.garvirio.crema.module.common.Const;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.drm.xsync.LicenseType;
import com.talsara.drm.xsync.b;
import com.talsara.drm.xsync.c;
import com.talsara.drm.xsync.d;
import com.talsara.drm.xsync.e;

/**
 * Wraps one b instance, which is created in the constructor and released by closeServer; every
 * other method assumes it is still set.
 */
public class XSyncDrmManager
{
	private b drmServer = null;
	String storagePath;
	String dbPath;
	
	/**
	 * Creates a instance of DRMServer.
	 */
	public XSyncDrmManager()
	{
		Logger.error("XSyncDRMManager", "DRMManager");
		// Storage and the MAStorage.db database both live under the books path. DrmHelper builds
		// the same two paths.
		storagePath = Const.getBooksPath();
        dbPath = Const.getBooksPath() + "/MAStorage.db";
        // The server URL must be set on drmServer before startServer runs, so these three calls
        // keep this order.
        drmServer = new b(storagePath, dbPath);
        
        setServerUrl("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
        startServer();
		// Default timeouts are 7000 download and 3000 sync. fetchLicense raises the download
		// timeout for one retry, then restores these values.
		setTimeouts(7000, 3000);
	}
	
	public c openZipFile(String zipFileName)
	{
		return drmServer.a(zipFileName);
	}
	
	/**
	 * Sets the download and sync timeouts of the DRMServer.
	 */
	public void setTimeouts(int download_timout, int sync_timout) throws NullPointerException
	{
		drmServer.a(download_timout, sync_timout);
	}
	
	/**
	 * Clears the instance of DRMServer from memory.
	 * @return always {@code false}.
	 */
	public boolean closeServer()
	{
		Logger.debug("XSyncDRMManager", "\n___ CLOSE SERVER ___\n");
		
		// This is never set to true, so the method always returns false.
		boolean b = false;
		
		if(drmServer != null)
		{
			Logger.debug("XSyncDRMManager", "-- stop drmServer --");
			drmServer.a();			
		}
		
		// Nulling the field makes a second close call skip the stop call. Any other method called
		// after this will throw NullPointerException.
		drmServer = null;				
				
		Logger.debug("XSyncDRMManager", "\n___ END CLOSE SERVER ___ result: " + b + "\n");
		return b;
	}

	/**
	 * Gets the license: installs it if needed, then checks it once more.
	 * @param drmZipFile DRMZipFile instance created in function 'openDRMZipFile'.
	 * @return {@code true} if the operation succeed; {@code false} otherwise.
	 */
	public boolean getLicense(c drmZipFile, String pid) throws Exception
	{
		boolean b = false;

		// The first pass installs a license when the stored one is not valid, and its result is
		// overwritten. The second pass only re-reads the license, so the return value reflects
		// what is actually stored afterwards.
		b = fetchLicense(drmZipFile, pid, false);
		
		b = fetchLicense(drmZipFile, pid, true);
		
		return b;
	}
	
	/**
	 * When checkOnly is true, this only reports whether the current license data is valid and
	 * never contacts the server.
	 */
	public boolean fetchLicense(c drmZipFile, String pid, boolean checkOnly) throws Exception
	{
		d licenseData = new d();
		// Fills licenseData from the zip file. It is released by licenseData.a() on every path
		// that does not throw.
		drmZipFile.a(licenseData);

		boolean b = isLicenseValid(licenseData);

		if(!b && !checkOnly)
		{
			int returncode = installLicense(drmZipFile, pid);

			// After a non-OK install result, b stays false unless the retry below succeeds.
			if(ErrorCode.E_DRM_OK.swigValue() != returncode) {
				if(ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode.swigToEnum(returncode)) {
					Logger.debug("XSyncDRMManager","Receiving License timed-out! - trying once again");
					
					// Only a download timeout earns a single retry, with a 12000 download timeout.
					// This sets drmServer directly, so the defaults must be restored afterwards.
					drmServer.a(12000, 3000);
					
					if(installLicense(drmZipFile, pid) == ErrorCode.E_DRM_OK.swigValue())
						b = true;
					else
						b = false;
					
					setTimeouts(7000, 3000);
				} else {
					b = false;
				}
			}
		}
		licenseData.a();
		
		return b;		
	}

	/**
	 * Checks License Data.
	 * @param licenseData LicenseData instance got by the installation of customer's license.
	 * @return {@code true} if the operation succeed; {@code false} otherwise.
	 */
	public boolean isLicenseValid(d licenseData)
	{
		LicenseType licenseType = licenseData.f();
		
		boolean b = true;
		Logger.debug("XSyncDRMManager", "checkLicenseData LICENSE TYPE: " + licenseData.f());
		
		switch (licenseType)
		{
			case LICENSE_TERM:
			{
				Logger.debug("XSyncDRMManager", "checkLicenseData Start Date : " + licenseData.g());
				Logger.debug("XSyncDRMManager", "checkLicenseData End Date : " + licenseData.e());
				break;
			}
	
			case LICENSE_UNLIMITED:
			case LICENSE_IS_NOT_DRM_FILE:
			{					
				break;
			}
			default:
			{
				b = false;
			}
		}

		return b;
	}

	/**
	 * Installs the customer's license.
	 * @param drmZipFile DRMZipFile instance created in function 'openDRMZipFile'.
	 * @return {@code ErrorCode.E_DRM_OK} if the operation succeed; another error code otherwise.
	 */

	public int installLicense(c drmZipFile, String pid)
	{
		Logger.debug("XSyncDRMManager", "-- Install License --");

		e licenseResult = new e();
		// The product id is sent as the custom parameter "pid=<pid>". A null pid is sent as
		// "pid=null".
		String customParam = "pid=" + pid;
		
		Logger.debug("XSyncDRMManager", "customParam : " + customParam);

		int ret = drmZipFile.a(licenseResult, customParam);

		if (ErrorCode.E_DRM_OK.swigValue() != ret)
		{
			Logger.debug("XSyncDRMManager", "Return Error code : " + ret + " " + ErrorCode.swigToEnum(ret));
			Logger.debug("XSyncDRMManager", "Server Error code : " + licenseResult.b());
			Logger.debug("XSyncDRMManager", "Server Error Result : " + licenseResult.c());
		}

		// licenseResult is released after its error fields have been logged, so it must not be
		// read after this call.
		licenseResult.a();

		return ret;
	}
		
	/**
	 * Closes the DRMServer instance.
	 */
	public void close()
	{
		closeServer();
	}
	
	/**
	 * Sets the terminal id of user.
	 * @param deviceKey device id.
	 */
	public void setDeviceKey(String deviceKey) throws Exception
	{
		drmServer.b(deviceKey);
	}
	
	/**
	 * Sets the time server url.
	 * @param timeServerUrl DRM time server url.
	 */
	public void setServerUrl(String timeServerUrl) throws NullPointerException
	{
		drmServer.c(timeServerUrl);
	}
	/**
	 * Starts the server with the configured time server.
	 * @return {@code true} if the operation succeed; {@code false} otherwise.
	 */
	public boolean startServer() throws NullPointerException
	{
		return drmServer.b();
	}
	
	/**
	 * Sets the ID of user.
	 * @param userId userId.
	 */
	public void setUserId(String userId) throws Exception
	{		
		drmServer.d(userId);
	}

	/**
	 * The server is also closed when this object is garbage-collected. That is harmless after an
	 * explicit close, because closeServer checks for null.
	 */
	@Override
	protected void finalize()
	{
		close();
	}
}
