/*
 * Ordered list of theme items searched one by one by name. Every lookup and Remove acts on the
 * first item whose name equals the argument, so an item added later with the same name stays
 * hidden until the earlier one is removed. All getters return a default when nothing matches: null
 * for colours, false for the font flag.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.ArrayList;

public class BDBePubViewTheme
{
	/**
	 * Raw list; Add is the only way in, which keeps the casts in the loops valid.
	 */
	private ArrayList items = null;

	public BDBePubViewTheme() {
		items = new ArrayList();
	}

	public void Add(BDBePubViewThemeItem item)
	{
		items.add(item);
	}

	/**
	 * Removes at most one entry and returns whether it found one.
	 */
	public boolean Remove(String themeName)
	{
        boolean result = false;

        for(int i = 0; i < items.size(); i++)
        {
        	BDBePubViewThemeItem item = (BDBePubViewThemeItem)items.get(i);

        	if(item.themeName.equals(themeName))
        	{
        		items.remove(i);
        		result = true;
        		break;
        	}
        }

        return result;
	}
	
	public void RemoveAll()
	{
		items.clear();
	}
	
	/**
	 * The null returned when nothing matches reaches callers unchanged through getBackColor.
	 */
	public String getBackgroundColor(String themeName) {
		String color = null;
		
        for(int i = 0; i < items.size(); i++)
        {
        	BDBePubViewThemeItem item = (BDBePubViewThemeItem)items.get(i);

        	if(item.themeName.equals(themeName))
        	{
        		color = item.backgroundColor;
        		break;
        	}
        }
        
        return color;
	}
	
	public boolean getForceFontColor(String themeName) {
		boolean result = false;
		
        for(int i = 0; i < items.size(); i++)
        {
        	BDBePubViewThemeItem item = (BDBePubViewThemeItem)items.get(i);

        	if(item.themeName.equals(themeName))
        	{
        		result = item.forceFontColor;
        		break;
        	}
        }

        return result;
	}
	
	public String getForegroundColor(String themeName) {
		String color = null;
		
        for(int i = 0; i < items.size(); i++)
        {
        	BDBePubViewThemeItem item = (BDBePubViewThemeItem)items.get(i);

        	if(item.themeName.equals(themeName))
        	{
        		color = item.foregroundColor;
        		break;
        	}
        }
        
        return color;
	}
}
