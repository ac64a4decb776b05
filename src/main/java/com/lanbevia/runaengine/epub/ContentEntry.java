/*
 * Plain holder for one parsed item: its kind, text, or media attributes.
 */
package com.lanbevia.runaengine.epub;

class ContentEntry
{
	BDBePubEnum type;
	String id;
	String text;
	String src;
	String cssClass;
	String clipBegin;
	String clipEnd;
}
