/*
 * Static helpers for an e-book reader app, grouped into text and number formatting, date parsing
 * and formatting, file and book cleanup, device-model detection, rental-period checks and screen
 * or keyboard tweaks. checkCrema reads Build.MODEL once and sets the static device flags, and
 * later calls read those flags, such as isOnyx, isTTSAvailable, isUsingCoverImage and
 * isOnlySoundAvailable. If checkCrema has not run, every flag is false and those checks answer as
 * if no listed model was found. Most formatting and date methods catch parse errors, log them and
 * return an empty string, false or a fallback message instead of throwing.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.security.Base64;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.radaee.viewlib.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

public class Utils{

	public static final String tag = Utils.class.getSimpleName();
	
	/**
	 * Shared date patterns. DATE_FORMAT_RENT ends in Z, so it reads and writes numeric offsets
	 * such as "+0000"; the download and contents-mod patterns differ only by milliseconds, which
	 * isUpdateContents relies on when parsing each side.
	 */
	public static final String DATE_FORMAT_RENT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String DATE_FORMAT_DOWNLOAD_DATE = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_LAST_READ_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT_BOOK_CLUB_DATE = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DATE_FORMAT_ORDER_DATE = "yyyy-MM-dd hh:mm:ss";
	public static final String DATE_FORMAT_CONTENTS_MOD_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT_PURCHASE_LIST_BUY = "yyyy.MM.dd";  //	2011.11.11
	public static final String DATE_FORMAT_PURCHASE_LIST_RENT = "yyyy.MM.dd HH:mm";  //	2011.11.11 11:11

	/**
	 * With no fraction digits in the pattern, formatting rounds to a whole number with
	 * DecimalFormat's default HALF_EVEN rounding, so 12.6 becomes "13" and 12.5 becomes "12".
	 */
	public static final DecimalFormat METER_FORMAT = new DecimalFormat("####");
	
	/**
	 * Device flags that checkCrema sets. The feature checks further down read them, and nothing in
	 * this class clears them.
	 */
	public static boolean isShine = false; 
	public static boolean isTouch = false; 
	public static boolean isCARTA = false; 
	public static boolean isSound = false;
	public static boolean isGrande = false; 
	public static boolean isExpert = false; 
	public static boolean isSoundUp = false; 
	public static boolean isCartaG = false; 
	public static boolean isCartaPlus = false; 
	public static boolean isLine = false; 
	public static boolean isPaper = false; 
	public static boolean isPaperLite = false; 
	
	public static boolean allDebugDisplay = false;
    public static boolean is19BanGlobal = false;
	
	/**
	 * Fallback values that getAppVersion and getPackageName return when they are given a null
	 * context.
	 */
	public static String versionName = null;
	public static String packageName = null;

    /**
     * Checks only that the path exists; it does not check that the path is a regular file or a
     * readable image.
     */
    public static boolean checkLogoImageFile(String filePath) {
        File image = new File(filePath);
        return image.exists();
    }

	/**
	 * Always uses the long toast duration.
	 */
	public static void showToast(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	
	public static Uri getUriToPath(Context mContext, Uri uri) {
		
		// Looks up the file-system path behind a content Uri by reading the MediaStore DATA column
		// of the first row. It returns null when the query gives no cursor, when the column is
		// missing or when there are no rows.
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if(cursor == null)
			return null;
		Uri nextUri = null;
		int column = cursor.getColumnIndex(Images.Media.DATA);
		// moveToNext on a fresh cursor moves to the first row, so only that row is read.
		if(column >= 0 && cursor.moveToNext()) {					
			String path = cursor.getString(column);
			nextUri = Uri.fromFile(new File(path));					
		}
		cursor.close();
		
		return nextUri;
	}

	
	
	public static MyProgressDialog startProgress(Context context, String message, boolean cancelable) {
        // The fourth argument requests an indeterminate progress display with no title.
        return MyProgressDialog.show(context, null, message, true, cancelable);
    }
	
	public static void dismissProgress(MyProgressDialog dialog) {
		// Null-safe, and it dismisses only a dialog that is currently showing, so calling it twice
		// or with a dialog that was never shown does nothing.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * shows soft keyboard
	 * @param mContext
	 * @param to focused view
	 */
	public static void showInputFrom(Context mContext, View to) {
		// Passing 0 as flags requests the keyboard with no extra show mode; the view should
		// already have focus for the request to take effect.
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(to, 0);
	}
	
	/**
	 * hide soft keyboard
	 * @param mContext
	 * @param from focused view
	 */
	public static void hideInputFrom(Context mContext, View from) {
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of whatever window the view is attached to; a detached view gives a
		// null token and nothing is hidden.
		mgr.hideSoftInputFromWindow(from.getWindowToken(), 0);
	}
	
	public static String getBase64encode(String st){
		// String.getBytes uses the platform default charset, so the encoded bytes depend on it;
		// the byte[] overload avoids that conversion.
		return new String(Base64.encode(st.getBytes()));
	}
	public static String getBase64encode(byte[] childs){
		return new String(Base64.encode(childs));
	}
	
	public static String getBase64decode(String encodeStr){
		
		// The decoded bytes are turned into a String with the default charset, so binary payloads
		// should use getBase64decode_bytes instead.
		return new String(Base64.decode(encodeStr.toCharArray()));
	}
	public static String getBase64decode(byte[] encodeStr){
		return new String(Base64.decode(new String(encodeStr).toCharArray()));
	}
	public static byte[] getBase64decode_bytes(String encodeStr){
		return Base64.decode(encodeStr.toCharArray());
	}
	
	public static String getURLEncode(String encodeSt){
		String encode = null;
		
		try {
			// Form-style encoding as URLEncoder does it: a space becomes "+" and non-ASCII
			// characters become UTF-8 percent escapes. null is returned only if the catch is
			// taken.
			encode = URLEncoder.encode(encodeSt,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode;
	}
	
	public static String getURLDecode(String encodeSt){
		String decoded = null;
		try {
			// Reverses getURLEncode, turning "+" back into a space. A malformed escape throws
			// IllegalArgumentException, which this catch does not handle.
			decoded = URLDecoder.decode(encodeSt,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}
	
	public static String getAppVersion(Context context) {
		String version = null;

		try {
			// Reads versionName from the installed package info. Both caught exceptions are
			// swallowed, so a lookup failure gives null rather than a crash.
			if(context != null)
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			else
				version = Utils.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e){
		}
		return version;

	}

	public static String getPackageName(Context context) {
		String name = null;

		try {
			// Same lookup as getAppVersion, returning packageName; a null context falls back to
			// the static packageName field.
			if(context != null)
				name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			else
				name = Utils.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
		}
		return name;

	}
	
	public static String getIplanFormat(int value) {
		String formatStr = "";
		long n = value;
		try {
			// The "00" pattern pads to at least two digits without cutting longer values: 7 gives
			// "07" and 123 gives "123".
			DecimalFormat df = new DecimalFormat("00");
			formatStr = df.format(n);
			
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return formatStr;
	}
	
	
	public static String getIplanFormat(String value) {
		String formatStr = "";

		try {
			// Parses the text first, so "5" gives "05", while a non-numeric or null input is
			// logged and returns "".
			long n = Long.parseLong(value);
			DecimalFormat df = new DecimalFormat("00");
			formatStr = df.format(n);
			
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return formatStr;
	}
	
	public static String toTimeCountFormat(int value) {
		
		String formatStr = "00:00";
		long n = value;
		try {
			// The pattern needs four integer digits with a grouping size of two, and each comma is
			// then turned into a colon: 5 gives "00,05" and then "00:05", 125 gives "01:25", and
			// 12345 gives "1:23:45".
			DecimalFormat df = new DecimalFormat("00,00");
			formatStr = df.format(n);
			formatStr = formatStr.replace(",", ":");
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return formatStr;
	}
	
	
	public static String toDecimalFormat(String value) {
		String formatStr = "";

		try {
			long n = Long.parseLong(value);
			// Groups by thousands using the default locale's separator, so 1234567 gives
			// "1,234,567"; non-numeric or null text returns "".
			DecimalFormat df = new DecimalFormat("###,###,###");
			formatStr = df.format(n);
			
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return formatStr;
	}
	
	public static String toDecimalFormat(int value) {
		String formatStr = "";
		long n = value;
		try {
			DecimalFormat df = new DecimalFormat("###,###,###");
			formatStr = df.format(n);
			
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return formatStr;
	}
	

	
	
	/**
	 * Formats a phone number as digit groups joined by dashes, keeping a leading zero. value must
	 * not be null, because replaceAll runs before the try block.
	 */
	public static String toPhoneFormat(String value){
		
		String returnVal = "";
		
		value = value.replaceAll("-", "");
		
		try{
            // parseLong drops leading zeros, so "01012345678" becomes 1012345678, and the zero is
            // added back at the end.
            long number = Long.parseLong(value);
            DecimalFormat decimalFormat = null;
            // DecimalFormat applies only the interval after the last comma, so all three patterns
            // group by four from the right. For example, "0212345678" (ten digits) gives
            // "2,1234,5678", then "2-1234-5678" and finally "02-1234-5678".
            if (value.length() <= 8) {
                decimalFormat = new DecimalFormat("####,####");

            } else if (value.length() <= 10) {
                decimalFormat = new DecimalFormat("###,###,####");

            } else if (value.length() > 10) {
                decimalFormat = new DecimalFormat("####,####,####");

            }
            returnVal = decimalFormat.format(number);
            returnVal = returnVal.replace(",", "-");
            // This checks the dash-free input, so exactly one zero is added back whenever the
            // input starts with "0".
            if (value.startsWith("0")) {
                returnVal = "0" + returnVal;
            }
		}catch(Exception e){
			Log.e(tag, "toPhoneFormat", e);
		}
		return returnVal;
	}

    /**
     * Masks the middle two groups of a 16-digit number. "1234567812345678" is grouped as
     * "1234-5678-1234-5678"; start is "-5678-" (indices 4 to 10) and end is "-1234-" (indices 9 to
     * 15). Each replace rewrites every occurrence of its group, which gives "1234-****-****-5678".
     */
    public static String toCardNoFormat(String value) {

        String returnVal = "";
        try {
            long number = Long.parseLong(value);
            DecimalFormat decimalFormat = new DecimalFormat("####,####,####,####");
            returnVal = decimalFormat.format(number);
            returnVal = returnVal.replace(",", "-");
            String start = returnVal.substring(4, 10);
            String end = returnVal.substring(9, 15);

            returnVal = returnVal.replace(start, "-****-");
            returnVal = returnVal.replace(end, "-****-");

        } catch (Exception e) {
            Log.e(tag, "toCardNoFormat", e);
        }
        return returnVal;
    }

    public static String toPrivateNoFormat(String value) {

        String returnVal = "";
        try {
			returnVal = value;

            // Masks the four characters that sit four to eight places from the end. For example,
            // "01012345678" gives "010****5678". replace rewrites every matching run, and an input
            // shorter than eight characters throws and returns "".
            String temp = returnVal.substring(value.length()-8, value.length()-4);
            returnVal = returnVal.replace(temp, "****");
		} catch (Exception e) {
			Log.e(tag, "toPrivateNoFormat", e);
			returnVal = "";
		}
		return returnVal;
	}

    public static String toJuminNoFormat(String value) {

        String returnVal = "";
        try {

            // Masks the last seven characters: "9001011234567" gives "900101*******". Inputs
            // shorter than seven characters throw inside the try and return "".
            String temp = value.substring(value.length()-7, value.length());
            returnVal = value.replace(temp, "*******");

        } catch (Exception e) {
            Log.e(tag, "toJuminNoFormat", e);
        }
        return returnVal;
    }

    public static String toPhoneNoFormat(String value) {

        String returnVal = "";
        try {

            // Masks the last four characters by replacing every occurrence of that 4-character
            // run, so "01012345678" gives "0101234****".
            String temp = value.substring(value.length()-4, value.length());
            returnVal = value.replace(temp, "****");

        } catch (Exception e) {
            Log.e(tag, "toPhoneNoFormat", e);
        }
        return returnVal;
    }


    public static String toDateFormat(String value){

		String dateFormatStr = "";
		
		try{
			
			// Turns a 14-digit timestamp into "yyyy-MM-dd HH:mm:ss" form. SimpleDateFormat is
			// lenient by default, so out-of-range fields roll over instead of failing, and
			// trailing characters after the pattern are ignored.
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formatter.parse(value);
			dateFormatStr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
						
		}catch(Exception e){
			Log.e(tag, "toDateFormat", e);
		}
		
		return dateFormatStr;
	}
	
	public static String DateFormatChanger(String value, String inputFormat, String outputFormat){
		String FormatedDate = "";
		try {
			// Generic version of toDateFormat: the input is parsed with inputFormat and written
			// out with outputFormat, both in the default time zone. Any failure, including a bad
			// pattern, returns "".
			DateFormat formatter = new SimpleDateFormat(inputFormat);
			Date date = formatter.parse(value);
			FormatedDate = (new SimpleDateFormat(outputFormat)).format(date);
		} catch (Exception e) {
			Log.e(tag, "toDateFormat", e);
		}
		return FormatedDate;
	}
	
	public static String toDateFormat2(String value){
		
		String dateFormatStr = "";
		
		try{
			
			// Same parse as toDateFormat, but the output drops the year and seconds ("MM-dd
			// HH:mm").
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formatter.parse(value);
			dateFormatStr = (new SimpleDateFormat("MM-dd HH:mm")).format(date);			
			
		}catch(Exception e){
			Log.e(tag, "toDateFormat2", e);
		}
		
		return dateFormatStr;
	}
	
	/**
	 * Puts a dot between every character: "123" gives "1.2.3", a single character comes back
	 * unchanged and "" gives "".
	 */
	public static String toDottedVersionFormat(String value) {
		StringBuilder version = new StringBuilder();
		int strLen = value.length();


		int index = 0;
		while (index < strLen) {
			String str = value.substring(index, index+1);
			// The last character gets no trailing dot, so the result never ends with ".".
			if (index == strLen - 1) {
				version.append(str);
			} else {
				version.append(str).append(".");
			}
			index++;
		}
		return version.toString();
	}
	
	public static String formatDateTimeToString(long millis) {
		// Formats in the device's default time zone; see getTimeStamp for the UTC form.
		Date date = new Date(millis);
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
	}
	public static String formatDateTimeToString(Date date) {
		
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
	}
	
	public static String formatTodayToSimpleString(long millis) {
		Date date = new Date(millis);
		return (new SimpleDateFormat("yyyy-MM-dd")).format(date);
	}
	/**
	 * Reduces a 14-digit timestamp to "yyyy-MM-dd", or returns "" if it cannot be parsed.
	 */
	public static String formatTodayToSimpleString(String value) {
		String dateFormatStr = "";
        try {
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = formatter.parse(value);
            dateFormatStr = (new SimpleDateFormat("yyyy-MM-dd")).format(date);

        } catch (Exception e) {
            Log.e(tag, "toCardNoFormat", e);
        }
        return dateFormatStr;
    }

	public static String formatDateTimeToNospaceString(long millis) {
		Date date = new Date(millis);
		// Produces the same 14-digit layout that toDateFormat and
		// formatTodayToSimpleString(String) parse back.
		return (new SimpleDateFormat("yyyyMMddHHmmss")).format(date);
	}
	public static String formatDateTimeToNospaceString(Date date) {
		return (new SimpleDateFormat("yyyyMMddHHmmss")).format(date);
	}

	public static String formatTodayToNospaceSimpleString(long millis) {
		Date date = new Date(millis);
		return (new SimpleDateFormat("yyyyMMdd")).format(date);
	}
	
	public static String formatDateString(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
	

	/**
	 * Reports whether any of the first 20 running tasks has a top activity whose class name
	 * contains this app's package name. On newer platform versions getRunningTasks may return only
	 * the caller's own tasks.
	 */
	public static boolean checkAppRunning(Context context) {
		boolean ret = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> ar = am.getRunningTasks(20);

		String packageName = context.getPackageName();

		for (int i = 0; i < ar.size(); i++) {
			String className = ar.get(i).topActivity.getClassName();
			if (className.contains(packageName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static String readText(android.content.Context context, String url)
            throws java.io.IOException {
        // Reads a whole asset into memory as a String using the default charset. The buffer is
        // sized by available() and filled with a single read call.
        java.io.InputStream stream = context.getAssets().open(url);
        int size = stream.available();
        byte[] buffer = new byte[size];
        stream.read(buffer);
        stream.close();
        return new String(buffer);
    }
	
	/****
     * 카운트 표시 변환 (100 이상은 99+)
     *
     * @param count
     * @return
     */
    public static String cutCountText(String count) {
        // A number of 100 or more becomes "99+". Anything below 100, including negative numbers,
        // and any non-numeric text is returned unchanged.
        try {
            int num = Integer.parseInt(count);
            if (num >= 100)
                return "99+";
        } catch (java.lang.NumberFormatException e) {
        }

        return count;
    }
	
    public static String getTimestempFormat(){
    	
    	String stamp = null;
    	// Current local time in the same 14-digit layout as formatDateTimeToNospaceString.
    	SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date today = Calendar.getInstance().getTime();
		stamp = formatDate.format(today);
    	return stamp;
    }
    
    public static void DeleteBook(BookInfo bookInfo) {
		// Book types "2" and "3" keep an extracted copy, so both savePath and the extract path are
		// removed. Other types remove savePath plus the original and UNDRM copies. drmType must
		// not be null, because equals is called on it.
		if (!bookInfo.drmType.equals("2") && !bookInfo.drmType.equals("3"))
		{
			Utils.DeleteDir(bookInfo.savePath);
            if(bookInfo.contentsType != null) {
                Utils.DeleteUndrmOrgFile(bookInfo);
            }
		}
		else
		{
			Utils.DeleteDir(bookInfo.savePath);
			Utils.DeleteDir(bookInfo.getExtractPath());
		}
		// The per-book config file is named from uniqueId plus the config extension in the config
		// folder; it is deleted only if it exists.
		File file = new File(com.garvirio.crema.module.common.Const.EPUB_CONFIG_DIR, bookInfo.uniqueId + com.garvirio.crema.module.common.Const.EPUB_CONFIG_EXT);
		if(file.exists())
			file.delete();
		
		// Thumbnail and cover files are found by hashing their URLs into the thumbnail folder, so
		// the same hash helper must be used when they are saved.
		file = new File(SharedPath.generateHashPathFromDir(bookInfo.thumbnailUrl, Const.getThumbnailPath()));
		
		if(file.exists())
			file.delete();
		if(!TextUtils.isEmpty(bookInfo.coverUrl)) {
			file= new File(SharedPath.generateHashPathFromDir(bookInfo.coverUrl, Const.getThumbnailPath()));
			
			if(file.exists())
				file.delete();
		}


	}
    /**
     * Wraps the path and type in a temporary BookInfo so both overloads share one deletion
     * routine.
     */
    public static void DeleteUndrmOrgFile(String path, String contentsType){
        BookInfo book = new BookInfo();
        book.savePath = path;
        book.contentsType = contentsType;
        DeleteUndrmOrgFile(book);
    }

    public static void DeleteUndrmOrgFile(BookInfo book){
        // 원본 파일과 UNDRM 폴더의 같은 이름 파일 삭제
    	String path = book.savePath;
        // An empty path returns at once, because the suffix step below would otherwise build a
        // path from nothing.
        if(TextUtils.isEmpty(path)){
            return;
        }
        // Deletes savePath with the content type as an extension. For example, "/a/b/book" with
        // type "epub" removes "/a/b/book.epub" and then "/a/b/UNDRM/book".
        DeleteDir(path+"."+book.contentsType);
    	int index = path.lastIndexOf("/");
    	// A path with no slash, or with only a leading slash, has no parent folder to hold an
    	// UNDRM folder, so the method stops here.
    	if(index <= 0)
    		return;
    	
    	String filename = path.substring(index+1, path.length());
    	String p = path.substring(0, index)+"/UNDRM/"+filename;
		DeleteDir(p);
    }
   
    /**
     * 폴더의 파일들 삭제
     * @param targetDir 폴더 path
     * @param deleteDir true 면 폴더까지 삭제 false 면 폴더 안의 파일만 삭제
     */
    public static void DeleteDir(String targetDir, boolean deleteDir) {
		
    	// For a plain file, listFiles returns null, so only the final delete runs. This removes
    	// the file itself when deleteDir is true.
    	if(TextUtils.isEmpty(targetDir)) return ;
    	
		File targetFile = new File(targetDir);
		
		File[] files = targetFile.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file != null) {
					// Subfolders go through the one-argument form, which always removes them, so
					// only the top folder is kept when deleteDir is false.
					if (file.isDirectory())
						DeleteDir(file.getAbsolutePath());
					else {
						file.delete();
					}
				}
			}
		}
		if (deleteDir)
			targetFile.delete();

	}
    
    public static void DeleteDir(String targetDir) {
    	DeleteDir(targetDir, true);
    }
    
    
    
    public static void checkCrema(){
    	// The first chain sets at most one model flag. The "PAPER Lite" check must come before the
    	// broader "PAPER" check, because contains would match both.
    	if(Build.MODEL.equals("kepub_crema")){
    		isTouch = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0610L")){
    		isShine = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0630L")){
    		isCARTA = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0640L")){
    		isSound = true;
    	}
		else if(Build.MODEL.contains("PAPER Lite")){
			isPaperLite = true;
		}
		else if(Build.MODEL.contains("PAPER")){
			isPaper = true;
		}
    	else if(Build.MODEL.equals("CREMA-0640N")){
    		isLine = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0650L")){
    		isCartaPlus = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0710C")){
    		isGrande = true;
    	}
    	else if(Build.MODEL.equals("CREMA-1010P")){
    		isExpert = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0660L")){
    		isSoundUp = true;
    	}
    	else if(Build.MODEL.equals("CREMA-0670C")){
    		isCartaG = true;
    	}
    	
    	// 일부 다른 모델도 Expert 로 취급
    	if(Build.MODEL.toUpperCase().contains(("SM-P900").toUpperCase())){
    		isExpert = true;
    	}else if(Build.MODEL.toUpperCase().contains(("NEXUS").toUpperCase())){
    		isExpert = true;
    	}else if(Build.MODEL.toUpperCase().contains(("LG").toUpperCase())){
    		isExpert = true;
    	}else if(Build.MODEL.toUpperCase().contains(("IM-A900L").toUpperCase())){
    		isExpert = true;
    	}else if(Build.MODEL.toUpperCase().contains(("SM-G930L").toUpperCase())){
    		isExpert = true;
    	}
    	
    	Log.v("qq","qq MODEL:"+Build.MODEL+" /serial :"+Build.SERIAL);
    	
    	
    }
    
    public static boolean isUserBook(String storeCode) {
    	// The constant sits on the left, so a null storeCode gives false rather than throwing.
    	if(Const.STORE_CODES[5].equals(storeCode)) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean is3G(String code, String contentType) {
    	// Returns false only when code parses to a negative number or contentType has no "HTML"
    	// (ignoring case). Any exception, such as non-numeric code or a null contentType, falls
    	// through to true.
    	try {
			int codeNum = Integer.parseInt(code);
			if(codeNum < 0) {
				return false;
			}
			if(contentType.toUpperCase().indexOf("HTML") < 0) {
				return false;
			}
		} catch(Exception e) {
		}
		return true;
    }
    
    /**
     * Recursively adds up file lengths under a folder; for a plain file it is just that file's
     * length.
     */
    public static long getSize(File file) {
        long size = 0;
        
        if (file.isDirectory()) {
        	for (File child : file.listFiles()) size += getSize(child);
        } else {
        	size = file.length();
        }

        return size;
    }
	
    public static boolean isAvailableDiskSpace(Context context, long size) {
    	// The savePath preference selects storage: 1 means external and 2 means secondary, and any
    	// other value, including an unset one, means internal.
    	int savePath = JHPreferenceManager.getInstance(context, "pref").getInt("savePath");
		String sPath = Const.BOOK_PATH_INTERNAL;
		if(savePath == 1) {
			sPath = Const.BOOK_PATH_EXTERNAL;
		} else if(savePath == 2) {
			sPath = Const.BOOK_PATH_SECANDARY;
		}
		
		StatFs stat = null;
		// Only the secondary choice looks at the microSD folder; both internal and external are
		// measured on the primary external storage volume.
		if(sPath.equals(Const.BOOK_PATH_SECANDARY)){
			String sdCardDirectory = StorageUtil.getMicroSDCardDirectory(context);
			stat = new StatFs(sdCardDirectory);
		}
		else {
			stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		}
		
		// The cast to long comes before the multiplication, so large free counts do not overflow
		// int arithmetic.
		long availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		
		if(availableBytes >= size) {
			return true;
		} else {
			return false;
		}
    }
    
    
    public static String getTimeStamp(Date todate) {

		SimpleDateFormat dateFormat;
		// Always formats in UTC, so Z prints "+0000" and the result parses back with
		// DATE_FORMAT_RENT.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormat.format(todate);
	}
    
    
    public static String getCurrentTimeStamp() {
		return getTimeStamp(new Date());
	}

    /**
     * errorCode 헥사값을 가지고 문구를 지정해줌
     * @param context
     * @param errorMessage
     * @return
     */
    public static String getUndrmErrormessage(final Context context, final String errorMessage){

        // Maps an error code string to a message prefixed with "[0x<code in upper case>]". An
        // unmatched code is returned unchanged, with no prefix.
        if (errorMessage == null)
            return "Uncommon Error";

        if(context == null)
        {
            return "Uncommon Error context is null";
        }

        String strMessage = errorMessage;

        // The prefix is built before matching, so every mapped message shows the raw code in upper
        // case.
        String str = String.format("[0x%s]", strMessage.toUpperCase());

        // All of these codes share one generic message resource; the codes after this branch each
        // have their own resource with the same name.
        if ((strMessage.equalsIgnoreCase("01120C00L")) || (strMessage.equalsIgnoreCase("C1120C01L")) || (strMessage.equalsIgnoreCase("C1120C02L")) ||
                (strMessage.equalsIgnoreCase("C1120C03L")) || (strMessage.equalsIgnoreCase("C1120C04L")) || (strMessage.equalsIgnoreCase("C1120C05L")) ||
                (strMessage.equalsIgnoreCase("C1120C06L")) || (strMessage.equalsIgnoreCase("C1120C07L")) || (strMessage.equalsIgnoreCase("C1120C08L")) ||
                (strMessage.equalsIgnoreCase("C1120C09L")) || (strMessage.equalsIgnoreCase("C1120C0AL")))
        {
            strMessage = str + context.getString(R.string.Error_drm_message03);
        }
        else if(strMessage.equalsIgnoreCase(Integer.toHexString(4) + "L") ||
                strMessage.equalsIgnoreCase(Integer.toHexString(1) + "L") ||
                strMessage.equalsIgnoreCase(Integer.toHexString(2) + "L") ||
                strMessage.equalsIgnoreCase(Integer.toHexString(3) + "L"))
        {
            strMessage = str + context.getString(R.string.need_check_network);
        }
        else if (strMessage.equalsIgnoreCase("C1120001L")) {
            strMessage = str + context.getString(R.string.C1120001L);
        }
        else if (strMessage.equalsIgnoreCase("C1120002L")) {
            strMessage = str + context.getString(R.string.C1120002L);
        }
        else if (strMessage.equalsIgnoreCase("C1120003L")) {
            strMessage = str + context.getString(R.string.C1120003L);
        }
        else if (strMessage.equalsIgnoreCase("C1120004L")) {
            strMessage = str + context.getString(R.string.C1120004L);
        }
        else if (strMessage.equalsIgnoreCase("C1120005L")) {
            strMessage = str + context.getString(R.string.C1120005L);
        }
        else if (strMessage.equalsIgnoreCase("C1120006L")) {
            strMessage = str + context.getString(R.string.C1120006L);
        }
        else if (strMessage.equalsIgnoreCase("C1120007L")) {
            strMessage = str + context.getString(R.string.C1120007L);
        }
        else if (strMessage.equalsIgnoreCase("C1120008L")) {
            strMessage = str + context.getString(R.string.C1120008L);
        }
        else if (strMessage.equalsIgnoreCase("C1120009L")) {
            strMessage = str + context.getString(R.string.C1120009L);
        }
        else if (strMessage.equalsIgnoreCase("C112000AL")) {
            strMessage = str + context.getString(R.string.C112000AL);
        }
        else if (strMessage.equalsIgnoreCase("C112000BL")) {
            strMessage = str + context.getString(R.string.C112000BL);
        }
        else if (strMessage.equalsIgnoreCase("C112000CL")) {
            strMessage = str + context.getString(R.string.C112000CL);
        }
        else if (strMessage.equalsIgnoreCase("C112000DL")) {
            strMessage = str + context.getString(R.string.C112000DL);
        }
        else if (strMessage.equalsIgnoreCase("C112000EL")) {
            strMessage = str + context.getString(R.string.C112000EL);
        }
        else if (strMessage.equalsIgnoreCase("C112000FL")) {
            strMessage = str + context.getString(R.string.C112000FL);
        }
        else if (strMessage.equalsIgnoreCase("C1120010L")) {
            strMessage = str + context.getString(R.string.C1120010L);
        }
        else if (strMessage.equalsIgnoreCase("C1120011L")) {
            strMessage = str + context.getString(R.string.C1120011L);
        }
        else if (strMessage.equalsIgnoreCase("C1120012L")) {
            strMessage = str + context.getString(R.string.C1120012L);
        }
        else if (strMessage.equalsIgnoreCase("C1120013L")) {
            strMessage = str + context.getString(R.string.C1120013L);
        }
        else if (strMessage.equalsIgnoreCase("C1120014L")) {
            strMessage = str + context.getString(R.string.C1120014L);
        }
        else if (strMessage.equalsIgnoreCase("C1120015L")) {
            strMessage = str + context.getString(R.string.C1120015L);
        }
        else if (strMessage.equalsIgnoreCase("C1120016L")) {
            strMessage = str + context.getString(R.string.C1120016L);
        }
        else if (strMessage.equalsIgnoreCase("C1120017L")) {
            strMessage = str + context.getString(R.string.C1120017L);
        }
        else if (strMessage.equalsIgnoreCase("C1120018L")) {
            strMessage = str + context.getString(R.string.C1120018L);
        }
        else if (strMessage.equalsIgnoreCase("C1120019L")) {
            strMessage = str + context.getString(R.string.C1120019L);
        }
        else if (strMessage.equalsIgnoreCase("C112001AL")) {
            strMessage = str + context.getString(R.string.C112001AL);
        }
        else if (strMessage.equalsIgnoreCase("C112001BL")) {
            strMessage = str + context.getString(R.string.C112001BL);
        }
        else if (strMessage.equalsIgnoreCase("C112001CL")) {
            strMessage = str + context.getString(R.string.C112001CL);
        }
        else if (strMessage.equalsIgnoreCase("C112001DL")) {
            strMessage = str + context.getString(R.string.C112001DL);
        }
        else if (strMessage.equalsIgnoreCase("C112001EL")) {
            strMessage = str + context.getString(R.string.C112001EL);
        }
        else if (strMessage.equalsIgnoreCase("C112001FL")) {
            strMessage = str + context.getString(R.string.C112001FL);
        }
        else if (strMessage.equalsIgnoreCase("C1120020L")) {
            strMessage = str + context.getString(R.string.C1120020L);
        }
        else if (strMessage.equalsIgnoreCase("C1120021L")) {
            strMessage = str + context.getString(R.string.C1120021L);
        }
        else if (strMessage.equalsIgnoreCase("C1120022L")) {
            strMessage = str + context.getString(R.string.C1120022L);
        }
        else if (strMessage.equalsIgnoreCase("C1120023L")) {
            strMessage = str + context.getString(R.string.C1120023L);
        }
        else if (strMessage.equalsIgnoreCase("C1120024L")) {
            strMessage = str + context.getString(R.string.C1120024L);
        }
        else if (strMessage.equalsIgnoreCase("C1120400L")) {
            strMessage = str + context.getString(R.string.C1120400L);
        }
        else if (strMessage.equalsIgnoreCase("C1120401L")) {
            strMessage = str + context.getString(R.string.C1120401L);
        }
        else if (strMessage.equalsIgnoreCase("C1120402L")) {
            strMessage = str + context.getString(R.string.C1120402L);
        }
        else if (strMessage.equalsIgnoreCase("C1120403L")) {
            strMessage = str + context.getString(R.string.C1120403L);
        }
        else if (strMessage.equals("C1120404L")) {
            strMessage = str + context.getString(R.string.C1120404L);
        }
        else if (strMessage.equalsIgnoreCase("C1120405L")) {
            strMessage = str + context.getString(R.string.C1120405L);
        }
        else if (strMessage.equalsIgnoreCase("C1120406L")) {
            strMessage = str + context.getString(R.string.C1120406L);
        }
        else if (strMessage.equalsIgnoreCase("C1120407L")) {
            strMessage = str + context.getString(R.string.C1120407L);
        }
        else if (strMessage.equalsIgnoreCase("C1120408L")) {
            strMessage = str + context.getString(R.string.C1120408L);
        }
        else if (strMessage.equalsIgnoreCase("C1120409L")) {
            strMessage = str + context.getString(R.string.C1120409L);
        }
        else if (strMessage.equalsIgnoreCase("C112040AL")) {
            strMessage = str + context.getString(R.string.C112040AL);
        }
        else if (strMessage.equalsIgnoreCase("C112040BL")) {
            strMessage = str + context.getString(R.string.C112040BL);
        }
        else if (strMessage.equalsIgnoreCase("C112040CL")) {
            strMessage = str + context.getString(R.string.C112040CL);
        }
        else if (strMessage.equalsIgnoreCase("C1120800L")) {
            strMessage = str + context.getString(R.string.C1120800L);
        }
        else if (strMessage.equalsIgnoreCase("C1120801L")) {
            strMessage = str + context.getString(R.string.C1120801L);
        }
        else if (strMessage.equalsIgnoreCase("C1120802L")) {
            strMessage = str + context.getString(R.string.C1120802L);
        }
        else if (strMessage.equalsIgnoreCase("C1120803L")) {
            strMessage = str + context.getString(R.string.C1120803L);
        }
        else if (strMessage.equalsIgnoreCase("C1120808L")) {
            strMessage = str + context.getString(R.string.C1120808L);
        }
        else if (strMessage.equalsIgnoreCase(Integer.toHexString(-1000) + "L")) {
            strMessage = str + context.getString(R.string.M112000FL);
        }

        return strMessage;
    }
    
    public static boolean isOnlySoundAvailable(PurchaseInfo saveBookInfo) {
    	// Passing null makes the two-argument form use the PurchaseInfo itself.
    	return isOnlySoundAvailable(saveBookInfo, null);
    }
    
    public static boolean isOnlySoundAvailable(PurchaseInfo saveBookInfo, BookInfo bookInfo) {
    	PurchaseInfo info = null;
    	// The assignment shows BookInfo is a PurchaseInfo. When both are given, the book's own
    	// fields are used.
    	if(bookInfo != null) {
    		info = bookInfo;
    	} else {
    		info = saveBookInfo;
    	}
		
		// Returns true only when TTS is unavailable for the item and it is either "PDF_EDU" or
		// "PDF" with sub-type "2". A blank sub-type is skipped before the "2" test.
		if(isTTSAvailable(info.tts) == false && info.contentsType.equals("PDF_EDU")) {
			return true;
		} else if(Utils.isTTSAvailable(info.tts) == false && info.contentsType.equals("PDF")) {
			if(info.contentsSubType != null && !info.contentsSubType.replace(" ", "").equals("")) {
				if(info.contentsSubType.equals("2")) {
					return true;
				}
			}
		} 
    	
		return false;
    }
    
    public static boolean isExtendRentDate(BookInfo savedInfo, PurchaseInfo updateInfo) {
    	try {
    		// Only sale types "2" and "3" with both end dates present are compared, and a changed
    		// end date counts as an extension. The comparison is of strings, not parsed dates.
    		if((savedInfo.saleType.equals("2") || savedInfo.saleType.equals("3")) && !TextUtils.isEmpty(savedInfo.rentEndDate) && !TextUtils.isEmpty(updateInfo.rentEndDate)) {
        		if(savedInfo.rentEndDate.equals(updateInfo.rentEndDate)) {
    	    		return false;
    	    	} else {
    	    		return true;
    	    	}
        	}	
    	} catch(Exception e) {
    		Log.e("yes24", e.toString());
    	}
    	
    	return false;
    }
    
    public static boolean isUpdateContents(BookInfo savedInfo, PurchaseInfo updateInfo) {
    	try {
	    	// The two sides use different patterns: the saved download date has no milliseconds
	    	// and the server's modification date has them. A parse failure on either side gives
	    	// false.
	    	DateTime saveDate = DateTime.parse(savedInfo.downloadDate, DateTimeFormat.forPattern(DATE_FORMAT_DOWNLOAD_DATE));
	        DateTime updateDate = DateTime.parse(updateInfo.contentsModDate, DateTimeFormat.forPattern(DATE_FORMAT_CONTENTS_MOD_DATE));
	    	if(saveDate.isBefore(updateDate)) {
	    		return true;
	    	} else {
	    		return false;
	    	}
    	} catch(Exception e) {
    		Log.e("yes24", e.toString());
    	}
    	
    	return false;
    }
    
    public static boolean isAvailableRent(PurchaseInfo info) {
    	try {
			// DateTime.parse reads ISO-8601 text including an offset.
			DateTime rentStart = DateTime.parse(info.rentStartDate);
		    DateTime rentEnd = DateTime.parse(info.rentEndDate);
		    DateTime today = DateTime.now();
		    
		    // For sale type "3" the end date becomes the earlier of the rental end and the
		    // book-club end plus 30 days. For example, a club end 10 days before the rental end
		    // moves the end to 20 days after the rental end.
		    if(info.saleType.equals("3")) {
		    	DateTime bookclubEndDate = new DateTime(info.bookclubEndDate).plusDays(30);
		    	if(bookclubEndDate.isBefore(rentEnd)) {
		    		rentEnd = bookclubEndDate;
		    	}
		    }
		    
		    // Both bounds are strict, so the exact start or end instant counts as unavailable; any
		    // parse failure also gives false.
		    if(today.isAfter(rentStart) && today.isBefore(rentEnd)) {
		    	return true;
		    }
		} catch (Exception e) {
			Log.e("yes24","isAvailableRent : "+e.toString());
		}
    	
    	return false;
    }
    
    public static boolean isRentType(PurchaseInfo info) {
    	
    	// Sale types "2" and "3" always count as rentals; type "1" counts only when both rent
    	// dates are set.
    	if(info.saleType.equals("3") || info.saleType.equals("2")) {
    		return true;
    	} else if(info.saleType.equals("1")) {
			if(!TextUtils.isEmpty(info.rentStartDate) && !TextUtils.isEmpty(info.rentEndDate)) {
				return true;	
			}
		}
    	
    	return false;
    }
    
    /**
     * 이용시작날짜가 현재시간보다 이전인지 여부 확인(대여도서 확인)
     * @param rentStartDate
     * @return
     */
    public static boolean isAvailableRentByRentStartDate(String rentStartDate) {
    	// A null or all-space value gives false before any parsing, because
    	// convertToDateFromUTCstring would fail on it.
    	if(rentStartDate == null || TextUtils.isEmpty(rentStartDate.replace(" ", ""))) 
    	{
    		return false;
    	}
    	else 
    	{
    		long currTime = System.currentTimeMillis();
        	Date date = convertToDateFromUTCstring(rentStartDate);

        	if(date == null) {
        		return false;
        	} else if(date.getTime() <= currTime) {
        		// 이용 시작일이 현재 시간보다 이전 (Available)
        		return true;
        	} else {
        		// 이용 시작일이 현재 시간보다 이후 (Not available)
        		return false;
        	}
    	}
    }
    
    
    /**
     * 형식 : "yyyy-MM-dd'T'HH:mm:ssZ" 의 UTC 문자열을 Date 로 변환
     * @param time UTC형식 날짜
     * @return
     */
    public static Date convertToDateFromUTCstring(String time){
		// Parses text in the DATE_FORMAT_RENT layout. An explicit offset in the text decides the
		// instant, and the UTC zone is the formatter's default. The result is then formatted and
		// re-parsed in the default zone, and null is returned on a ParseException.
		Date result = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_RENT);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    		Date date = formatter.parse(time);
    		
    		String localTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			
			result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(localTimeString); 
		} catch (ParseException e) { 
			e.printStackTrace();
		}  
		
		return result;
	}
    
    public static String getRentRemainDate(Context context, PurchaseInfo info) {
    	try {
            // new DateTime(Object) with a String goes through Joda's ISO converter, so the dates
            // must be ISO-8601 text; other text throws and leads to the generic error message.
            DateTime now = new DateTime();
		    DateTime rentEnd = new DateTime(info.rentEndDate);
			DateTime rentStart = new DateTime(info.rentStartDate);
			
			// Same book-club cap as isAvailableRent: for type "3" the end is the earlier of the
			// rent end and the club end plus 30 days.
			if(info.saleType.equals("3")) {
		    	DateTime bookclubEndDate = new DateTime(info.bookclubEndDate).plusDays(30);
		    	if(bookclubEndDate.isBefore(rentEnd)) {
		    		rentEnd = bookclubEndDate;
		    	}
		    }
		    
			Duration sp = new Duration(now, rentEnd);
			Duration rsp = new Duration(rentStart, now);
			
			// A start still in the future makes rsp negative, and that check comes first, so a
			// rental that has not started shows "disabled" even if its end has also passed.
			if(rsp.getStandardSeconds() < 0) 
			{
				return context.getString(R.string.rent_date_disable);				
			}
			else if(sp.getStandardSeconds() < 0)
			{
				return context.getString(R.string.remain_date_over);		
			}
			else 
			{
				// yearMonthDayTime splits the gap into calendar fields. Only the two largest
				// non-zero units are shown: 1 month, 3 days and 5 hours left gives "1개월 3일 남음",
				// and 40 minutes left gives "0시간 40분 남음".
				Period p = new Period(now, rentEnd, PeriodType.yearMonthDayTime());
				
				int year = p.getYears();
				int month = p.getMonths();
				int day = p.getDays();
				int hour = p.getHours();
				int minute = p.getMinutes();
				
				if(year > 0) {
					return String.format("%d년 %d개월 남음", year, month);
				} else if(month > 0) {
					return String.format("%d개월 %d일 남음", month, day);
				} else if(day > 0) {
					return String.format("%d일 %d시간 남음", day, hour);
				} else {
					return String.format("%d시간 %d분 남음", hour, minute);
				}
			}
		} catch (Exception e) {
			// 잔여기간 에러
			Log.e("yes24","getRentRemainDate : "+e.toString());
		}
		
		// Reached only when an exception is caught, such as a null or unparsable date or saleType.
		return context.getString(R.string.rent_date_error);
    }
    
    public static boolean isOnyx(){
    	// isOnyx and isEpdControllerRefresh check the same three flags, so checkCrema must run
    	// first for either to return true.
    	return (isSound || isCartaPlus || isLine); 
    }
    
    public static boolean isEpdControllerRefresh() {
    	return (isSound || isCartaPlus || isLine);
    }
    
    public static boolean isTTSAvailable(String tts) {
		// TTS is allowed on the seven listed device flags when the item's tts value is empty or
		// "1"; any other value, or any other device, gives false.
		if(TextUtils.isEmpty(tts) && (isSound || isCartaPlus || isLine || isGrande || isExpert || isSoundUp || isCartaG)) {
			return true;
		}
		if(!TextUtils.isEmpty(tts) && tts.equals("1") && (isSound || isCartaPlus || isLine || isGrande || isExpert || isSoundUp || isCartaG)) {
			return true;
		}
		
		return false;
	}
    
	public static boolean isTTSContentsAvailableDeviceCheck() {
		// Uses the same seven-flag device set as isTTSAvailable, without the per-item tts value.
		if( isSound || isCartaPlus || isLine || isGrande || isExpert || isSoundUp || isCartaG) {
			return true;
		}else {
			return false;
		}
		
	}
	
	public static boolean isUsingCoverImage() {
		if( isSound || isCartaPlus || isLine || isGrande || isExpert || isSoundUp || isCartaG) {
			return true;
		}else {
			return false;
		}
		
	}
  
    public static boolean isGalaxyEdgeModel() {
    	// Substring match on Build.MODEL, so any variant suffix of these model prefixes also
    	// matches.
    	if (Build.MODEL.contains("SM-G935") || Build.MODEL.contains("SM-N915F") || Build.MODEL.contains("SM-N925L") || Build.MODEL.contains("SM-G928")) {
    		return true;
    	}
    	return false;
	}
    
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		DisplayMetrics realMetrics = new DisplayMetrics();
		// context must be an Activity; any other Context throws ClassCastException here. metrics
		// keeps the app-area size for the width override.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			// Full-screen size including system bars; edge models keep the app-area width instead.
			display.getRealMetrics(realMetrics);
			
			// Galaxy Edge 모델은 가로 크기를 기본 Display 값으로 사용
			if (isGalaxyEdgeModel()) {
				realMetrics.widthPixels = metrics.widthPixels;				
			}
			return realMetrics;
		}
		
		try {
			
			// On older releases the raw size is read through reflection. If that fails, the
			// catches below fall back to the app-area metrics.
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			
			realMetrics.widthPixels = (Integer) mGetRawW.invoke(display);
			realMetrics.heightPixels = (Integer) mGetRawH.invoke(display);
			
			// Galaxy Edge 모델은 가로 크기를 기본 Display 값으로 사용
			if (isGalaxyEdgeModel()) {
				realMetrics.widthPixels = metrics.widthPixels;				
			}
			
			return realMetrics;
		} catch (NoSuchMethodException e) {
			display.getMetrics(realMetrics);
		} catch (IllegalArgumentException e) {
            display.getMetrics(realMetrics);
		} catch (IllegalAccessException e) {
            display.getMetrics(realMetrics);
		} catch (InvocationTargetException e) {
            display.getMetrics(realMetrics);
		}

        return realMetrics;
	}
    
    // 화면 켜짐 유지 설정
	public static void setKeppScreenFalg(Context context, boolean isKeepOn) {
		try {
			// The flag is read first so the window is changed only when the keep-screen-on bit
			// actually needs to flip. Any exception, such as a non-Activity context, is swallowed.
			int flag = (((Activity)context).getWindow().getAttributes().flags);
			if (isKeepOn) {
				if ((flag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) 
					((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				if ((flag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) 
					((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * debug 에서만 사용해야하고 경과 시간을 구할 때 사용
	 */
	public static long debugStartTime = 0;
	/**
	 * One shared static start time, so nested or overlapping timings overwrite each other.
	 * debugGetEndTime returns the milliseconds since the last debugSetStartTime call.
	 */
	public static long debugSetStartTime() {
		debugStartTime = System.currentTimeMillis();
		return debugStartTime;
	}
	public static long debugGetEndTime() {
		long debugendTime = System.currentTimeMillis();
		return debugendTime-debugStartTime;
	}
	
	/**
	 * 키즈 잠금 설정 시 제한 상품 여부 확인
	 * @param context
	 * @param orderNo
	 * @return
	 */
	public static boolean is19banProduct(Context context, String orderNo) {
		// Both conditions must hold: the "kidsLock" preference is on and the order number contains
		// the fixed code. orderNo must not be null.
		boolean isKidsOn = JHPreferenceManager.getInstance(context, "pref").getBoolean("kidsLock");
		if(isKidsOn && orderNo.contains("017001039")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int dpToPixel(float dpValue, Context context) {
	    // Density 로 나누어 픽셀 값 구해내는 공식
       float px = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , dpValue, context.getResources().getDisplayMetrics() );
       return (int)px;
	}
	
	public static String getFileSize(long size) {
	    // Sizes of zero or less print "0" with no unit.
	    if(size <= 0)
	    	return "0";
	    
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // digitGroups is the floor of log base 1024, which picks the unit: 1536 gives 1.058 and
	    // then 1, so 1.5 KB; 1023 gives 0, so "1,023 B".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    DecimalFormat sizeFormatStr = new DecimalFormat("#,##0.#");
	    return sizeFormatStr.format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	public static String getDeviceSerialNumber() {

        String serialNumberStr = null;

        // try to get serial number from system property
        try {
            // SystemProperties is looked up through reflection and read with an empty default.
            // "sys.serialnumber" is tried first, then "ril.serialnumber", and Build.SERIAL is used
            // if both are empty or the reflection fails.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );
            serialNumberStr = (String) get.invoke( c, "sys.serialnumber", "" );
            if(TextUtils.isEmpty(serialNumberStr)) {
            	serialNumberStr = (String) get.invoke( c, "ril.serialnumber", "" );
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (TextUtils.isEmpty(serialNumberStr)) {
            serialNumberStr = Build.SERIAL;
        }

        return serialNumberStr;

    }

    /**
     * Both methods return fixed answers and ignore the device and the context.
     */
    public static boolean isCustomLargeModel() {
        return true;
    }

    public static boolean isTablet(Context context) {
        return false;
    }

}
