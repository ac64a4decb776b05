package com.garvirio.crema.module.common;

import app.book.util.BookUtils;
import app.book.util.ZipUtils;
import app.util.prefs.PrefManager;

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
	public static String FONT_PATH;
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
	public static final String[] STORE_CODES = storeCodes;
	/**
	 * Holds four indexes, while bottomModes has five entries.
	 */
	public static final int[] bottomModeIndexes = new int[]{0, 1, 2, 3};
	public static final int[] PURCHASE_SALE_TYPE = bottomModeIndexes;
	public static final String[] EPUB_BOTTOM_STYLE = new String[]{"bottom_none", "bottom_page", "bottom_percent", "bottom_page_all", "bottom_percent_all"};
	public static String PRODUCT_URL;
	public static String AUTH_URL;
	public static String LICENSE_URL;
	public static String SYNC_SERVICE_URL;
	public static String TYPING_ERROR_URL;
	public static String defaultSyncTag;
	public static String defaultSyncKey;
	public static String EPUB_CONFIG_DIR;
	public static String EPUB_CONFIG_EXT;
	public static final CategoryInfo[] categories;
	public static final CategoryInfo[] CATEGORY_LIST;
	public static final Map<String, CategoryInfo> categoryMap;
	public static final Map<String, CategoryInfo> CATEGORY_MAP;
	public static SimpleDateFormat DATEFORMAT_DEFAULT;
	public static SimpleDateFormat DATEFORMAT_DATE;
	public static SimpleDateFormat DATEFORMAT_TIME;
	public static final String[] SEARCH_URL_MAINPAGE;
	public static final String[] SEARCH_URL_FORMAT;
	public static String storageInternal;
	public static String storageExternal;
	public static String storageSecondary;
	public static String BOOK_PATH_INTERNAL;
	public static String BOOK_PATH_EXTERNAL;
	public static String BOOK_PATH_SECANDARY;
	/** Which tab of My page was shown last (MainActivity and MyPageFragment set it). */
	public static String MY_YES_LAST_SELECTED_TAB = "";

	public final static int getBufferSize(Context context) {
		final boolean supportDrm = BookUtils.isCrema1010;
		// Returns 16 when BookUtils.isCrema1010 is true, otherwise 8. The context is not used.
		return (supportDrm) ? 16 : 8;
	}
	public static final String getBooksPath() {
		return booksPath;
	}
	public static final String getBookBasePath() {
		return booksPath;
	}
	/** Where the books are unpacked to be read; the viewers empty it before opening a book. */
	public static final String getInternalBookBasePath() {
		return bookCachePath;
	}
	/** Books on one page of the bookshelf: two rows of the four-book grid, or eight list rows. */
	public static int getBookPerPage(Context context) {
		return 8;
	}
	public static final void setBookPath(Context context, String storage) {
		setStorageRoot(context, storage);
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
		PRODUCT_URL = "https://" + apiHost + apiSuffix + "/Service/Product/ProductService/";
		AUTH_URL = "https://" + apiHost + apiSuffix + "/Service/Authentication/AuthService/";
		LICENSE_URL = "https://" + apiHost + apiSuffix + "/Service/License/LicenseService/";
		SYNC_SERVICE_URL = "https://" + apiHost + apiSuffix + "/Service/Synchronization/SyncService/";
	}

	/** The server address the user typed in PreIntroActivity (host[:port]); null until then. */
	public static String domain;

	/**
	 * Points the app at the server the user typed: every service URL, and every host that the code
	 * names in full (through toDomain), goes to that address.
	 */
	public static final void setDomain(String address) {
		domain = address;
		apiHost = address;
		PRODUCT_URL = toDomain(PRODUCT_URL);
		AUTH_URL = toDomain(AUTH_URL);
		LICENSE_URL = toDomain(LICENSE_URL);
		SYNC_SERVICE_URL = toDomain(SYNC_SERVICE_URL);
		TYPING_ERROR_URL = toDomain(TYPING_ERROR_URL);
		for (int i = 0; i < SEARCH_URL_MAINPAGE.length; i++) {
			SEARCH_URL_MAINPAGE[i] = toDomain(SEARCH_URL_MAINPAGE[i]);
			SEARCH_URL_FORMAT[i] = toDomain(SEARCH_URL_FORMAT[i]);
		}
	}

	/**
	 * An http(s) url with its scheme and host replaced by the typed server address (plain http),
	 * once setDomain has been called; the path and query stay. Anything else is returned as it is.
	 */
	public static String toDomain(String url) {
		if (domain == null || url == null || !(url.startsWith("http://") || url.startsWith("https://")))
			return url;
		int start = url.indexOf("://");
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
			end++;
		return "http://" + domain + url.substring(end);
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
	public static final int initPath(Context context) {
		Context appContext = context.getApplicationContext();

		int storageChk = PrefManager.getInstance(appContext, "pref").getInt("key_save_path");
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
		FONT_PATH = fontsDir + "/fonts/";
		fontsDir = new File(fontsDir + "/fonts/");
		fontsDir.mkdirs();
	}
	
	public static void setTTSDatabasePath(Context context) {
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

	public static String setUserFontsPath(Context context) {
		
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
		PRODUCT_URL = "https://" + apiHost + apiSuffix + "/Service/Product/ProductService/";
		AUTH_URL = "https://" + apiHost + apiSuffix + "/Service/Authentication/AuthService/";
		LICENSE_URL = "https://" + apiHost + apiSuffix + "/Service/License/LicenseService/";
		SYNC_SERVICE_URL = "https://" + apiHost + apiSuffix + "/Service/Synchronization/SyncService/";
		TYPING_ERROR_URL = "https://redmine.reader-vendor.example/projects/cs_issue/issues.json?key=";

		// NOTE. default empty
		defaultSyncTag = "";
		defaultSyncKey = "";
		EPUB_CONFIG_DIR = defaultSyncTag;
		EPUB_CONFIG_EXT = defaultSyncKey;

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
		CATEGORY_LIST = categories;
		CATEGORY_MAP = categoryMap;
		// SimpleDateFormat is not thread-safe, and these shared instances must not be used from
		// several threads at once.
		DATEFORMAT_DEFAULT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DATEFORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");
		DATEFORMAT_TIME = new SimpleDateFormat("HH:mm");

		// Index 0 is empty in both arrays, so SEARCH_URL_MAINPAGE and SEARCH_URL_FORMAT line up by index.
		// SEARCH_URL_FORMAT take the query through %s.
		SEARCH_URL_MAINPAGE = new String[] { "", "http://m.krdic.naver.com/?format=HTML&isMobile=true",
				"http://m.endic.naver.com/", "http://ko.m.wikipedia.org/wiki/" };
		SEARCH_URL_FORMAT = new String[] { "", "http://m.krdic.naver.com/search/all/0/%s/?format=HTML&isMobile=true",
				"http://m.endic.naver.com/search.nhn?searchOption=all&query=%s", "http://ko.m.wikipedia.org/wiki/%s" };

		storageInternal = "internal";
		storageExternal = "external";
		// This exact spelling is the value setStorageRoot compares against, so it must stay as it
		// is.
		storageSecondary = "secandary";
		BOOK_PATH_INTERNAL = storageInternal;
		BOOK_PATH_EXTERNAL = storageExternal;
		BOOK_PATH_SECANDARY = storageSecondary;

	}
}
