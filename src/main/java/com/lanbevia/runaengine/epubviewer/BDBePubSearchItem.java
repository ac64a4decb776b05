/*
 * Plain record for one search hit: start and end sentence numbers, spine id, page number and
 * matched text; the no-argument constructor gives empty strings and page 0.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubSearchItem 
{
	public String StartNo; //Start sentence No
	public String EndNo; //End sentence No
	public String SpineId; //SpineId
	public int PageNo; //page no
	public String Text; //Text
	
	public BDBePubSearchItem()
	{
		StartNo = "";
		EndNo = "";
		SpineId = "";
		PageNo = 0;
		Text = "";
	}
	
	public BDBePubSearchItem(String startNo, String endNo, String spineId, int pageno, String text)
	{
		StartNo = startNo;
		EndNo = endNo;
		SpineId = spineId;
		PageNo = pageno;
		Text = text;
	}	
}
