package com.lanbevia.runaengine.epubviewer;

/**
 * Holds a label, a count and two integers, each read and written through paired getters and
 * setters.
 */
public class ReadingPosition
{
	 private String label = "";
	 private int offset = 0;
	 private int index = 0;
	 private int count = 0;

	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}
	
	 public String getLabel()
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
	
	 public void setIndex(int value)
	 {
		 this.offset = value;
	 }
	
	 public int getIndex()
	 {
		 return this.offset;
	 }
}
