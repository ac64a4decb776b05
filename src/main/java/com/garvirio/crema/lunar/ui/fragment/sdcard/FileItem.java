/*
 * Holds one entry of a file list: the File, its display name, a type code, preformatted date, time
 * and size strings, and a selection flag. Items sort by name ignoring case, and the type codes
 * pair with a table of icon drawables.
 */
package com.garvirio.crema.lunar.ui.fragment.sdcard;

import com.quavolio.ebook.einkstore.R;

import java.io.File;

public class FileItem implements Comparable<FileItem> {
	public static final int FILE_TYPE_NONE = -1;
	public static final int FILE_TYPE_DIR = 0;
	public static final int FILE_TYPE_UPDIR = 1;
	public static final int FILE_TYPE_EPUB = 2;
	public static final int FILE_TYPE_PDF = 3;
	public static final int FILE_TYPE_ZIP = 4;
	public static final int SDCARDSELECT = 5;
	public static final int FILE_TYPE_TEXT = 6;
	public static final int FILE_TYPE_KIND = 4;

	/**
	 * Entries follow the type constants in order, from FILE_TYPE_DIR (0) to FILE_TYPE_TEXT (6);
	 * FILE_TYPE_NONE has no entry.
	 */
	static final int[] FILE_TYPE_IMAGE_RES = 
			{R.drawable.icon_sd_folder,
			R.drawable.icon_sd_upper,
			R.drawable.icon_sd_epub,
			R.drawable.icon_sd_pdf,
			R.drawable.icon_sd_zip,
			R.drawable.icon_sd_upper,
			R.drawable.icon_sd_zip_disable
	};
            
	File _file = null;
	String _name = "";
	int _type = FILE_TYPE_NONE;
	String _date = "";
	String _time = "";
	String _fileSize = "";

	boolean _selected = false;
	boolean _isAdded	= false;	
	
	public void setSelected(boolean selected)
	{
		_selected = selected;
	}

	public boolean getSelected()
	{
		return _selected;
	}
	
	public String getTime(){
		return _time;
	}
	
	public String getFileSize(){
		return _fileSize;
	}
	public File getFile()
	{
		return _file;
	}

	public String getName()
	{
		return _name;
	}

	public int getType()
	{
		return _type;
	}
	
	public String getDate()
	{
		return _date;
	}
	
	public void setFile(File file)
	{
		_file = file;
	}
	
	/**
	 * Values are stored as passed, and no formatting or checking of the file happens here.
	 */
	public FileItem(File file, String fName, String fSize, String fDate, String fTime, int fType){
		_file = file;
		_name = fName;
		_type = fType;
		_date = fDate;
		_time = fTime;
		_fileSize = fSize;
	}

	/**
	 * Compares lowercase names, so "apple" sorts before "Banana"; a null name on this item throws
	 * IllegalArgumentException.
	 */
	public int compareTo(FileItem obj) {
		if(_name != null)
		{
			return _name.toLowerCase().compareTo(obj.getName().toLowerCase());
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

}
