package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads META-INF/container.xml: one RootFile per rootfile element.
 */
public class ContainerParser extends BDBePubSaxHandler {
	private List<RootFile> rootFiles = new ArrayList<RootFile>();

	public boolean parse(String path) {
		byte[] contents = BDBUtil.ReadFile(path);
		if (contents == null)
			return false;
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(new String(contents))));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public int getRootFileCount() {
		return rootFiles.size();
	}

	public RootFile getRootFile(int index) {
		return rootFiles.get(index);
	}

	public void release() {
		rootFiles.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equalsIgnoreCase("rootfile")) {
			RootFile rootFile = new RootFile();
			rootFile.set(attributes.getValue("full-path"), attributes.getValue("media-type"));
			rootFiles.add(rootFile);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
	}

	@Override
	public void startDocument() {
	}
}
