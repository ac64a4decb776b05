/*
 * Keeps one book's reader settings and layout caches, and saves and loads them as two small XML
 * files in the book's resource directory. One file holds the display settings, media items and
 * page counts. The other holds the link anchors, which are handed to a LinkIndex. The display
 * getters and setters, except those for the colour scheme, go to a shared ReaderSettings while
 * useGlobal is on, and to this object's own fields otherwise. The page caches are keyed by a mode
 * string from buildKey, so cached counts are only found again under the same layout settings.
 * loadAll must run before the caches are read.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.lanbevia.runaengine.common.ResourceLoader;
import com.lanbevia.runaengine.epub.MediaItem;
import com.lanbevia.runaengine.epub.MediaList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class EpubSettings {
	/**
	 * Spine page counts per layout mode, keyed by the buildKey string; each entry maps a spine
	 * index to its page count.
	 */
	private Hashtable<String, BDBePubSpineInfo> spineInfos = null;
	/**
	 * Table-of-contents pages per layout mode, keyed like spineInfos; each entry maps a toc id to
	 * a page number.
	 */
	private Hashtable<String, BDBePubTocInfo> tocInfos = null;
	private Context context = null;
	/**
	 * Full path of the settings file, fixed in the constructor as the book directory plus bookName
	 * plus ".cfg".
	 */
	private String settingsPath = "";
	private String anchorsPath = "";
	public String bookId = "";
	public String bookName = "";
	private boolean pageLock = false;
	private boolean cacheFlag = false;

	private String theme = "";
	private KeyValueList colorScheme = null;
	private boolean bookStyle = true;
	private String fontFamily = "";
	private String fontPath = "";
	private String fontWeight = "";
	private int fontSize = 133;
	/**
	 * Font size given to the constructor, kept apart from fontSize so loadSettings can rescale
	 * from it when it upgrades an old file.
	 */
	private int defaultFontSize = 133;
	/**
	 * Only read by calcFontSizeForPages, as the divisor of the current font size; setScreenHeight
	 * replaces it.
	 */
	private float screenHeight = 81;
	private float lineHeight = (float) 1.6;
	private float margin = 10;
	private PARAGRAPH_ALIGN_MODE alignMode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
	private float paragraphMargin = 10;
	private float topBottomMargin = 10;
	private float indent = 0;
	private PAGE_ANIMATION_EFFECT animationEffect = PAGE_ANIMATION_EFFECT.CURL;
	private BDB_DEVICE_ORIENTATION orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
	/**
	 * While true, most display getters and setters use globalSettings instead of the fields of
	 * this object.
	 */
	private boolean useGlobal = false;
	private ReaderSettings globalSettings = null;
	public boolean anchorsFinished = false;
	public MediaList mediaList = new MediaList();
	public String version = "1.0";

	/**
	 * Stores the settings as given, and defaultFontSize takes the same value as fontSize.
	 * Orientation is not a parameter and stays PORTRAIT. Both file paths are built from the
	 * directory ResourceLoader returns for the book id, so two books with different ids never
	 * share files.
	 */
	public EpubSettings(Context ctx, String id, String name, String fontName, String fontpath, int fontSize,
			String fontWeight, float LineHeight, float margin, float tbmargin, float pmargin,
			PARAGRAPH_ALIGN_MODE align, float indent, PAGE_ANIMATION_EFFECT effect, KeyValueList schemes, String theme,
			boolean useGlobal, ReaderSettings globalSettings) {
		this.context = ctx;
		this.spineInfos = new Hashtable<String, BDBePubSpineInfo>();
		this.tocInfos = new Hashtable<String, BDBePubTocInfo>();
		this.theme = theme;
		this.colorScheme = schemes;
		this.bookId = id;
		this.bookName = name;
		this.fontFamily = fontName;
		this.fontPath = fontpath;
		this.fontSize = fontSize;
		this.defaultFontSize = fontSize;
		this.fontWeight = fontWeight;
		this.lineHeight = LineHeight;
		this.margin = margin;
		this.topBottomMargin = tbmargin;
		this.paragraphMargin = pmargin;
		this.alignMode = align;
		this.indent = indent;
		this.animationEffect = effect;
		this.useGlobal = useGlobal;
		this.globalSettings = globalSettings;
		// Without a global settings object, delegation cannot work, so useGlobal is turned off
		// whatever the caller asked for.
		if (this.globalSettings == null) {
			this.useGlobal = false;
		}
		String p = ResourceLoader.getDirectory(this.context, this.bookId);
		this.settingsPath = p + java.io.File.separator + this.bookName + ".cfg";
		this.anchorsPath = ResourceLoader.getDirectory(this.context, id) + java.io.File.separator + name + "_anchors.cfg";
	}

	/**
	 * Reads the anchors file with a pull parser and adds each complete anchor_item found under an
	 * anchor element to linkIndex, marking its spine index visible. It returns false on any parse
	 * or I/O failure, and anchors added before the failure stay in linkIndex. The version text and
	 * the anchor_finished text are picked up from TEXT events under the last opened tag.
	 */
	private boolean loadAnchors(File file, LinkIndex linkIndex) {
		try {
			FileInputStream f = new FileInputStream(file);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(f, null);
			int eventType = parser.getEventType();
			String version = "", name = "", parent = "";
			String aspineStr = "", aidStr = "", ahrefStr = "", atextStr = "", atspineStr = "", atidStr = "",
					athrefStr = "", attextStr = "", atypeStr = "", reMarkStr = "";
			PageAnchor pa = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("spine") || (name.equals("spine_item") && parent.equals("spine"))) {
						// spine entries are not stored in the anchors file
					} else if (name.equals("anchor")) {
						// The parent name lets anchor_item count only after an anchor element has
						// been opened.
						parent = parser.getName();
					} else if (name.equals("anchor_item") && parent.equals("anchor")) {
						aspineStr = parser.getAttributeValue(null, "aspine");
						aidStr = parser.getAttributeValue(null, "aid");
						ahrefStr = parser.getAttributeValue(null, "ahref");
						atextStr = parser.getAttributeValue(null, "atext");
						atspineStr = parser.getAttributeValue(null, "atspine");
						atidStr = parser.getAttributeValue(null, "atid");
						athrefStr = parser.getAttributeValue(null, "athref");
						attextStr = parser.getAttributeValue(null, "attext");
						atypeStr = parser.getAttributeValue(null, "atype");
						reMarkStr = parser.getAttributeValue(null, "ReMark");
						pa = new PageAnchor();
						try {
							pa.index = Integer.parseInt(aspineStr);
							pa.spineIndex = Integer.parseInt(atspineStr);
							pa.id = aidStr;
							pa.targetId = atidStr;
							pa.href = ahrefStr;
							pa.targetHref = athrefStr;
							pa.text = atextStr;
							pa.targetText = attextStr;
							// A null atype or ReMark attribute throws here, before addLink, so the
							// inner catch drops that anchor without adding it.
							pa.enabled = atypeStr.equalsIgnoreCase("true") ? true : false;
							pa.remark = reMarkStr.equalsIgnoreCase("true") ? true : false;
							// The anchor is registered first, then its source spine index (aspine)
							// is made visible; a non-numeric aspine or atspine skips both steps.
							linkIndex.addLink(pa);
							linkIndex.setVisible(Integer.parseInt(aspineStr), true);
						} catch (Exception exy) {
							// a malformed anchor entry is skipped
						}
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					if (name.equals("version")) {
						version = value;
					} else if (name.equals("anchor_finished")) {
						// The stored text is inverted: a file written by saveAnchors with "false"
						// loads as true, and "true" loads as false.
						anchorsFinished = value.equals("false") ? true : false;
					}
					break;
				}
				eventType = parser.next();
			}
			// anchors written by another file version have to be built again
			if (TextUtils.isEmpty(version) || !version.equalsIgnoreCase("1.0.0.37")) {
				anchorsFinished = true;
			}
			f.close();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	private boolean loadSettings(File file, LinkIndex linkIndex, boolean spinepages) {
		FileInputStream f = null;
		// Local tables are used so that a file from another version cannot put stale page counts
		// into the live caches; the finally block empties them after the copy.
		Hashtable<String, BDBePubSpineInfo> spines = new Hashtable<String, BDBePubSpineInfo>();
		Hashtable<String, BDBePubTocInfo> tocs = new Hashtable<String, BDBePubTocInfo>();
		try {
			f = new FileInputStream(file);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(f, null);
			int eventType = parser.getEventType();
			String spineId = "", spinePage = "", name = "", parent = "";
			String mode = "";
			BDBePubSpineInfo spine = null;
			BDBePubTocInfo toc = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("spine")) {
						parent = parser.getName();
						mode = parser.getAttributeValue(null, "mode");
						spine = new BDBePubSpineInfo();
						spine.Mode = mode;
						// A second spine element with the same mode replaces the first one in the
						// table.
						spines.put(mode, spine);
					} else if (name.equals("spine_item") && parent.equals("spine")) {
						spineId = parser.getAttributeValue(null, "id");
						spinePage = parser.getAttributeValue(null, "page");
						int pageCount = Integer.parseInt(spinePage);
						spine = spines.get(mode);
						if (spine != null) {
							// A repeated spine_item id replaces its count in mPages but is added
							// to Total twice; the copy below recomputes Total from mPages, so only
							// the last count for an id is kept.
							spine.mPages.put(Integer.parseInt(spineId), pageCount);
							spine.Total += pageCount;
						}
					} else if (name.equals("Media")) {
						parent = parser.getName();
						// Each Media element starts a fresh list, so the media items from the last
						// Media element in the file win.
						this.mediaList = new MediaList();
					} else if (name.equals("MediaItem") && parent.equals("Media")) {
						MediaItem mi = new MediaItem();
						mi.spineIndex = Integer.parseInt(parser.getAttributeValue(null, "spine"));
						mi.index = Integer.parseInt(parser.getAttributeValue(null, "index"));
						mi.path = parser.getAttributeValue(null, "path");
						mi.type = parser.getAttributeValue(null, "type");
						mi.fileName = parser.getAttributeValue(null, "filename");
						mi.cfi = parser.getAttributeValue(null, "CFI");
						mi.active = false;
						mi.position = -1;
						// Items are unique by spine index and item index; a later duplicate in the
						// file is ignored.
						if (this.mediaList.find(mi.spineIndex, mi.index) == null) {
							this.mediaList.add(mi);
						}
					} else if (name.equals("anchor")) {
						parent = parser.getName();
					} else if (name.equals("anchor_item") && parent.equals("anchor")) {

					} else if (name.equals("toc")) {
						parent = parser.getName();
						// The mode read here also selects the toc entry that the following
						// toc_item elements fill.
						mode = parser.getAttributeValue(null, "mode");
						toc = new BDBePubTocInfo();
						toc.Mode = mode;
						tocs.put(mode, toc);
					} else if (name.equals("toc_item") && parent.equals("toc")) {
						String idStr = parser.getAttributeValue(null, "id");
						String pageStr = parser.getAttributeValue(null, "page");
						toc = tocs.get(mode);
						if (toc != null) {
							toc.mItems.put(idStr, Integer.parseInt(pageStr));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Only a closing spine clears the parent; parent otherwise keeps the last
					// section name until another section element sets it.
					if (name.equals("spine")) {
						parent = "";
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// The version text only replaces this.version if the file has a version
					// element; otherwise the earlier value, "1.0" on first load, stays and is
					// treated as old below.
					if (name.equals("version")) {
						this.version = value;
					}
					if (name.equals("theme")) {
						this.theme = value;
					} else if (name.equals("bookstyle")) {
						this.bookStyle = Boolean.parseBoolean(value);
					} else if (name.equals("font")) {
						this.fontFamily = value;
					} else if (name.equals("fontpath")) {
						this.fontPath = value;
					} else if (name.equals("fontsize")) {
						// A non-numeric font size throws and ends the load with false.
						this.fontSize = Integer.parseInt(value);

					} else if (name.equals("fontweight")) {
						this.fontWeight = value;
					} else if (name.equals("lineheight")) {
						this.lineHeight = Float.parseFloat(value);
					} else if (name.equals("margin")) {
						this.margin = Float.parseFloat(value);
					} else if (name.equals("tbmargin")) {
						this.topBottomMargin = Float.parseFloat(value);
					} else if (name.equals("para_margin")) {
						this.paragraphMargin = Float.parseFloat(value);
					} else if (name.equals("align")) {
						this.alignMode = PARAGRAPH_ALIGN_MODE.fromInteger(Integer.parseInt(value));
					} else if (name.equals("indent")) {
						this.indent = Float.parseFloat(value);
					} else if (name.equals("animation")) {
						this.animationEffect = PAGE_ANIMATION_EFFECT.fromInteger(Integer.parseInt(value));
					}
					break;
				}
				eventType = parser.next();
			}
			// Refreshed once after all items are read, so the list is rebuilt from the complete
			// set rather than after each add.
			this.mediaList.refresh();

			if (this.version.equalsIgnoreCase("1.0.0.51")) {
				for (String ke : spines.keySet()) {
					BDBePubSpineInfo tinfo = spines.get(ke);
					BDBePubSpineInfo spn = new BDBePubSpineInfo();
					spn.Mode = tinfo.Mode;
					// Total is rebuilt from the per-spine counts rather than trusting the sum
					// built while parsing, which counts repeated ids twice.
					spn.Total = 0;
					spn.CurrentPage = tinfo.CurrentPage;
					for (Integer kpi : tinfo.mPages.keySet()) {
						int pages = tinfo.mPages.get(kpi);
						spn.mPages.put(kpi, pages);
						spn.Total += pages;
					}
					this.spineInfos.put(spn.Mode, spn);
				}
				for (String ke : tocs.keySet()) {
					BDBePubTocInfo tinfo = tocs.get(ke);
					BDBePubTocInfo toc_loc = new BDBePubTocInfo();
					toc_loc.Mode = tinfo.Mode;
					for (String kpi : tinfo.mItems.keySet()) {
						int pages = tinfo.mItems.get(kpi);
						toc_loc.mItems.put(kpi, pages);
					}
					this.tocInfos.put(toc_loc.Mode, toc_loc);
				}
			} else {
				int ver = Integer.parseInt(this.version.substring(this.version.lastIndexOf(".") + 1));
				// Files at version 22 or below name the white theme "white"; it becomes "noTheme".
				if (ver <= 22) {
					if (this.theme.equals("white")) {
						this.theme = "noTheme";
					}
				}
				// For files at version 37 or below, the book's font size is reset or rescaled.
				// When the global settings have no version of their own yet, the global font size
				// is also set, to whichever value the book did not take.
				if (ver <= 37) {
					// With global delegation on, the book falls back to its default size and the
					// rescaled size goes to the global settings.
					if (useGlobal) {
						fontSize = defaultFontSize;
						if (TextUtils.isEmpty(globalSettings.getVersion())) {
							globalSettings.setFontSize(calcFontSizeForPages());
						}
					} else {
						fontSize = calcFontSizeForPages();
						if (TextUtils.isEmpty(globalSettings.getVersion())) {
							globalSettings.setFontSize(defaultFontSize);
						}
					}
				}
				// settings of older versions are taken over as the current version
				this.version = "1.0.0.51";
			}
			f.close();
		} catch (Exception ex) {
			return false;
		} finally {
			// Both temporary tables are emptied after the copy or after a failure; the live caches
			// hold their own copies and are not affected.
			if (spines != null) {
				spines.clear();
			}
			if (tocs != null) {
				tocs.clear();
			}
		}
		return true;
	}

	/**
	 * Returns defaultFontSize scaled by the ratio of the current font size to screenHeight, with
	 * that ratio taken in whole percent and rounded down to a multiple of 5. With useGlobal on,
	 * the current font size is the global one.
	 */
	private int calcFontSizeForPages() {
		// scales the default font size by the current size ratio, rounded down to steps of 5 percent
		float zoomDelta = getFontSize() / screenHeight;
		// Example: font size 133 and screenHeight 81 give 1.642, and rounding gives 164 percent.
		float scaleFont = Math.round(zoomDelta * 100);
		// 164 modulo 5 is 4, so the scale drops to 160 percent; a value already on a multiple of 5
		// stays unchanged.
		scaleFont = scaleFont - (scaleFont % 5.0f);
		// With defaultFontSize 133: 133 × 1.60 = 212.8, and the final rounding gives 213.
		int newSize = Math.round(Math.round(defaultFontSize * (scaleFont / 100.0f) * 100.0f) / 100.0f);
		return newSize;
	}

	/**
	 * Looks up the toc page for id under the mode key built from the arguments and the current
	 * settings; it returns 0 when the mode or the id has no entry.
	 */
	int getTocPage(String id, boolean landscape, int fontSize, int lang, boolean pages) {
		int page = 0;
		String modeStr = buildKey(landscape, fontSize, lang, pages);
		try {
			BDBePubTocInfo si = this.tocInfos.get(modeStr);
			if (si != null) {
				Integer ti = si.mItems.get(id);
				if (ti != null) {
					page = ti.intValue();
				}
			}
		} catch (Exception ex2) {
		}
		return page;
	}

	/**
	 * Builds a new instance from the effective values, so with useGlobal on, the copy's own fields
	 * hold the global values. The copy gets a new default font size equal to the current one and
	 * empty page caches and media list. It calls copy on globalSettings, so a non-null global
	 * settings object is needed.
	 */
	public EpubSettings copy() {
		return new EpubSettings(this.context, this.bookId, this.bookName, this.getFontFamily(), this.getFontPath(),
				this.getFontSize(), this.getFontWeight(), this.getLineHeight(), this.getMargin(),
				this.getTopBottomMargin(), this.getParagraphMargin(), this.getAlignMode(), this.getIndent(),
				this.getAnimationEffect(), this.getColorScheme(), this.getTheme(), this.isUseGlobal(),
				this.globalSettings.copy());
	}

	/**
	 * Builds the cache key from the orientation getter, the bookStyle flag and the arguments
	 * fontSize, orientation and backgroundColor. Without book style it also appends every layout
	 * value. Example with book style on, font size 133 and arguments 20, 1, false: the
	 * orientation's string form followed by ":t:133:20:1:false:".
	 */
	String buildKey(boolean landscape, int fontSize, int orientation, boolean backgroundColor) {
		String modeStr = this.getOrientation() + ":";
		// In book style only the current font size is part of the key, so other layout changes
		// still find the same cached pages.
		if (this.isBookStyle()) {
			modeStr = modeStr + "t:" + this.getFontSize() + ":";
		} else {
			modeStr = modeStr + "u:";
		}
		modeStr = modeStr + Integer.toString(fontSize) + ":";
		modeStr = modeStr + Integer.toString(orientation) + ":";
		modeStr = modeStr + Boolean.toString(backgroundColor) + ":";
		// Without book style, the font, size, weight, line height, margins, alignment, paragraph
		// margin and indent all go into the key, so changing any of them misses every cached
		// entry.
		if (!this.isBookStyle()) {
			modeStr = modeStr + this.getFontFamily() + ":";
			modeStr = modeStr + this.getFontSize() + ":";
			modeStr = modeStr + this.getFontWeight() + ";";
			modeStr = modeStr + this.getLineHeight() + ":";
			modeStr = modeStr + this.getMargin() + ":";
			modeStr = modeStr + this.getTopBottomMargin() + ":";
			modeStr = modeStr + this.getAlignMode() + ":";
			modeStr = modeStr + this.getParagraphMargin() + ":";
			modeStr = modeStr + this.getIndent() + ":";
		}
		return modeStr;
	}

	/**
	 * Each delegating setter writes to globalSettings while useGlobal is on, and otherwise changes
	 * this object's own field. Values set through the global settings are not copied into the
	 * local fields.
	 */
	public void setIndent(float indent) {
		if (this.useGlobal) {
			this.globalSettings.setIndent(indent);
		} else {
			this.indent = indent;
		}
	}

	public void setFontSize(int fontsize) {
		if (this.useGlobal) {
			this.globalSettings.setFontSize(fontsize);
		} else {
			this.fontSize = fontsize;
		}
	}

	void setOrientation(BDB_DEVICE_ORIENTATION orientation) {
		if (this.useGlobal) {
			this.globalSettings.setOrientation(orientation);
		} else {
			this.orientation = orientation;
		}
	}

	void setAnimationEffect(PAGE_ANIMATION_EFFECT effect) {
		if (this.useGlobal) {
			this.globalSettings.setAnimationEffect(effect);
		} else {
			this.animationEffect = effect;
		}
	}

	public void setAlignMode(PARAGRAPH_ALIGN_MODE align) {
		if (this.useGlobal) {
			this.globalSettings.setAlignMode(align);
		} else {
			this.alignMode = align;
		}
	}

	/**
	 * Loads the global settings first, because the upgrade in loadSettings reads the global
	 * version and sets the global font size. Then it reads the settings file and the anchors file
	 * when each exists. The boolean results of both loaders are discarded.
	 */
	void loadAll(LinkIndex linkIndex) {
		if (this.globalSettings != null) {
			this.globalSettings.load();
		}
		if (settingsPath != "") {
			java.io.File file = new java.io.File(this.settingsPath);
			if (file.exists()) {
				this.loadSettings(file, linkIndex, true);
			}
		}
		// A missing anchors file sets anchorsFinished to true, the same value loadAnchors uses for
		// a file of the wrong version.
		if (anchorsPath != null) {
			java.io.File file = new java.io.File(this.anchorsPath);
			if (file.exists()) {
				this.loadAnchors(file, linkIndex);
			} else {
				anchorsFinished = true;
			}
		}
	}

	public void saveAnchors(LinkIndex linkIndex, boolean anchorsFinished) {
		this.anchorsFinished = !anchorsFinished;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			java.io.File f = new java.io.File(this.anchorsPath);
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");
			serializer.startTag("", "version");
			serializer.text("1.0.0.37");
			serializer.endTag("", "version");
			serializer.startTag("", "anchor_finished");
			serializer.text(anchorsFinished ? "true" : "false");
			serializer.endTag("", "anchor_finished");
			// With a null or empty index, only the version and anchor_finished elements are
			// written, and a later load adds no anchors.
			if ((linkIndex != null) && (linkIndex != null) && linkIndex.entries.size() > 0) {
				serializer.startTag("", "anchor");
				PageAnchor anchor = null;
				for (int i = 0; i < linkIndex.entries.size(); i++) {
					anchor = linkIndex.entries.get(i);
					if (anchor != null && anchor.enabled) {
						// only save anchors which are enabled!
						serializer.startTag("", "anchor_item");
						// Null href and text values are written as empty strings so the serializer
						// gets a value for every attribute.
						serializer.attribute("", "aspine", Integer.toString(anchor.index));
						serializer.attribute("", "aid", anchor.id);
						serializer.attribute("", "ahref", anchor.href == null ? "" : anchor.href);
						serializer.attribute("", "atext", anchor.text == null ? "" : anchor.text);
						serializer.attribute("", "atspine", Integer.toString(anchor.spineIndex));
						serializer.attribute("", "atid", anchor.targetId);
						serializer.attribute("", "athref", anchor.targetHref == null ? "" : anchor.targetHref);
						serializer.attribute("", "attext", anchor.targetText == null ? "" : anchor.targetText);
						serializer.attribute("", "atype", anchor.enabled ? "true" : "false");
						serializer.attribute("", "ReMark", anchor.remark ? "true" : "false");
						serializer.endTag("", "anchor_item");
					}
				}
				serializer.endTag("", "anchor");
			}
			serializer.endTag("", "ruev");
			serializer.endDocument();
			// The whole document is built in memory first, so the old file is only deleted once
			// serialization has succeeded.
			String xmlString = writer.toString();
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fos = new FileOutputStream(f);
			// getBytes uses the platform's default charset, while the header declares UTF-8.
			fos.write(xmlString.getBytes());
			fos.close();
			if (this.globalSettings != null) {
				this.globalSettings.saveToFile();
			}
		} catch (Exception ex2) {

		}
	}

	public void setFontFamily(String name) {
		if (this.useGlobal) {
			this.globalSettings.setFontName(name);
		} else {
			this.fontFamily = name;
		}
	}

	/**
	 * Sets the page for a toc id under the mode key from the arguments, creating the mode's entry
	 * when it has none; an existing page for the id is replaced.
	 */
	void putTocPage(String id, int page, boolean landscape, int fontSize, int orientation, boolean pages) {
		String modeStr = buildKey(landscape, fontSize, orientation, pages);
		try {
			BDBePubTocInfo temp = tocInfos.get(modeStr);
			if (temp != null) {
				Integer ti = (Integer) temp.mItems.get(id);
				if (ti != null) {
					(temp.mItems).remove(id);
				}
				temp.mItems.put(id, Integer.valueOf(page));
			} else {
				BDBePubTocInfo ti = new BDBePubTocInfo();
				ti.Mode = modeStr;
				ti.mItems.put(id, page);
				this.tocInfos.put(modeStr, ti);
			}
		} catch (Exception ex2) {
		}
	}

	/**
	 * Stores a copy of the given spine page counts as the entry for the mode key built from the
	 * arguments. With clear set, the entries for all other modes are dropped first. A null or
	 * empty table leaves an empty entry for the mode. Total is not summed here.
	 */
	void putSpinePages(Hashtable<Integer, Integer> pages, boolean clear, boolean landscape, int fontSize, int fontName,
			boolean pages2) {
		String modeStr = buildKey(landscape, fontSize, fontName, pages2);
		try {
			if (clear) {
				if (this.spineInfos != null) {
					this.spineInfos.clear();
				}
			} else {
				this.removeSpinePages(landscape, fontSize, fontName, pages2);
			}
			// A fresh entry is built each time, so later changes to the caller's table do not
			// reach the cache.
			BDBePubSpineInfo spine = new BDBePubSpineInfo();
			spine.Mode = modeStr;
			if (pages != null && pages.size() > 0) {
				for (int ke : pages.keySet()) {
					spine.mPages.put(ke, pages.get(ke));
				}
			}
			this.spineInfos.put(modeStr, spine);
		} catch (Exception ex2) {
		}
	}

	public void setBookStyle(boolean bookStyle) {
		if (this.useGlobal) {
			this.globalSettings.setBookStyle(bookStyle);
		} else {
			this.bookStyle = bookStyle;
		}
	}

	void saveSettings(boolean spinepages, LinkIndex linkIndex) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			java.io.File f = new java.io.File(this.settingsPath);
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");
			serializer.startTag("", "version");
			serializer.text("1.0.0.51");
			serializer.endTag("", "version");
			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");

			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");
			serializer.startTag("", "bookstyle");
			serializer.text(Boolean.toString(this.bookStyle));
			serializer.endTag("", "bookstyle");
			serializer.startTag("", "useglobal");
			serializer.text(Boolean.toString(this.useGlobal));
			serializer.endTag("", "useglobal");
			serializer.startTag("", "font");
			serializer.text(this.fontFamily);
			serializer.endTag("", "font");
			serializer.startTag("", "fontpath");
			serializer.text(this.fontPath);
			serializer.endTag("", "fontpath");
			serializer.startTag("", "fontsize");
			serializer.text(Integer.toString(this.fontSize));
			serializer.endTag("", "fontsize");
			serializer.startTag("", "fontweight");
			serializer.text(this.fontWeight);
			serializer.endTag("", "fontweight");

			serializer.startTag("", "lineheight");
			serializer.text(Float.toString(this.lineHeight));
			serializer.endTag("", "lineheight");

			serializer.startTag("", "margin");
			serializer.text(Float.toString(this.margin));
			serializer.endTag("", "margin");

			serializer.startTag("", "tbmargin");
			serializer.text(Float.toString(this.topBottomMargin));
			serializer.endTag("", "tbmargin");

			serializer.startTag("", "para_margin");
			serializer.text(Float.toString(this.paragraphMargin));
			serializer.endTag("", "para_margin");

			serializer.startTag("", "align");
			serializer.text(PARAGRAPH_ALIGN_MODE.toIntString(this.alignMode));
			serializer.endTag("", "align");

			serializer.startTag("", "indent");
			serializer.text(Float.toString(this.indent));
			serializer.endTag("", "indent");

			serializer.startTag("", "animation");
			serializer.text(PAGE_ANIMATION_EFFECT.toString(this.animationEffect));
			serializer.endTag("", "animation");

			// The Media element is always written, even when empty, so a load replaces the media
			// list with an empty one.
			serializer.startTag("", "Media");
			if (this.mediaList.getItems().size() > 0) {
				for (MediaItem mi : this.mediaList.getItems()) {
					serializer.startTag("", "MediaItem");
					serializer.attribute("", "spine", "" + mi.spineIndex);
					serializer.attribute("", "index", "" + mi.index);
					serializer.attribute("", "path", "" + mi.path);
					serializer.attribute("", "type", "" + mi.type);
					serializer.attribute("", "filename", "" + mi.fileName);
					serializer.attribute("", "CFI", "" + mi.cfi);
					serializer.endTag("", "MediaItem");
				}
			}
			serializer.endTag("", "Media");

			// Spine and toc caches are written only on request; without them the next load starts
			// with empty caches.
			if (spinepages) {
				// save spine pages here;
				if (this.spineInfos != null) {
					BDBePubSpineInfo tsi = null;
					for (String ke : this.spineInfos.keySet()) {
						tsi = this.spineInfos.get(ke);
						if (tsi == null) {
							continue;
						}
						serializer.startTag("", "spine");
						serializer.attribute("", "mode", tsi.Mode);
						serializer.startTag("", "totalpage");
						serializer.text(Integer.toString(tsi.Total));
						serializer.endTag("", "totalpage");
						serializer.startTag("", "curpage");
						serializer.text(Integer.toString(tsi.CurrentPage));
						serializer.endTag("", "curpage");
						for (Integer si : tsi.mPages.keySet()) {
							serializer.startTag("", "spine_item");
							serializer.attribute("", "id", Integer.toString(si.intValue()));
							serializer.attribute("", "page", Integer.toString(tsi.mPages.get(si)));
							serializer.endTag("", "spine_item");
						}
						serializer.endTag("", "spine");
					}

					// The toc entries are written only inside the spineInfos null check, together
					// with the spine pages.
					for (String ke : this.tocInfos.keySet()) {
						BDBePubTocInfo ti = this.tocInfos.get(ke);
						if (ti == null) {
							continue;
						}
						serializer.startTag("", "toc");
						serializer.attribute("", "mode", ti.Mode);
						for (String kei : ti.mItems.keySet()) {
							Integer pi = ti.mItems.get(kei);
							serializer.startTag("", "toc_item");
							serializer.attribute("", "id", kei);
							serializer.attribute("", "page", pi.toString());
							serializer.endTag("", "toc_item");
						}
						serializer.endTag("", "toc");
					}
				}
			}
			serializer.endTag("", "ruev");
			serializer.endDocument();
			String xmlString = writer.toString();
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(xmlString.getBytes());
			fos.close();
			if (this.globalSettings != null) {
				this.globalSettings.saveToFile();
			}
		} catch (Exception ex3) {

		}
	}

	/**
	 * Each delegating getter returns the global value while useGlobal is on, and otherwise this
	 * object's own field.
	 */
	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		if (this.useGlobal) {
			return this.globalSettings.getAlignMode();
		} else {
			return this.alignMode;
		}
	}

	public void setMargin(float margin) {
		if (this.useGlobal) {
			this.globalSettings.setMargin(margin);
		} else {
			this.margin = margin;
		}
	}

	public void setFontPath(String fpath) {
		if (this.useGlobal) {
			this.globalSettings.setFontPath(fpath);
		} else {
			this.fontPath = fpath;
		}
	}

	void setCacheFlag(boolean cacheFlag) {
		this.cacheFlag = cacheFlag;
	}

	/**
	 * Drops the cached spine pages for the mode key built from the arguments; nothing happens when
	 * that mode has no entry.
	 */
	synchronized void removeSpinePages(boolean landscape, int fontSize, int fontName, boolean pages) {
		if (this.spineInfos != null) {
			String modeStr = buildKey(landscape, fontSize, fontName, pages);
			BDBePubSpineInfo temp = this.spineInfos.remove(modeStr);
		}
	}

	/**
	 * Returns null both when there is no cache and when the mode key built from the arguments has
	 * no entry.
	 */
	BDBePubSpineInfo getSpineInfo(boolean landscape, int fontSize, int fontName, boolean pages) {
		if (this.spineInfos == null) {
			return null;
		}
		String modeStr = buildKey(landscape, fontSize, fontName, pages);
		return this.spineInfos.get(modeStr);
	}

	/**
	 * White is only the fallback when no colour scheme was given; otherwise the scheme's value for
	 * the effective theme is returned.
	 */
	public String getBackgroundColor() {
		String bgcolor = "#FFFFFF";
		if (this.colorScheme != null) {
			bgcolor = this.colorScheme.getValue(this.getTheme());
		}
		return bgcolor;
	}

	public void setLineHeight(float lineHeight) {
		if (this.useGlobal) {
			this.globalSettings.setLineHeight(lineHeight);
		} else {
			this.lineHeight = lineHeight;
		}
	}

	public void setFontWeight(String fontWeight) {
		if (this.useGlobal) {
			this.globalSettings.setFontWeight(fontWeight);
		} else {
			this.fontWeight = fontWeight;
		}
	}

	void setPageLock(boolean pageLock) {
		this.pageLock = pageLock;
	}

	public String getFontFamily() {
		if (this.useGlobal) {
			return this.globalSettings.getFontName();
		} else {
			return this.fontFamily;
		}
	}

	/**
	 * Only calcFontSizeForPages reads this value, so it has to be set before an upgrade load if
	 * the rescale should use it.
	 */
	public void setScreenHeight(float height) {
		this.screenHeight = height;
	}

	public void setTheme(String theme) {
		if (this.useGlobal) {
			this.globalSettings.setTheme(theme);
		} else {
			this.theme = theme;
		}
	}

	/**
	 * Changing this flag switches which values the getters return; no values are copied between
	 * the local fields and the global settings.
	 */
	public void setUseGlobal(boolean useGlobal) {
		this.useGlobal = useGlobal;
	}

	/**
	 * Black is only the fallback; with a colour scheme, the text colour is the scheme's extra
	 * value for the effective theme.
	 */
	public String getTextColor() {
		String fontcolor = "#000000";
		if (this.colorScheme != null) {
			fontcolor = this.colorScheme.getExtra(this.getTheme());
		}
		return fontcolor;
	}

	public void setParagraphMargin(float margin) {
		if (this.useGlobal) {
			this.globalSettings.setParagraphMargin(margin);
		} else {
			this.paragraphMargin = margin;
		}
	}

	public String getFontPath() {
		if (this.useGlobal) {
			return this.globalSettings.getFontPath();
		} else {
			return this.fontPath;
		}
	}

	public void setTopBottomMargin(float margin) {
		if (this.useGlobal) {
			this.globalSettings.setTopBottomMargin(margin);
		} else {
			this.topBottomMargin = margin;
		}
	}

	public String getFontWeight() {
		if (this.useGlobal) {
			return this.globalSettings.getFontWeight();
		} else {
			return this.fontWeight;
		}
	}

	/**
	 * calcFontSizeForPages and buildKey read the font size through this getter, so with useGlobal
	 * on both use the global size.
	 */
	public int getFontSize() {
		if (this.useGlobal) {
			return this.globalSettings.getFontSize();
		} else {
			return this.fontSize;
		}
	}

	public float getIndent() {
		if (this.useGlobal) {
			return this.globalSettings.getIndent();
		} else {
			return this.indent;
		}
	}

	public boolean isBookStyle() {
		if (this.useGlobal) {
			return this.globalSettings.isBookStyle();
		} else {
			return this.bookStyle;
		}
	}

	public BDB_DEVICE_ORIENTATION getOrientation() {
		if (this.useGlobal) {
			return this.globalSettings.getOrientation();
		} else {
			return this.orientation;
		}
	}

	public float getMargin() {
		if (this.useGlobal) {
			return this.globalSettings.getMargin();
		} else {
			return this.margin;
		}
	}

	public float getLineHeight() {
		if (this.useGlobal) {
			return this.globalSettings.getLineHeight();
		} else {
			return this.lineHeight;
		}
	}

	boolean isCacheFlag() {
		return this.cacheFlag;
	}

	boolean isPageLock() {
		return this.pageLock;
	}

	public PAGE_ANIMATION_EFFECT getAnimationEffect() {
		if (this.useGlobal) {
			return this.globalSettings.getAnimationEffect();
		} else {
			return this.animationEffect;
		}
	}

	public float getParagraphMargin() {
		if (this.useGlobal) {
			return this.globalSettings.getParagraphMargin();
		} else {
			return this.paragraphMargin;
		}
	}

	public String getTheme() {
		if (this.useGlobal) {
			return this.globalSettings.getTheme();
		} else {
			return this.theme;
		}
	}

	/**
	 * Not delegated: the scheme given to the constructor is kept whatever useGlobal says.
	 */
	public KeyValueList getColorScheme() {
		return this.colorScheme;
	}

	public float getTopBottomMargin() {
		if (this.useGlobal) {
			return this.globalSettings.getTopBottomMargin();
		} else {
			return this.topBottomMargin;
		}
	}

	/**
	 * Reports the flag as stored, which the constructor forces to false when no global settings
	 * were given.
	 */
	public boolean isUseGlobal() {
		return this.useGlobal;
	}

}
