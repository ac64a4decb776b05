/*
 * Redeclares four DefaultHandler callbacks as abstract so every subclass must handle document
 * start, element start and end, and character data; other SAX callbacks keep DefaultHandler's
 * empty behaviour.
 */
package com.lanbevia.runaengine.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BDBePubSaxHandler extends DefaultHandler {

	@Override
	public abstract void startElement(String uri, String localName, String qName,
	                                  Attributes attributes);

	@Override
	public abstract void characters(char[] ch, int start, int length);

	@Override
	public abstract void endElement(String uri, String localName, String qName);

	@Override
	public abstract void startDocument();

}
