/*
 * Reads an NCX navigation document with a SAX parser and turns its navMap into a flat list of
 * BDBePubNcxItem entries in document order, each with its label, decoded content src, nesting
 * depth, play order and spine index. Parse loads and decodes the file, then doParse runs the
 * parser with this object as the handler. startElement, characters and endElement share the fields
 * currentTag, sectionName, inElement, inNavMap and currentIndex to decide which item receives
 * label text and content. Results are read through getTocList, getToc and the metadata getters
 * after parsing; clear releases them.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public class BDBePubNcx extends DefaultHandler2{
	// <meta/> 처리
	public static final String TAG_HEAD = "head";
	// 문서 제목 - text/img
	public static final String TAG_DOC_TITLE = "docTitle",
			TAG_DOC_AUTHOR = "docAuthor",
			TAG_AUDIO = "audio";
	public static final String TAG_IMG = "img";
	
	public static final String TAG_META = "meta";
	public static final String ATTR_CONTENT = "content", ATTR_NAME = "name", ATTR_SCHEME = "scheme";
	/**
	 * ATTR_CLIP_END is only read for audio elements and its value is discarded, so its spelling
	 * has no effect on the results.
	 */
	public static final String ATTR_SRC = "src", ATTR_CLIP_BEGIN = "clipBegin", ATTR_CLIP_END = "clibEnd";
	
	// 모든 처리 담당 : navmap, navpoint
	public static final String TAG_NCX = "ncx";
	public static final String TAG_NAVMAP = "navMap";
	public static final String TAG_NAVPOINT = "navPoint";
	public static final String TAG_NAVLABEL = "navLabel";
	public static final String TAG_TEXT = "text";
	public static final String TAG_NAVCONTENT = "content";
	public static final String ATTR_VERSION = "version";
	
	// navpoint 
	public static final String ATTR_CLASS = "class", ATTR_ID = "id", ATTR_PLAY_ORDER = "playOrder";
		
	private SAXParserFactory parserFactory; // SAX 파서 팩토리 사용
	private SAXParser parser;
	
	private XMLReader xmlReader;
	private final BDBePubController pub;
	
	private String filePath;
	private String rootPath;
	
	/**
	 * Set by each recognized start tag and cleared by every end tag, so text after a nested
	 * element closes is ignored.
	 */
	private boolean inElement = false;
	private boolean inNavMap = false;
	private String labelText = "";
	private String currentTag = "";
	/**
	 * Holds the last docTitle, docAuthor or navLabel opened; it is never cleared, so it stays
	 * navLabel after a label ends.
	 */
	private String sectionName = "";
	/**
	 * Index in navItems of the navPoint opened most recently; label text and content are written
	 * to this item.
	 */
	private int currentIndex = 0;
	/**
	 * Incremented when a navPoint starts and decremented when one ends, so it equals the number of
	 * open navPoints.
	 */
	private int navPointDepth = 0; // toc depth 값 지시자 .. toc 안에 다시 넣어진 목차 판정
	private String ncxVersion = "";
	
	// ncx 문서 root 의 2개의 메타 정보
	private NcxTextHolder title = new NcxTextHolder();
	private NcxTextHolder author = new NcxTextHolder();
	
	private List metas = new ArrayList();
	private List navItems = new ArrayList();
	/**
	 * Keyed by the decoded content src; a later navPoint with the same src replaces the earlier
	 * entry.
	 */
	private Hashtable navItemsByHref = new Hashtable();
	
	public BDBePubNcx(final BDBePubController pub){
		this.pub = pub;
	}	
	
	/**
	 * Maps an href relative to the root to the manifest item id, then to that item's spine
	 * position; gives -1 when no spine item is found.
	 */
	private int getSpineIndex(String id){
		String idd = this.pub.Package.getManifestItemIdByHref(id);
		if (idd != ""){
			BDBePubSpineItem spItem = this.pub.Package.SpineData.GetItem(idd);
			if (spItem != null){
				return spItem.index;
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}
	
	public NcxTextHolder GetAuthor(){
		return this.author;
	}

	public NcxTextHolder GetTitle(){
		return this.title;
	}
	
	public String GetVersion(){
		return ncxVersion;
	}
	
	public void Parse(String sourceFile, String rootPath){
		try{
			// Any failure here, including a missing file, is swallowed, leaving the lists as they
			// were.
			byte[] data = BDBUtil.ReadFile(sourceFile);			
			String str = new String(data,"utf-8");
			// A leading byte order mark before the XML declaration would make the parser reject
			// the document.
			if (str.length() > 0 && str.charAt(0) == '\uFEFF'){ str = str.substring(1); }
			doParse(str,sourceFile, rootPath);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * xml 내용을 받아 처리 시작
	 */
	public void Parse(String content, String sourceFile, String rootPath){

		try {
			doParse(content,sourceFile, rootPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		String strTxt = new String(ch, start, length);
		// Text can arrive in several chunks, so chunks are concatenated; each is trimmed first,
		// which drops whitespace at chunk boundaries.
		if (currentTag.equalsIgnoreCase(TAG_TEXT)){
			if (inElement){
				if (sectionName.equalsIgnoreCase(TAG_DOC_TITLE)){
					return;
				}
				
				if (sectionName.equalsIgnoreCase(TAG_DOC_AUTHOR)){
					return;
				}				
				
				if (sectionName.equalsIgnoreCase(TAG_NAVLABEL)){
					this.labelText = this.labelText + strTxt.trim();
				}				
			}
		}
	}
	
	// 객체 정리, 메모리 관리
	public void clear(){
		// After this, getTocList returns null and another parse would fail on the null lists.
		this.title = null;
		this.author = null;
		
		this.metas.clear();
		this.metas = null;
		this.navItems.clear();
		this.navItems = null;
		this.navItemsByHref.clear();
		this.navItemsByHref = null;
	}
	
	public void doParse(String data, String sourceFile, String rootPath){
		// Parsed items are appended to the existing lists, so parsing twice without clear yields
		// duplicates.
		this.filePath = sourceFile;
		this.rootPath = rootPath;
		
		String sb = BDBUtil.EncodeEntityFromXML(data);
		
		try{
			parserFactory = SAXParserFactory.newInstance();
			// element names are read from localName, which only a namespace-aware parser fills
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newSAXParser();
			xmlReader = parser.getXMLReader();
			parserFactory.setValidating(true);
			
			// 외부 엔티티 로딩 차단 (지원하지 않는 파서는 무시)
			try{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(SAXException ignored){
			}
			
			xmlReader.setContentHandler(this);
			xmlReader.setErrorHandler(this);
					
			InputSource inputSource = new InputSource(new StringReader(sb));
			xmlReader.parse(inputSource);
			
		}catch(ParserConfigurationException e){
			e.printStackTrace();			
		}catch(SAXException e){
			e.printStackTrace();			
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Runs when a text element inside a navLabel closes; label text is stored only inside
		// navMap.
		if (currentTag.equalsIgnoreCase(TAG_TEXT) && inElement && sectionName.equalsIgnoreCase(TAG_NAVLABEL) && this.inNavMap){
			if (this.labelText.length() > 0){
				((BDBePubNcxItem)this.navItems.get(currentIndex)).Text = this.labelText;
				this.labelText = "";
			}
		}else if (localName.equalsIgnoreCase(TAG_NAVMAP)){
			this.inNavMap = false;
		}else if (localName.equalsIgnoreCase(TAG_NAVPOINT)){
			// Example: outer navPoint opens at depth 0 and the counter becomes 1; a nested one
			// gets depth 1 and raises it to 2; their two ends bring it back to 0.
			this.navPointDepth = this.navPointDepth - 1;					
		}
		this.inElement = false;
		this.currentTag = "";
	}
	
	@Override
	public void error(SAXParseException e)
	{
		e.printStackTrace();
	}

	@Override
	public void fatalError(SAXParseException e)
	{
		e.printStackTrace();		
	}

	/**
	 * Returns null when no navPoint content had exactly this decoded src.
	 */
	public BDBePubNcxItem getToc(String key){
		return (BDBePubNcxItem)this.navItemsByHref.get(key);
	}
	
	/**
	 * Returns the live list in the order navPoints appear in the document, nesting shown only by
	 * depth.
	 */
	public List getTocList(){
		return this.navItems;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
			throws SAXException {
		super.startElement(uri, name, qName, atts);
		
		if (name.equalsIgnoreCase(TAG_NCX)){
			// Null when the ncx element has no version attribute.
			this.ncxVersion = atts.getValue(ATTR_VERSION);
			return;
		}		
		
		// ncx 문서 메타 데이터 파싱
		if (name.equalsIgnoreCase(TAG_META)){
			this.inElement = true;
			this.currentTag = name;
			
			// Each meta element adds an entry, duplicates included; only content and name are
			// kept.
			BDBePubMeta meta = new BDBePubMeta();
			meta.Value = atts.getValue(ATTR_CONTENT);
			meta.Name = atts.getValue(ATTR_NAME);
			this.metas.add(meta);
			return;
		}
		
		if (name.equalsIgnoreCase(TAG_DOC_TITLE)){
			this.inElement = true;
			this.currentTag = name;
			this.sectionName = name;
			return;
		}		
		
		if (name.equalsIgnoreCase(TAG_TEXT)){
			this.inElement = true;
			this.currentTag = name;
			return;
		
		}
		
		if (name.equalsIgnoreCase(TAG_IMG)){
			this.inElement = true;
			this.currentTag = name;
			if (sectionName.equalsIgnoreCase(TAG_DOC_TITLE)){
				atts.getValue(ATTR_ID);
				atts.getValue(ATTR_CLASS);
				atts.getValue(ATTR_SRC);
				return;
			}
			
			if (sectionName.equalsIgnoreCase(TAG_DOC_AUTHOR)){
				atts.getValue(ATTR_ID);
				atts.getValue(ATTR_CLASS);
				atts.getValue(ATTR_SRC);
				return;
			}				
		}
		
		// basic attributes
		if (name.equalsIgnoreCase(TAG_AUDIO)){
			this.inElement = true;
			this.currentTag = name;
			if (sectionName.equalsIgnoreCase(TAG_DOC_TITLE)){
				atts.getValue(ATTR_ID);
				atts.getValue(ATTR_CLASS);
				atts.getValue(ATTR_SRC);
				atts.getValue(ATTR_CLIP_BEGIN);
				atts.getValue(ATTR_CLIP_END);
				return;
			}
			
			if (sectionName.equalsIgnoreCase(TAG_DOC_AUTHOR)){
				atts.getValue(ATTR_ID);
				atts.getValue(ATTR_CLASS);
				atts.getValue(ATTR_SRC);
				atts.getValue(ATTR_CLIP_BEGIN);
				atts.getValue(ATTR_CLIP_END);
				
				return;
			}				
		}
		
		if (name.equalsIgnoreCase(TAG_DOC_AUTHOR)){
			this.inElement = true;
			this.currentTag = name;
			this.sectionName = name;
			return;
		}		
		
		if (name.equalsIgnoreCase(TAG_NAVMAP)){
			this.inNavMap = true;
			this.inElement = true;
			this.currentTag = name;
			return;
		}
		
		if (name.equalsIgnoreCase(TAG_NAVPOINT)){
			this.inElement = true;
			this.currentTag = name;
			BDBePubNcxItem navItem = new BDBePubNcxItem();
			navItem.Id = atts.getValue(ATTR_ID);
			navItem.Class = atts.getValue(ATTR_CLASS);
			// Post-increment: the item gets the depth before this navPoint is counted, so
			// top-level entries have depth 0.
			navItem.depth = this.navPointDepth++;			
			if(atts.getValue(ATTR_PLAY_ORDER) != null){
				// A non-numeric playOrder throws NumberFormatException, which ends the parse.
				int nVal = Integer.parseInt(atts.getValue(ATTR_PLAY_ORDER).trim());
				navItem.PlayOrder = nVal;
			}
			this.navItems.add(navItem);
			// Label and content reach this item only while it is the latest navPoint, so they must
			// come before any nested navPoint, as in NCX order.
			this.currentIndex = this.navItems.size() - 1;// array index
			return;
		}
		
		if (name.equalsIgnoreCase(TAG_NAVLABEL)){
			this.inElement = true;
			this.currentTag = name;
			this.sectionName = name;			
			return;
		}

		// Content outside navMap is ignored; inside navMap, content before any navPoint would fail
		// on the empty list.
		if (name.equalsIgnoreCase(TAG_NAVCONTENT) && this.inNavMap){
			this.inElement = true;
			this.currentTag = name;
			// URLDecoder turns %xx escapes into characters and '+' into a space; getToc must be
			// given this decoded form.
			String src = URLDecoder.decode(atts.getValue(ATTR_SRC));
			((BDBePubNcxItem)this.navItems.get(currentIndex)).Content = src;
			this.navItemsByHref.put(src, (BDBePubNcxItem)this.navItems.get(currentIndex));
			String sp = File.separator;
			// filePath must contain File.separator, otherwise lastIndexOf gives -1 and substring
			// throws. Example: "/book/OEBPS/toc.ncx" gives sourcePath "/book/OEBPS".
			int pathIdx = this.filePath.lastIndexOf(sp);
			String sourcePath = this.filePath.substring(0, pathIdx);
			String sfp = this.pub.MakeFolder(sourcePath,src);							
			// Strips the rootPath prefix by length, so sfp must start with rootPath; with rootPath
			// "/book/" the first six characters are removed.
			String sff = sfp.substring(this.rootPath.length(),sfp.length());
			String[] arHref;
			// If '#' appears after the first character, sff is recomputed without the fragment
			// and the lookup uses it. "ch1.xhtml#" splits into one
			// part, so sff of "ch1.xhtml" is used. A src starting with '#' keeps the full sff.
			int nSpineIdx = -1;
			// view spine index 확인
			if (src.indexOf("#") > 0){
				arHref = src.split("#");
				sfp = this.pub.MakeFolder(sourcePath, arHref[0]);
				sff = sfp.substring(this.rootPath.length(),sfp.length());
				if (arHref.length > 1){									
					nSpineIdx = getSpineIndex(sff);
					((BDBePubNcxItem)this.navItems.get(currentIndex))._spineIdx= nSpineIdx;
				}else{
					nSpineIdx = getSpineIndex(sff);
					((BDBePubNcxItem)this.navItems.get(currentIndex))._spineIdx= nSpineIdx;
				}
			}else{
				nSpineIdx = getSpineIndex(sff);
				((BDBePubNcxItem)this.navItems.get(currentIndex))._spineIdx= nSpineIdx;
			}
			
			return;
		}		
	}

	@Override
	public void warning(SAXParseException e)
	{
		e.printStackTrace();
	}
	
}
