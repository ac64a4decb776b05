/*
 * Mutable holder for screen density and pixel dimensions, with no behaviour.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBepubDisplaymetrics
{
	public float density;
	public int densityDpi;
	public int heightPixels;
	public int widthPixels;
}
