package com.lanbevia.runaengine.epubviewer;

/**
 * Holds a label, a count and two integers, each read and written through paired getters and
 * setters.
 */
public class BDBApubItem
{
	 private String label = "";
	 private int offset = 0;
	 private int index = 0;
	 private int count = 0;

	public int getIndex() {
		return count;
	}
	
	public void setIndex(int count) {
		this.count = count;
	}

	public void setStrFile(String value)
	{
		this.label = value;
	}
	
	 public String getStrFile()
	 {
		 return this.label;
	 }
	
	 public void setOffset(int value)
	 {
		 this.index = value;
	 }
	
	 public int getOffset()
	 {
		 return this.index;
	 }
	
	 public void setiCurrnetState(int value)
	 {
		 this.offset = value;
	 }
	
	 public int getiCurrnetState()
	 {
		 return this.offset;
	 }
}
