/*
 * File helpers that turn storage URIs into file paths, guess MIME types, classify files by
 * extension, find secondary SD card roots and force file contents to disk. guessMimeType checks
 * the editable MIMETYPE_MAP before the platform MimeTypeMap, and isImage builds on it. The other
 * type checks compare the lowercased path suffix. The SD card roots from
 * getExternalSDCardRootsForSDK19 feed both guessAccessFilePath and
 * isReadOnlyBecauseExistsInExternalSDForSDK19.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidFileUtil {
	/**
	 * Public and mutable, so entries added at runtime take precedence over the platform lookup in
	 * guessMimeType. Keys must be lowercase, since the extension is lowercased before the lookup.
	 */
	public static Map<String, String> MIMETYPE_MAP;
	
	static {
		MIMETYPE_MAP = new HashMap<String, String>();
		
		MIMETYPE_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIMETYPE_MAP.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		MIMETYPE_MAP.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
		MIMETYPE_MAP.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		MIMETYPE_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIMETYPE_MAP.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
		MIMETYPE_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIMETYPE_MAP.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		MIMETYPE_MAP.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
		MIMETYPE_MAP.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
		
		// Images map to a wildcard type rather than an exact one; isImage only looks for "image"
		// in the type.
		MIMETYPE_MAP.put("jpg", "image/*");
		MIMETYPE_MAP.put("gif", "image/*");
		MIMETYPE_MAP.put("png", "image/*");
		MIMETYPE_MAP.put("pdf", "application/pdf");
	}
	
	public static String guessAccessFilePath(Context context, Uri uri, boolean searchExternalSdTooForSDK19) {

		String reachablePath = null;

		String scheme = uri.getScheme();
		String uriPath = uri.getPath();

		// Scheme : file
		if ("file".equals(scheme)) {
			// For file URIs the path itself is the result, with no check that the file exists.
			reachablePath = uri.getPath();
		} else if ("content".equals(scheme)) {
			if (uriPath != null && uriPath.startsWith("/document/primary:")) {
				// Example: "/document/primary:Download/a.pdf" becomes the primary external storage
				// root plus "/Download/a.pdf".
				reachablePath = uriPath.replace("/document/primary:", Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator);
			} else if (searchExternalSdTooForSDK19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& "com.android.externalstorage.documents".equals(uri.getAuthority())) {
				final String[] externalSDCardRoots = getExternalSDCardRootsForSDK19(context);
				if (AssignChecker.isAssigned(externalSDCardRoots)) {
					// Example: "/document/ABCD-1234:Books/a.pdf" becomes "Books/a.pdf". That path
					// is tried under each SD root in order, and the first file that exists is
					// used.
					String filePathWithoutSD = uriPath.replaceAll("^/document/[^:]+?:", ""); // path
																												// without SD
																												// root
					for (String externalSDCardRoot : externalSDCardRoots) {
						File file = new File(externalSDCardRoot + File.separator + filePathWithoutSD);

						if (file.exists()) {
							reachablePath = file.getAbsolutePath();
							break;
						}
					}
				}
			}
		}
		
		// Null for other schemes, for other document providers, or when no SD root holds the file.
		return reachablePath;
	}
	
	/**
	 * Return non-null value, default value is "application/octet-stream".
	 */
	public static String guessMimeType(File file) {
		
		String fileName = file.getName();
		
		if (fileName.indexOf(".") < 0) {
			
			return "application/octet-stream";
		} else {
			
			// Example: "Report.PDF" gives "pdf", which the map resolves to application/pdf. A name
			// like "notes" was already answered with octet-stream above.
			int pos = fileName.lastIndexOf(".");
			String extension = fileName.substring(pos + 1).toLowerCase();
			String knownMimeType = MIMETYPE_MAP.get(extension);
			
			if(AssignChecker.isAssigned(knownMimeType))
				return knownMimeType;
			
			// Falls back to the platform table, deriving the extension again from the full path.
			extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
			knownMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			
			if(AssignChecker.isAssigned(knownMimeType))
				return knownMimeType;
		}
		return "application/octet-stream";
	}
	
	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isEPUB(File file) {
		return isEPUB(file, true);
	}

	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isEPUB(File file, boolean ignoreDirectoryCheck) {
		// With ignoreDirectoryCheck true, directories are rejected. With false, a folder whose
		// name ends in .epub also counts; the other is checks treat the flag the same way.
		if(ignoreDirectoryCheck && file.isDirectory())
			return false;
		String path = file.getAbsolutePath().toLowerCase();
		return path.endsWith(".epub");
	}
	
	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isImage(File file) {
		return isImage(file, true);
	}

	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isImage(File file, boolean ignoreDirectoryCheck) {
		if(ignoreDirectoryCheck && file.isDirectory())
			return false;
		// Any MIME type containing "image" counts, so both the wildcard map entries and exact
		// platform types such as image/jpeg match.
		return guessMimeType(file).indexOf("image") >= 0;
	}
	
	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isPDF(File file) {
		return isPDF(file, true);
	}

	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isPDF(File file, boolean ignoreDirectoryCheck) {
		if(ignoreDirectoryCheck && file.isDirectory())
			return false;

		String path = file.getAbsolutePath().toLowerCase();
		return path.endsWith(".pdf");
	}
	
	/**
	 * Returns the root paths of the secondary external storages, or null below API 19 or when there are none.
	 */
	@SuppressLint("NewApi")
	public static String[] getExternalSDCardRootsForSDK19(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return null;

		File[] externalFilesDirs = context.getExternalFilesDirs(null);
		// Index 0 is the primary storage, so fewer than two entries means there is no secondary
		// card.
		if (externalFilesDirs == null || externalFilesDirs.length < 2)
			return null;

		List<String> externalSdArray = new ArrayList<String>();
		for (int i = 1; i < externalFilesDirs.length; i++) {
			// An entry is null when that storage volume is currently unavailable.
			if (externalFilesDirs[i] == null)
				continue;
			String path = externalFilesDirs[i].getAbsolutePath();

			int pos = path.indexOf(File.separator + "Android");
			
			// Example: "/storage/ABCD-1234/Android/data/app/files" gives "/storage/ABCD-1234". pos
			// must be above 0, so an empty root is never added.
			if (pos > 0)
				externalSdArray.add(path.substring(0, pos));
		}

		return AssignChecker.isAssigned(externalSdArray) ? externalSdArray.toArray(new String[0]) : null;
	}
	
	public static boolean isReadOnlyBecauseExistsInExternalSDForSDK19(Context context, String existingFilePath) {
		
		String[] externalSdcardRootPaths = getExternalSDCardRootsForSDK19(context);
		
		if(AssignChecker.isAssigned(externalSdcardRootPaths)) {
			
			for(int i = 0 ; i < externalSdcardRootPaths.length ; i++) {
				
				String root = externalSdcardRootPaths[i];
				// A plain string prefix test; the path is not normalized first.
				if(existingFilePath.startsWith(root))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isText(File file) {
		return isText(file, true);
	}

	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isText(File file, boolean ignoreDirectoryCheck) {
		if(ignoreDirectoryCheck && file.isDirectory())
			return false;

		String ext = FileUtil.getExtension(file.getName());
		return AssignChecker.inSilently(ext, new String[] { "txt", "htm", "html", "xml" }, false);
	}
	
	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isZip(File file) {
		return isZip(file, true);
	}

	/**
	 * Ignore case.
	 * @param file Any files or folders.
	 */
	public static boolean isZip(File file, boolean ignoreDirectoryCheck) {
		if(ignoreDirectoryCheck && file.isDirectory())
			return false;
		
		String path = file.getAbsolutePath().toLowerCase();
		return path.endsWith(".zip");
	}
	
	public static void sync(String absPath) {

		// Mode "rws" opens the file for writing and creates it if missing. The sync then forces
		// the file's data to the device, and any error is only logged.
		try (RandomAccessFile out = new RandomAccessFile(absPath, "rws")) {
			out.getFD().sync();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
