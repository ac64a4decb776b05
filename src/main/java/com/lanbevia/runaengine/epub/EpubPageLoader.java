package com.lanbevia.runaengine.epub;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanbevia.runaengine.common.BDBFileUtil;
import com.lanbevia.runaengine.common.ResourceLoader;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.ContentResolver;
import com.lanbevia.runaengine.epubviewer.EpubSettings;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @brief 전자책의 본문 리소스 파일과 목차(TOC)를 읽어오고 가공하는 과정을 담당함
 *
 * 뷰어 화면을 이루는 본문/목차 페이지의 HTML 및 CSS 리소스 파일을 읽어오고\n
 * 가공하는 과정을 담당\n
 * 목차 리소스로 지정된 파일을 파싱하여 목차 구조를 생성한다.
 */
public class EpubPageLoader {

	private final EpubBook book;

	private NcxParser ncxParser	= null;
	private TocParser navParser = null;

	/**
	 * @brief 목차 형태
	 *
	 * 전자책의 버전과 파일의 리소스 지정 형태에 따라 달라짐
	 */
	private BDBEPUBTocType tocType = BDBEPUBTocType.NONE;

	private String tocPath = "";

	private ContentResolver fileSource = null;

	private boolean nightMode = false;

	/**
	 * @brief 생성자
	 *
	 * @param epubBook 해당 전자책의 book 객체
	 * @param contentResolver Content Resolver 객체
	 */
	public EpubPageLoader( EpubBook epubBook, ContentResolver contentResolver ) {

		this.book = epubBook;

		this.fileSource = contentResolver;

		this.ncxParser = new NcxParser(this.book);
		this.navParser = new TocParser(this.book);
	}


	/**
	 * @brief 리소스 파일의 Path를 생성
	 *
	 * @param basePath Path 생성을 위한 기준 Path (spine resource 파일의 폴더 경로)
	 * @param oriPath 원본 리소스 Path
	 *
	 * @return 상대 경로를 고려하여 작성된 리소스 Path
	 *
	 * @details
	 * 전자책의 spine(재생 순서) 리소스 파일은 하나의 폴더에 모여있지 않을 수 있다.
	 * 그렇기 때문에 text/css, image 등의 파일들은 'text/xhtml/../' 등의 상대 경로로 지정되는 경우가 있다.\n
	 * 따라서 baseDir을 기준으로 relativePath에 해당하는 경로를 적절히 지정하여 리소스의 상대/절대 경로를 지정한다.
	 */
	private String resolveRelativePath( String basePath, String relativePath ) {
	
		// A leading "./" is stripped and the rest is joined to basePath with a separator, e.g.
		// base "OEBPS/text" and "./style.css" give "OEBPS/text/style.css". Note that replace
		// removes every "./" in the path, not just the first.
		if( relativePath.startsWith("./") ) {
			
			relativePath = relativePath.replace("./", "");
			return basePath + File.separator + relativePath;

		} else {

			// Each ".." segment drops one trailing segment of basePath, e.g. base "OEBPS/text" and
			// "../css/a.css" keep "OEBPS/" and then append "css/a.css".
			String bn = "";
			String[] ba = basePath.split(File.separator);
			String[] na = relativePath.split(File.separator);

			int len = 0;
			// ".." is counted anywhere in the path, but the copy loop below skips only the first
			// len segments, so the rewrite assumes every ".." comes first.
			for( String s : na ) {
				if( s.equals("..") ) len++;
			}

			// When there are more ".." segments than base segments, the loop runs zero times and
			// the result starts from the root of the relative part.
			for( int i=0; i<ba.length-len; i++ ) {
				bn += ba[i] + File.separator;
			}

			// i never reaches na.length inside this loop, so every segment, including the last,
			// gets a trailing separator appended.
			for( int i=len; i<na.length; i++ ) {
				bn += na.length == i ?
					  na[i] : na[i] + File.separator;
			}

			return bn;
		}
	}


	/**
	 * @brief HTML head의 text/css 링크가 가리키는 CSS 파일들을 읽어와 하나의 문자열로 합침
	 *
	 * @param element HTML 파일의 DOM 객체
	 * @param spineFilePath 해당 DOM 객체가 포함된 spine 리소스의 상대 경로
	 *
	 * @return 링크된 CSS 파일 내용을 이어붙인 문자열
	 *
	 * @details
	 * 읽어온 link 태그의 href 속성은 제거된다.
	 *
	 * @ref readCssFile()
	 */
	private String collectCssStyles( Element element, String spineFilePath ) {

		final ArrayList<Element> links = element.getElementsByTag("link");
		// spineFilePath must contain a separator; otherwise lastIndexOf returns -1 and substring
		// throws.
		final String spineFileDirPath = spineFilePath.substring(0, spineFilePath.lastIndexOf(File.separator));

		String html = "";

		for( Element l : links ) {

			String type = l.attr("type");
			if( !type.equalsIgnoreCase("text/css") ) {
				continue;
			}

			String path = l.attr("href");
			// href is removed before the path is checked, so a link that fails the directory check
			// still loses its href.
			l.removeAttr("href");

			String cssPath = resolveRelativePath(spineFileDirPath, path);
			// A resolved CSS path that canonicalizes outside the book directory is skipped, so
			// "../" chains cannot read files outside the book.
			if( !isInsideBookDir(cssPath) ) {
				continue;
			}

			html += readCssFile(cssPath);
		}

		return html;
	}

	/**
	 * @brief 경로가 전자책 폴더 안에 있는지 확인
	 *
	 * @param path 확인할 리소스 경로
	 *
	 * @return 전자책 폴더 안의 경로이면 true
	 */
	private boolean isInsideBookDir( String path ) {

		try {
			// Both paths are canonicalized so that ".." segments and symlinks are resolved before
			// the prefix comparison.
			String base = new File(String.valueOf(book.getBookDir())).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The prefix ends with a separator so that a sibling such as "/books/a2" does not
			// match the base "/books/a".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;

			return target.equals(base) || target.startsWith(prefix);

		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the book.
			return false;
		}
	}

	/**
	 * @brief HTML에 적용되는 CSS 파일(.css)을 읽어와 기종별 호환성을 위해 Hotfix를 진행함
	 *
	 * @param path CSS 파일의 상대 경로
	 *
	 * @return CSS 리소스 문자열
	 *
	 * @ref collectCssStyles(), ResourceLoader.readBytes()
	 */
	private String readCssFile( String path ) {

		byte[] bytes = ResourceLoader.readBytes(path);

		String cssStr = "";

		if (bytes != null) {
			try {
				cssStr = new String(bytes, "UTF-8");

				// The pattern is lazy up to the first "always;", so the match can span several
				// properties if that declaration lacks it.
				cssStr = cssStr.replaceAll("(?i)-webkit-column-break-after.*?always;", "");

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// On versions before KitKat, every "position...relative;" match is removed
					// from the stylesheet.
					cssStr = cssStr.replaceAll("(?i)position.*?relative;", "");
				}

				if (Build.MODEL.equals("CREMA-0630L")) {
					cssStr = cssStr.replaceAll("(?i)border-radius.*?em;", "");
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return cssStr;
	}

	/**
	 * @brief NCX와 NAV 각각의 구조에 따른 view 의 네비게이션을 위해 TOC class item을 반환한다.
	 *
	 * @param href 목차가 지향하는 리소스 파일의 상대 경로
	 *
	 * @return href에 해당하는 목차 항목 객체
	 */
	public Object getTocEntry(String href) {
		// ALL and TOC are served by the NCX parser, so only NAV goes to navParser.
		if(tocType == BDBEPUBTocType.ALL)
			return ncxParser.findNavPoint(href);
		else if( tocType == BDBEPUBTocType.NCX ) {
			return ncxParser.findNavPoint(href);
		} else if( tocType == BDBEPUBTocType.NAV ) {
			return navParser.getItemByHref(href);
		} else if( tocType == BDBEPUBTocType.TOC ) {
			return ncxParser.findNavPoint(href);
		}

		return null;
	}

	/**
	 * @brief Parser로 부터 수집된 목차 구조를 반환한다.
	 *
	 * @return 목차 구조
	 */
	public Object getTocData() {
		if(tocType == BDBEPUBTocType.ALL)
			return ncxParser.getNavPoints();
		else if(tocType == BDBEPUBTocType.NCX) {
			return ncxParser.getNavPoints();
		} else if(tocType == BDBEPUBTocType.NAV) {
			return navParser.getTocItems();
		} else if(tocType == BDBEPUBTocType.TOC) {
			return ncxParser.getNavPoints();
		}

		return null;
	}

	/**
	 * @brief idx에 해당하는 spine 리소스 파일의 상대 경로를 반환한다.
	 *
	 * @param idx spine 재생 순서 인덱스
	 *
	 * @return 해당하는 spine 리소스경로
	 */
	public String getSpinePath( int idx ) {
		// A negative idx is not rejected here and would throw from get.
		if( book.spinePaths.size() == 0 || book.spinePaths.size() <= idx )
			return "";

		return book.spinePaths.get(idx);
	}

	/**
	 * @brief idx에 해당하는 spine 리소스 파일을 읽어와서 페이지에 표시할 html를 생성한다.
	 *
	 * @param idx spine 재생 순서 인덱스
	 * @param context 본 viewer를 사용하는 액티비티 context
	 * @param es 뷰어 font, 서식 등 스타일링을 위한 설정 객체
	 * @param currentFontScale w, h를 나눌 배율
	 * @param w 페이지 view width
	 * @param h 페이지 view height
	 * @param doublePage 양면 동시보기 여부
	 * @param textEncodingEnable 페이지 템플릿 생성에 전달되는 옵션
	 * @param paged pageview 모드 여부
	 * @param isDeltaFixed true이면 본문 스타일에 높이를 지정하지 않음
	 *
	 * @return 페이지 html 문자열
	 *
	 * @details
	 * reflowable 레이아웃이면 CSS와 head/body를 분리하여\n
	 * 뷰어 설정(폰트, 정렬, 줄간격, 색상 등)에 맞는 스타일과 함께 페이지 템플릿에 삽입한다.
	 *
	 * @ref ContentResolver.resolve(), ResourceLoader.readBytes()
	 *
	 */
	public String buildPageHtml(
			int idx, Context context, EpubSettings es,
			float currentFontScale, int w, int h, boolean doublePage, boolean textEncodingEnable, boolean paged,
			boolean isDeltaFixed) {

		// Dividing by the scale turns view pixels into CSS pixels, e.g. w 1080 at scale 1.5 gives
		// 720.
		w = (int) ((float) w / currentFontScale);
		h = (int) ((float) h / currentFontScale);

		String html = "";

		try {
			if (book.spinePaths.size() == 0) return html;

			// idx is not range-checked; an out-of-range index throws and is caught below, so the
			// method returns "".
			String htmlPath = book.spinePaths.get(idx);

			if (fileSource.isAvailable()) {
				html = new String(fileSource.resolve(htmlPath));

			} else {
				byte[] bytes = ResourceLoader.readBytes(htmlPath);

				html = bytes != null ? new String(bytes) : "";
			}


			// Zero-width non-joiner, joiner and space are stripped from the whole document before
			// parsing.
			String regex = "[" + String.valueOf('\u200C') + String.valueOf('\u200D') + String.valueOf('\u200B') + "]";

			html = html.replaceAll(regex, "");

			final String fontTmpFileDirPath = BDBFileUtil.getFontTmpDirPath(htmlPath);

			BDBFileUtil.createDir(fontTmpFileDirPath);


			if (html == null
					&& html == "") {
				return "";
			}

			if (book.packageData.getLayout() == BDBePubPackage.CONTENT_LAYOUT.REFLOWABLE) {

				Document doc = Jsoup.parse(html);

				if (doc.body() == null) {

					return "";
				}

				Attributes attrs = doc.body().attributes();

				String bodyAttr = attrs.html();
				String bodyHtml = doc.body().outerHtml();
				String bodyText = doc.body().text();
				String bodyStr = doc.body().toString();

				int headChildChnt = doc.head().children().size();

				Elements headElements = null;
				String style = "";

				// When Jsoup puts nothing in head, the head text is cut out by hand and parsed
				// again so that its CSS links are still collected.
				if (headChildChnt == 0) {

					int hs = html.indexOf("<head>");
					if (hs == -1) {
						hs = html.indexOf("<HEAD>");
					}

					int he = html.indexOf("</head>");
					if (he == -1) {
						he = html.indexOf("</head>");
					}

					// The +6 skips the six characters of "<head>"; hs must be above 0, so a head
					// at offset 0 is treated as missing.
					java.lang.String headtxt = (0 < hs && 0 < he && he > hs) ? html.substring(hs + 6, he) : "";

					headtxt = "<head>" + headtxt + "</head>";

					Document _doc_head = Jsoup.parse(headtxt);

					style = collectCssStyles(_doc_head.head(), htmlPath);

					headElements = _doc_head.head().children();

				} else {
					style = collectCssStyles(doc.head(), htmlPath);
					headElements = doc.head().children();
				}

				String headTag = headElements.outerHtml();

				if (!es.getFontFamily().equalsIgnoreCase("")) {
					// When a user font is chosen, the book's own @font-face rules are removed so
					// that they cannot override it.
					style = style.replaceAll("(@)(font-face)?.\\{?.+\\}", "");
				}

				headTag = "<style type='text/css'>" + style + "</style> \n" + ((headTag == null) ? "" : headTag);

				// If no body tag is found, bodyStart stays -1, and the substring below throws and
				// is caught, so the method returns "".
				int bodyStart = html.indexOf("<body");
				if (bodyStart == -1) {
					bodyStart = html.indexOf("<BODY");
				}
				// bodyEnd is the end of the opening body tag, so its attributes are kept in
				// tmp_bodyStr.
				int bodyEnd = html.indexOf(">", bodyStart);

				int bodyCloseTag = html.indexOf("</body>");
				if (bodyCloseTag == -1) {
					bodyCloseTag = html.indexOf("</BODY>");
				}

				// When there is no closing body tag, the body runs to the end of the text.
				if (bodyCloseTag == -1) {
					bodyCloseTag = html.length();
				}

				String tmp_head = headTag;
				String tmp_bodyStr = html.substring(bodyStart, bodyEnd + 1);
				String tmp_body = html.substring(bodyEnd + 1, bodyCloseTag);

				tmp_head = tmp_head.trim();
				tmp_head = tmp_head.replace("<title/>", "");
				tmp_head = tmp_head.replace("<TITLE/>", "");
				headTag = tmp_head;

				tmp_bodyStr = tmp_bodyStr.trim();
				bodyStr = tmp_bodyStr;

				tmp_body = tmp_body.trim();
				html = tmp_body;

				if (book == null) {
					return "";
				}

				String fontFaceString = "";

				if (!es.getFontFamily().equalsIgnoreCase("")) {
					fontFaceString = "@font-face { font-family: '" + es.getFontFamily() + "'; src: url('file://" + es.getFontPath() + "'); }";
				}

				String textAlign = "";
				if (es.getAlignMode() == PARAGRAPH_ALIGN_MODE.LEFT_ALIGN) {
					textAlign = "text-align: left !important;";
				} else if (es.getAlignMode() == PARAGRAPH_ALIGN_MODE.CENTER_ALIGN) {
					textAlign = "text-align: center !important;";
				} else if (es.getAlignMode() == PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN) {
					textAlign = "text-align: right !important;";
				} else if (es.getAlignMode() == PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN) {
					textAlign = "text-align: justify !important;word-break : normal !important";
				} else if (es.getAlignMode() == PARAGRAPH_ALIGN_MODE.NONE_ALIGN) {
					textAlign = "";
				}

				String lineHeight = "";
				if (es.getLineHeight() == 0) {
					lineHeight = "";
				} else {
					// With %f the line height is written with six decimals, e.g. 1.5 becomes
					// "1.500000em".
					lineHeight = String.format(Locale.US, "line-height: %fem !important;", es.getLineHeight());
				}

				String paragraphSpacing = "";
				if (es.getParagraphMargin() == 0) {
					paragraphSpacing = "";
				} else {
					paragraphSpacing = String.format(Locale.US, "margin-bottom: %fem !important;margin-top: 0px !important;", es.getParagraphMargin());
				}

				String paragraphIndent = "";
				if (es.getIndent() == 0) {
					paragraphIndent = "";
				} else {
					paragraphIndent = String.format(Locale.US, "text-indent: %fem !important;", es.getIndent());
				}

				String fontFamily = "";
				// The font-family rule is set only when an @font-face was built, which requires a
				// non-empty font family.
				if (fontFaceString.equalsIgnoreCase("")) {
					fontFamily = "";
				} else {
					fontFamily = String.format("font-family: '%s', serif !important;", es.getFontFamily());
				}

				String fontWeight = "";
				if (es.getFontWeight().equalsIgnoreCase("")) {
					fontWeight = "";
				} else {
					fontWeight = String.format("font-weight: %s !important;", es.getFontWeight());
				}

				String hotfix_box_sizing = "";
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					hotfix_box_sizing = "overflow : hidden;" +
										"box-sizing : initial;";
				}

				String textColor = es.getTextColor();
				String _bodyColor = "";

				if (!TextUtils.isEmpty(textColor)) {
					// The text color gets !important only for the black theme, or for the white
					// theme in night mode; otherwise the book's CSS can override it.
					if (es.getTheme().equalsIgnoreCase("black")) {
						_bodyColor = "color: " + textColor + " !important ";
					} else if (es.getTheme().equalsIgnoreCase("white") && nightMode) {
						_bodyColor = "color: " + textColor + " !important ";
					} else {
						_bodyColor = "color: " + textColor;
					}
				}

				String backgroundColor = es.getBackgroundColor();
				String _blackfontBackgroud = "";
				String _blackfontColor = "";
				String _bodyBackgroud = "";
				String _topBackgroud = "";

				if (!TextUtils.isEmpty(backgroundColor)) {
					_topBackgroud = "background-color:  " + backgroundColor + " !important ";
					_bodyBackgroud = _topBackgroud;
					if (es.getTheme().equalsIgnoreCase("black")) {
						_blackfontBackgroud = "background-color: inherit !important ";
						_blackfontColor = "#00FFFF";
					}
				}

				// Forcing serif fills in only the font strings that are still empty, so a chosen
				// user font wins.
				if (BDBePubView.isSerifFontForced()) {
					if (fontFaceString == null || fontFaceString.trim().length() == 0) {
						fontFaceString = "@font-face { font-family: serif ;  }";
					}

					if (fontFamily == null || fontFamily.trim().length() == 0) {
						fontFamily = "font-family: serif !important ; ";
					}
				}


				ReaderPageHtml readerPageHtml = new ReaderPageHtml();

				String width = "";

				// When isDeltaFixed is set, only the width is given; the trailing "px;" below
				// closes either form, e.g. "width : 720px; height : 1280px;".
				if (isDeltaFixed) {
					width = "width : " + w;

				} else {
					width = "width : " + w + "px; height : " + h;
				}

				width += "px;";

				String pageHtml = "";

				// The argument order must match the %s slots of the template for each mode; book
				// style uses 10 arguments and the other mode uses 19.
				if (es.isBookStyle()) {
					pageHtml = String.format(readerPageHtml.getPageHtml(w, h, paged, textEncodingEnable, true, isDeltaFixed),
											 headTag,
											 _topBackgroud,
											 width,
											 _bodyColor,
											 _blackfontBackgroud,
											 _bodyBackgroud,
											 _blackfontColor,
											 hotfix_box_sizing,
											 bodyStr,
											 html
					);

				} else {

					pageHtml = String.format(readerPageHtml.getPageHtml(w, h, paged, textEncodingEnable, false, isDeltaFixed),

											 headTag,
											 _topBackgroud,
											 width,
											 _bodyColor,
											 _blackfontBackgroud,
											 _bodyBackgroud,
											 fontFaceString,
											 fontFamily + fontWeight,
											 _blackfontColor,
											 textAlign,
											 lineHeight,
											 paragraphSpacing,
											 paragraphIndent,
											 "",
											 "",
											 hotfix_box_sizing,
											 readerPageHtml.imageCss(),
											 bodyStr,
											 html);
				}

				html = pageHtml;
			}

		} catch (Exception e) {

			return "";
		}

		// BOM 문자 제거
		if (html.contains("\ufeff")) {
			html = html.replaceAll("\ufeff", "");
		}

		return html;
	}

	/**
	 * @brief epub version3 이하 버전에 따른 toc 스팩에 따라 NCX, NAV 중 하나의 목차 파일을  read 한다.
	 */
	public void loadToc() {

		String bookRootDir = book.getBookDir() + File.separator;

		// Only versions "2.0" and "3.0" are handled; any other version loads no TOC.
		if (book.packageData.getVersion().equalsIgnoreCase("2.0")) {

			// The NCX lookup goes first by manifest id, then by spine item, and finally falls back
			// to the first spine item.
			BDBePubManifestItem tocItem = book.packageData.manifest.getItemById(BDBEPUBTocType.NCX.toString());

			if (tocItem != null) {
				/* NCX */
				setTocType(BDBEPUBTocType.NCX);

				// When the TOC file is missing, the method returns early and no parse happens,
				// though tocType is already set.
				tocPath = bookRootDir + tocItem.href;
				if (!ResourceLoader.exists(tocPath)) {
					return;
				}

			} else {
				BDBePubSpineItem spineItem = book.packageData.spine.getSpineItemById(BDBEPUBTocType.TOC.toString());
				if (spineItem != null) {
					final String id = spineItem.idref;

					setTocType(BDBEPUBTocType.TOC);

					tocItem = book.packageData.manifest.getItemById(id);

					if (tocItem == null ||
						!ResourceLoader.exists(tocPath = bookRootDir + tocItem.href)) {
						return;
					}

				} else {
					spineItem = book.packageData.spine.getSpineItemById(BDBEPUBTocType.NCX.toString());
					if (spineItem != null) {

						final String id = spineItem.idref;

						setTocType(BDBEPUBTocType.NCX);

						tocItem = book.packageData.manifest.getItemById(id);

						if (tocItem == null ||
							!ResourceLoader.exists(tocPath = bookRootDir + tocItem.href)) {
							return;
						}

					} else {
						String idref = book.packageData.spine.getFirstIdref();

						if (idref == null ||
							idref == "") {
							return;
						}

						tocItem = book.packageData.manifest.getItemById(idref);

						if (tocItem == null) {
							return;
						}

						String tmpSpinePath = tocItem.href;

						setTocType(BDBEPUBTocType.NCX);

						if (!ResourceLoader.exists(tocPath = bookRootDir + tmpSpinePath)) {
							return;
						}
					}
				}
			}

		} else if (book.packageData.getVersion().equalsIgnoreCase("3.0")) {

			// Check for NAV
			Map<?, ?> navItemMap =
					book.packageData.manifest.getItemsByProperty(
							"properties", BDBEPUBTocType.NAV.toString());

			// For EPUB 3, a NAV document is found by the "properties" entry first, then by id
			// "nav" or "toc", and is parsed with navParser.
			BDBePubManifestItem tocItem = (BDBePubManifestItem) navItemMap.get(BDBEPUBTocType.NAV.toString());

			if (tocItem == null) {

				tocItem = book.packageData.manifest.getItemById(BDBEPUBTocType.NAV.toString());
			}

			if (tocItem == null) {

				tocItem = book.packageData.manifest.getItemById(BDBEPUBTocType.TOC.toString());
			}

			if (tocItem != null) {

				setTocType(BDBEPUBTocType.NAV);

				tocPath = bookRootDir + tocItem.href;
				if (!ResourceLoader.exists(tocPath)) {
					return;

				} else if (fileSource != null && fileSource.isAvailable()) {

					String data = new String(fileSource.resolve(tocPath));
					ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
					navParser.parse(is, tocPath, bookRootDir);
					return;
				}

				navParser.parseFile(tocPath, bookRootDir);
				return;
			}

			// An EPUB 3 book without a NAV item falls back to the same NCX search as EPUB 2.
			tocItem = book.packageData.manifest.getItemById(BDBEPUBTocType.NCX.toString());

			if (tocItem != null) {
				/* NCX */
				setTocType(BDBEPUBTocType.NCX);

				tocPath = bookRootDir + tocItem.href;;
				if (!ResourceLoader.exists(tocPath)) {
					return;
				}

			} else {
				BDBePubSpineItem spineItem = book.packageData.spine.getSpineItemById(BDBEPUBTocType.TOC.toString());
				if (spineItem != null) {
					final String id = spineItem.idref;

					setTocType(BDBEPUBTocType.TOC);

					tocItem = book.packageData.manifest.getItemById(id);

					if (tocItem == null ||
						!ResourceLoader.exists(tocPath = bookRootDir + tocItem.href)) {
						return;
					}

				} else {

					spineItem = book.packageData.spine.getSpineItemById(BDBEPUBTocType.NCX.toString());

					if (spineItem != null) {
						final String id = spineItem.idref;

						setTocType(BDBEPUBTocType.NCX);

						tocItem = book.packageData.manifest.getItemById(id);

						if (tocItem == null ||
							!ResourceLoader.exists(tocPath = bookRootDir + tocItem.href)) {
							return;
						}

					} else {
						String idref = book.packageData.spine.getFirstIdref();

						if (idref == null ||
							idref == "") {
							return;
						}

						tocItem = book.packageData.manifest.getItemById(idref);

						if (tocItem == null) {
							return;
						}

						String tmpSpinePath = tocItem.href;

						setTocType(BDBEPUBTocType.NCX);

						if (!ResourceLoader.exists(tocPath = bookRootDir + tmpSpinePath)) {
							return;
						}

					}
				}
			}

		} else {

			return;
		}

		// Reached only when an NCX or TOC path was found and exists; every failure path returns
		// before this point.
		ncxParser.parseEncoded(tocPath, bookRootDir);
	}

	/**
	 * @details 목차 형태를 지정하고 book 객체에도 반영한다.
	 */
	public void setTocType(BDBEPUBTocType type) {

		tocType = type;
		// The book is kept in step with the type so that it sees the same TOC choice.
		book.setTocType(tocType);
	}

	public void setNightMode(boolean isNightMode) {
		nightMode = isNightMode;
	}

	public void close() {

		// After close, getTocEntry and getTocData throw for any type that uses the cleared
		// parsers.
		navParser.clear();
		navParser = null;

		ncxParser.clear();
		ncxParser = null;
	}

	public String getBaseDir() {

		// tocPath must contain "/"; it is still "" when no TOC was set, and then substring throws.
		return tocPath.substring(0, tocPath.lastIndexOf("/"));
	}
}
