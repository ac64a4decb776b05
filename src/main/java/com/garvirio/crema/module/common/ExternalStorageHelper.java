/*
 * Finds a path for removable storage such as an SD card, used alongside the primary external
 * storage. It first asks the Context for app-specific external directories, where any entry after
 * index 0 counts as secondary storage. When there are none, it reads /proc/mounts and
 * /system/etc/vold.fstab, keeps the mount points that appear in both and pass the usability
 * checks, and falls back to the SECONDARY_STORAGE environment variable. hasExternalSdCard also
 * checks sysfs for an mmc block device. Each method is stateless, apart from the shell commands in
 * renameExtsdDir.
 */
package com.garvirio.crema.module.common;

import app.book.util.BookUtils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalStorageHelper {
	

	
	public static String getSecondaryStoragePath() {
		String secondaryStorage = System.getenv("SECONDARY_STORAGE"); 
		// The variable can hold a colon-separated list, and only its first entry is kept: "a:b"
		// gives "a". A value starting with a colon is left untouched because indexOf returns 0.
		if(!TextUtils.isEmpty(secondaryStorage) && secondaryStorage.indexOf(":")>0) {
			secondaryStorage = secondaryStorage.substring(0, secondaryStorage.indexOf(":"));
		}
		// When BookUtils.isKepub is set, the extsd folder under primary storage replaces whatever
		// the environment variable gave.
		if(BookUtils.isKepub) {
			secondaryStorage = Environment.getExternalStorageDirectory().getPath() + "/extsd"; 
		}
		return secondaryStorage;

	}
	
	/**
	 * Rejects any path that merely contains a system prefix, so "/mnt/obb/x" fails too. It also
	 * rejects the primary external storage directory itself.
	 */
	private static boolean isUsableMountPoint(String mountPoint) {
		String[] badPoints =
			{ "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware" };
		for (int i = 0; i < badPoints.length; i++) {
			if (mountPoint.contains(badPoints[i])) {
				// not usable
				return false;
			}
		}
		// remove internal storage
		return !Environment.getExternalStorageDirectory().getAbsolutePath().equals(mountPoint);
	}
	
	private static String renameExtsdDir() {
		String extsdPath=null;
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try {
			File sdcard_check = new File(Environment.getExternalStorageDirectory().getPath(), "extsd");
			if(sdcard_check.exists()&&sdcard_check.isDirectory()) {
				// Both commands run with primary external storage as the working directory: ext_sd
				// is deleted first, then extsd is renamed to ext_sd.
				proc = runtime.exec("rm -r ext_sd", null, Environment.getExternalStorageDirectory());
				proc.waitFor();
				proc = runtime.exec("mv extsd ext_sd", null, Environment.getExternalStorageDirectory());
				proc.waitFor();
				// A path is returned only when the mv process exits with 255. Any other exit code,
				// a missing extsd directory or an exception yields null.
				if(proc.exitValue()== 255) {
					extsdPath = Environment.getExternalStorageDirectory().getPath() +"/extsd";
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return extsdPath;
	}	

	public static String getExternalStorageRoot(Context context ){

		 File[] files = null;
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    	files = context.getExternalFilesDirs(null);
			}else {
				files =  ContextCompat.getExternalFilesDirs(context, "");			
			}	

		// Index 0 is primary storage, so the first non-null later entry is taken.
		if(files.length>1) {

			for(int i=1; i<files.length; i++) {
				File f = files[i];
				if(f !=null) {
					String filePath =f.getAbsolutePath();
					// Strips the app-specific suffix:
					// "/storage/1234-ABCD/Android/data/<pkg>/files" becomes "/storage/1234-ABCD/",
					// keeping the trailing slash.
					return filePath.substring(0,
							filePath.indexOf("Android/data/" + context.getPackageName() + "/files"));
				}
			}
		}
		List<String> mountPoints = readMountPoints();
		List<String> voldPoints = readVoldMountPoints();
		
		// remove unmounted storage 
		for (int i = 0; i < mountPoints.size(); i++) {
			String mountPoint = mountPoints.get(i);
			
			if (!voldPoints.contains(mountPoint)
					|| !(new File(mountPoint).exists() && new File(mountPoint)
							.isDirectory()) || !isUsableMountPoint(mountPoint) ) {
				// Decrementing i after the removal keeps the loop from skipping the element that
				// shifts into slot i.
				mountPoints.remove(i--);
			} 
			}
		
		// A single surviving mount point is taken as the card. Zero or several fall back to the
		// environment variable, which may still be null.
		if(mountPoints.size() ==1 ) {
			return mountPoints.get(0); 
		}else {
			
			String secondaryStorage = getSecondaryStoragePath();
			if(!TextUtils.isEmpty(secondaryStorage)) {
				return secondaryStorage;
			}
		}
		return null; 
		
	}


	public static String getExternalSdCardPath(Context context) {
		String rootPath = null;
	    File[] files = null;
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    	files = context.getExternalFilesDirs(null);
			}else {
				files =  ContextCompat.getExternalFilesDirs(context, "");
			}

		if(files.length>1) {
			for(int i=1; i<files.length; i++) {
				File f = files[i];
				if(f !=null) {
					return f.getAbsolutePath();
				}
			}

			return null;
		}

		rootPath = getExternalStorageRoot(context);
		if(TextUtils.isEmpty(rootPath)) {
			return null; 
		}
		// The leading slash is kept: "/storage/sdcard1" gives "/sdcard1".
		String lastPathComponent = rootPath.substring(rootPath.lastIndexOf("/"));
	
		if(!BookUtils.supportsDrm()) {

			// This code is reached only when files has at most one entry, so just the primary app
			// directory is checked for containing that component.
			for (File f : files) {
				if (f == null) continue;
				if (f.getPath() == null) continue;

				int idx = f.getPath().indexOf(lastPathComponent);
				if (idx > 0) {
					return f.getPath();
				}
			}
		}
		return rootPath;
	}

	
	private static List<String> readMountPoints() {
		List<String> mountPoints = new ArrayList<>();
		
		try {
			
			Scanner s = new Scanner(new File("/proc/mounts"));
			
			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.startsWith("/dev/") || line.startsWith("/mnt/")) {
					// Fields are split on spaces or tabs, and field 1 is the mount point:
					// "/dev/block/x /mnt/sdcard vfat rw" yields "/mnt/sdcard".
					String[] split = line.split("[ \t]+");
					mountPoints.add(split[1]);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mountPoints;
		
	}
	
	private static List<String> readVoldMountPoints() {
		List<String> mountPoints = new ArrayList<>();
		
		try {
			
			Scanner s = new Scanner(new File("/system/etc/vold.fstab"));
			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.startsWith("dev_mount")) {
					String[] lineElements = line.split("[ \t]+");
					// In a dev_mount line, field 2 is the mount point. Any colon suffix is cut so
					// the value can be matched against /proc/mounts entries.
					String element = lineElements[2];
					
					if (element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}
					
					mountPoints.add(element);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mountPoints;
		
	}
	
	public boolean hasExternalSdCard(Context context) {
		boolean canWrite = false;
		    // From KitKat on, the answer depends only on whether getExternalFilesDirs reports a
		    // non-null secondary directory.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    	File[] files = context.getExternalFilesDirs(null);
				if(files.length>1) {

					for(int i=1; i<files.length; i++) {
						File f = files[i];
						if(f !=null) {
							return true;
						}
					}
				}
				return false;
			}
		if(BookUtils.isKepub) {
			String extSDCard = renameExtsdDir();
			if(extSDCard != null) {
				return true;
			}
		}

		// look for an mmc block device that exposes an SD card register (device/scr)
		File[] list = new File("/sys/class/block/").listFiles(new RegexFilenameFilter("mmcblk\\d$"));
	    // matches() requires the whole name to match, so mmcblk1 is accepted, while mmcblk1p1 and
	    // mmcblk10 are not.
	    boolean externalSDCardAvailable = false;
				if (list != null) {
					for (File file: list) {
							File scr = new File(file, "device/scr");
								if (scr.exists()) {
									externalSDCardAvailable = true;
									break;
								}
					}
				}

		if (externalSDCardAvailable) {
			String rootPath = getExternalSdCardPath(context);
			if(rootPath==null) {
				return false;
			}
			File file = new File(rootPath);
			// The result is true only when an scr node exists and the resolved path is writable.
			if(file.canWrite()) {
				canWrite = true;	
			}							
		}

		return canWrite;
	}
	
	static class RegexFilenameFilter implements FilenameFilter {
		private String pattern;
		
		public RegexFilenameFilter(String pattern) {
			this.pattern = pattern;
		}
		
		@Override
		public boolean accept(File dir, String filename) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(filename);
			if (m.matches()) {
				return true;
			}
			
			return false;
		}
	}
}
