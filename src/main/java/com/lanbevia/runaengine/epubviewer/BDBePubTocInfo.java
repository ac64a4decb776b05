/*
 * Serializable TOC holder with a raw item table, which dismiss empties and sets to null.
 */
package com.lanbevia.runaengine.epubviewer;

import java.io.Serializable;
import java.util.Hashtable;

public class BDBePubTocInfo implements Serializable
{
	public String Mode; //toc mode
	public Hashtable mItems;
	
	public BDBePubTocInfo()
	{
        mItems = new Hashtable();
	}
	
	public void dismiss()
	{
        mItems.clear();
        mItems = null;
	}
}
