/*
 * Opens a downloaded book's DRM in the background and reports the usable content path to a
 * callback on the main thread. initDrm queues a task on a single-thread executor, and the task
 * picks a scheme by drmType. "1" asks the EPUB DRM helper for a root path, "2" decrypts and unzips
 * into the extract folder, and "3" decrypts with the Talsara helper. Any other type returns the
 * saved file path unchanged. success and fail post to the main looper and do nothing if no
 * callback is set at that moment.
 */
package com.garvirio.crema.lunar.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevia.UnDrmHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.drm.lwd.Talsara25DRMHelper;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.ZipUtils;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrmManager {
	 /**
	  * One worker thread, so queued books are processed one at a time in submission order.
	  */
	 private ExecutorService executor = Executors.newFixedThreadPool(1);
	 private Handler uiThreadHandler;
	 private final static String Tag = "DrmManager";
	 
	 private DrmCallback callback;
	 
	 /**
	  * Read when a result is posted, not when the task is queued; set it before initDrm to avoid
	  * losing the result.
	  */
	 public void setCallback(DrmCallback callback) {
		this.callback = callback;
	}
	   
	public interface DrmCallback{
		public void onSuccess(String filePath);
		public void onFail(String message, int code);
	}
	 
	public DrmManager() {
		uiThreadHandler = new Handler( Looper.getMainLooper());
	}
	 
	/**
	 * Returns immediately; the outcome arrives only through the callback.
	 */
	public void initDrm(BookInfo bookInfo, UnDrmHelper drmHelper, Context context){
		DrmTask task = new DrmTask(context, bookInfo, drmHelper);
		executor.execute(task);
	}
	
	 class DrmTask implements Runnable{
		 private BookInfo bookInfo;
		 private UnDrmHelper drmHelper;
		 private final Context context;
		 
		 public DrmTask(Context context, BookInfo bookInfo, UnDrmHelper drmHelper){
			 // Keeps the application context, so a queued task holds no reference to the caller's
			 // short-lived context.
			 this.context = context.getApplicationContext();
			 this.bookInfo = bookInfo;
			 this.drmHelper = drmHelper;
		 }
		 
		 @Override
		 public void run(){
			 Context context = this.context.getApplicationContext();
			 String filePath = bookInfo.savePath;
			 Log.d(Tag, "===== drmType :" + bookInfo.drmType);
			 Log.d(Tag, "===== savepath :" + filePath);
			 if(bookInfo.drmType.equals("1")){

				 //EPUB DRM PROCESS
				drmHelper.setContext(context);
				drmHelper.setDeviceID( DeviceUUID.getDeviceId() );
				
				// A result of 0 means success. Any other value is cast to int for the fail code,
				// which keeps only its low 32 bits.
				long drmmResult = drmHelper.initBook( filePath, "EPUB", NetworkUtil.isNetworkStat(context), false);
				Log.d(Tag, "===== drmmResult: " + Long.toHexString(drmmResult)+ " / " + drmmResult);
				if(drmmResult == 0L){
					String drmBookPath = drmHelper.getRootContentPath();
					Log.d(Tag, "===== drmBookPath: " + drmBookPath);
					success(drmBookPath);
				}else {
					fail("error", (int) drmmResult);
				}
			 }else if(bookInfo.drmType.equals("2")){
			 //KPC DRM PROCESS
				Log.d(Tag, "===== : KPC : "+bookInfo.drmType);
			      
			        String _DEVICE_ID = DeviceUUID.getDeviceId();
			        // Hyphens are stripped before the id is used as the decryption key, so "ab-cd"
			        // becomes "abcd".
			        String deviceID = _DEVICE_ID.replaceAll("-","");
			        
               	 	File drmFile = new File(filePath);
               	 	Log.d(Tag, "===== drmFile :" + drmFile.exists());
               	 	Log.d(Tag, "drmFile : " + drmFile);
               	 	Log.d(Tag, "deviceKey : " + deviceID);
               	    try {
		    			String extractPath = bookInfo.getExtractPath();
		    			File extractedZipDir = new File(extractPath);
		    			// Decrypting and unzipping happen only when the extract folder is missing;
		    			// an existing folder is reused as is. Decryption errors report -1 and
		    			// other exceptions report -2.
		    			if (!extractedZipDir.exists()) {
		    				XSyncContent xsc = new XSyncContent(drmFile, deviceID);
		    				ZipUtils.unzip(xsc.getInputStream(context), extractedZipDir, false);
		    			}
		    			success(extractPath);
		    		} catch (XSyncException e) {
		    			e.printStackTrace();
		    			fail("XSyncException", -1);
		    		}catch(Exception e){
		    			e.printStackTrace();
		    			fail("Exception", -2);
		    		}

			 }else if("3".equals(bookInfo.drmType)){
				 String path = bookInfo.getExtractPath();
				 String userNo = bookInfo.userNo;
				 String maSpId = bookInfo.maSpId;
				 String ebookCode = bookInfo.ebookCode;
				 String maLicenseId = bookInfo.maLicenseId;

				 Talsara25DRMHelper helper = new Talsara25DRMHelper();
				 String output = helper.unDrmFile( userNo, maSpId, ebookCode, maLicenseId, filePath , path);

				 // A null output path from the helper is the only failure signal here, reported as
				 // -1000.
				 if(output != null){
					 success(output);
				 }else{
				 	fail("error", -1000);
				 }
			 }else{

				 // Unprotected types need no processing; the stored file path is used directly.
				 success(filePath);
			 }
		 }
	 }
	 /**
	  * Posts to the main thread so the callback can touch UI even though the task runs on the
	  * executor thread.
	  */
	 private void success(final String rootPath){
		 if(null != callback){
		     uiThreadHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	callback.onSuccess(rootPath);
				}
		     });
		 }
	 }
	 
	 private void fail(final String message, final int errorCode){
		 if(null != callback){
			 uiThreadHandler.post(new Runnable() {
			        @Override
			        public void run() {
			        	callback.onFail(message, errorCode);
					}
			 });
		 }
	 }
}
