/*
 * Holds one key with a value and an extra string. The constructor always replaces the "" defaults,
 * even with null.
 */
package com.lanbevia.runaengine.epubviewer;

public class NamedValue {
	String value ="";
	String extra="";
	String key="";
	
	public NamedValue(String key, String value, String extra) {
		this.value  =value; 
		this.extra = extra;
		this.key = key;
	}
}
