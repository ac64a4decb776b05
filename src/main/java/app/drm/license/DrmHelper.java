/*
 * Opens a DRM-protected book package, secures its license and writes the decrypted entries to a
 * folder. decryptAndExtract sets the device key and user id on a new XSyncDrmManager and opens the
 * package. It re-headers the package when asked, then calls getLicense. Only a granted license
 * leads to extractZip, which writes every entry under extractPath and returns that path. Each
 * failing step returns null instead of throwing.
 */
package app.drm.license;

import app.book.util.DeviceId;
import app.book.util.Logger;

import com.garvirio.crema.module.common.Const;
import com.talsara.drm.xsync.c;
import com.talsara.drm.xsync.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrmHelper {
	private String logTag = "Markany25DRMHelper";
	
	private String getDeviceKey()
	{
        // Needs DeviceId.initDeviceId to have run first. A null id throws here, and
        // decryptAndExtract catches that and returns null. An id like "1234-abcd" becomes the key
        // "1234abcd".
        return DeviceId.getDeviceId().replace("-", "");
	}
	
	//zip 압축 풀기 
		    
	private String extractZip(String epubPath, c zipFile)
	{

		File root = null;
	
		int rtn = zipFile.c();	
	
		Logger.debug(logTag,"getAllEntriesCounts : "+rtn);
		
		// A negative count from c() aborts extraction. Otherwise the count sizes the array that
		// a(entryList) fills with entry names.
		if(rtn<0)
		{
			return null;
		}
		  
		String[] entryList = new String[rtn];
	
		zipFile.a(entryList); 
			
		Logger.debug(logTag, "decompressing all entries");
			
		root = new File(epubPath);
		// File.delete removes an existing folder only when it is empty; mkdirs then makes sure the
		// root exists.
		if(root.exists()){
			root.delete();
		}
		
		root.mkdirs();
		
		for( int i=0; i<rtn ; i++){
			
			String fileName = entryList[i];
			
			Logger.debug(logTag, "entryName ["+i+"]["+fileName+"]");
			
			// A null name, or a name below that resolves outside root, stops extraction with null.
			// Entries already written stay in place.
			if(fileName == null) 
			{
				return null;
		
			} 
			
			//파일생성
			File newFile = new File(epubPath+ "/" + fileName);				

			if(!isWithin(root, newFile))
			{
				return null;
			}

			// Names ending in "/" are directory entries and only create folders.
			if(true == fileName.endsWith("/")){
				newFile.mkdirs();
			}else{
			
				File dirFile = newFile.getParentFile();
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				
				//파일압축풀기
				int uncomp_len = zipFile.a(fileName);
						
				// The buffer is sized from a(fileName) and filled by a(fileName, buf), and the
				// read size is only logged. Write errors are printed, and extraction continues
				// with the next entry.
				byte[] uncomp_buf = new byte[uncomp_len];
				
				int readSize = zipFile.a(fileName, uncomp_buf);
				Logger.debug(logTag, "readLen["+readSize+"]");
				
				FileOutputStream fos = null;
				try{
					fos = new FileOutputStream(newFile);
						
					fos.write(uncomp_buf);	
					fos.close();	
							
				}catch (IOException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}	
			}
		}
		
		logFileTree(root);
		
		return epubPath;
	}
	
	private boolean isWithin(File base, File file)
	{
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			// If a canonical path cannot be resolved, the entry counts as outside and is refused.
			return false;
		}
	}
	
	private void logFileTree(File file)
	{
		if ( !file.isDirectory() )
	    {
			Logger.debug(logTag, "child : " + file.getAbsolutePath());
	    }
	    else
	    {
			Logger.debug(logTag, "directory : " + file.getAbsolutePath());
	        for ( String child : file.list() )
	        {
	        	logFileTree( new File(file, child) );
	        }
	    }
	}
	
	public String decryptAndExtract( String userId, String spid, String cid, String pid, String drmFilePath, String extractPath ) {
		XSyncDrmManager drmManager = new XSyncDrmManager();
		
		String storagePath = Const.getBooksPath();
		String dbPath = Const.getBooksPath() + "/MAStorage.db";
		
		try {
			String deviceKey = getDeviceKey();
	
			Logger.debug( logTag, "DRMManager deviceKey : " + deviceKey);
			Logger.debug( logTag, "DRMManager userId : " + userId);
			
			// 2. setDeviceKey
			drmManager.setDeviceKey( deviceKey );
			
			// 3. setUserId
			drmManager.setUserId(userId);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "deviceKey or UserId setting is failed" );
			return null;
		}
		
		Logger.debug( logTag, "drmServer.OpenZipFile()" );
		c drmZipFile = drmManager.openZipFile( drmFilePath );
	
		if( null == drmZipFile) {
			Logger.debug(logTag, "DRMManager ReHeader drmZipFile : " + drmZipFile);
			return null;
		}
		
		// 6. needReHeader
		
		Logger.debug(logTag, "cuurent license");
		d licenseData = new d();
		// The license data read here is only logged; the decision on validity is made later, in
		// getLicense.
		drmZipFile.a(licenseData);
		
		Logger.error( logTag,  "getCID : "			 + licenseData.b());
		Logger.error( logTag,  "getUID : "			 + licenseData.h());
		Logger.error( logTag,  "getDomain : "		 + licenseData.d());
		Logger.error( logTag,  "getDeviceKey : "	 + licenseData.c());
		
		Logger.debug( logTag, "drmZipFile.NeedReHeader()" );
		if( drmZipFile.b() )
		{	
			Logger.debug( logTag, "DRMManager ReHeader spid : " + spid );
			Logger.debug( logTag, "DRMManager ReHeader cid : " + cid );
			
			// 7. reHeader
			int reheaderRet = drmZipFile.a(spid, cid);
			// The re-header result is logged but not checked, so extraction still depends only on
			// getLicense.
			Logger.debug( logTag, "reheaderRet: " + reheaderRet );
			
		}

		Logger.debug( logTag, "getLicense()" );
		if(null != drmZipFile) {
			boolean license;
			try {	
				Logger.debug( logTag, "DRMManager GetLicense pid : " + pid );
				license = drmManager.getLicense( drmZipFile, pid );
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			if( true == license)
			{
				String ret2 = extractZip( extractPath, drmZipFile );
				return ret2;
			}
	
		} 
		
		return null;
	}
}
