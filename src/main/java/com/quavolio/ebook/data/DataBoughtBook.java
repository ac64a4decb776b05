package com.quavolio.ebook.data;

/**
 * Purchased-book record whose compareTo switches on the static SortType: 0 orders by buy date, 1
 * by title, any other value makes all books compare equal. SortType is shared by every instance,
 * so it must be set before sorting.
 */
public class DataBoughtBook implements Comparable<DataBoughtBook>  {
	
    public String BookID;
	public String Title;
	
	public String Author;
	public String Publisher;
	public String BuyDate; //구매일
	
	public int LimitInstallCount;	//지원단말 갯수
	public int AvailableInstallCount;	//남은 설치 단말 갯수

	static public int SortType = 0 ; // 버튼 순으로...
	
	public DataBoughtBook(){
		BookID = "";
		Title = "";
		Author = "";
		Publisher = "";
		BuyDate = "";
		LimitInstallCount = 0;
		AvailableInstallCount  = 0;
	}	
	
	public DataBoughtBook(String bookID,String title,String author,String publisher,String buyDate,int limitInstallCount,int availableInstallCount)
	{
		BookID = bookID;
		Title = title;
		Author = author;
		Publisher = publisher;
		BuyDate = buyDate;
		LimitInstallCount = limitInstallCount;
		AvailableInstallCount  = availableInstallCount;
	}	
	
	@Override
	public int compareTo(DataBoughtBook another) {
		int result = 0;
		if(SortType == 0)
			result = SortByBuyDate(another);
		else if(SortType == 1)
			result = SoftByTitle(another);
		
		return result;		
	}	

	public int SortByBuyDate(DataBoughtBook another){		
		int result = 0;	//같다면 0
		// Lexicographic String comparison, so dates sort chronologically only in a fixed-width
		// format such as yyyyMMdd; a null BuyDate throws.
		result = BuyDate.compareTo(another.BuyDate);
		return result;
	}
	
	public int SoftByTitle(DataBoughtBook another){		
		int result = 0;	//같다면 0
		// Case-sensitive, so uppercase titles sort before lowercase ones.
		result = Title.compareTo(another.Title);
		return result;
	}
	
}
