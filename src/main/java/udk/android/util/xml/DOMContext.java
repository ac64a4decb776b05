/*
 * Parses XML from a file, path, stream, byte array or encoded string into one DOM Document kept
 * for the object's life, answers element and text lookups against it and serializes it back out.
 * Every constructor ends in the File or InputStream constructor, and both get their parser from
 * newBuilderFactory, where external entities and DTD loading are switched off before the caller's
 * namespace setting is applied. Element lookups return null, not an empty array, when nothing
 * matches. The element-name encode and decode methods rewrite raw XML text and never touch the
 * held Document.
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

public class DOMContext {
	
	/**
	 * Set by the constructor; the root-based lookups and write read it.
	 */
	private Document document;
	
	/**
	 * The FileInputStream opened here is closed in finally, even when parsing fails.
	 */
	public DOMContext(File file, boolean namespaceAware) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			DocumentBuilderFactory builderFactory = newBuilderFactory();
			builderFactory.setNamespaceAware(namespaceAware);
			document = builderFactory.newDocumentBuilder().parse(stream);
		} finally {
			CloseUtil.close(stream);
		}
	}
	
	/**
	 * Does not close the stream, which stays the caller's; the byte-array and string-contents
	 * constructors reach here through a ByteArrayInputStream.
	 */
	public DOMContext(InputStream stream, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory builderFactory = newBuilderFactory();
		builderFactory.setNamespaceAware(namespaceAware);
		document = builderFactory.newDocumentBuilder().parse(stream);
	}
	
	private static DocumentBuilderFactory newBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities and external DTD loading are turned off, so
		// parsing reads only the given bytes. A feature the platform parser does not support is
		// skipped.
		XMLManager.setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		XMLManager.setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		XMLManager.setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}
	
	/**
	 * Takes the XML text itself, encoded with charsetName; the String-and-boolean constructor
	 * treats its String as a file path instead.
	 */
	public DOMContext(String contents, String charsetName, boolean namespaceAware) throws UnsupportedEncodingException, ParserConfigurationException, SAXException, IOException {
		this(contents.getBytes(charsetName), namespaceAware);
	}
	
	public DOMContext(String fileAbsolutePath, boolean namespaceAware) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		this(new File(fileAbsolutePath), namespaceAware);
	}
	
	public DOMContext(byte[] contents, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
		this(new ByteArrayInputStream(contents), namespaceAware);
	}
	
	/**
	 * Undoes encodeAllElementsName on raw XML: each tag name the pattern finds goes through
	 * decodeElementName, and all other text is copied unchanged, so every matched name must be in
	 * encoded form.
	 */
	public String decodeAllElementsName(String xmlStr) throws Exception {
		StringBuffer str = new StringBuffer();
		
		int beginIndex = 0;
		// Group 1 is a name after '<' or '</' that stops at whitespace, '/' or '>'; since it
		// cannot start with '?' or '!', declarations and comments never match.
		Matcher matcher = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+", xmlStr);
		while (matcher.find()) {
			int startIndex = matcher.start(1);
			int endIndex = matcher.end(1);
			String element = matcher.group(1);
			element = decodeElementName(element);
			// Copies the text since the previous name, then the new name; beginIndex skips the old
			// name, so the tag's remaining characters go out in the next round. In '<a><b/></a>'
			// the names start at 1, 4 and 9.
			str.append(xmlStr.substring(beginIndex, startIndex)).append(element);
			beginIndex = endIndex;
		}
		str.append(xmlStr.substring(beginIndex, xmlStr.length()));
		
		RegexUtil.recycleMatcher(matcher);
		return str.toString();
	}
	
	/**
	 * Drops the two-character prefix encodeElementName adds, turns the rest into bytes with
	 * HexStringUtil.HexStringToBinary and reads them as UTF-8.
	 */
	public String decodeElementName(String elementName) throws Exception {
		return new String(HexStringUtil.HexStringToBinary(elementName.substring(2)), "utf-8");
	}
	
	/**
	 * For '<?xml ...?><a><b/></a>' the declaration stays as it is and the names a, b and a are
	 * each replaced by encodeElementName's output.
	 */
	public String encodeAllElementsName(String xmlStr) throws Exception {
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
	
	public String encodeElementName(String elementName) throws Exception {
		return "H-" + HexStringUtil.BinaryToHexString(elementName.getBytes("utf-8"));
	}
	
	public Element[] getChildElements(Element element) {
		return getChildElementsByTagName(element, null);
	}
	
	/**
	 * Scans direct children only, skipping non-element nodes; a null tagName accepts every
	 * element, otherwise getNodeName must equal it, prefix included. No match gives null rather
	 * than an empty array.
	 */
	public Element[] getChildElementsByTagName(Element element, String tagName) {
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
	
	public Document getDocument() {
		return document;
	}
	
	public Element getDocumentElement() {
		return document.getDocumentElement();
	}
	
	/**
	 * Copies every descendant with that name, in document order and excluding element itself, into
	 * a fixed array.
	 */
	public Element[] getElementsByTagName(Element element, String tagName) {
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
	
	public Element[] getElementsByTagNameFromRootElement(String tagName) {
		return getElementsByTagName(getDocumentElement(), tagName);
	}
	
	/**
	 * Matches on namespace URI and local name, which the parser records only when this context was
	 * built namespace-aware.
	 */
	public Element[] getElementsByTagNameFromRootElementNS(String namespaceUri, String tagName) {
		return getElementsByTagNameNS(getDocumentElement(), namespaceUri, tagName);
	}
	
	public Element[] getElementsByTagNameNS(Element element, String namespaceUri, String tagName) {
		if (element==null) {
			return null;
		}
		NodeList kc = element.getElementsByTagNameNS(namespaceUri, tagName);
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
	
	/**
	 * Unlike getElementsByTagName it never descends: the first direct child element whose name
	 * equals tagName wins.
	 */
	public Element getFirstChildElementByTagName(Element element, String tagName) {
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
	 * The root element itself is never a candidate, since only its descendants are searched.
	 */
	public Element getFirstElementByTagNameFromRootElement(String tagName) {
		Element[] re = getElementsByTagNameFromRootElement(tagName);
		if (re!=null) {
			return re[0];
		}
		return null;
	}
	
	public Element getFirstElementByTagNameFromRootElementNS(String namespaceUri, String tagName) {
		Element[] re = getElementsByTagNameFromRootElementNS(namespaceUri, tagName);
		if (re!=null) {
			return re[0];
		}
		return null;
	}
	
	/**
	 * Returns the zero-based position among the parent's child elements of the same tag name; -1
	 * when the element has no sibling nodes, not even whitespace text, when it is alone under its
	 * name, or when it is not found. The parent is cast to Element. For <x/><y/><x/>, the second x
	 * gives 1 and y gives -1.
	 */
	public int getIndexInSameNameSiblings(Element element) {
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
	 * Null for the document element, whose parent is the Document node, and for an element with no
	 * parent.
	 */
	public Element getParentElement(Element element) {
		Node node = element.getParentNode();
		if (node!=null && node.getNodeType()==Node.ELEMENT_NODE) {
			return (Element)node;
		}
		return null;
	}
	
	/**
	 * Joins only direct text and CDATA children: <p>a<b>x</b>c</p> gives 'ac', and an element
	 * without them gives the empty string.
	 */
	public String getTextValue(Element element) {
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
	
	public String getTextValueOfFirstChildElementByTagName(Element element, String tagName) {
		Element ele = getFirstChildElementByTagName(element, tagName);
		if (ele==null) {
			return null;
		}
		return getTextValue(ele);
	}
	
	/**
	 * Puts separateString before the element's own direct text and then before each child's
	 * recursive result, keeping only pieces that pass AssignChecker.isAssigned. For
	 * <p>a<b>x</b>c</p> with ', ' the buffer holds ', ac, x'.
	 */
	public String getTextValuesIncludeAllDecendant(Element element, String separateString) {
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
		
		// Removing one leading separator gives 'ac, x'; a parent re-adds a separator before
		// appending this result.
		String result = buffer.toString();
		if (result.length()>0) {
			if (separateString!=null && separateString.length()>0) {
				result = result.substring(separateString.length());
			}
		}
		return result;
	}
	
	/**
	 * A Transformer made without a stylesheet copies the tree as it is; the writer is flushed but
	 * left open for the caller.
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
