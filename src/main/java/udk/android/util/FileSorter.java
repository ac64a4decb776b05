/*
 * Orders files by lowercased absolute path, last-modified time or length, ascending or descending,
 * chosen by one of six int constants. compareTo compares two files directly by the chosen order.
 * sort rebuilds each input as an anonymous File subclass whose compareTo applies that order, and
 * lets a TreeSet arrange them. ZipEntryFile inputs are told the sort method and added unchanged.
 * The shown comparisons never return 0, so ties and duplicate paths are all kept rather than
 * merged.
 */
package udk.android.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.TreeSet;

public class FileSorter {
	

	public static final int FILESORT_METHOD_NAME_ASC = 1;
	public static final int FILESORT_METHOD_NAME_DESC = 2;
	public static final int FILESORT_METHOD_DATE_ASC = 3;
	public static final int FILESORT_METHOD_DATE_DESC = 4;
	public static final int FILESORT_METHOD_SIZE_ASC = 5;
	public static final int FILESORT_METHOD_SIZE_DESC = 6;

	/**
	 * Returns -1 or 1 only, never 0. A value other than the six constants always gives 1.
	 */
	public static int compareTo(int fileSortMethod, File source, File target){
		if(fileSortMethod==FILESORT_METHOD_NAME_ASC) {
			String sName = source.getAbsolutePath().toLowerCase();
			String tName = target.getAbsolutePath().toLowerCase();
			int min = Math.min(sName.length(), tName.length());
			for(int i=0;i<min;i++){
				if(sName.charAt(i)<tName.charAt(i)) return -1;
				if(sName.charAt(i)>tName.charAt(i)) return 1;
			}
			// Equal prefixes put the shorter path first; for example "/a/b" against "/a/bc"
			// matches four characters and returns -1. Identical paths also give -1.
			if(sName.length()>tName.length()) return 1;
			else return -1;
		}else if(fileSortMethod==FILESORT_METHOD_NAME_DESC){
			String sName = source.getAbsolutePath().toLowerCase();
			String tName = target.getAbsolutePath().toLowerCase();
			int min = Math.min(sName.length(), tName.length());
			for(int i=0;i<min;i++){
				if(sName.charAt(i)<tName.charAt(i)) return 1;
				if(sName.charAt(i)>tName.charAt(i)) return -1;
			}
			if(sName.length()>tName.length()) return -1;
			else return 1;
		}else if(fileSortMethod==FILESORT_METHOD_DATE_ASC){
			// Equal times count as "not greater", so a tie returns -1 here and 1 in the descending
			// case; sizes below follow the same rule.
			if(source.lastModified()>target.lastModified()) return 1;
			else return -1;
		}else if(fileSortMethod==FILESORT_METHOD_DATE_DESC){
			if(source.lastModified()>target.lastModified()) return -1;
			else return 1;
		}else if(fileSortMethod==FILESORT_METHOD_SIZE_ASC){
			if(source.length()>target.length()) return 1;
			else return -1;
		}else if(fileSortMethod==FILESORT_METHOD_SIZE_DESC){
			if(source.length()>target.length()) return -1;
			else return 1;
		}else{
			return 1;
		}
	}
	
	/**
	 * sort files by wrapping each one in a File subclass whose compareTo follows the sort method
	 * @param fileSortMethod
	 * @param array
	 * @return
	 * @throws Exception
	 */
	public static File[] sort(int fileSortMethod, File[] array) throws Exception{
		// Holds the subclass to build for the chosen order. It stays null unless fileSortMethod is
		// one of the six constants, so other values work only when every element is a
		// ZipEntryFile.
		Class<? extends File> comp = null;
		if(fileSortMethod==FILESORT_METHOD_NAME_ASC){
			// The instance exists only so that getClass can be called on it. Because sort is
			// static, the anonymous class has no enclosing instance, and its constructor takes
			// just the String passed on to File(String).
			comp = new File(""){
				private static final long serialVersionUID = -4838685290778453582L;
				@Override
				public final int compareTo(File other) {
					String sName = getAbsolutePath().toLowerCase();
					String tName = other.getAbsolutePath().toLowerCase();
					int min = Math.min(sName.length(), tName.length());
					for(int i=0;i<min;i++){
						if(sName.charAt(i)<tName.charAt(i)) return -1;
						if(sName.charAt(i)>tName.charAt(i)) return 1;
					}
					if(sName.length()>tName.length()) return 1;
					else return -1;
				}
				
			}.getClass();
		}else if(fileSortMethod==FILESORT_METHOD_NAME_DESC){
			comp = new File(""){
				private static final long serialVersionUID = -5170094974895096657L;
				@Override
				public final int compareTo(File other) {
					String sName = getAbsolutePath().toLowerCase();
					String tName = other.getAbsolutePath().toLowerCase();
					int min = Math.min(sName.length(), tName.length());
					for(int i=0;i<min;i++){
						if(sName.charAt(i)<tName.charAt(i)) return 1;
						if(sName.charAt(i)>tName.charAt(i)) return -1;
					}
					if(sName.length()>tName.length()) return -1;
					else return 1;
				}
				
			}.getClass();
		}else if(fileSortMethod==FILESORT_METHOD_DATE_ASC){
			comp = new File(""){
				private static final long serialVersionUID = -6543950233203340595L;
				@Override
				public final int compareTo(File other) {
					if(lastModified()>other.lastModified()) return 1;
					else return -1;
				}
				
			}.getClass();
		}else if(fileSortMethod==FILESORT_METHOD_DATE_DESC){
			comp = new File(""){
				private static final long serialVersionUID = -1670532984100445951L;
				@Override
				public final int compareTo(File other) {
					if(lastModified()>other.lastModified()) return -1;
					else return 1;
				}
				
			}.getClass();
		}else if(fileSortMethod==FILESORT_METHOD_SIZE_ASC){
			comp = new File(""){
				private static final long serialVersionUID = -3747187948721544803L;
				@Override
				public final int compareTo(File other) {
					if(length()>other.length()) return 1;
					else return -1;
				}
				
			}.getClass();
		}else if(fileSortMethod==FILESORT_METHOD_SIZE_DESC){
			comp = new File(""){
				private static final long serialVersionUID = -5889627805990582608L;
				@Override
				public final int compareTo(File other) {
					if(length()>other.length()) return -1;
					else return 1;
				}
				
			}.getClass();
		}
		
		// No comparator is given, so ordering comes from each element's compareTo override.
		TreeSet<File> treeSet = new TreeSet<File>();
		for(int i=0;i<array.length;i++){
			File file = null;
			if(array[i] instanceof ZipEntryFile){
				((ZipEntryFile) array[i]).setSortMethod(fileSortMethod);
				file = array[i];
			}else{
				Constructor<? extends File> c1 = comp.getDeclaredConstructor(String.class);
				// The result holds new objects built from absolute paths, not the caller's File
				// instances.
				file = c1.newInstance(array[i].getAbsolutePath());
			}
			treeSet.add(file);
		}
		
		return (File[]) treeSet.toArray(new File[0]);
	}
	

}
