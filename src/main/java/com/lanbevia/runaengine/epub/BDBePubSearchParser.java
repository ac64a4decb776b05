/*
 * Turns an XML string of search hits into BDBePubSearchItem objects appended to mResult. parse
 * builds a DOM, selects every item element anywhere in it with XPath, and copies the text of its
 * start, end, page and text children; results build up across calls until reset empties the list.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BDBePubSearchParser {

	/**
	 * Raw list of BDBePubSearchItem shared by all parse calls, so each call adds to whatever
	 * earlier calls left.
	 */
	public ArrayList mResult = new ArrayList();

	public BDBePubSearchParser() {
	}

	/**
	 * pSpineId is stored on each item as a string and pPageOffset is added to each page number,
	 * e.g. <page>3</page> with offset 10 gives PageNo 13. Parse errors are printed, and items
	 * already added stay in the list.
	 */
	public void parse(String pSource, int pSpineId, int pPageOffset) {

		XPathFactory factory = XPathFactory.newInstance();

		XPath path = factory.newXPath();
		try {
			InputSource r = new InputSource(new StringReader(pSource));

			DocumentBuilderFactory dfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder parser = dfac.newDocumentBuilder();
			// external entities and DTDs are never loaded
			parser.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = parser.parse(r);

			Object object = path.evaluate("//item", doc, XPathConstants.NODESET);

			NodeList nodeList = (NodeList) object;

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = (Node) nodeList.item(i);

				// Items with no children at all are skipped.
				if (node.hasChildNodes()) {
					BDBePubSearchItem searchItem = new BDBePubSearchItem();
					searchItem.SpineId = Integer.toString(pSpineId);

					NodeList itemList = node.getChildNodes();

					// Whitespace between child elements comes back as text nodes named "#text",
					// which match no branch and are ignored; child names compare
					// case-insensitively.
					for (int j = 0; j < itemList.getLength(); j++) {
						Node itemNode = (Node) itemList.item(j);
						String nodeName = itemNode.getNodeName();
						if (nodeName.equalsIgnoreCase("start")) {
							searchItem.StartNo = itemNode.getTextContent();
						} else if (nodeName.equalsIgnoreCase("end")) {
							searchItem.EndNo = itemNode.getTextContent();
						} else if (nodeName.equalsIgnoreCase("page")) {
							// Non-numeric page text throws NumberFormatException, which is not
							// among the caught exceptions and so leaves parse.
							searchItem.PageNo = Integer.parseInt(itemNode.getTextContent()) + pPageOffset;
						} else if (nodeName.equalsIgnoreCase("text")) {
							searchItem.Text = itemNode.getTextContent();
						}
					}

					mResult.add(searchItem);
				}
			}

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (XPathExpressionException e2) {
			e2.printStackTrace();
		}
	}

	public void reset() {
		mResult.clear();
	}
}
