/*
 * Holds the reader's display settings (theme, fonts, spacing, alignment, page effect) and saves
 * them as XML in runa.cfg. That file lives in a directory BDBUtil resolves from the base path.
 * loadConfig reads the file if it exists and lets each text node overwrite the field named by the
 * latest start tag; saveConfig writes the settings back and replaces the file. Colours are not
 * stored here: they are looked up by theme name in the attached BDBePubViewTheme, with white and
 * black as fallbacks when no list is set.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.util.Xml;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BDBePubViewGlobalConfig
{
	private Context context = null;
	
	/**
	 * Full path of runa.cfg, built once in the constructor and shared by load and save.
	 */
	private String configPath = "";
	private String basePath = "";
	private String theme = "";
    private BDBePubViewTheme themeList = null;
    /**
     * keepBookStyle, lastViewMode and m_Version keep these initial values until a load or a setter
     * changes them; the constructor overwrites every other field's initial value.
     */
    private boolean keepBookStyle = false;
	private String font = "";
	private String fontPath = "";
	private String fontWeight = "";
	private int fontSize = 110;
	private float lineHeight = 1.6f;
	private float leftRightMargin = 10;
	private PARAGRAPH_ALIGN_MODE alignMode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
	private float paragraphMargin = 10;
	private float topBottomMargin = 10;
	private float indent = 0;
	private PAGE_ANIMATION_EFFECT pageEffect = PAGE_ANIMATION_EFFECT.CURL;
    /**
     * Never written to or read from runa.cfg, so it lasts only as long as this instance.
     */
    private BDB_DEVICE_ORIENTATION lastViewMode = BDB_DEVICE_ORIENTATION.PORTRAIT;
	/**
	 * Filled from a version tag during loading; stays empty if no file was loaded.
	 */
	public String m_Version = "";
	
	public BDBePubViewGlobalConfig(Context context, String basepath, String font, String fontPath, int fontsize, String fontweight, float lineheight, float margin, float tbmargin, float paramargin, PARAGRAPH_ALIGN_MODE align, float indent, PAGE_ANIMATION_EFFECT effect, BDBePubViewTheme themelist, String theme)
	{
		this.context = context;
		this.theme = theme;
		this.themeList = themelist;
		basePath = basepath;
		this.font = font;
		this.fontPath = fontPath;
		this.fontWeight = fontweight;
		this.fontSize = fontsize;
		this.lineHeight = lineheight;
		this.leftRightMargin = margin;
		this.topBottomMargin = tbmargin;
		this.paragraphMargin = paramargin;
		this.alignMode = align;
		this.indent = indent;
		this.pageEffect = effect;
		
		// The constructor only builds the path and does not read the file; loadConfig must be
		// called for saved values to replace the arguments.
		String path = BDBUtil.CheckAndBaseConfigPath(this.context, this.basePath);
		this.configPath = path + File.separator + "runa.cfg";
	}
	
	private boolean loadConfigFile(File file)
	{
		boolean ret = true;
		
		try
		{
	        FileInputStream in = new FileInputStream(file);     
	        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();     
	        parser.setInput(in, null);   
	        
	        String tagName = "";
	        // tagName is not reset at END_TAG, so any text after an end tag is still matched to
	        // the previous start tag; saveConfig writes no text between elements.
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) 
	        {
	        	switch(eventType)
	        	{
	        	case XmlPullParser.START_DOCUMENT:
	        		break;
	        	case XmlPullParser.START_TAG:
	        		tagName = parser.getName();
	        		break;
	        	case XmlPullParser.END_TAG:
	        		break;
	        	case XmlPullParser.TEXT:
	        		{
	        			// Numeric tags use Integer.parseInt or Float.parseFloat; a malformed
	        			// number throws and ends the parse, keeping the fields already read and
	        			// skipping the rest.
	        			String value = parser.getText();

	        			if(tagName.equals("version"))
	        				m_Version = value;
	        			if(tagName.equals("theme"))
	        				theme = value;
	        			else if(tagName.equals("bookstyle"))
	        			{
	        				// parseBoolean gives true only for "true" in any letter case; any
	        				// other text gives false.
	        				keepBookStyle = Boolean.parseBoolean(value);
	        			}
	        			else if(tagName.equals("font"))
	        				font = value;
	        			else if(tagName.equals("fontpath"))
	        				fontPath = value;
	        			else if(tagName.equals("fontsize"))
	        				fontSize = Integer.parseInt(value);
	        			else if(tagName.equals("fontweight"))
	        				fontWeight = value;
	        			else if(tagName.equals("lineheight"))
	        				lineHeight = Float.parseFloat(value);
	        			else if(tagName.equals("margin"))
	        				leftRightMargin = Float.parseFloat(value);
	        			else if(tagName.equals("tbmargin"))
	        				topBottomMargin = Float.parseFloat(value);
	        			else if(tagName.equals("para_margin"))
	        				paragraphMargin = Float.parseFloat(value);
	        			else if(tagName.equals("align"))
	        				alignMode = PARAGRAPH_ALIGN_MODE.fromInteger(Integer.parseInt(value));
	        			else if(tagName.equals("indent"))
	        				indent = Float.parseFloat(value);
	        			else if(tagName.equals("animation"))
	        				pageEffect = PAGE_ANIMATION_EFFECT.fromInteger(Integer.parseInt(value));
	        		}
	        		break;
	        	}
	        	eventType = parser.next();
	        }	        

	        in.close();
		}
		catch(Exception ex)
		{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Does nothing when the file is missing, for example before any saveConfig, so the constructor
	 * values stay in effect.
	 */
	final void loadConfig()
	{
		if(configPath != "")
		{
			File file = new File(configPath);
			if(file.exists())
				loadConfigFile(file);
		}
	}

	final void setLastViewMode(BDB_DEVICE_ORIENTATION mode)
	{
		this.lastViewMode = mode;
	}
	
	final void setPageEffect(PAGE_ANIMATION_EFFECT effect)
	{
		this.pageEffect = effect;
	}
	
	/**
	 * The whole XML is built in memory before the file is deleted and rewritten. Exceptions are
	 * caught and discarded, so callers cannot tell whether the save happened.
	 */
	final void saveConfig()
	{
		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			
			File file = new File(configPath);
			
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");
			
			serializer.startTag("", "version");
			// Writes a fixed string rather than m_Version, so loading and then saving replaces the
			// file's version value.
			serializer.text("1.0.0.41");
			serializer.endTag("", "version");
			
			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");
			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");
			serializer.startTag("", "bookstyle");
			serializer.text(Boolean.toString(this.keepBookStyle));
			serializer.endTag("", "bookstyle");
			serializer.startTag("", "font");
			serializer.text(this.font);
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
			serializer.text(Float.toString(this.leftRightMargin));
			serializer.endTag("", "margin");
			serializer.startTag("", "tbmargin");
			serializer.text(Float.toString(this.topBottomMargin));
			serializer.endTag("", "tbmargin");
			serializer.startTag("", "para_margin");
			serializer.text(Float.toString(this.paragraphMargin));
			serializer.endTag("", "para_margin");
			serializer.startTag("", "align");
			// The file stores align and animation as integers, which loading turns back with
			// Integer.parseInt and fromInteger. For a round trip these helpers must therefore
			// write integer strings.
			serializer.text(PARAGRAPH_ALIGN_MODE.toIntString(this.alignMode));
			serializer.endTag("", "align");
			serializer.startTag("", "indent");
			serializer.text(Float.toString(this.indent));
			serializer.endTag("", "indent");
			serializer.startTag("", "animation");
			serializer.text(PAGE_ANIMATION_EFFECT.toString(this.pageEffect));
			serializer.endTag("", "animation");
			serializer.endTag("", "ruev");
			serializer.endDocument();
			
			String xml = writer.toString();

	        if(file.exists())
	        	file.delete();
	        
	        FileOutputStream fout = new FileOutputStream(file);
	        fout.write(xml.getBytes());        
	        fout.close();
			
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Passes the constructor's arguments from the current fields, so keepBookStyle, lastViewMode
	 * and m_Version in the new instance start from their initial values; the theme list object is
	 * shared, not duplicated.
	 */
	public BDBePubViewGlobalConfig copy()
	{
		return new BDBePubViewGlobalConfig(context, basePath, font, fontPath, fontSize, fontWeight, lineHeight, leftRightMargin, topBottomMargin, paragraphMargin, alignMode, indent, pageEffect, themeList, theme);
	}

	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		return alignMode;
	}
	
	/**
	 * Returns "#FFFFFF" only when no theme list is attached; if the list has no item with this
	 * theme name, the lookup returns null and so does this method.
	 */
	public String getBackColor() {
		String color = "#FFFFFF";

		if(this.themeList != null)
		{
			color = themeList.getBackgroundColor(theme);
		}
		
		return color;
	}

	public String getFont() {
		return font;
	}
	
	/**
	 * Same lookup as getBackColor, with "#000000" when no list is attached.
	 */
	public String getFontColor() {
		String color = "#000000";
		
		if(this.themeList != null)
		{
			color = themeList.getForegroundColor(theme);
		}
		
		return color;
	}
	
	/**
	 * false both when no list is attached and when the theme name is not found.
	 */
	public boolean isFontForceColor() {
		boolean result = false;
		
		if(this.themeList != null)
		{
			result = themeList.getForceFontColor(theme);
		}
		
		return result;
	}

	public String getFontPath() {
		return fontPath;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public int getFontsize() {
		return fontSize;
	}

	public float getIndent() {
		return indent;
	}
	
	public boolean getKeepBookStyle() {
		return this.keepBookStyle;
	}
	
	public BDB_DEVICE_ORIENTATION getLastViewMode() {
		return this.lastViewMode;
	}
	
	public float getLeftRightMargin() {
		return leftRightMargin;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public PAGE_ANIMATION_EFFECT getPageEffect() {
		return pageEffect;
	}

	public float getParagraphMargin() {
		return paragraphMargin;
	}

	public String getTheme() {
		return theme;
	}
	
	public BDBePubViewTheme getThemeList() {
		return themeList;
	}

	public float getTopBottomMargin() {
		return topBottomMargin;
	}
	
	public String getVersion() {
		return m_Version;
	}

	public void setAlignMode(PARAGRAPH_ALIGN_MODE alignMode) {
		this.alignMode = alignMode;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	public void setFontsize(int fontsize) {
		this.fontSize = fontsize;
	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	public void setKeepBookStyle(boolean keepbookstyle) {
		this.keepBookStyle = keepbookstyle;
	}
	
	public void setLeftRightMargin(float leftRightMargin) {
		this.leftRightMargin = leftRightMargin;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setParagraphMargin(float paragraphMargin) {
		this.paragraphMargin = paragraphMargin;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	/**
	 * RemoveAll empties the old list before it is replaced, so anything else holding that list
	 * object, such as a copy, sees it emptied too; passing the list that is already set leaves it
	 * empty.
	 */
	public void set_ThemeList(BDBePubViewTheme themeList) {
		if(this.themeList != null)
		{
			this.themeList.RemoveAll();
			this.themeList = null;
		}
		
		this.themeList = themeList;
	}

	public void setTopBottomMargin(float topBottomMargin) {
		this.topBottomMargin = topBottomMargin;
	}
}
