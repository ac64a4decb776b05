package com.garvirio.crema.module.common;

import app.book.util.AppPrefs;
import app.book.util.BookUtils;
import app.book.util.ZipUtils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.garvirio.crema.module.db.object.CategoryInfo;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Static app configuration covering storage roots, service URLs, categories, date formats and
 * lookup URLs. Storage paths stay null until prepareStorage runs.
 */
public class Const {
	public static int layoutMode = 2;
	/**
	 * Every service URL is built from apiHost and apiSuffix, both in the static block and in
	 * setApiSuffix.
	 */
	public static String apiHost = "api.bookstore.example";
	public static String apiSuffix = "";
	private static File appBaseDir;
	private static String booksPath;
	private static String cachePath;
	private static String thumbnailPath;
	public static File fontsDir;
	public static String fontsPath;
	private static File userFontsDir;
	private static String userFontsPath;
	public static String lastPath = "";
	private static File thumbnailDir;
	private static String bookCachePath;
	private static File cacheDir;
	/**
	 * Store codes, in the order their index is used.
	 */
	public static final String[] storeCodes = new String[]{"keph_yes24", "keph_aladin", "keph_bandi", "keph_libro", "keph_yp", "user"};
	/**
	 * Holds four indexes, while bottomModes has five entries.
	 */
	public static final int[] bottomModeIndexes = new int[]{0, 1, 2, 3};
	public static final String[] bottomModes = new String[]{"bottom_none", "bottom_page", "bottom_percent", "bottom_page_all", "bottom_percent_all"};
	public static String productServiceUrl;
	public static String authServiceUrl;
	public static String licenseServiceUrl;
	public static String syncServiceUrl;
	public static String issueTrackerUrl;
	public static String defaultSyncTag;
	public static String defaultSyncKey;
	public static final CategoryInfo[] categories;
	public static final Map<String, CategoryInfo> categoryMap;
	public static SimpleDateFormat fullDateFormat;
	public static SimpleDateFormat dateFormat;
	public static SimpleDateFormat timeFormat;
	public static final String[] dictionaryUrls;
	public static final String[] searchUrls;
	public static String storageInternal;
	public static String storageExternal;
	public static String storageSecondary;

	public final static int getBufferSize(Context context) {
		final boolean supportDrm = BookUtils.isCrema1010;
		// Returns 16 when BookUtils.isCrema1010 is true, otherwise 8. The context is not used.
		return (supportDrm) ? 16 : 8;
	}
	public static final String getBooksPath() {
		return booksPath;
	}
	/**
	 * storage is compared by value against the storage* names, so it must not be null. The book
	 * cache always lives under internal files, whatever the chosen root.
	 */
	public static final void setStorageRoot(Context context, String storage) {
		// If storage is storageExternal, this root is overwritten right after by the non-secondary
		// else branch.
		if (storage.equals(storageExternal)) {
			appBaseDir = new File(context.getExternalFilesDir(null) + "/.crema");
			appBaseDir.mkdirs();
		}
		if (storage.equals(storageSecondary)) {
			String SDpath = null ;
			// SD path lookup is done twice. When no SD card is found, the root falls back to
			// internal files.
			if((SDpath = ExternalStorageHelper.getExternalSdCardPath(context)) != null)
			{
				appBaseDir = new File(ExternalStorageHelper.getExternalSdCardPath(context) + "/.crema");
				appBaseDir.mkdirs();
			}
			else
				appBaseDir = context.getFilesDir();
		} else {
			if (BookUtils.supportsDrm())
				appBaseDir = new File(context.getExternalFilesDir(null) + "/.crema");
			else
				appBaseDir = context.getFilesDir();
		}

		bookCachePath = context.getFilesDir() + "/books/cache";
		booksPath = appBaseDir + "/books/";

		// mkdir creates only the last level. prepareStorage later uses mkdirs as a fallback.
		new File(booksPath).mkdir();
		new File(bookCachePath).mkdir();
	}

	public static final void setApiSuffix(String newApiSuffix) {
		// The argument is ignored, and the suffix is always reset to empty before the URLs are
		// rebuilt.
		apiSuffix = "";
		productServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Product/ProductService/";
		authServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Authentication/AuthService/";
		licenseServiceUrl = "https://" + apiHost + apiSuffix + "/Service/License/LicenseService/";
		syncServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Synchronization/SyncService/";
	}

	public static String getCachePath()
	{
		return cachePath;
	}

	public static String getUserFontsPath(Context context)
	{
		return userFontsPath;
	}

	/**
	 * Returns 1 when the preferred storage was unavailable and internal storage was used instead,
	 * otherwise 0. Preference 1 means external memory, 2 means SD card, anything else means
	 * internal.
	 */
	public static final int prepareStorage(Context context) {
		Context appContext = context.getApplicationContext();

		int storageChk = AppPrefs.PrefManager.getInstance(appContext, "pref").getInt("key_save_path");
		int chk = 0;

		// 외부메모리:1 외부SD카드:2 그 외:내부메모리
		switch (storageChk) {
		case 1:
			// 외부메모리
			if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
				setStorageRoot(appContext, storageExternal);
				chk = 0;
			} else {
				setStorageRoot(appContext, storageInternal);
				chk = 1;
			}
			break;

		case 2:
			// 외부SD카드
			ExternalStorageHelper eSH = new ExternalStorageHelper();

			if (eSH.hasExternalSdCard(context)) {
				setStorageRoot(appContext, storageSecondary);
				chk = 0;
			} else {
				setStorageRoot(appContext, storageInternal);
				chk = 1;
			}
			break;
		default:
			// 내부메모리
			setStorageRoot(appContext, storageInternal);
			chk = 0;
		}

		// These run after setStorageRoot. thumbnailPath must be set before the mkdirs below.
		Const.initFontsDir(appContext);
		Const.initCacheDir(appContext);
		Const.initThumbnailDir(appContext);

		File fBooks = new File(booksPath);
		if(!fBooks.exists())
			fBooks.mkdirs();
		File fCaches = new File(thumbnailPath);
		if(!fCaches.exists())
			fCaches.mkdirs();

		return chk;
	}

	public static String getBookCachePath() {
		return bookCachePath;
	}
	public static String getThumbnailPath() {
		return thumbnailPath;
	}

	private static final void initCacheDir(Context context) {
		if (BookUtils.supportsDrm())
			cacheDir = new File(context.getExternalFilesDir(null) + "/.crema");
		else
			cacheDir = context.getFilesDir();

		cachePath = cacheDir + "/cache/";

		// cachePath keeps a trailing slash, while cacheDir points to the directory itself.
		cacheDir = new File((cacheDir + "/cache/"));
		cacheDir.mkdirs();
	}

	public static final void initFontsDir(Context context) {
		fontsDir = context.getFilesDir();
		fontsPath = fontsDir + "/fonts/";
		fontsDir = new File(fontsDir + "/fonts/");
		fontsDir.mkdirs();
	}
	
	public static void copyVwttsAssets(Context context) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Unzips the bundled archive into external storage root, only on standard models and only
		// if the vwtts folder is not there yet. Errors are printed and otherwise ignored.
		if (!new File(file + "/vwtts").exists() && BookUtils.isStandardModel()) {
			try {
				InputStream in = context.getAssets().open("vwtts.zip");
				ZipUtils.unzipStream(in, file, true);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final void initThumbnailDir(Context context) {
		if (BookUtils.supportsDrm())
			thumbnailDir = new File(context.getExternalFilesDir(null) + "/.crema");
		else
			thumbnailDir = context.getFilesDir();

		thumbnailPath = thumbnailDir + "/thumbnail/";
		thumbnailDir = new File((thumbnailDir + "/thumbnail/"));
		thumbnailDir.mkdirs();
	}

	public static String initUserFontsDir(Context context) {
		
		// The user fonts folder sits at the external storage root, so it is shared rather than
		// app-private.
		userFontsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		userFontsPath = userFontsDir + "/CremaUserFonts/";
		
		userFontsDir = new File(userFontsPath);
		userFontsDir.mkdirs();
		
		if (userFontsDir.exists()) {
			try {
				File[] fileary  = userFontsDir.listFiles() ;
				// Each file is handed to the media scanner so it shows up to other apps. listFiles
				// can return null, and that case ends in the catch.
				for (int i=0; i<fileary.length;i++) {
					MediaScannerConnection.scanFile(context, new String[] {fileary[i].getAbsolutePath()}, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userFontsPath;
	}
	
	static {
		productServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Product/ProductService/";
		authServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Authentication/AuthService/";
		licenseServiceUrl = "https://" + apiHost + apiSuffix + "/Service/License/LicenseService/";
		syncServiceUrl = "https://" + apiHost + apiSuffix + "/Service/Synchronization/SyncService/";
		issueTrackerUrl = "https://redmine.reader-vendor.example/projects/cs_issue/issues.json?key=";

		// NOTE. default empty
		defaultSyncTag = "";
		defaultSyncKey = "";

		// Each category's id matches its key in categoryMap, from 1 to 12.
		categories = new CategoryInfo[] { new CategoryInfo("판타지/로맨스", "1", "1", "0", "1", "1"),
				new CategoryInfo("소설/시/에세이", "2", "1", "0", "2", "1"),
				new CategoryInfo("인문/사회/역사", "3", "1", "0", "3", "1"),
				new CategoryInfo("비즈니스/자기관리", "4", "1", "0", "4", "1"),
				new CategoryInfo("자연과학/컴퓨터", "5", "1", "0", "5", "1"),
				new CategoryInfo("종교/예술/문화", "6", "1", "0", "6", "1"),
				new CategoryInfo("만화", "7", "1", "0", "7", "1"),
				new CategoryInfo("아동/청소년", "8", "1", "0", "8", "1"),
				new CategoryInfo("교재/외국어/수험서", "9", "1", "0", "9", "1"),
				new CategoryInfo("건강/취미/여행/잡지", "10", "1", "0", "10", "1"), 
				new CategoryInfo("해외원서", "11", "1", "0", "11", "1"),
				new CategoryInfo("기타", "12", "1", "0", "12", "1") };

		// The keys map to categories by array position, so reordering categories requires changing
		// these puts too.
		categoryMap = new HashMap<String, CategoryInfo>() {
			{
				put("1", categories[0]);
				put("2", categories[1]);
				put("3", categories[2]);
				put("4", categories[3]);
				put("5", categories[4]);
				put("6", categories[5]);
				put("7", categories[6]);
				put("8", categories[7]);
				put("9", categories[8]);
				put("10", categories[9]);
				put("11", categories[10]);
				put("12", categories[11]);
			}
		};
		// SimpleDateFormat is not thread-safe, and these shared instances must not be used from
		// several threads at once.
		fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		timeFormat = new SimpleDateFormat("HH:mm");

		// Index 0 is empty in both arrays, so dictionaryUrls and searchUrls line up by index.
		// searchUrls take the query through %s.
		dictionaryUrls = new String[] { "", "http://m.krdic.naver.com/?format=HTML&isMobile=true",
				"http://m.endic.naver.com/", "http://ko.m.wikipedia.org/wiki/" };
		searchUrls = new String[] { "", "http://m.krdic.naver.com/search/all/0/%s/?format=HTML&isMobile=true",
				"http://m.endic.naver.com/search.nhn?searchOption=all&query=%s", "http://ko.m.wikipedia.org/wiki/%s" };

		storageInternal = "internal";
		storageExternal = "external";
		// This exact spelling is the value setStorageRoot compares against, so it must stay as it
		// is.
		storageSecondary = "secandary";

	}
}
