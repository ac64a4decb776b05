/*
 * Holds the reading-order list of spine items, a map from idref to item, and the toc value taken
 * from the spine element. SetItem appends an item, stamps its list position into index and
 * registers it by idref, so the list and the map describe the same items.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BDBePubSpine {

	public static final String TAG_SPINE = "spine";
	public static final String TAG_ITEMREF = "itemref";

	public static final String ATTR_TOC = "toc";
	public static final String ATTR_IDREF = "idref";
	public static final String ATTR_LINEAR = "linear";

	private String toc = "";

	public List mItems = new ArrayList();
	public HashMap mItemsByKey = new HashMap();
	public HashMap mItemIdByHref = new HashMap();

	public BDBePubSpine() {
		mItems.clear();
		mItemsByKey.clear();
		mItemIdByHref.clear();
	}

	public BDBePubSpineItem GetItem(int index) {
		// An out-of-range index returns null instead of throwing.
		return (index >= 0 && index < mItems.size()) ? (BDBePubSpineItem) mItems.get(index) : null;
	}

	public BDBePubSpineItem GetItem(String key) {
		return (BDBePubSpineItem) mItemsByKey.get(key);
	}

	public int GetItemCount() {
		return mItems.size();
	}

	public String GetToc() {
		return toc;
	}

	public void removeItem(String hname) {
		// Removes from the map and then from the list; an unknown key changes neither, and items
		// after the removed one keep their old index values.
		BDBePubSpineItem item = (BDBePubSpineItem) mItemsByKey.remove(hname);
		mItems.remove(item);
	}

	public void SetItem(BDBePubSpineItem item) {

		// index equals the list position at the time of adding, e.g. the third item gets 2.
		item.index = mItems.size();
		mItems.add(item);
		// A duplicate idref replaces the earlier map entry while both items stay in the list.
		mItemsByKey.put(item.idHref, item);
	}

	public void SetToc(String href) {
		toc = href;
	}

	public void clear() {
		mItems.clear();
		mItems = null;
		mItemsByKey.clear();
		mItemsByKey = null;
		mItemIdByHref.clear();
	}
}
