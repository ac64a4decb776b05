/*
 * Parses license and metadata XML byte arrays into DOM documents and reads element text from them.
 * Both parsers share one factory configured when the class loads, and each call builds its own
 * DocumentBuilder. Both report null input or any parse failure as an XSyncException with
 * XDRM_E_FAIL.
 */
package com.talsara.xsync;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

	private static DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();

	static
	{
		// 외부 엔티티 해석 차단 (지원하지 않는 파서에서는 무시)
		try
		{
			// Turning off both external entity features stops the parser from pulling in external
			// resources named by entity declarations. If the first call throws, the second is
			// skipped and the factory keeps its default for that feature.
			dbFactoty.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactoty.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ignored)
		{
		}
	}

	public static Document parseLicenseXml(byte[] licenseXml) throws XSyncException
	{
		if (licenseXml == null)
		{
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "license xml string is null.");
		}

		try
		{
			DocumentBuilder builder = dbFactoty.newDocumentBuilder();
			// 바이트 배열을 읽어 Document 로 파싱
			return builder.parse(new ByteArrayInputStream(licenseXml));			
		}
		catch (Exception ex)
		{
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "license xml parsing error.", ex);
		}
	}

	public static Document parseMetadataXml(byte[] metadataXml) throws XSyncException
	{
		if (metadataXml == null)
		{
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "metadata xml string is null.");
		}

		try
		{
			DocumentBuilder builder = dbFactoty.newDocumentBuilder();
			// 바이트 배열을 읽어 Document 로 파싱
			return builder.parse(new ByteArrayInputStream(metadataXml));
		}
		catch (Exception ex)
		{
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "metadata xml parsing error.", ex);
		}
	}

	/**
	 * Looks only at direct children and does not stop at a match, so the last match wins: in
	 * <a><k>1</k><k>2</k></a> it returns 2. Only the first child node's value is read, which is
	 * null when that child is an element.
	 */
	public static String getChildText(Element el, String key) {
		NodeList nl = el.getChildNodes();
	    String text = null;
	    for (int i = 0; i < nl.getLength(); i++) {
	        Node n = nl.item(i);
	        if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName() != null && n.getNodeName().equals(key)) {
	            Element ce = (Element) n;
	            if (ce.getFirstChild() != null)
	            	text = ce.getFirstChild().getNodeValue();
	        }
	    }
	    return text;
	}

	/**
	 * Unlike getChildText, this searches all descendants in document order and takes the first
	 * match. It returns null when the tag is missing or has no child.
	 */
	public static String getTagText(Element root, String key) {
		NodeList nl = root.getElementsByTagName(key);
		String text = null;
		if (nl.getLength() != 0) {
			Element el = (Element) nl.item(0);
			if(el.getFirstChild() != null) {
				text = el.getFirstChild().getNodeValue();
			}
		}
		return text;
	}

}
