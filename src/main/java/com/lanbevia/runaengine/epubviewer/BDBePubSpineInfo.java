/*
 * Serializable per-spine paging state; dismiss empties mPages and sets it to null, so it must not
 * be used afterwards.
 */
package com.lanbevia.runaengine.epubviewer;

import java.io.Serializable;
import java.util.Hashtable;

public class BDBePubSpineInfo implements Serializable
{
	public String Mode;
	public int Total; //Total page count
	public int CurrentPage; //Current Page
	public Hashtable mPages;
	
	public BDBePubSpineInfo()
	{
		Total = 0;
		CurrentPage = 0;
		mPages = new Hashtable();
	}
	
	public void dismiss()
	{
		mPages.clear();
		mPages = null;
	}
}
