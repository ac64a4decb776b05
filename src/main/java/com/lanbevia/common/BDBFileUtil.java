/*
 * Static file helpers: copying streams into files, recursive listing and deletion, splitting paths
 * and names, formatting sizes, and an image-file filter, plus native hooks for volume id, stat
 * data and permissions. Listing flows from getAllFiles through getFileList, which turns any
 * exception into null. copyFile opens the source and hands it to copyToFile, which owns only the
 * output. The fields hold no mutable state.
 */
package com.lanbevia.common;

import com.garvirio.crema.module.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BDBFileUtil
{
	/**
	 * Implemented in native code; only the signatures are declared here.
	 */
	public static native int getFatVolumeId(String path);

	public static native boolean getFileStatus(String path, FileStatus status);


	public static native int getPermissions(String path, int[] outPermissions);
	
	public static native int setPermissions(String path, int mode, int uid, int gid);
	
	/**
	 * A path matches only if it is made wholly of word characters and % + , . / = _ -; spaces
	 * fail, and so does an empty path.
	 */
	private static final Pattern SAFE_FILENAME_PATTERN = Pattern.compile("[\\w%+,./=_-]+");
	
	/**
	 * Unix mode bits in octal (leading zero): 00700 is the OR of 00400, 00200 and 00100.
	 */
	public static final int S_IRWXU = 00700;
	public static final int S_IRUSR = 00400;
	public static final int S_IWUSR = 00200;
	public static final int S_IXUSR = 00100;

	public static final int S_IRWXG = 00070;
	public static final int S_IRGRP = 00040;
	public static final int S_IWGRP = 00020;
	public static final int S_IXGRP = 00010;

	public static final int S_IRWXO = 00007;
	public static final int S_IROTH = 00004;
	public static final int S_IWOTH = 00002;
	public static final int S_IXOTH = 00001;
	
	public static boolean copyFile(File src, File dst, boolean overwrite)
	{
		// The input is closed here whatever copyToFile returns; a missing source surfaces as an
		// IOException and gives false.
		boolean succeeded = false;
		try {
			InputStream in = new FileInputStream(src);
			try {
				succeeded = copyToFile(in, dst, overwrite);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return succeeded;
	}
	
	/**
	 * Reads the stream to its end but never closes it; the caller owns it. Any IOException gives
	 * false.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile, boolean overwrite) {
        try {
        	// Without overwrite an existing file is left as it is.
        	if(!overwrite && destFile.exists())
        	{
        		return false;
        	}
        	if(overwrite && destFile.exists())
        	{
        		destFile.delete();//删除文件
        	}
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 only at end of stream; each chunk is at most 4096 bytes.
                while ((len = inputStream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
        	e.printStackTrace();
            return false;
        }
        return true;
    }
	
	public static boolean isFilenameSafe(File file)
	{
		return SAFE_FILENAME_PATTERN.matcher(file.getPath()).matches();
	}
	/**
	 * Reads a text file and decodes the bytes read with the platform default
	 * charset.
	 * <p>
	 * max: less than 0 means read the last -max bytes of the file; 0 means read
	 * all bytes in the file; more than 0 means read at most max bytes from the
	 * start of the file.
	 * 
	 * @param file
	 *            the file to read.
	 * @param max
	 *            less than 0 means read the last -max bytes of the file; 0
	 *            means read all bytes in the file; more than 0 means read at
	 *            most max bytes from the start.
	 * @param ellipsis
	 *            if not null, appended (head) or prepended (tail) when the
	 *            content was cut.
	 * @return the text read.
	 * @throws java.io.IOException
	 *             if an error occurred
	 */
	public static String readTextFile(File file, int max, String ellipsis) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			long size = file.length();
			// Head mode runs for a positive max, or for max 0 with a known length; max 0 on an
			// empty or unknown-length file falls to cat mode.
			if (max > 0 || (size > 0 && max == 0)) { // "head" mode: read the first N bytes
				if (size > 0 && (max == 0 || size < max)) max = (int) size;
				// One extra byte shows whether more follows: a 100-byte file with max 10 reads 11
				// bytes, so the first 10 are returned plus the ellipsis.
				byte[] data = new byte[max + 1];
				int length = input.read(data);
				if (length <= 0) return "";
				if (length <= max) return new String(data, 0, length);
				if (ellipsis == null) return new String(data, 0, max);
				return new String(data, 0, max) + ellipsis;
			} else if (max < 0) { // "tail" mode: return the last N bytes of the file
				// Two buffers of -max bytes alternate: tail holds the last full block and data
				// takes the next. len becomes 1 once earlier bytes have been dropped, which
				// decides the ellipsis.
				int len = 0, pos = 0;
				byte[] tail = null;
				byte[] data = null;
				while (true) {
					if (data != null) {
						pos = 0;
						len = 1;
					}
					if (data == null) {
						data = new byte[-max];
					}

					int n = input.read(data);
					if (n != data.length) {
						if (tail == null && n <= 0) {
							return "";
						} else if (tail == null) {
							return new String(data, 0, n);
						} else if (n > 0) {
							len = 1;
							pos = data.length - n;
							System.arraycopy(tail, n, tail, 0, pos);
							System.arraycopy(data, 0, tail, pos, n);
						}
						// A file of exactly one block returns it without ellipsis, because len is
						// still 0 after the empty second read.
						if (ellipsis == null || len == 0) {
							return new String(tail);
						} else {
							return ellipsis + new String(tail);
						}
					}

					byte[] t = tail;
					tail = data;
					data = t;
				}
			} else { // "cat" mode: size unknown, read it entirely in chunks
				// Chunks of 1024 bytes are collected until a short read, then decoded with the
				// platform default charset.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				while (true) {
					int n = input.read(data);
					if (n > 0) baos.write(data, 0, n);
					if (n < data.length) break;
				}
				return baos.toString();
			}
		} finally {
			input.close();
		}
	}
	
	/**
	 * Appends every non-directory path under path, at any depth, to the caller's list; if listing
	 * fails, the list is left unchanged.
	 */
	public static void getFileList(ArrayList<String> fileList, String path)
	{
		File[] samePathFiles = getFileList(path, null);
		if (samePathFiles == null)
			return;

		for (int i = 0; i < samePathFiles.length; i++) 
		{
			File file = samePathFiles[i];
			if (file.isDirectory()) 
			{
				getFileList(fileList, file.getPath());
			} 
			else 
			{
				fileList.add(file.getPath());
			}
		}
		
		return ;
	}
	
	/**
	 * Returns null instead of throwing, for example when dirPath is not a directory and listFiles
	 * yields null.
	 */
	public static File[] getFileList(String dirPath, FilenameFilter filter)
	{
		File f = null;
		List<File> all = null;
		try
		{
			f = new File(dirPath);
			all = getAllFiles(f, filter);
			File[] files = new File[all.size()];
			all.toArray(files);
			return files;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Depth-first. The filter applies at every level, so a directory must pass it to be entered;
	 * directories themselves are never added.
	 */
	public static List<File> getAllFiles(File f, FilenameFilter filter)
	{
		List<File> all = new ArrayList<File>();
		File[] files = f.listFiles(filter);
		for (int i = 0; i < files.length; i++) 
		{
			File file = files[i];
			if (file.isDirectory()) 
			{
				all.addAll(getAllFiles(file, filter));
			} 
			else 
			{
				all.add(file);
			}
		}
		return all;
	}
	
	/**
	 * Acts only on a directory: children go depth-first, then the directory itself. A plain file
	 * path is left alone, and exceptions are only printed.
	 */
	public static void delRecursive(String filePath)
	{
		try
		{
			File foder = new File(filePath);  
			if (foder.isDirectory())   
			{   
				String[] fList =    foder.list();   
				for   (int i = 0; i < fList.length; i++)   
				{   
					File del = new File(foder, fList[i]);   
					if (del.isDirectory())   
					{   
						delRecursive(del.getAbsolutePath());   
					}   
					else   
					{   
						boolean flag =    del.delete();   
						if (flag == false)   
						{   
							Log.w("BDBFileUtil","delRecursive failed = " + del.getAbsolutePath());
							// The remaining entries stay, so the following delete of the non-empty
							// directory returns false.
							break;   
						}   
					}   
				}   
				foder.delete();   
			}   
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static String GetUniqueFileName(String filePath, String filename)
	{
		// The last dot-part is the extension and the earlier parts are joined without dots, so
		// a.b.txt gives base ab.
		String[] names = filename.split("\\.");
		String pre = names[names.length - 1];
		String tmp = null;
		for(int i = 1; i < names.length; i++) {
			if(tmp == null) {
				tmp = names[i - 1];
			}
			else {
				tmp += names[i - 1];
			}
		}
		
		try
		{
			File file = new File(filePath, filename);
			if(!file.exists()){
				return file.getAbsolutePath();
			}
			// Tries base(0).ext, base(1).ext and so on until a name is free: a taken report.pdf
			// gives report(0).pdf.
			int nSuffix = 0;
			while(true) {
				String name = tmp + "(" + Integer.toString(nSuffix) + ")." + pre;
				file = new File(filePath, name);
				if(!file.exists()){
					return file.getAbsolutePath();
				}
				nSuffix += 1;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public static String GetUniqueFileName(String fullpath)
	{
		String filePath = "", filename = "";
		// The segments before the last / form the directory, each re-prefixed with the platform
		// separator. Here tmp starts empty, and a failure returns an empty string.
		String[] dirs = fullpath.split("\\/");
		filename = dirs[dirs.length - 1];
		String[] names = filename.split("\\.");
		String pre = names[names.length - 1];
		String tmp = "";
		for(int i = 1; i < names.length; i++) {
			tmp += names[i - 1];
		}
	
		for(int i = 1; i < dirs.length; i++) {
			filePath += File.separator + dirs[i - 1];
		}
		
		try
		{
			File file = new File(filePath, filename);
			if(!file.exists()){
				return file.getAbsolutePath();
			}
			int nSuffix = 0;
			while(true) {
				filename = tmp + "(" + Integer.toString(nSuffix) + ")." + pre;
				file = new File(filePath, filename);
				if(!file.exists()){
					return file.getAbsolutePath();
				}
				nSuffix += 1;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return "";
	}
	
	public static String GetPathFromFullFilePath(String pathName)
	{
		String encodePath = "";
		
		// Drops the last segment and rejoins the rest with /, adding a trailing /. The empty first
		// segment of an absolute path makes a doubled slash that the replace collapses.
		String[] pt = pathName.split("\\/");
		String dir = "";
		for(int i=0; i < (pt.length - 1); i++)
		{
			dir += "/" + pt[i];
		}
		if(dir.length() > 0){
			dir += "/";
		}
		dir = dir.replace("//", "/");
		try {
			// Form encoding turns / into %2F and spaces into +: /sdcard/a b/x.txt gives
			// %2Fsdcard%2Fa+b%2F, while a path with no / gives an empty string.
			encodePath = URLEncoder.encode(dir,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encodePath;
	}
	
	public static final FilenameFilter mFilenameFilter = new FilenameFilter() 
	{
        @Override public boolean accept(File dir, String name) 
        {
        	// Directories pass so getAllFiles can descend into them; files pass only with one of
        	// five image extensions, in any case.
        	if(new File(dir, name).isDirectory()){
        		return true;
        	}
        	if( name.toLowerCase().endsWith(".bmp") ||
        		name.toLowerCase().endsWith(".jpeg") ||
        		name.toLowerCase().endsWith(".jpg") ||
        		name.toLowerCase().endsWith(".png") ||
        		name.toLowerCase().endsWith(".gif") ){
        		return true;
        	}
        	return false;
        }
	};
	
	public static String GetFileNameFromPath(String filePath)
	{
		// split drops trailing empty parts, so a/b/ gives b.
		String[] names = filePath.split("\\/");
		return names[names.length - 1];
	}
	
	public static String GetExtensionByFileName(String filename)
	{
		// a.tar.gz gives gz; a name without a dot comes back whole.
		String[] names = filename.split("\\.");
		return names[names.length - 1];
	}
	
	public static String GetNameByFileName(String filename)
	{
		// a.tar.gz gives a; .hidden gives an empty string.
		String[] names = filename.split("\\.");
		if(names != null)
			return names[0];
		else
			return "";
	}
	
	public static String GetFileSize(long size)
	{
		String fileSize = "";
		String unit = "B";
		// Each step divides in whole numbers: 5,000,000,000 bytes becomes 4882812 KB, then 4768
		// MB, then 4GB. GB is the top unit.
		if(size >= 1024)
		{
			size /= 1024; unit = "KB";
			if(size >= 1024){
				size /= 1024; unit = "MB";
				if(size >= 1024){
					size /= 1024; unit = "GB";
				}
			}
		}
		fileSize = Long.toString(size);
		int len = fileSize.length();
		StringBuilder sb = new StringBuilder(fileSize);
		// Inserts a comma every three digits from the right: 1023 KB prints as 1,023KB.
		for(int i = len-3; i>0; i-=3)
			sb.insert(i, ',');
		sb.append(unit);
		fileSize = sb.toString();
		return fileSize;
	}
	
	public static String GetFileSize(double size)
	{
		String fileSize = "";
		String unit = "B";
		if(size >= 1024)
		{
			size /= 1024; unit = "KB";
			if(size >= 1024){
				size /= 1024; unit = "MB";
				if(size >= 1024){
					size /= 1024; unit = "GB";
				}
			}
		}
		// Two decimals in the default locale's format: 1536 gives 1.50KB.
		StringBuilder sb = new StringBuilder(String.format("%.2f", size));
		sb.append(unit);
		fileSize = sb.toString();
		return fileSize;
	}
	
	/**
	 * Field names follow the POSIX stat structure; instances are passed to getFileStatus.
	 */
	public static final class FileStatus {
		public int dev;
		public int ino;
		public int mode;
		public int nlink;
		public int uid;
		public int gid;
		public int rdev;
		public long size;
		public int blksize;
		public long blocks;
		public long atime;
		public long mtime;
		public long ctime;
	}
}
