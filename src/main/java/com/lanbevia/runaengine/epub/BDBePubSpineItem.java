/*
 * One spine entry: its idref, linear flag, page spread and list index, which stays -1 until it is
 * added.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubSpineItem {

	public String idHref = "";
	public boolean Linear = true;
	public BDBePubSpineItem$PAGE_SPREAD Spread = BDBePubSpineItem$PAGE_SPREAD.NONE;
	public int index = -1;
}
