/*
 * Groups static helpers for the reader: rotation based on preferences, storing the store id, the
 * device serial and vendor, book deletion, and a purchase-list freshness check. Several methods
 * share one preference file named "pref": setIntentStore writes the "store_id" key that getStoreId
 * later reads, and CheckEpubRotate reads a rotation flag from the same file. onDelete removes a
 * book in a fixed order: its database row, its files, its annotations, its config file and its PDF
 * thumbnails. It then removes the title-level row once no books with the same product code remain.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.lanbevia.runaengine.common.BDBUtil;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.utilPdfThumNail;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.Yes24API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cremaUtils {

    /**
     * Preference keys for the rotation flag of each content format; only the EPUB key is read in
     * this class.
     */
    public static final String KEY_ROTATION_CPUB = "KEY_ROTATION_CPUB";
    public static final String KEY_ROTATION_EPUB = "KEY_ROTATION_EPUB";
    public static final String KEY_ROTATION_PDF = "KEY_ROTATION_PDF";
    public static final int FILE_ERROR = 0;
    public static final int FILE_IS_OK = 1;
    public static final int ALREADY_ADDED = -1;


		/**
		 * 시리얼정보를 가져오기 위함
		 */
		public static String getDeviceSerial() {
			new Build();
			return Build.SERIAL;
		}

		/**
		 * The context must be an Activity, or the cast throws. If the flag is absent it defaults
		 * to false, so the screen is locked to portrait.
		 */
		public static void CheckEpubRotate(Context context) {
			if (JHPreferenceManager.getInstance(context, "pref")
					.getBoolean(KEY_ROTATION_EPUB, false)) {
				// When Utils.isGrande is set, the screen turns to reverse landscape instead of
				// normal landscape.
				if (Utils.isGrande) {
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		public static void setIntentStore(Intent intent, Context context) {

			String store_id = "";

			store_id = getVendor(context);

			Log.i("park", "----setIntentStore-----" + store_id);
			// The store id is saved only when the vendor setting is non-empty, so a value saved
			// earlier is kept if the setting is missing.
			if (!TextUtils.isEmpty(store_id)) {
				JHPreferenceManager
						.getInstance(context, "pref")
						.setString("store_id", store_id);
			}

		}

		/**
		 * Returns whatever setIntentStore last saved under "store_id".
		 */
		public static String getStoreId(Context context) {
			return JHPreferenceManager.getInstance(context, "pref").getString(
					"store_id");
		}

		//------------------------------------------------------------
		// 목록의 높이를 설정한다.
		//------------------------------------------------------------
		public float setListHeight(Context context) {

			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());

		}

		//설정파일에서 벤더명을 얻는다.
		public static String getVendor(Context context) {
			// Reads the system setting "device_vendor"; the result can be null when the setting is
			// absent, and setIntentStore handles that through TextUtils.isEmpty.
			return Settings.System.getString(context.getContentResolver(),	"device_vendor");
		}

		/**
	     * delete book info
	     * @param bookinfo
	     * @param dbHelper
	     * @param context
	     */
	    public static void onDelete(BookInfo bookinfo, DBHelper dbHelper, Context context){
	            

	            // The config file path is built from the store's base config directory and the
	            // book's uniqueId. It is computed before any deletion, using fields of the passed
	            // BookInfo.
	            File filedir = new File(BDBUtil.CheckAndBaseConfigPath(context, bookinfo.storeId)+File.separator, bookinfo.uniqueId+".cfg");
	            Log.d("redpig", "===== filedir : " + filedir);
	            // The row is removed first, so the count query below no longer sees this book.
	            dbHelper.deleteBookInfo(bookinfo.storeId, bookinfo.userNo, bookinfo.ebookCode, bookinfo.productCode, bookinfo.sellerOrderCd, bookinfo.saleType);
	            Utils.DeleteBook(bookinfo);
	            dbHelper.forceDeleteBookAnnotationAll(bookinfo.ebookId, bookinfo.storeId);
	            
	            if(filedir.exists()) filedir.delete();
	            
	            //PDF 일 경우 pdf 썸네일 삭제 
	            if(bookinfo.contentsType != null ){
	                // Thumbnails are removed only for the "PDF" and "PDF_KPC" content types; a
	                // null type skips this step.
	                if(bookinfo.contentsType.equals("PDF") || bookinfo.contentsType.equals("PDF_KPC") ){
	                    utilPdfThumNail.deleteThumNailAll(bookinfo);
	                }
	            }
	            
	            //삭제한 후 동일한 타이틀코드에 해당하는 책들의 라스트 리드 데이터를 찾음
	            //해당하는 책이 없을 경우 타이틀컬럼도 삭제
	            if(dbHelper.selectSetBookInfoPage(bookinfo.productCode, "lastReadDate", 0, 0, "", 0, bookinfo.sellerOrderCd, bookinfo.saleType).size() == 0 &&  (bookinfo.productType != null && !bookinfo.productType.equals(Integer.toString(0)) ) ){
	                // This runs only when the query finds no books left for this productCode,
	                // sellerOrderCd and saleType, and productType is non-null and not "0". The
	                // title-level rows go, and annotations and the cfg file are cleared again.
	                dbHelper.deleteBookInfoUseProductCode(bookinfo.productCode, bookinfo.sellerOrderCd, bookinfo.saleType);
	                dbHelper.forceDeleteBookAnnotationAll(bookinfo.ebookId, bookinfo.storeId);
	                final File file = new File(BDBUtil.CheckAndBaseConfigPath(context, bookinfo.storeId)+File.separator+bookinfo.uniqueId+".cfg");
	                if(file.exists()) file.delete();
	            }
	        
	    }
	   
	    /**
	     * Answers whether the server holds a newer order than the first purchase row saved locally
	     * for the current account. Both values are parsed with the same "yyyy-MM-dd HH:mm:ss"
	     * pattern.
	     */
	    public static boolean isNewPurchaseListExist(String productCode, DBHelper dbHelper) {
	        try {
	            //날짜 체크에 따라 이용내역 조회 업데이트 
	            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            final Date latestDate = sdf.parse(Yes24API.GetLasteBookOrderNo(productCode));
	            final ArrayList<PurchaseInfo> list = dbHelper.selectPurchaseInfo(CremaAccountManager.getInstance().getYes24UserInfo().userNo
	                    , "orderDate", null, false, false, null);
	            // With no local purchases, any order on the server counts as new.
	            if( list == null || list.size() == 0){
	                return true;
	            } else {
	                final Date localdate = sdf.parse(list.get(0).orderDate);
	                // compareTo is positive only when the server date is strictly later, so equal
	                // timestamps return false.
	                final int val = latestDate.compareTo(localdate);
	                return val>0;
	            }
	            
	        } catch(Exception e){
	            // Any failure, such as a parse error, a null date string or a missing account, is
	            // logged and reported as "not new".
	            Log.e("yes24", e.toString());
	            return false;
	        }
	    }
	    
	    
	    /**
	     * Copies a raw resource into the file f in 1024-byte chunks; exceptions are only logged.
	     */
	    private static void fileWrite(int resourceId, File f, Context context) {
	        try {
	            InputStream in = context.getResources().openRawResource(resourceId);
	            OutputStream out = new FileOutputStream(f);
	    
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of stream, which ends the loop.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	            out.close();
	            in.close();
	        } catch (Exception e) {
	            android.util.Log.e("cremaUtils_fileWrite Exception:",e.toString());
	        }
	    }
}
