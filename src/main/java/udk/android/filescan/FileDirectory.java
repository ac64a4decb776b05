/*
 * Serializable record of one directory and its files, used as an entry of the scanned file system
 * and ordered by directory path. Files can be added without duplicates, read by index or removed.
 * Most accessors need the list to have been supplied first by setFiles or checkAndAdd.
 */
package udk.android.filescan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDirectory implements Serializable, Comparable<FileDirectory> {

	private static final long serialVersionUID = 1L;
	private File dir;
	private List<File> files;

	/**
	 * Creates the list on first use and rejects a file already present by File.equals. It re-sorts
	 * after each add so that indices stay in path order.
	 */
	public boolean checkAndAdd(File file) {
		if (files == null) {
			files = new ArrayList<File>();
		}
		if (files.contains(file)) {
			return false;
		} else {
			files.add(file);
			Collections.sort(files);
			return true;
		}
	}

	public int compareTo(FileDirectory another) {
		return dir.compareTo(another.getDir());
	}

	/**
	 * The new list holds the same File objects, so later adds or removes on one list leave the
	 * other unchanged.
	 */
	public FileDirectory copy() {
		FileDirectory copy = new FileDirectory();
		copy.setDir(getDir());
		copy.setFiles(new ArrayList<File>(files));
		return copy;
	}

	public File getDir() {
		return dir;
	}

	public File getFile(int index) {
		return files.get(index);
	}

	public boolean isEqualDirectory(File dir) {
		return this.dir.equals(dir);
	}

	/**
	 * Tests whether one absolute path is a substring of the other. For example, /sdcard/books
	 * against /sdcard gives true, and the same directory gives false.
	 */
	public boolean isSubDirectoryOf(File dir) {
		if (isEqualDirectory(dir)) {
			return false;
		} else if (this.dir.getAbsolutePath().indexOf(dir.getAbsolutePath()) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean seekAndRemove(File file) {
		boolean exist = files.contains(file);
		files.remove(file);
		return exist;
	}

	public void setDir(File dir) {
		this.dir = dir;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public int size() {
		return files.size();
	}

}
