/*
 * Static helpers that create a nested storage tree under the external storage's Android/data
 * folder, split paths and file names, format sizes and hex strings, and copy files. mkdir creates
 * only one level, so each directory helper first calls the helper for its parent: the package
 * folder builds on the data folder, the store folder on the package folder, and the extract and
 * cover folders on the store folder. The store, extract and cover folders each receive an empty
 * .nomedia marker file. copyFile opens and closes the source and hands it to copyToFile, which
 * writes and closes the destination.
 */
package com.lanbevia.runaenginesample;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BDBUtil {
	static public final String EPUB = "epub";
	static public final String PDF = "pdf";
	static public final String TXT = "txt";
	static public final String ZIP = "zip";
	
	static public final String BASE_STORE = "swage";
	static public final String BASE_NO_DEDIA = ".nomedia";
	static public final String BASE_EXTRACT = ".book";
	static public final String BASE_COVER = ".cover";
	
	static public final String DEFAULT_FOLDER_PASSWORD = "BUILDBOOK";

	static public String getExternalDataDir(Context context){
        if(Environment.getExternalStorageState() == null)
            return null;
		String retPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
        File objFile = new File(retPath);
        if(!objFile.exists())
        	objFile.mkdir();
        return retPath;
	}
	
	static public String getAppDataDir(Context context){
        if(Environment.getExternalStorageState() == null)
            return null;
		// Calling getExternalDataDir first makes sure the parent exists before mkdir creates the
		// package-named folder.
		String retPath = getExternalDataDir(context) + File.separator + context.getPackageName();
        File objFile = new File(retPath);
        if(!objFile.exists())
        	objFile.mkdir();
        return retPath;
	}
	
	static public String CheckAndBasePath(Context context)
	{
        if(Environment.getExternalStorageState() == null)
            return null;

		String retPath = getAppDataDir(context);
        
        String basePath = retPath + File.separator + BASE_STORE;
        String baseNoMeidaPath = retPath + File.separator + BASE_STORE + File.separator + BASE_NO_DEDIA;
        
        File objFile = new File(basePath);
        File objFileNoMedia = new File(baseNoMeidaPath);
        
        // The folder must exist before createNewFile can place the .nomedia marker in it, which
        // tells the Android media scanner to skip this folder.
        if(!objFile.exists())
        	objFile.mkdir();
        if(!objFileNoMedia.exists())
        {
    		try {
    			objFileNoMedia.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
        return basePath;
	}
	
	static public String CheckAndBaseExtractPath(Context context)
	{
        if(Environment.getExternalStorageState() == null)
            return null;

		// Going through CheckAndBasePath means the store folder and its marker exist before the
		// extract folder is made inside it.
		String basePath = CheckAndBasePath(context);
        String extractPath = basePath + File.separator + BASE_EXTRACT;
        String extractPathNoMedia = basePath + File.separator + BASE_EXTRACT + File.separator + BASE_NO_DEDIA;
        
        File objFile = new File(extractPath);
        File objFileNoMedia = new File(extractPathNoMedia);
        
        if(!objFile.exists())
        	objFile.mkdir();
        if(!objFileNoMedia.exists())
        {
    		try {
    			objFileNoMedia.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
        return extractPath;
	}
	
	static public String CheckAndBaseCoverPath(Context context)
	{
        if(Environment.getExternalStorageState() == null)
            return null;

		String basePath = CheckAndBasePath(context);
        String fileCoverPath = basePath + File.separator + BASE_COVER;
        String coverPathNoMedia = basePath + File.separator + BASE_COVER + File.separator + BASE_NO_DEDIA;
        
        File objFile = new File(fileCoverPath);
        File objFileNoMedia = new File(coverPathNoMedia);
        
        if(!objFile.exists())
        	objFile.mkdir();
        if(!objFileNoMedia.exists())
        {
    		try {
    			objFileNoMedia.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
        return fileCoverPath;
	}
	
	static public String GetFileNameFromPath(String path)
	{
		// Keeps the piece after the last slash, so "a/b/c.epub" gives "c.epub"; split drops
		// trailing empty pieces, so "a/b/" gives "b".
		String[] strPieces = path.split("\\/");
		String fileName = strPieces[strPieces.length-1];
		return fileName;
	}
	
	static public String GetExtensionByFileName(String fileName)
	{
		String[] strPieces = fileName.split("\\.");
		// A name without a dot is returned whole.
		String extName = strPieces[strPieces.length-1];
		return extName;
	}
	
	static public String GetNameByFileName(String fileName)
	{
		String[] strPieces = fileName.split("\\.");
		// Keeps the first piece, so "book.tar.zip" gives "book", not "book.tar".
		return strPieces != null ? strPieces[0] : "";
	}
	
	public static String stringToHex(String txt){
		String ret = "";
		for(int i=0;i<txt.length();i++){
			// Each char becomes its code in uppercase hex with at least two digits, so "Ab" gives
			// "4162"; chars above 0xFF give more digits.
			ret = ret + String.format("%02X", ((int)txt.charAt(i)));
		}
		return ret;
	}
	
	public static String GetFileSize(long fileLenth)
	{
		String mtrxStr = "B";
		// Integer division truncates at each step, so 1,048,575 bytes becomes 1023 KB and is
		// printed as "1,023KB".
		if(fileLenth >= 1024)
		{
			mtrxStr = "KB";
			fileLenth /= 1024;
		}
		if(fileLenth >= 1024)
		{
			mtrxStr = "MB";
			fileLenth /= 1024;
		}
		if(fileLenth >= 1024)
		{
			mtrxStr = "GB";
			fileLenth /= 1024;
		}
		StringBuilder sb = new StringBuilder(Long.toString(fileLenth));
		int len = sb.length();
		// A comma goes in every three digits counting from the right; because i must stay above
		// zero, no comma appears at the front.
		for(int i=len-3;i>0;i-=3)
			sb = sb.insert(i, ',');
		sb.append(mtrxStr);
		return sb.toString();
	}
	
	
	public static File[] getFileList(String dirPath, FilenameFilter filter)
	{
		File[] fileList = null;
		try
		{
			File objFile = new File(dirPath);
			// listFiles returns null when the path is not a readable directory, so callers must
			// check for null.
			fileList = objFile.listFiles(filter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    return fileList;
	}
	
    static public boolean copyToFile(InputStream inputStream, File destFile, boolean _deleteOld) {
    	try {
          if(_deleteOld && destFile.exists())
          {
        	  destFile.delete();
          }
          
          OutputStream out = new FileOutputStream(destFile);
          try {
            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the stream. The input stream stays owned by the caller
            // and is not closed here.
            while ((len = inputStream.read(buf)) >= 0) {
              out.write(buf, 0, len);
            }
            return true;
          } finally {
            out.close();
          }
        } 
        catch (IOException e)
        {
        	e.printStackTrace();
        	return false;
        }        
    }
    
    static public boolean copyFile(File src, File dest, boolean _deleteOld) {
    	try {
          InputStream in = new FileInputStream(src);
          try {
        	// The finally block closes the source even when copyToFile returns false.
        	return copyToFile(in, dest, _deleteOld);
          } finally {
            in.close();
          }
        } catch (IOException e) {
        	e.printStackTrace();
        	return false;
        }        
    }
}
