package com.lanbevia.runaengine.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BDBUtil {
	// 左上の最大7x7ピクセルの平均色を返す
	public static int getAverageColor(Bitmap bitmap) {

		// Bitmapからピクセルデータを取得する範囲
		final int max_width  = Math.min(bitmap.getWidth(),7);
		final int max_height = Math.min(bitmap.getHeight(),7);

		// RGBの輝度の総和
		long sum_red   = 0;
		long sum_green = 0;
		long sum_blue  = 0;

		// Bitmapのピクセルデータの取得
		for(int x = 0; x < max_width; x++) {
			for(int y = 0; y < max_height; y++) {
				final int pixel = bitmap.getPixel(x, y);
				// 各ピクセルからカラー番号を求める
				sum_red   += (pixel & 0x00FF0000);
				sum_green += (pixel & 0x0000FF00);
				sum_blue  += (pixel & 0x000000FF);
			}
		}
		// An empty bitmap makes the divisor zero and throws ArithmeticException.
		sum_red /= (max_width * max_height);
		sum_green /= (max_width * max_height);
		sum_blue /= (max_width * max_height);
		sum_red >>= 16;
		sum_green >>= 8;
		return Color.rgb((int)(sum_red & 0xFF), (int)(sum_green& 0xFF), (int)(sum_blue & 0xFF));
	}

	public static String getAppDataDir(Context context) {
		if (Environment.getExternalStorageState() == null) {//外部ストレージが無い
			return null;
		}
		// mkdir creates only the last level, and the path is returned even if creation fails.
		String buff = getExternalDataDir(context)+File.separator+context.getPackageName();
		File dirFile = new File(buff);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return buff;
	}
	public static String CheckAndBaseConfigPath(Context context,String storyName) {
		if (Environment.getExternalStorageState() == null) {//外部ストレージが無い
			return null;
		}
		String buff = getAppSubDir(context, storyName);
		buff += File.separator + ".config";
		// .nomedia keeps the media scanner out of this directory; failing to create it is only
		// logged.
		String nomedia = buff + File.separator + ".nomedia";
		File dirFile = new File(buff);
		File nomediaFile = new File(nomedia);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buff;
	}

	/**
	 * <pre>
	 * &#x003e;、&#x003c;（&#x003E;、&#x003C;を含む）を&gt;、&lt;に置換する。
	 * </pre>
	 * @param inStr	"&#x003e;","&#x003c;","&#x003E;","&#x003C;"を含む文字列
	 * @return "&gt;","&lt;"に置換した文字列
	 */
	public static String EncodeEntityFromXML(String inStr) {
		// Both upper- and lower-case spellings are handled; the output uses the named entities,
		// not the literal characters.
		return inStr.replace("&#x003e;", "&gt;")
				    .replace("&#x003c;", "&lt;")
				    .replace("&#x003E;", "&gt;")
				    .replace("&#x003C;", "&lt;")
				    ;
	}

	/**
	 * 相対パスを解決する.
	 * @param basePath		基準にするパス
	 * @param relativePath	解決するパス
	 */
	public static String resolveRelativePath(String basePath,String relativePath) {
		String result = "";
		// A path starting with "./", or containing no "..", is appended to the base with every
		// "./" removed.
		if ((relativePath.startsWith("./")) ||
			(relativePath.indexOf("..") == -1)) {
			String subPath = relativePath.replace("./", "");
			result = basePath + File.separator + subPath;
		}else{
			// Otherwise each ".." drops one trailing base segment and the leading relative
			// segments are skipped. Example: base "a/b/c" with "../d" gives "a/b/d".
			String[] carrants = basePath.split(File.separator);
			String[] vectors = relativePath.split(File.separator);
			int countUpDir = 0;
			for (String v:vectors) {
				if (v.equals("..")) {
					countUpDir += 1;
				}
			}
			//carrantsから最後のカレントへの一つ上のディレクトリまで選択
			for (int loop=0;loop<carrants.length-countUpDir;loop++) {
				result += carrants[loop] + File.separator;
			}
			//vectorsのcountUpDir番目以降の要素を末尾にくっつける
			for (int loop=countUpDir;loop<vectors.length;loop++) {
				result += ((vectors.length-1) != loop)?vectors[loop] + File.separator:vectors[loop];
			}
		}
		return result;
	}

	/**
	 * <pre>
	 * ストリームの内容をバイト配列にして返す。
	 * </pre>
	 * @param in
	 */
	public static byte[] ReadFile(InputStream in) {
		byte []resultData = null;
		try {
			// The stream is read to its end; a stream with no data gives null rather
			// than an empty array.
			int len = in.available();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[Math.max(len, 8192)];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            // The caller's stream is closed here after a complete read.
            in.close();
			if (out.size() == 0) return null;
			resultData = out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultData;
	}
	/**
	 * <pre>
	 * ファイルの内容をバイト配列にして返す。
	 * </pre>
	 * @param filePath
	 */
	public static byte[] ReadFile(String filePath) {
		byte []resultData = null;
		FileInputStream in   = null;
		try {
			in  = new FileInputStream(filePath);
			int len = in.available();
			if (len == 0) return null;
			resultData = new byte[len];
            while (in.read(resultData) != -1);
            // The finally block closes the file again; a second close has no effect.
            in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// ファイルを閉じる
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultData;
	}
	public static String getExternalDataDir(Context context) {
		if (Environment.getExternalStorageState() == null) {//外部ストレージが無い
			return null;
		}
		String buff = Environment.getExternalStorageDirectory()+File.separator+"Android/data";
		File dirFile = new File(buff);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		return buff;

	}
	public static boolean IsFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	public static String getAppSubDir(Context context,String subDir) {
		if (Environment.getExternalStorageState() == null) {//外部ストレージが無い
			return null;
		}
		String buff = getAppDataDir(context);
		String dirPath = buff + File.separator + subDir;
		// A .nomedia file is placed in the subdirectory; failing to create it is only logged.
		String nomedia = buff + File.separator + subDir + File.separator + ".nomedia";
		File dirFile = new File(dirPath);
		File nomediaFile = new File(nomedia);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dirPath;
	}
	public static int getDrawableResourceId(Context context,String id) {
		// getIdentifier returns 0 when this package has no resource with that name.
		return context.getResources().getIdentifier(id,"drawable", context.getPackageName());
	}
	public static int getRawResourceId(Context context,String id) {
		return context.getResources().getIdentifier(id,"raw", context.getPackageName());
	}
	public static int getResLayout(Context context,String id) {
		return context.getResources().getIdentifier(id,"layout", context.getPackageName());
	}
	public static int getResourceId(Context context,String id) {
		return context.getResources().getIdentifier(id,"id", context.getPackageName());
	}
	public static boolean isTablet(Context context) {
		int dpu = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) / context.getResources().getDisplayMetrics().densityDpi;
		return dpu > 2.0f;
	}
}
