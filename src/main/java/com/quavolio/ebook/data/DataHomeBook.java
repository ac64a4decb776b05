/*
 * Installed-book record whose compareTo switches on the static SortType: 0 orders by download
 * date, 1 by title, other values make all books equal. SortType is shared by all instances, so
 * setting it before a sort affects every comparison.
 */
package com.quavolio.ebook.data;

public class DataHomeBook implements Comparable<DataHomeBook>  {
	
    public String BookID;
	public String ImagePath;
	public String Title;
	
	public String Author;
	public String DownDate; //설치일
	public String Progress;

	static public int SortType = 0 ; // 버튼 순으로...
	
	public DataHomeBook(){
		BookID = "";
		ImagePath = "";
		Title = "";
		Author = "";
		DownDate = "";		
		// Unlike the other fields, Progress defaults to null rather than an empty string.
		Progress = null;
	}	
	
	public DataHomeBook(String bookID,String imagePath,String title,String author,String downDate,String progress)
	{
		BookID = bookID;
		ImagePath = imagePath;
		Title = title;
		Author = author;
		DownDate = downDate;		
		Progress = progress;
	}	
	
	@Override
	public int compareTo(DataHomeBook another) {
		int result = 0;
		if(SortType == 0)
			result = SortByDownDate(another);
		else if(SortType == 1)
			result = SoftByTitle(another);
		
		return result;		
	}	

	public int SortByDownDate(DataHomeBook another){		
		int result = 0;	//같다면 0		
		// Plain string order, so a date such as 20240105 sorts before 20240110 only while every
		// date uses the same fixed-width layout; a null DownDate throws.
		result = DownDate.compareTo(another.DownDate);
		return result;
	}
	
	public int SoftByTitle(DataHomeBook another){		
		int result = 0;	//같다면 0
		// Case-sensitive comparison; a null Title throws.
		result = Title.compareTo(another.Title);
		return result;
	}
	
}
