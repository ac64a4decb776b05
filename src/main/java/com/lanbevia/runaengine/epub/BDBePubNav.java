package com.lanbevia.runaengine.epub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftConditionalCommentTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.TextExtractor;

/**
 * Reads an EPUB 3 navigation document into toc and landmark lists, pairing each li with the next a
 * in document order.
 */
public class BDBePubNav {
	// <nav> ... 구문을 파싱한다.
	private final BDBePubController pub;
	
	
	// epub Navigation 파싱 구분자 
	public static final String TAG_NAV = "nav"; 
	public static final String TAG_HEADER = "header";
	public static final String TAG_NAV_OL = "ol"; 
	public static final String TAG_NAV_LI = "li";
	public static final String TAG_A_HREF = "a";

	public static final String ATTR_TOC_CLASS = "class", 
			ATTR_TOC_EPUB_TYPE = "epub:type", 
			ATTR_TOC_HREF = "href",
			ATTR_TOC_ID = "id";

	public static final String 	ATTR_VAL_EPUB_TYPE_TOC = "toc",
			ATTR_VAL_EPUB_TYPE_LANDMARK = "landmarks",
			ATTR_VAL_ID_TOC = "toc",
			ATTR_VAL_ID_GUIDE = "guide";
	
	// nav 목록 안의 중첩 단계
	private int navDepth = 0;
	private List tocItems = new ArrayList();
	private final List tocGuideItems = new ArrayList(); 
	private Hashtable tocByHref = new Hashtable();
	
	/**
	 * 생성자
	 * @param pub epub 객체
	 */
	public BDBePubNav(final BDBePubController pub) {
		this.pub = pub;

		// jericho 설정
		MicrosoftConditionalCommentTagTypes.register();
		// These tag type registrations are global to Jericho and run again on every construction.
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister(); // PHP short tags would otherwise override processing instructions
		MasonTagTypes.register();		
	}

	/**
	 * Returns -1 when the href has no manifest item or that item is not in the spine.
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
	
	private int countLiAncestors(Element el){
		int n = 0;
		for (Element p = el.getParentElement(); p != null && !p.getName().equalsIgnoreCase(TAG_NAV); p = p.getParentElement()){
			if (p.getName().equalsIgnoreCase(TAG_NAV_LI)){
				n++;
			}
		}
		return n;
	}
	
	/**
	 * xml 파일 읽어 들어 처리 시작
	 * @param is
	 */
	public void Parse(InputStream is, String sourceFile, String rootPath){
		try {
			doParse(new Source(is),sourceFile, rootPath);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The stream is closed here even when parsing fails; errors from closing are ignored.
			try{ is.close(); }catch(Exception e){}
		}	
	}
	
	public void Parse(String sourceFile, String rootPath){
		try {
			doParse(new Source(new URL("file://" + sourceFile)),sourceFile,rootPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 객체 정리, 메모리 관리
	public void clear(){
		// After this tocItems and tocByHref are null, so the instance must not be parsed or
		// queried again. tocGuideItems is kept.
		tocItems.clear();
		tocByHref.clear();
		
		tocItems = null;
		tocByHref = null;		
	}
	
	/**
	 * Any exception ends the walk silently and keeps the items collected so far. isToc, tocIdx and
	 * depth start fresh on each call, but navDepth carries over until a toc or landmarks nav
	 * resets it.
	 */
	public void doParse(Source src, String sourceFile, String rootPath){
		try {
			List<Element> lst = src.getAllElements();
			Iterator<Element> iter = lst.iterator();		
			boolean isToc = false;
			int tocIdx = -1;
			int depth = -1;
			
			while(iter.hasNext()){
				Element el = iter.next();				
				String ElName = el.getName();
				Attributes attrs = null;
			
				if (ElName.toLowerCase().equalsIgnoreCase(TAG_NAV)){
					// nav 영역에서 목차 체크하여 플래그
					attrs = el.getAttributes();					
					if (attrs != null){
						String epub_type = el.getAttributeValue(ATTR_TOC_EPUB_TYPE);
						if (epub_type == null){
							epub_type = "";
						}
						String navId = el.getAttributeValue(ATTR_TOC_ID);
						if(epub_type.toLowerCase().equalsIgnoreCase(ATTR_VAL_EPUB_TYPE_TOC)){
							// Only toc and landmarks navs switch the target list. li elements in
							// any other nav go into the list selected last, which is the guide
							// list if no nav selected one.
							navDepth = 0;
							isToc = true;
							tocIdx = 0;
						}
						if(epub_type.toLowerCase().equalsIgnoreCase(ATTR_VAL_EPUB_TYPE_LANDMARK)){
							navDepth = 0;
							isToc = false;
							tocIdx = 0;
						}
						
					}
				}
				if (ElName.toLowerCase().equalsIgnoreCase(TAG_NAV_LI)){
					String pElName = "";
					if (el.getParentElement() != null){
						pElName = el.getParentElement().getName();
					}
					// navDepth moves up by one when this li's element depth is greater than the
					// previous li's; when it is smaller, navDepth is set to the number of li
					// elements enclosing this one. Example: li at element depth 4, then a
					// nested li at 6 gives navDepth 1, and going back to 4 gives 0.
					int nDeth = el.getDepth();
					if (depth == -1){
						depth = nDeth;
					}
					if (nDeth > depth){
						navDepth = navDepth + 1;
					}else if(nDeth < depth){
						navDepth = countLiAncestors(el); 
					}
					
					attrs = el.getAttributes();
					if(attrs != null){
						String strClass = el.getAttributeValue(ATTR_TOC_CLASS);
						String strTocId = el.getAttributeValue(ATTR_TOC_ID);
						
						BDBePubTocItem tocItem = new BDBePubTocItem();
						tocItem.Id = strTocId;
						tocItem.Class = strClass;
						tocItem.depth = this.navDepth;
						
						if (isToc){
							this.tocItems.add(tocItem);
						}else{
							this.tocGuideItems.add(tocItem);
						}
						// The next a fills this li's own item, so an li without a link (a heading)
						// keeps an empty item and does not shift the later links.
						tocIdx = (isToc ? this.tocItems : this.tocGuideItems).size() - 1;
					}
					depth = nDeth;
				}
				if (ElName.toLowerCase().equalsIgnoreCase(TAG_A_HREF)){
					String href = "";
					String title = "";
					attrs = el.getAttributes();
					
					if (attrs != null){
						href = URLDecoder.decode(el.getAttributeValue(ATTR_TOC_HREF));
					}
					if (el.getContent() != null){
						if (el.getContent().getTextExtractor() != null){
							TextExtractor textEx = el.getContent().getTextExtractor();
							title = textEx.toString();
						}
					}
					if (this.tocGuideItems.size() > 0 || this.tocItems.size() > 0){	
						BDBePubTocItem tocItem;
						// Each a fills the item of the li started last; tocIdx then moves past it.
						if (this.tocGuideItems.size() > tocIdx || this.tocItems.size() > tocIdx){
							if (isToc){
								tocItem = (BDBePubTocItem)this.tocItems.get(tocIdx);
							}else{
								tocItem = (BDBePubTocItem)this.tocGuideItems.get(tocIdx);
							}
							
							tocItem.href = href;
							tocItem.Text = title;
							tocItem.depth = this.navDepth;
							// Keyed by the decoded href, so a later link with the same href
							// replaces the earlier one.
							this.tocByHref.put(href, tocItem);
							
							int pathIdx = sourceFile.lastIndexOf(File.separator);
							String sourcePath = sourceFile.substring(0, pathIdx);
							String sfp = this.pub.MakeFolder(sourcePath,href);							
							// This relies on sfp starting with rootPath. With sfp
							// "/book/OEBPS/ch1.xhtml" and rootPath "/book/", sff is
							// "OEBPS/ch1.xhtml".
							String sff = sfp.substring(rootPath.length(),sfp.length());
							
							String[] arHref;
							// If '#' appears after the first character, the lookup uses the href
							// part before '#', resolved the same way as sff. "ch1.xhtml#" splits into one
							// part because trailing empty strings are dropped, so sff of the full
							// href is used. An href starting with '#' is looked up whole.
							int nSpineIdx = -1;
							// view spine index 확인
							if (href.indexOf("#") > 0){
								arHref = href.split("#");		
								if (arHref.length > 1){									
									sfp = this.pub.MakeFolder(sourcePath, arHref[0]);							
									nSpineIdx = getSpineIndex(sfp.substring(rootPath.length(),sfp.length()));
								}else{
									nSpineIdx = getSpineIndex(sff);
								}
							}else{
								nSpineIdx = getSpineIndex(sff);
							}
							tocItem._spineIdx = nSpineIdx;
							tocIdx = tocIdx + 1;							
						}
					}
				}
			}
		} catch (Exception e) {			
		}				
	}
	
	public BDBePubTocItem getToc(String key){
		return (BDBePubTocItem)this.tocByHref.get(key);
	}

	public List getTocGuideList(){
		return this.tocGuideItems;
	}
	
	public List getTocList(){
		return this.tocItems;
	}	
	
	
}
