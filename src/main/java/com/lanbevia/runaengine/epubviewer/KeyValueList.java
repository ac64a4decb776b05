/*
 * Keeps NamedValue entries in insertion order and looks up a value or extra by key with a linear
 * scan.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.ArrayList;

public class KeyValueList {
	private ArrayList<NamedValue> list = null;
	
	public KeyValueList() {
		list = new ArrayList<NamedValue>();
	}

	/**
	 * The first match wins. After adding key "a" with "1" and then "a" with "2", getValue("a")
	 * returns "1". An absent key returns null.
	 */
	public String getValue(String key) {
		int length = list.size();
		for(int i=0;i<length;i++) {
			NamedValue k = list.get(i);
			if(k.key.equals(key)) {
				return k.value;
			}
		}
		return null;
	}
	
	public void add(NamedValue value) {
		list.add(value);
	}
	
	public String getExtra(String key) {
		int length = list.size();
		for(int i=0;i<length;i++) {
			NamedValue k = list.get(i);
			if(k.key.equals(key)) {
				return k.extra;
			}
		}
		return null;
	}
}
