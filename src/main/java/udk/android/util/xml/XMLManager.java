/*
 * Holds a Document parsed without namespace awareness and offers static helpers for element
 * lookups, text gathering and tag-name encoding over any DOM element, plus a few instance methods
 * rooted at the held document. The constructors parse through newBuilderFactory, which disables
 * external entities and DTD loading through setFeatureIfSupported, the same helper DOMContext
 * calls. Element lookups return null when nothing matches, while getAttributeValue and
 * getTextValue treat a null element as the empty string. The encode and decode methods rewrite raw
 * XML text with a pattern over tag names.
 */
package udk.android.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.RegexUtil;
import udk.android.util.enc.HexStringUtil;

public class XMLManager {
	
	/**
	 * Package-visible and set by the constructor; getDocumentElement, the root-based lookups and
	 * write read it.
	 */
	Document document;
	
	/**
	 * The FileInputStream opened here is closed in finally, even when parsing fails.
	 */
	public XMLManager(File file) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			document = newBuilderFactory().newDocumentBuilder().parse(stream);
		} finally {
			CloseUtil.close(stream);
		}
	}
	
	/**
	 * The caller's stream is parsed but not closed here.
	 */
	public XMLManager(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = newBuilderFactory();
		document = factory.newDocumentBuilder().parse(stream);
	}
	
	/**
	 * Namespace awareness is left at the JAXP default, which is off, so node names keep any prefix
	 * as written, and this class offers only plain tag-name lookups.
	 */
	private static DocumentBuilderFactory newBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Disables external entities and external DTD loading, so only the supplied bytes are
		// parsed. A feature the platform parser does not support is skipped.
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}
	
	/**
	 * Called by this class and by DOMContext; a feature the factory rejects leaves that setting
	 * unchanged, and the ParserConfigurationException never reaches the caller, so parsing goes on
	 * with the parser's own setting.
	 */
	static void setFeatureIfSupported(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// the platform parser does not offer this feature
		}
	}
	
	/**
	 * Treats its one String as a file path; the two-String constructor takes XML text instead.
	 */
	public XMLManager(String fileAbsolutePath) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		this(new File(fileAbsolutePath));
	}
	
	public XMLManager(String contents, String charsetName) throws UnsupportedEncodingException, ParserConfigurationException, SAXException, IOException {
		this(contents.getBytes(charsetName));
	}
	
	/**
	 * Closes the ByteArrayInputStream in finally even when parsing throws; the string-contents
	 * constructor arrives here after encoding with charsetName.
	 */
	public XMLManager(byte[] contents) throws ParserConfigurationException, SAXException, IOException {
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(contents);
			DocumentBuilderFactory factory = newBuilderFactory();
			document = factory.newDocumentBuilder().parse(stream);
		} finally {
			CloseUtil.close(stream);
		}
	}
	
	/**
	 * Scans raw XML for tag names matched as '<' or '</', then a name free of '?', '!',
	 * whitespace, '/' and '>', then whitespace, '/' or '>'. It replaces each name with
	 * decodeElementName's result and copies all text in between.
	 */
	public static String decodeAllElementsName(String xmlStr) throws Exception {
		StringBuffer str = new StringBuffer();
		
		int beginIndex = 0;
		Matcher matcher = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xmlStr);
		while (matcher.find()) {
			int startIndex = matcher.start(1);
			int endIndex = matcher.end(1);
			String element = matcher.group(1);
			element = decodeElementName(element);
			str.append(xmlStr.substring(beginIndex, startIndex)).append(element);
			// Moving beginIndex to the name's end leaves the rest of the tag to be copied with the
			// next gap or the final tail; for '</a>' the name a spans 2 to 3.
			beginIndex = endIndex;
		}
		str.append(xmlStr.substring(beginIndex, xmlStr.length()));
		
		RegexUtil.recycleMatcher(matcher);
		return str.toString();
	}
	
	/**
	 * Every name reaching here must carry the two-character prefix encodeElementName writes,
	 * because the first two characters are always cut before the HexStringUtil.HexStringToBinary
	 * conversion and UTF-8 decoding.
	 */
	public static String decodeElementName(String elementName) throws Exception {
		return new String(HexStringUtil.HexStringToBinary(elementName.substring(2)), "utf-8");
	}
	
	/**
	 * Leaves '<?xml' declarations and '<!' markup alone, since the name cannot begin with '?' or
	 * '!'.
	 */
	public static String encodeAllElementsName(String xmlStr) throws Exception {
		StringBuffer str = new StringBuffer();
		
		int beginIndex = 0;
		Matcher matcher = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xmlStr);
		while (matcher.find()) {
			int startIndex = matcher.start(1);
			int endIndex = matcher.end(1);
			String element = matcher.group(1);
			element = encodeElementName(element);
			str.append(xmlStr.substring(beginIndex, startIndex)).append(element);
			beginIndex = endIndex;
		}
		str.append(xmlStr.substring(beginIndex, xmlStr.length()));
		
		RegexUtil.recycleMatcher(matcher);
		return str.toString();
	}
	
	public static String encodeElementName(String elementName) throws Exception {
		return "H-" + HexStringUtil.BinaryToHexString(elementName.getBytes("utf-8"));
	}
	
	/**
	 * A null element gives the empty string, the same value DOM getAttribute returns for an absent
	 * attribute, so the two cases look alike.
	 */
	public static String getAttributeValue(Element element, String attributeName) {
		if (element==null) {
			return "";
		}
		return element.getAttribute(attributeName);
	}
	
	public static Element[] getChildElements(Element element) {
		return getChildElementsByTagName(element, null);
	}
	
	/**
	 * Direct children only, matched by getNodeName, with a null tagName meaning any element;
	 * returns null, not an empty array, when none match.
	 */
	public static Element[] getChildElementsByTagName(Element element, String tagName) {
		if (element==null) {
			return null;
		}
		NodeList list = element.getChildNodes();
		ArrayList<Node> elements = new ArrayList<Node>();
		for (int i=0; i<list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
			if (tagName==null || tagName.equals(node.getNodeName())) {
				elements.add(node);
			}
		}
		if (elements.size()==0) {
			return null;
		}
		Element[] es = new Element[elements.size()];
		for (int i=0; i<elements.size(); i++) {
			es[i] = (Element)elements.get(i);
		}
		return es;
	}
	
	public static Element[] getElementsByTagName(Element element, String tagName) {
		if (element==null) {
			return null;
		}
		NodeList kc = element.getElementsByTagName(tagName);
		int count = kc.getLength();
		if (count<=0) {
			return null;
		}
		Element[] elements = new Element[count];
		for (int i=0; i<kc.getLength(); i++) {
			elements[i] = (Element)kc.item(i);
		}
		return elements;
	}
	
	public static Element getFirstChildElementByTagName(Element element, String tagName) {
		if (element==null) {
			return null;
		}
		NodeList kc = element.getChildNodes();
		for (int i=0; i<kc.getLength(); i++) {
			Node node = kc.item(i);
			if (node.getNodeType()!=Node.ELEMENT_NODE || !node.getNodeName().equals(tagName)) {
				continue;
			}
			return (Element)node;
		}
		return null;
	}
	
	/**
	 * Zero-based rank among same-named element siblings: under <x/><y/><x/>, the first x is 0, the
	 * second is 1, and y is -1 because it is alone under its name. An element with no sibling
	 * nodes at all returns -1 before its parent, which is cast to Element, is consulted.
	 */
	public static int getIndexInSameNameSiblings(Element element) {
		Node node = null;
		node = element.getNextSibling();
		if (node==null) {
			node = element.getPreviousSibling();
			if (node==null) {
				return -1;
			}
		}
		Element[] elements = getChildElementsByTagName((Element)element.getParentNode(), element.getTagName());
		if (elements.length==1) {
			return -1;
		}
		for (int i=0; i<elements.length; i++) {
			if (elements[i]==element) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The root element's parent is the Document node, so it yields null.
	 */
	public static Element getParentElement(Element element) {
		Node node = element.getParentNode();
		if (node!=null && node.getNodeType()==Node.ELEMENT_NODE) {
			return (Element)node;
		}
		return null;
	}
	
	/**
	 * Only direct text and CDATA children are joined, so nested elements' text is left out.
	 */
	public static String getTextValue(Element element) {
		if (element==null) {
			return "";
		}
		NodeList kc = element.getChildNodes();
		StringBuffer result = new StringBuffer();
		for (int i=0; i<kc.getLength(); i++) {
			Node node = kc.item(i);
			if (node.getNodeType()==Node.TEXT_NODE || node.getNodeType()==Node.CDATA_SECTION_NODE) {
				result.append(node.getNodeValue());
			}
		}
		return result.toString();
	}
	
	/**
	 * A null element gives the empty string but a missing child gives null, so callers must handle
	 * both.
	 */
	public static String getTextValueOfFirstChildElementByTagName(Element element, String tagName) {
		if (element==null) {
			return "";
		}
		Element ele = getFirstChildElementByTagName(element, tagName);
		if (ele==null) {
			return null;
		}
		return getTextValue(ele);
	}
	
	/**
	 * Depth-first: own direct text first, then each child element's gathered text, each piece that
	 * passes AssignChecker.isAssigned preceded by separateString when non-null; own text 'ac' and
	 * child text 'x' with '-' build '-ac-x'.
	 */
	public static String getTextValuesIncludeAllDecendant(Element element, String separateString) {
		StringBuffer buffer = new StringBuffer();
		
		if (element!=null) {
			String value = getTextValue(element);
			if (AssignChecker.isAssigned(value)) {
				if (separateString!=null) buffer.append(separateString);
				buffer.append(value);
			}
			Element[] chiles = getChildElements(element);
			if (AssignChecker.isAssigned(chiles)) {
				for (int i=0; i<chiles.length; i++) {
					String str = getTextValuesIncludeAllDecendant(chiles[i], separateString);
					if (AssignChecker.isAssigned(str)) {
						if (separateString!=null) buffer.append(separateString);
						buffer.append(str);
					}
				}
			}
		}
		
		// One leading separator is cut, turning '-ac-x' into 'ac-x'; an empty or null separator
		// cuts nothing.
		String result = buffer.toString();
		if (result.length()>0) {
			if (separateString!=null && separateString.length()>0) {
				result = result.substring(separateString.length());
			}
		}
		return result;
	}
	
	public Document getDocument() {
		return document;
	}
	
	public Element getDocumentElement() {
		return document.getDocumentElement();
	}
	
	public Element[] getElementsByTagNameFromRootElement(String tagName) {
		return getElementsByTagName(getDocumentElement(), tagName);
	}
	
	public Element getFirstElementByTagNameFromRootElement(String tagName) {
		Element[] re = getElementsByTagNameFromRootElement(tagName);
		if (re!=null) {
			return re[0];
		}
		return null;
	}
	
	/**
	 * Identity transform of the whole document, then flush; the writer stays open.
	 */
	public void write(Writer writer) throws TransformerException, IOException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.newTransformer().transform(new DOMSource(getDocument()), new StreamResult(writer));
		writer.flush();
	}
	
	public String writeToString() throws TransformerException, IOException {
		StringWriter sw = new StringWriter();
		write(sw);
		return sw.toString();
	}
	
}
