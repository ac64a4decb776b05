package com.lanbevia.runaengine.epub;

/**
 * One NCX navPoint. depth is 0 at the top level, and _spineIdx stays -1 when the target has no
 * spine entry.
 */
public class BDBePubNcxItem {
	public String Class = ""; // nav item class
	public String Id = "";
	public int PlayOrder = 0;
	public int _spineIdx = -1; // spine index
	public String Text = ""; // toc text value
	public int depth = 0; // .. 목차의 단계 지정자
	public String Content = ""; // navPoint content src (상대 경로)
	public int pageNo = 0;
	public int _pageNo = 0;
	
	private boolean calculated = false;
	
	public BDBePubNcxItem(){}
	
	public void clear(){
		
	}
	
	public boolean isCalculated(){
		return this.calculated;		
	}
	
	public void setCalculated(boolean calc){
		this.calculated = calc;
	}
	
}
