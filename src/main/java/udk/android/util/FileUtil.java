package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for manipulating files
 */
public class FileUtil {
	
	/**
	 * byte to byte copy
	 * @param source
	 * @param target
	 */
	public static boolean copyFileSimply(File source, File target) {
		boolean result = true;
		FileInputStream in = null;
		FileOutputStream out = null;
		try{
			// Creates missing parent folders; a target with no parent is copied into the current
			// folder.
			File dir = target.getParentFile();
			if(dir!=null && !dir.exists()) dir.mkdirs();
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			IOUtil.streamBytes(in, out);
		}catch(Exception e){
			System.out.println("FILE COPY FAILURE : "+e.getMessage());
			result = false;
		}finally{
			try {
				if(in!=null)in.close();
				if(out!=null)out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}

	/**
	 * byte to byte copy
	 * @param source
	 * @param target
	 */
	public static boolean copyFileSimply(String source, String target) {
		return copyFileSimply(new File(source), new File(target));
	}
	
	/**
	 * Delete all files inside target directory and remove directory finally.
	 * @param root
	 * @return
	 */
	public static boolean deleteFileWithSub(File root) {
		boolean success = false;
		if(root.exists()){
			// Each pass descends through first children down to a file or empty folder and deletes
			// it, then restarts from the root until the root itself is deleted.
			while(true){
				File target = root;
				while(true){
					File[] files = target.listFiles();
					if(files==null || files.length==0){
						break;
					}else{
						target = files[0];
					}
				}
				// If deletion fails the same leaf would be found again, so the loop stops and
				// failure is reported.
				if(!target.delete()) break;
				if(target.equals(root)){
					success = true;
					break;
				}
			}
		}else{
			success = true;
		}
		return success;
	}

	public static File find(File dir, final String name, boolean lookupSub) {
		File file = null;
		
		// Files in this folder are checked before any subfolder, so a shallower match wins over a
		// deeper one.
		File[] fileArr = dir.listFiles(new FileFilter(){
			@Override
			public boolean accept(File f) {
				return !f.isDirectory();
			}
		});
		if(AssignChecker.isAssigned(fileArr)){
			for(File f : fileArr){
				if(f.getName().equals(name)){
					return f;
				}
			}			
		}
		
		if(lookupSub){
			File[] dirArr = dir.listFiles(new FileFilter(){
				@Override
				public boolean accept(File f) {
					return f.isDirectory();
				}
			});
			if(AssignChecker.isAssigned(dirArr)){
				for(File f : dirArr){
					file = find(f, name, lookupSub);
					if(file!=null) return file;
				}
			}
		}
		
		return file;
	}

	public static List<File> findAll(File dir, final String name, boolean lookupSub) {
		List<File> result = new ArrayList<File>();
		
		File[] fileArr = dir.listFiles(new FileFilter(){
			@Override
			public boolean accept(File f) {
				return !f.isDirectory();
			}
		});
		if(AssignChecker.isAssigned(fileArr)){
			for(File f : fileArr){
				if(f.getName().equals(name)){
					result.add(f);
				}
			}			
		}
		
		if(lookupSub){
			File[] dirArr = dir.listFiles(new FileFilter(){
				@Override
				public boolean accept(File f) {
					return f.isDirectory();
				}
			});
			if(AssignChecker.isAssigned(dirArr)){
				for(File f : dirArr){
					List<File> files = findAll(f, name, lookupSub);
					if(files!=null){
						result.addAll(files);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * get extension of target path
	 * @param path
	 * @return
	 */
	public static String getExtension(String path) {
		int extensionIndex = path.lastIndexOf('.');
		// A path with no dot, or one ending in a dot, gives null rather than an empty string.
		if(extensionIndex<0 || extensionIndex==path.length()-1)
			return null;
		return path.substring(extensionIndex+1);
	}
	
	/**
	 * make empty if not exists
	 * @param path
	 * @throws IOException 
	 */
	public static void touch(String path) throws IOException {
		FileOutputStream fos = null;
		File file = new File(path);
		try{
			// An existing regular file is not reopened, so its contents are kept; only the
			// modification time below changes.
			if(!file.exists()||file.isDirectory()){
				if(!file.exists()||file.isDirectory()){
					File dir = file.getParentFile();
					if(dir!=null && !dir.exists()) dir.mkdirs();
				}
				fos = new FileOutputStream(file);
			}
		}finally{
			CloseUtil.close(fos);
		}
		//update modification time anyway
		file.setLastModified(System.currentTimeMillis());
	}

}
