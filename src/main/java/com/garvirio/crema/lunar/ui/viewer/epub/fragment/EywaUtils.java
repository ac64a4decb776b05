/*
 * Static helpers for the EPUB viewer: path-string parsing, file and folder deletion, quote
 * escaping for SQL and XPath, stream reading and bitmap decoding, a network check, orientation
 * locking, toasts and a store-code lookup. The folder-path getters build paths under the external
 * cache directory, whose path is held in the shared static mExternalDirPath and filled lazily by
 * loadExternalDir. getDefaultReadOnFontFolderPath takes no Context, so one of the other getters or
 * loadExternalDir must have run first.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class EywaUtils {
	// 로테이션 가능 버전
	private static final int PROYO_SDK_VERSION = 8;

	public static final int PHONE_UI = 0;
	public static final int TAB_MIDDLE_UI = 1;
	public static final int TAB_LAGE_UI = 2;

	public final static int LIMIT_PHONE_UI_SIZE = 1024;
	public final static int LIMIT_TAB_MIDDLE_UI_WIDTH = 800;

	// 화면 회전 관련 상수
	private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
	/**
	 * These equal the platform's reverse-landscape and reverse-portrait request values, so
	 * initRotationProcess can pass them straight to setRequestedOrientation.
	 */
	private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

	/**
	 * Read once when the class loads.
	 */
	private static final int SDK_VERSION = Build.VERSION.SDK_INT;

	// externalCacheDir 경로 캐시
	protected static String mExternalDirPath;

	/**
	 * Returns the text between the last slash and the last dot, so "/a/b/book.epub" gives "book".
	 * With no slash it starts at index 0, and with no dot, or a dot only in a folder name as in
	 * "/a.b/c", the end comes before the start and substring throws.
	 */
	public static String getFileName(String filePath) {
		String subStr;

		int lastDotPos = filePath.lastIndexOf(".");
		int lastSlashPos = filePath.lastIndexOf("/");

		subStr = filePath.substring(lastSlashPos + 1, lastDotPos);

		return subStr;
	}

	/**
	 * 폴더의 파일 패스에서 확장자를 포함한 파일명을 리턴
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileNameWithExtension(String filePath) {
		String subStr;

		// With no slash, -1 + 1 gives index 0 and the whole string comes back; a trailing slash
		// gives "".
		int lastSlashPos = filePath.lastIndexOf("/");

		subStr = filePath.substring(lastSlashPos + 1, filePath.length());

		return subStr;
	}

	/**
	 * 폴더명을 포함한 파일명으로 파일 삭제 리턴
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {

		// The result reports only whether the file existed; the outcome of delete() is not
		// checked.
		File file = new File(filePath);
		if (file.exists() == false)
			return false;

		file.delete();

		return true;
	}

	/**
	 * 폴더 명을 넣어 폴더 삭제 리턴
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteDir(String filePath) {
		File file = new File(filePath);

		return deleteDir(file);
	}

	/**
	 * Walks depth-first, deleting every file and subfolder before the folder itself, because a
	 * folder can only be deleted once it is empty. Returns false only when the path does not
	 * exist; any failure of an individual delete is ignored.
	 */
	public static boolean deleteDir(File dir) {
		boolean result = true;

		if (dir.exists() == false) {
			result = false;
		} else {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDir(files[i]);
					} else
						files[i].delete();
				}

				dir.delete();
			} else
				dir.delete();
		}

		return result;
	}

	/**
	 * SQL INSERT 문에 사용되는 String 값을 넣었을때, single quote('가 포함되어 있으면 SQL INSERT 에러가
	 * 발생하기 때문에 single quote('를 sigle quote('(2개)로 변경하기 위해 사용하는 함수 null 값을 처리하기
	 * 위해 if 문으로 null 값을 처리하여 넣은 값이 null이면 빈스트링(""")을 return 하도록 했다
	 * 
	 * @param orgValue
	 * @return replaced string
	 */
	public static String ChangeSingleQuote(String orgValue) {
		// For example, O'Neil becomes O''Neil.
		String value = "";

		// org value가 null인지 아닌지 check
		if (orgValue != null && orgValue.length() > 0) {
			// single quote를 single quote 2개로 변경한다
			value = orgValue.replaceAll("'", "''");
		}

		return value;
	}

	/**
	 * Copies the stream in 4 KB chunks until read returns -1; the stream is left open for the
	 * caller to close.
	 */
	public static byte[] readBytes(BufferedInputStream fis) throws IOException {
		final int BUF_SIZE = 1024 * 4;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUF_SIZE];
		while (true) {
			int size = fis.read(buf);
			if (size == -1) {
				break;
			}
			bos.write(buf, 0, size);
		}
		return bos.toByteArray();
	}

	/**
	 * A null opts selects the overload without options; the result is null when the bytes cannot
	 * be decoded.
	 */
	public static Bitmap getBitmap(byte[] data, int offset, int length, Options opts) {
		final Bitmap bitmap;

		if (opts == null) {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		} else {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
		}

		if (bitmap == null)
			return null;
		else
			return bitmap;
	}

	/**
	 * The null passed with options is the padding rectangle, which is not requested.
	 */
	public static Bitmap getBitmap(BufferedInputStream fis, Options opts) {
		final Bitmap bitmap;

		if (opts == null) {
			bitmap = BitmapFactory.decodeStream(fis);
		} else {
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		}

		if (bitmap == null)
			return null;
		else
			return bitmap;
	}

	/**
	 * inJustDecodeBounds reads only the header and allocates no pixels. An undecodable file leaves
	 * outWidth at -1, so 0 comes back only when an exception is thrown.
	 */
	public static int getWidthOfBitmapFile(String name) {
		try {
			Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(name, opts);

			return opts.outWidth;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same header-only probe as getWidthOfBitmapFile, returning the height.
	 */
	public static int getHeightOfBitmapFile(String name) {
		try {
			Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(name, opts);

			return opts.outHeight;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The folder path already ends in a slash, so ".nomedia" lands inside the kepub folder. The
	 * folder chain is made first because createNewFile fails when the parent is missing.
	 */
	public static void createNoMediaFile(Context context) {
		String dirPath = getDefaultReadOnFolder(context);
		File nomediaFile = new File(dirPath + ".nomedia");

		try {
			if (!nomediaFile.exists()) {
				File folder = new File(dirPath);

				if (!folder.exists()) {
					folder.mkdirs();
				}

				nomediaFile.createNewFile();
			}
		} catch (IOException e) {
			Log.e("copyManual", e.toString());
		}
	}

	/**
	 * @param value
	 * @return xpath 표현에 문제 없도록 변환된 문자열
	 * @desc xpath value 표현시 sinlge quote(") 표현 처리 turn 값 예) don't ->
	 *       concat('don',"'",'t'), '안녕 "하세요' -> '안녕 "하세요'
	 */
	public static String getXpathString(String value) {
		// xpath don't -> concat('don',"'",'t')
		// xpath '안녕 "하세요' or "안녕 ""하세요"

		// XPath에서 사용하는 두가지 Quote
		// # "'" 단순 표기 - single-quote
		// # '"' 단순 표기 - double-quote

		if (value == null) {
			// String concatenation turns null into the text null, so this returns 'null'.
			return '\'' + value + '\'';
		}
		// String 안에 Single quote가 존재하는 경우
		else if (value.contains("'")) {
			// Traced example: "don't" splits into "don" and "t", has no head or tail, and becomes
			// concat('don',"'",'t').
			char first = value.charAt(0);
			char last = value.charAt(value.length() - 1);

			String head = "", tail = "";

			// A leading quote is emitted as a double-quoted "'" argument. For "'ab'" the head is
			// "'", plus a comma, and the tail is a comma plus "'", giving concat("'",'ab',"'").
			if (first == '\'') {
				if (value.length() < 3 && last == '\'') {
					head = "\"'\"";
				} else {
					head = "\"'\",";
				}
			}

			// A lone quote was already emitted through the head, so no tail is added for it.
			if (value.length() == 1) {

			} else {
				if (last == '\'') {
					tail = ",\"'\"";
				}
			}

			String splitValue = "";

			// split drops trailing empty strings, but a leading quote still yields an empty first
			// element, which the loop skips.
			String[] stringArray = value.split("'"); // single quote

			for (int i = 0; i < stringArray.length; i++) {
				// single quote가 맨 앞이나 맨 뒤에 존재하면 String 사이 ""로 발생
				// 이런 경우는 제외시킨다
				if (TextUtils.isEmpty(stringArray[i])) {
					continue;
				} else {
					// single quote가 2개이상이면 asd'asd'asd로 표현되므로
					if (!TextUtils.isEmpty(splitValue)) {
						// A quoted "'" separator goes between consecutive pieces, one per gap.
						splitValue += ",\"'\",";
					}

					splitValue += "'" + stringArray[i] + "'";
				}
			}

			value = "concat(" + head + splitValue + tail + ")";
		}
		// Single quote가 없는 경우
		else {
			value = '\'' + value + '\'';
		}
		return value;
	}

	/**
	 * Reports true only when an active network exists and is both available and connected.
	 */
	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();

		if (activeNetInfo == null) {
			return false;
		} else {
			return activeNetInfo.isAvailable() && activeNetInfo.isConnected();
		}
	}

	/**
	 * Rotation is treated as supported from API level 8 on.
	 */
	public static boolean IsAvailRotationVersion() {
		if (EywaUtils.SDK_VERSION >= PROYO_SDK_VERSION)
			return true;

		return false;
	}

	/**
	 * 화면 회전 설정을 초기화를 한다 -> 매니패스트 화면회전 설정에 따라 동작이 다르다
	 * 
	 * @param context
	 * @param isRotate
	 *            - true: 현재 화면 회전 상태 기준, false: 현재 설정 방향 기준
	 */
	public static int initRotationProcess(Context context, boolean isRotate) {
		// The context must be an Activity because of the cast at the end.
		// SCREEN_ORIENTATION_LANDSCAPE is 0, so a case that leaves rotation at its initial 0
		// requests landscape: for example ROTATION_90 on a wider display, or ROTATION_0 when the
		// width is not smaller than the height.
		int rotation = 0;

		if (isRotate) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int rot = display.getRotation();

			switch (rot) {

				// 180도 회전인 경우
				case Surface.ROTATION_180:
					if (display.getWidth() < display.getHeight())
						rotation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					else
						rotation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

					break;

				// 270도 회전인 경우
				case Surface.ROTATION_270:
					if (display.getWidth() > display.getHeight())
						rotation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					else
						rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

					break;

				// 90도 회전인 경우
				case Surface.ROTATION_90:
					if (display.getWidth() <= display.getHeight())
						rotation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;

					break;

				// 0도 회전인 경우
				case Surface.ROTATION_0: // 0도 회전일때 디폴트 설정
				default:
					if (display.getWidth() < display.getHeight())
						rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

					break;
			}
		} else {
			// A portrait configuration gives portrait and a landscape one gives landscape; any
			// other value falls back to portrait.
			Configuration config = context.getResources().getConfiguration();

			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}

		((Activity) context).setRequestedOrientation(rotation);

		return rotation;
	}

	/**
	 * 화면 회전 설정을 초기화를 한다.
	 * 
	 * @param context
	 * @param setOrientation
	 *            - 요청할 화면 방향
	 */
	public static void initRotationProcess(Context context, int setOrientation) {
		((Activity) context).setRequestedOrientation(setOrientation);
	}

	/**
	 * Fills the cached path only once. If getExternalCacheDir returns null, the field stays null
	 * and the next call tries again.
	 */
	public static void loadExternalDir(Context context) {
		if (mExternalDirPath == null) {
			File externalFolder = context.getExternalCacheDir();
			if (externalFolder != null) {
				mExternalDirPath = externalFolder.getAbsolutePath();
			}
		}
	}

	/**
	 * Makes sure the path ends in exactly one slash before "js/", so "/x/files" becomes
	 * "/x/files/js/". mkdir creates only that last level, since filesDir was ensured just above.
	 */
	public static String getInternalFilesDir(Context context) {
		File filesDir = context.getFilesDir();

		if (!filesDir.exists()) {
			filesDir.mkdir();
		}

		String filePath = filesDir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "js/";
		else
			filePath += "js/";

		File dir = new File(filePath);
		if (!dir.exists())
			dir.mkdir();

		return filePath;
	}

	/**
	 * Only the cache root is created here; the kepub folder itself is made later, for example by
	 * createNoMediaFile. If the cached path is still null after loading, new File(null) throws
	 * NullPointerException.
	 */
	public static String getDefaultReadOnFolder(Context context) {

		// 기존 external 폴더명
		if (mExternalDirPath == null) {
			loadExternalDir(context);
		}

		File dir = new File(mExternalDirPath);

		if (!dir.exists()) {
			dir.mkdir();
		}

		String filePath = dir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "kepub/";
		else
			filePath += "kepub/";

		return filePath;
	}

	/**
	 * Like getDefaultReadOnFolder, this returns the ebook path without creating the kepub or ebook
	 * folders.
	 */
	public static String getDefaultReadOnBookFolderPath(Context context) {

		if (mExternalDirPath == null) {
			loadExternalDir(context);
		}

		File dir = new File(mExternalDirPath);

		if (!dir.exists()) {
			dir.mkdir();
		}

		String filePath = dir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "kepub/" + "ebook/";
		else
			filePath += "kepub/" + "ebook/";

		return filePath;
	}

	public static String getDefaultReadOnThumbFolderPath(Context context) {

		if (mExternalDirPath == null) {
			loadExternalDir(context);
		}

		File dir = new File(mExternalDirPath);

		if (!dir.exists()) {
			dir.mkdir();
		}

		String filePath = dir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "kepub/" + "thumb/";
		else
			filePath += "kepub/" + "thumb/";

		return filePath;
	}

	/**
	 * Depends on mExternalDirPath having been loaded by an earlier call, since no Context is given
	 * to load it here.
	 */
	public static String getDefaultReadOnFontFolderPath() {
		File dir = new File(mExternalDirPath);

		if (!dir.exists()) {
			dir.mkdir();
		}

		String filePath = dir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "kepub/" + "fonts/";
		else
			filePath += "kepub/" + "fonts/";

		return filePath;
	}

	/**
	 * Reads the external cache directory directly instead of using the cached field.
	 */
	public static String getDefaultReadOnUnzipFolderPath(Context context) {

		File dir = context.getExternalFilesDir(null);

		File cacheDir = context.getExternalCacheDir();

		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		String filePath = cacheDir.getAbsolutePath();

		if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			filePath += "/" + "kepub/" + "unzip/";
		else
			filePath += "kepub/" + "unzip/";

		return filePath;
	}

	/**
	 * alignMode is used as the toast's gravity, with zero x and y offsets.
	 */
	public static void showShortToastMessage(Context context, int alignMode, String strMsg) {
		Toast toast = null;

		toast = Toast.makeText(context, strMsg, Toast.LENGTH_SHORT);

		if (toast != null) {
			toast.setGravity(alignMode, 0, 0);
			toast.show();
		}
	}

	public static void showLongToastMessage(Context context, int alignMode, String strMsg) {
		Toast toast = null;

		toast = Toast.makeText(context, strMsg, Toast.LENGTH_LONG);

		if (toast != null) {
			toast.setGravity(alignMode, 0, 0);
			toast.show();
		}
	}

	/**
	 * The display name is in the default locale's own language, for example English (United
	 * States).
	 */
	public static String getCurrentLocaleName() {
		return Locale.getDefault().getDisplayName();
	}

	/**
	 * 
	 * @param nStoreCode
	 *            (서점 코드)
	 * @return 참조하는 스토어명 리턴
	 */
	public static String getStoreNameId(int nStoreCode) {
		// Codes 1 to 6 map to store ids; any other code returns null.
		String storeName = null;

		switch (nStoreCode) {
			case 1:
				storeName = "keph_daekyo_edu";
				break;

			case 2:
				storeName = "keph_libro";
				break;

			case 3:
				storeName = "keph_bandi";
				break;

			case 4:
				storeName = "keph_aladin";
				break;

			case 5:
				storeName = "keph_yes24";
				break;

			case 6:
				storeName = "keph_yp";
				break;
		}

		return storeName;
	}
}
