/*
 * Colour record for one named theme, read directly by BDBePubViewTheme through package access; the
 * three-argument constructor sets forceFontColor to false.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubViewThemeItem
{
	String backgroundColor = "";
	String foregroundColor = "";
	String themeName = "";
	boolean forceFontColor = false;
	
	public BDBePubViewThemeItem(String themename, String bg, String fg)
	{
		this.backgroundColor = bg;
		this.foregroundColor = fg;
		this.themeName = themename;
		this.forceFontColor = false;
	}
	
	public BDBePubViewThemeItem(String themename, String bg, String fg, boolean forcefontcolor)
	{
		this.backgroundColor = bg;
		this.foregroundColor = fg;
		this.themeName = themename;
		this.forceFontColor = forcefontcolor;
	}
}
