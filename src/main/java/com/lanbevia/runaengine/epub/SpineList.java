/*
 * Keeps spine items in reading order alongside a map from each item's idHref to the item, plus a
 * free-form properties map. add is the one place that updates both structures and the item's index
 * together.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpineList
{
	 private String name = "";
	 public List<BDBePubSpineItem> spineItems = new ArrayList<BDBePubSpineItem>();
	 public HashMap<String, BDBePubSpineItem> itemsById = new HashMap<String, BDBePubSpineItem>();
	 public HashMap<String, String> properties = new HashMap<String, String>();
	
	 public SpineList()
	 {
		 this.spineItems.clear();
		 this.itemsById.clear();
		 this.properties.clear();
	 }
	 public int size() {
		return this.spineItems.size();
	 }
	 
	 /**
	  * Negative indexes, or ones at or beyond size, return null instead of throwing.
	  */
	 public BDBePubSpineItem get(int index) {
		if ((index >= 0) && (index < this.spineItems.size()))
			return this.spineItems.get(index);
		
		return null;
	 }
	 
	 public BDBePubSpineItem getById(String id) {
		return this.itemsById.get(id);
	 }
	 
	 public void add(BDBePubSpineItem spineItem) {
		// The index is taken before the append so it equals the item's position: the first item
		// gets 0, the third 2.
		spineItem.index = this.spineItems.size();
		this.spineItems.add(spineItem);
		// A repeated idHref replaces the map entry while the list keeps both items.
		this.itemsById.put(spineItem.idHref, spineItem);
	 }
	
	 public String getName() {
		return name;
	}
	
	 public void setName(String name) {
		this.name = name;
	}
	
	 /**
	  * After release, spineItems and itemsById are null, so size, get, getById and add throw
	  * NullPointerException; properties is only emptied.
	  */
	 public void release() {
		this.spineItems.clear();
		this.spineItems = null;
		this.itemsById.clear();
		this.itemsById = null;
		this.properties.clear();
	 }
}
