/*
 * Turns the spine content files of an EPUB into HTML pages for the viewer, and finds and parses
 * the book's table of contents. MakePage reads one content file, through the DRM helper when it
 * reports DRM and from disk otherwise, and removes invisible characters. For reflowable books it
 * then inlines the linked CSS, splits out the body, and fills a BDBePubHeadMaker template with
 * style fragments built from BDBePubViewConfig. Parse chooses the TOC file by package version and
 * by manifest and spine lookups, records the type through setTocType (which also updates the
 * controller), and fills either ncx or nav. getToc and getTocList dispatch on that type, so Parse
 * must run before them, and every page index refers to controller.ContentFileList.
 */
package com.lanbevia.runaengine.epub;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanbevia.runaengine.common.BDBFileUtil;
import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BDBePubEntry
{
	/**
	 * Parser for NCX-style tables of contents; the NCX, TOC and ALL types all read from it, and
	 * dismis sets it to null.
	 */
	private BDBePubNcx ncx = null;
	private BDBePubNav nav = null;


	/**
	 * Stays NONE until Parse finds a TOC source, and while it is NONE getToc and getTocList return
	 * null.
	 */
	private BDBEPUBTocType tocType = BDBEPUBTocType.NONE;
	/**
	 * Home directory plus the manifest href of the chosen TOC file; it stays empty when no TOC
	 * entry is found.
	 */
	private String tocPath = "";

	/**
	 * When isDrm() is true, content files and the EPUB 3 nav file are read through this helper
	 * rather than straight from disk.
	 */
	private IBDBePubDrmHelper drmHelper = null;

	private final BDBePubController controller;

	/**
	 * Only affects font colour: with the white theme it makes the colour rule !important.
	 */
	private boolean ebookDevice = false;

	/**
	 * Both TOC parsers are created here so that Parse can fill whichever one the book needs.
	 */
	public BDBePubEntry(BDBePubController controller, IBDBePubDrmHelper drmHelper)
	{

		this.controller = controller;
		this.drmHelper = drmHelper;

		this.ncx = new BDBePubNcx(this.controller);
		this.nav = new BDBePubNav(this.controller);

	}

	/**
	 * Decodes the file as UTF-8 and removes column-break-after and position:relative declarations,
	 * so "position: relative;" disappears entirely. The patterns are non-greedy, so each match
	 * stops at the first terminator after it; it returns "" when the file can't be read.
	 */
	private static String ReadStyleSheet(String path)
	{
		String token = "";

		byte[] contents = BDBUtil.ReadFile(path);

		if (contents != null)
		{
			try
			{
				token = new String(contents, "UTF-8");

			token = token.replaceAll("(?i)-webkit-column-break-after.*?always;", "");
			token = token.replaceAll("(?i)position.*?relative;", "");
			
			// On one specific device model, declarations from border-radius up to the first "em;"
			// are removed as well.
			if(Build.MODEL.equals("CREMA-0630L")) {
				token = token.replaceAll("(?i)border-radius.*?em;", "");
			}

			}
			catch (UnsupportedEncodingException ex)
			{
				ex.printStackTrace();
			}
		}
		return token;
	}

	/**
	 * Resolves `to` against the directory `from`. A leading "./" is dropped and the rest is
	 * appended. Otherwise every ".." segment removes one trailing segment of `from`: for from
	 * "/a/b/c" and to "../img/x.css", upCnt is 1, so the kept prefix is "/a/b/" and the remaining
	 * segments follow it.
	 */
	private static String resolvePath(String from, String to)
	{
		// ./ 로 시작하는 경우
		if (to.startsWith("./"))
		{
			String tmp = to.replace("./", "");
			tmp = from + File.separator + tmp;
			return tmp;
		}

		String source[] = from.split(File.separator);
		String dist[] = to.split(File.separator);
		int upCnt = 0;

		//upCnt값 체크
		for(String item : dist){
			if(item.equals("..")){
				upCnt++;
			}
		}

		String rel = "";
		for(int i=0; i<source.length - upCnt; i++){
			rel += source[i] + File.separator;
		}
		
		for(int i=upCnt; i<dist.length; i++) {
			rel += (dist.length == i ? dist[i] : dist[i] + File.separator);
		}

		return rel;
	}

	/**
	 * For each link whose type is text/css, removes its href so the page no longer points at the
	 * file. It resolves the href against the content file's directory and appends the sheet's text
	 * only when it lies inside the book's home directory.
	 */
	private String collectLinkedCss(Element head, String opfFromPath)
	{
		Elements links = head.getElementsByTag("link");
		String css = "";
		String relativePath = opfFromPath;

		// Cuts the file name off the content path; a path without a separator makes substring
		// throw, which MakePage turns into an empty page.
		relativePath = relativePath.substring(0, relativePath.lastIndexOf(File.separator));

		String token = null;
				
		for (Element link : links)
		{
			if (link.attr("type").equalsIgnoreCase("text/css"))
			{
				token = link.attr("href");
				link.removeAttr("href");
				
				token = BDBePubEntry.resolvePath(relativePath, token);

				if (isInsideHomeDir(token))
					css += BDBePubEntry.ReadStyleSheet(token);
			}
		}
		return css;
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. Adding the separator stops a
	 * sibling such as "/x/book2" from passing for base "/x/book". Any IOException counts as
	 * outside.
	 */
	private boolean isInsideHomeDir(String path)
	{
		try
		{
			String base = new File(String.valueOf(controller.getHomeDir())).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	public int GetContentFileCount()
	{
		return controller.ContentFileList.size();
	}



	/**
	 * Width and height are first divided by scaleFactor: 1080 px at 2.0 gives 540. A page outside
	 * the list, or any other exception, yields "". A layout that isn't reflowable returns the file
	 * text with only the invisible characters removed.
	 */
	public String MakePage(int page, Context context, BDBePubViewConfig config, float scaleFactor, int maxWidth, int maxHeight, boolean isCover,
			boolean isMenuShow, boolean isRightAlign, boolean isNewPagination) {
		String data = "";

		try {
			maxWidth = (int) (maxWidth/scaleFactor);
			maxHeight = (int) (maxHeight/scaleFactor);
					
			if (controller.ContentFileList.size() == 0)
				return data;

			String fileName = controller.ContentFileList.get(page);
			data = "";

			// Read HTML Content

			if (this.drmHelper.isDrm()) {
				// Both branches decode the bytes with the platform default charset, unlike the
				// stylesheets, which are read as UTF-8.
				data = new String(this.drmHelper.getFileContent(fileName));
			}
			else {
				byte[] contents = BDBUtil.ReadFile(fileName);
				data = (contents != null) ? new String(contents) : "";
			}

			// Remove zero width non-joiner char [U+200C] and
			// zero width joiner [U+200D] and Zero width space
			data = data.replaceAll("[" + String.valueOf((char) 0x200c)
					+ String.valueOf((char) 0x200d) + String.valueOf((char) 0x200b) + "]", "");

			String ext = BDBFileUtil.GetExtensionByFileName(BDBFileUtil.GetFileNameFromPath(fileName));

			if (data == null || data == "") {
				return "";
			}

			// Only reflowable content is rebuilt into a styled page; other layouts keep the raw
			// text in data.
			if (controller.Package.getLayout() == BDBePubPackage$CONTENT_LAYOUT.REFLOWABLE) {
				// Reflowable Contents

				String css = "";
				Element head = null;

				// Parsing...

				Document doc = Jsoup.parse(data);

				if (doc.body() == null)
					return "";


				String bodyAttrHtml = doc.body().attributes().html();

				String bodyHtml = doc.body().outerHtml();

				String bodyText = doc.body().text();

				Element body2 = doc.body();

				// get stylesheet

				if (doc.head().children().size() == 0) {
					// When Jsoup puts nothing in the head, the raw text between the head tags is
					// cut out of the source and reparsed. ix must be above 0, so a head at offset
					// 0 gives "", and the +6 skips the "<head>" tag itself.
					String headerStr = "";

					int ix = data.indexOf("<head>");
					if (ix == -1)
						ix = data.indexOf("<HEAD>");

					int ix2 = data.indexOf("</head>");
					if (ix2 == -1)
						ix2 = data.indexOf("</head>");

					headerStr = (ix > 0 && ix2 > 0 && ix2 > ix) ? data.substring(ix + 6,
							ix2) : "";

					Document doc2 = Jsoup.parse("<head>" + headerStr + "</head>");

					css = collectLinkedCss(doc2.head(), fileName);
					head = doc2.head();
				} else {
					css = collectLinkedCss(doc.head(), fileName);
					head = doc.head();
				}

				// The head children still include the link tags, now without href, and the
				// collected CSS is added after them as one inline style block.
				String headerInner = head.children().outerHtml();

				if (!(config.getFont().equalsIgnoreCase(""))) {
					// With a user font set, each match runs from an "@" to the last "}" on the
					// same line, because "." does not match a newline and .+ is greedy; this
					// strips the book's own @font-face rules.
					css = css.replaceAll("(@)(font-face)?.\\{?.+\\}", "");
				}

				if (headerInner == null) {
					headerInner = "";
				}

				headerInner += "\n <style type='text/css'>" + css + "</style>";

				// seperate body up and down,

				int bodyStart = data.indexOf("<body");
				// The opening body tag, including its attributes, becomes htmlOpened and the inner
				// markup up to the closing tag (or the end of the text) becomes htmlClosed.
				// Without any body tag bodyStart is -1, substring throws, and the page is "".
				if (bodyStart == -1)
					bodyStart = data.indexOf("<BODY");

				int bodyEndIndex = data.indexOf(">", bodyStart);

				int bodyDown = data.indexOf("</body>");
				if (bodyDown == -1)
					bodyDown = data.indexOf("</BODY>");

				if (bodyDown == -1)
					bodyDown = data.length();

				String openedBody = data.substring(bodyStart, bodyEndIndex + 1);
				String closedBody = data.substring(bodyEndIndex + 1, bodyDown);

				String htmlHead = headerInner;
				htmlHead = htmlHead.trim();

				// Empty self-closing title tags in the head are dropped.
				htmlHead = htmlHead.replace("<title/>", "");
				htmlHead = htmlHead.replace("<TITLE/>", "");

				String htmlOpened = openedBody.trim();
				String htmlClosed = closedBody.trim();

				String html = "";

				if (controller == null)
					return "";

				String font_source = "";

				if (!(config.getFont().equalsIgnoreCase(""))) {
					font_source = "@font-face { font-family: '" + config.getFont() + "'; src: url('file://" + config.getFontPath()
							+ "'); }";
				}

				String body_style_align = "";
				if (config.getAlignMode() == PARAGRAPH_ALIGN_MODE.LEFT_ALIGN)
					body_style_align = "text-align: left !important;";
				else if (config.getAlignMode() == PARAGRAPH_ALIGN_MODE.CENTER_ALIGN)
					body_style_align = "text-align: center !important;";
				else if (config.getAlignMode() == PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN)
					body_style_align = "text-align: right !important;";
				else if (config.getAlignMode() == PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN)
					body_style_align = "text-align: justify !important;text-align-last: justify !important;word-break : normal !important";
				else if (config.getAlignMode() == PARAGRAPH_ALIGN_MODE.NONE_ALIGN)
					body_style_align = "";

				String line_height = "";
				// A value of 0 means "leave unset". Locale.US keeps a dot as the decimal mark, and
				// %f prints six decimals, so 1.5 becomes "line-height: 1.500000em !important;".
				if (config.getLineHeight() == 0.0f)
					line_height = "";
				else
					line_height = String.format(Locale.US, "line-height: %fem !important;", config.getLineHeight());

				String p_margin = "";
				if (config.getParagraphMargin() == 0.0f)
					p_margin = "";
				else
					p_margin = String.format(Locale.US, "margin-bottom: %fem !important;margin-top: 0px !important;", config.getParagraphMargin());

				String indent = "";
				if (config.getIndent() == 0.0f)
					indent = "";
				else
					indent = String.format(Locale.US, "text-indent: %fem !important;", config.getIndent());

				String font_family = "";
				if (font_source.equalsIgnoreCase(""))
				{
					font_family = "";
				}
				else
				{
					font_family = String.format("font-family: '%s', serif !important;", config.getFont());
				}

				String font_weight_bold = "";

				if (!config.getFontWeight().equalsIgnoreCase("")) {
					font_weight_bold = String.format("font-weight: %s !important;", config.getFontWeight());
				}

				String column_gap = "";
				String usingColumn = "";

				// overflow:hidden is added below API 19 or under new pagination; otherwise
				// overflow is left unset.
				String overflow = (Build.VERSION.SDK_INT >= 19 && !isNewPagination) ? "" : "overflow : hidden;";

				String forPageWidth = "box-sizing : initial;";

				String fontColor = config.getFontColor();
				// The colour rule gets !important with the black theme, or with the white theme on
				// an e-book device; otherwise the book's own rules may override it.
				if (!TextUtils.isEmpty(fontColor)) {
					if (config.getTheme().equalsIgnoreCase("black")) {
						fontColor = "color: " + fontColor + " !important ";
					} else if (config.getTheme().equalsIgnoreCase("white") && ebookDevice){
						fontColor = "color: " + fontColor + " !important ";
					} else {
						fontColor = "color: " + fontColor ;
					}
				} else {
					fontColor = "";
				}

				String backColor = config.getBackColor();
				String bodyColor = "";

				String bodyA = "";
				String bodyB = "";

				// Only the black theme fills bodyA and bodyB. bodyColor is the same in both
				// branches and is used twice in the template.
				if (!TextUtils.isEmpty(backColor)) {

					if (config.getTheme().equalsIgnoreCase("black")) {
						bodyA = "background-color: inherit !important ";
						bodyB = "#00FFFF";
						bodyColor = "background-color:  " + backColor + " !important ";

					} else {
						bodyA = "";
						bodyB = "";
						bodyColor = "background-color:  " + backColor + " !important ";
					}
				}

				// If BDBePubView reports that the font failed to load, an empty font setting falls
				// back to serif.
				if (BDBePubView.isFontNotLoad()) {
					if (font_source == null || font_source.trim().length() == 0)
						font_source = "@font-face { font-family: serif ;  }";
					if (font_family == null || font_family.trim().length() == 0)
						font_family = "font-family: serif !important ; ";

				}

				String heightCustom = "";

				BDBePubHeadMaker maker = new BDBePubHeadMaker();

				// New pagination fixes only the width, leaving the height free.
				heightCustom = isNewPagination ? "width : " + maxWidth + "px;" : "width : " + maxWidth + "px; height : " + (maxHeight) + "px;";
				html = maker.getHtml(maxWidth, maxHeight, isRightAlign, isMenuShow, config.getKeepBookStyle(), isNewPagination);

				if (!config.getKeepBookStyle()) {
					// The arguments must stay in the order the template from getHtml expects for
					// the same keepBookStyle flag: 18 values here and 10 in the branch below.
					html = String.format(html,
							htmlHead, // set %1
							bodyColor, // set %2
							heightCustom, // set %3
							fontColor,// set %4
							bodyA, // set %5
							bodyColor, // set %6
							font_source, // set %7
							font_family + font_weight_bold, // set %8
							bodyB, // set %9
							body_style_align, // set %10
							line_height, // set %11
							p_margin, // set %12
							indent, // set %13
							column_gap, // set %14
							usingColumn, // set %15
							overflow + forPageWidth, // set %16
							htmlOpened, // set %17
							htmlClosed)// set %18
							;
				} else {

					html = String.format(html,
							htmlHead, // set %1
							bodyColor, // set %2
							heightCustom, // set %3
							fontColor, // set %4
							bodyA, // set %5
							bodyColor, // set %6
							bodyB, // set %7
							overflow + forPageWidth, // set %8
							htmlOpened, // set %9
							htmlClosed);// set %10

				}

				data = html;
			}

		} catch (Exception ex) {
			// Any failure while reading, parsing or formatting produces an empty page.
			data = "";
		}

		 // Byte-order-mark characters are removed anywhere in the result, not only at its start.
		 if(data.contains("\uFEFF")){
		 data = data.replaceAll("\uFEFF","");
		 }

		return data;
	}

	/**
	 * Returns the content path for the page without generating any HTML.
	 */
	public String MakePagePath(int page, Context context) {
		if (controller.ContentFileList.size() == 0)
			return "";
		String fileName = controller.ContentFileList.get(page);
		return fileName;
	}

	/**
	 * For version 2.0 it tries, in order, the manifest NCX item, the spine TOC item, the spine NCX
	 * item and the spine's toc attribute. For 3.0 it first tries nav candidates, taking the
	 * manifest item whose properties include the NAV value, then the NAV id, then the TOC id.
	 * Other versions leave tocType at NONE. The type is set before the file is checked, so a
	 * missing file leaves the type set with nothing parsed.
	 */
	public void Parse() {

		String homePath = controller.getHomeDir() + File.separator;
		ManifestItem item;

		if (controller.Package.GetVersion().equalsIgnoreCase("2.0")) {

			item = controller.Package.Manifest.findItem(BDBEPUBTocType.NCX.toString());
			if (item != null) {
				setTocType(BDBEPUBTocType.NCX);
				String filePath = item.href;
				tocPath = homePath + filePath;
				if (BDBUtil.IsFileExist(tocPath)) {
					this.ncx.Parse(tocPath, homePath);
				} else {
					return;
				}
			} else {
				BDBePubSpineItem spData = controller.Package.SpineData.GetItem(BDBEPUBTocType.TOC.toString());
				if (spData != null) {
					String idref = spData.idHref;
					// This source is typed TOC but is still parsed by the NCX parser.
					setTocType(BDBEPUBTocType.TOC);
					ManifestItem mi = controller.Package.Manifest.findItem(idref);
					if (mi != null) {
						String filePath = mi.href;
						tocPath = homePath + filePath;
						if (BDBUtil.IsFileExist(tocPath)) {
							this.ncx.Parse(tocPath, homePath);
						} else {
							return;
						}
					} else {
						return;
					}
				} else {
					spData = controller.Package.SpineData.GetItem(BDBEPUBTocType.NCX.toString());
					if (spData != null) {
						String idref = spData.idHref;
						setTocType(BDBEPUBTocType.NCX);
						item = controller.Package.Manifest.findItem(idref);
						if (item != null) {
							String filePath = item.href;
							tocPath = homePath + filePath;
							if (BDBUtil.IsFileExist(tocPath)) {
								this.ncx.Parse(tocPath, homePath);
							} else {
								return;
							}
						} else {
							return;
						}
					} else {
						String s = controller.Package.SpineData.GetToc();
						if (s != null && s != "") {
							item = controller.Package.Manifest.findItem(s);
							if (item != null) {
								String href = item.href;
								setTocType(BDBEPUBTocType.NCX);
								tocPath = homePath + href;

								if (BDBUtil.IsFileExist(tocPath)) {
									this.ncx.Parse(tocPath, homePath);
								} else {
									return;
								}
							}
						}
					}
				}
			}

		}
		else if (controller.Package.GetVersion().equalsIgnoreCase("3.0")) {

			// The lookup returns a map keyed by attribute value, so the nav entry is fetched by
			// the NAV string and cast.
			item = (ManifestItem) controller.Package.Manifest.findItemsByAttribute("properties", BDBEPUBTocType.NAV.toString()).get(BDBEPUBTocType.NAV.toString());
			if (item == null) {
				item = controller.Package.Manifest.findItem(BDBEPUBTocType.NAV.toString());
			}
			if (item == null) {
				item = controller.Package.Manifest.findItem(BDBEPUBTocType.TOC.toString());
			}

			if (item != null) {
				setTocType(BDBEPUBTocType.NAV);
				String filePath = item.href;
				tocPath = homePath + filePath;

				if (BDBUtil.IsFileExist(tocPath)) {
					// For DRM books the nav file is decrypted in memory and parsed from a stream;
					// tocPath is still passed to the parser.
					if (this.drmHelper != null && this.drmHelper.isDrm()) {
						// DRM 콘텐츠에서 nav 파일을 읽음
						String data = new String(this.drmHelper.getFileContent(tocPath));
						ByteArrayInputStream streamNavPath = new ByteArrayInputStream(data.getBytes());
						this.nav.Parse(streamNavPath, tocPath, homePath);
					}
					else
						this.nav.Parse(tocPath, homePath);
				} else {
					return;
				}
			} else {

				item = controller.Package.Manifest.findItem(BDBEPUBTocType.NCX.toString());
				if (item != null) {
					setTocType(BDBEPUBTocType.NCX);
					String filePath = item.href;
					tocPath = homePath + filePath;
					if (BDBUtil.IsFileExist(tocPath)) {
						this.ncx.Parse(tocPath, homePath);
					} else {
						return;
					}
				} else {
					BDBePubSpineItem spData = controller.Package.SpineData.GetItem(BDBEPUBTocType.TOC.toString());
					if (spData != null) {
						String idref = spData.idHref;
						setTocType(BDBEPUBTocType.TOC);
						ManifestItem mi = controller.Package.Manifest.findItem(idref);
						if (mi != null) {
							String filePath = mi.href;
							tocPath = homePath + filePath;
							if (BDBUtil.IsFileExist(tocPath)) {
								this.ncx.Parse(tocPath, homePath);
							} else {
								return;
							}
						} else {
							return;
						}
					} else {

						spData = controller.Package.SpineData.GetItem(BDBEPUBTocType.NCX.toString());
						if (spData != null) {
							String idref = spData.idHref;
							setTocType(BDBEPUBTocType.NCX);
							item = controller.Package.Manifest.findItem(idref);						
							if (item != null) {
								String filePath = item.href;
								tocPath = homePath + filePath;
								if (BDBUtil.IsFileExist(tocPath)) {
									this.ncx.Parse(tocPath, homePath);
								} else {
									return;
								}
							} else {
								return;
							}
						} else {
							String s = controller.Package.SpineData.GetToc();
							if (s != null && s != "") {
								item = controller.Package.Manifest.findItem(s);
								if (item != null) {
									String href = item.href;
									setTocType(BDBEPUBTocType.NCX);
									tocPath = homePath + href;

									if (BDBUtil.IsFileExist(tocPath)) {
										this.ncx.Parse(tocPath, homePath);
									}
								}
							}
						}
					}
				}
			}

		}

	}
	/**
	 * Clears and nulls both parsers, so TOC queries made after this can no longer use them.
	 */
	public void dismis(){
		nav.clear();
		nav = null;
		ncx.clear();
		ncx = null;
	}
	public String getFilename(int page) {
		// Returns "" for an empty list or an index past the end.
		if(controller.ContentFileList.size() == 0 || controller.ContentFileList.size() <= page)
			return "";
		
		return controller.ContentFileList.get(page);
	}

	/**
	 * Returns the first entry that contains the name as a substring: "1.xhtml" matches both
	 * "ch1.xhtml" and "ch11.xhtml", and the earlier one in the list wins.
	 */
	public int getPageIndex(String filename) {
		int nCount = controller.ContentFileList.size();
		if (nCount == 0) {
			return -1;
		}
		for (int i = 0; i < nCount; i++)
			if (controller.ContentFileList.get(i).contains(filename))
				return i;
		return -1;
	}

	public Object getToc(String href) {
		// ALL, NCX and TOC use the NCX parser, NAV uses the nav parser, and NONE returns null.
		if (tocType == BDBEPUBTocType.ALL)
			return this.ncx.getToc(href);
		else if (tocType == BDBEPUBTocType.NCX)
			return this.ncx.getToc(href);
		else if (tocType == BDBEPUBTocType.NAV)
			return this.nav.getToc(href);
		else if (tocType == BDBEPUBTocType.TOC)
			return this.ncx.getToc(href);
		
		return null;
	}

	public String getTocFilePath() {
		// Cuts at the last "/", so an empty tocPath (no TOC found) makes substring throw.
		return tocPath.substring(0, tocPath.lastIndexOf("/"));
	}
	
	public Object getTocList() {
		if (tocType == BDBEPUBTocType.ALL)
			return this.ncx.getTocList();
		else if (tocType == BDBEPUBTocType.NCX)
			return this.ncx.getTocList();
		else if (tocType == BDBEPUBTocType.NAV)
			return this.nav.getTocList();
		else if (tocType == BDBEPUBTocType.TOC)
			return this.ncx.getTocList();

		return null;
	}

	public BDBEPUBTocType getTocType() {
		return tocType;
	}
	
	public void setIsEbookDevice(boolean isEbook) {
		ebookDevice = isEbook ;
	}

	public void setTocType(BDBEPUBTocType tocType) {
		this.tocType = tocType;
		// The type is mirrored into the controller so that both stay in step.
		this.controller.setTocType(this.tocType);
	}
}
