/*
 * Handles app files in two ways: instance methods work on the activity's private internal storage,
 * and static helpers copy files, build a cache-file Uri and split URL and path strings. Objects
 * are stored by serializing them in outputObjectFile and restored by deserializing them in
 * inputObjectFile, under the same file name. Most failures are printed or logged and reported as
 * false or null instead of being thrown.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Supplies openFileInput and openFileOutput, so every instance method works in this activity's
	 * private file area.
	 */
	private Activity context;

	public static final String tag = FileUtils.class.getSimpleName();

	public FileUtils(Activity _context) {
		this.context = _context;
	}

	/**
	 * Existence is judged only by whether opening throws FileNotFoundException.
	 */
	public boolean checkFile(String filename) {
		try {
			FileInputStream f = context.openFileInput(filename);
		} catch (FileNotFoundException e) {
			Log.d(tag, filename + " File Existene false");
			return false;
		}
		return true;
	}

	public void outputObjectFile(String filename, Object o) {
		ObjectOutput out = null;
		FileOutputStream fos = null;

		try {
			// MODE_PRIVATE replaces any existing file of that name, so each call stores exactly
			// one object.
			fos = context.openFileOutput(filename, Activity.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(o);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {

				if (fos != null)
					fos.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns false if the source cannot be opened or a copy step fails; the input is closed
	 * either way.
	 */
	public static boolean copyFile(File src, File target) {
		try {
			InputStream fis = new FileInputStream(src);
			try {
				return copyToFile(fis, target);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// bytesRead bytes actually filled.
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static Uri createCacheFile(Context context) {
		// Only a Uri is built and no file is created; two calls in the same millisecond produce
		// the same name.
		String FILENAME = "tmp_" + String.valueOf(System.currentTimeMillis());
		return Uri.fromFile(new File(context.getExternalCacheDir(), FILENAME));
	}

	/**
	 * Returns null on any open, read or class failure, and also when the stored object was null,
	 * so callers cannot tell these apart.
	 */
	public Object inputObjectFile(String filename) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(context.openFileInput(filename)));
			return in.readObject();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// === 2. 파일저장과 관련된 메소드 ===
	// URL에서 파일명 가져오기
	public static String getFileNameFromURL(String URLStr) {
		// Example: dir/img.png?w=2 gives first 4 and last 11, so img.png; without a '?', last is
		// -1 and everything after the last slash is returned.
		int first = URLStr.lastIndexOf("/") + 1;
		int last = URLStr.lastIndexOf("?");

		if (last >= first) {
			return URLStr.substring(first, last);
		} else {
			return URLStr.substring(first);
		}
	}

	public static String attatchPath(String oldPath, String newPath) {
		StringBuilder builder = new StringBuilder();
		builder.append(oldPath);
		// A slash is added only when oldPath lacks one, so a with b and a/ with b both give a/b.
		builder.append(oldPath.endsWith("/") ? "" : "/");
		builder.append(newPath);
		return builder.toString();
	}

	public static String getExtension(File file) {
		String ext = null;
		String s = file.getName();
		// Example: Photo.JPG gives jpg, while .hidden (dot at 0), name. (dot last) and names with
		// no dot give null.
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
