/*
 * Keeps one reader's display settings (font, size, weight, line height, margins, alignment,
 * indent, page animation, theme and a book-style flag) and stores them as XML in a runa.cfg file.
 * The constructor fills the fields from its arguments and fixes the file path. load then overrides
 * each field found in an existing file, the setters change single fields, and saveToFile writes
 * the persisted fields back. Orientation lives in memory only. extraValues is just carried along
 * for copy.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.lanbevia.runaengine.common.BDBUtil;

public class ReaderSettings {
	private boolean bookStyle;
	/**
	 * Starts as PORTRAIT. It is not saved, loaded or copied, so only setOrientation changes it.
	 */
	private BDB_DEVICE_ORIENTATION orientation;
	private PAGE_ANIMATION_EFFECT animationEffect;
	private String fontName;
	private String fontPath;
	private String fontWeight;
	private int fontSize;
	private PARAGRAPH_ALIGN_MODE alignMode;
	private float lineHeight;
	private float margin;	
	private float paragraphMargin;
	private float topBottomMargin;
	private float indent;
	private Context context ;
	/**
	 * Set once at the end of the constructor; both load and saveToFile use it.
	 */
	private String configPath;
	private String bookDir ;
	/**
	 * Public, and assigned only by load from the version element. saveToFile writes a fixed
	 * literal instead, so changing this field never reaches the file.
	 */
	public String version;
	private String theme ;
	/**
	 * Only stored and handed to copies; load and saveToFile ignore it.
	 */
	private KeyValueList extraValues;

	/**
	 * Goes through the constructor, so bookStyle, orientation and version are not carried over:
	 * the copy starts with false, PORTRAIT and "". extraValues is passed as the same reference, so
	 * both instances share one list. configPath is recomputed from context and bookDir.
	 */
	public ReaderSettings copy() {		
		ReaderSettings n = new ReaderSettings(context,bookDir,fontName,fontPath,fontSize,fontWeight,lineHeight,margin,topBottomMargin,paragraphMargin,alignMode,indent,animationEffect,extraValues,theme);		
		return n;
	}
	
	public ReaderSettings(Context context,String bookDir,String fontName,String fontPath,int fontSize,String fontWeight,float lineHeight,float margin,float topBottomMargin,float paragraphMargin,PARAGRAPH_ALIGN_MODE alignMode, float indent,PAGE_ANIMATION_EFFECT animationEffect,KeyValueList extraValues,String theme) {
		
		// Defaults come first. Each field that has a parameter is overwritten below, so only
		// bookStyle, orientation and version keep these values, and configPath is replaced at the
		// end.
		this.context = null;
		this.configPath = "";
		this.bookDir = "";
		this.theme  ="";
		this.extraValues = null;
		this.bookStyle = false;
		this.fontName = "";
		this.fontPath = "";
		this.fontWeight = "";
		this.fontSize = 110;
		this.lineHeight = 1.6f;
		this.margin = 10;	
		this.alignMode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
		this.paragraphMargin = 10;
		this.topBottomMargin = 10;
		this.indent = 0;
		this.animationEffect = PAGE_ANIMATION_EFFECT.CURL;
		this.orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
		this.version = "";
		
		this.context = context;
		this.theme = theme;
		this.extraValues = extraValues;
		this.bookDir = bookDir;
		this.fontName = fontName;
		this.fontPath = fontPath;
		this.fontWeight = fontWeight;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		this.margin = margin;
		this.topBottomMargin = topBottomMargin;
		this.paragraphMargin = paragraphMargin;
		this.alignMode = alignMode;
		this.indent = indent;
		this.animationEffect = animationEffect;

		// Must follow the assignments of context and bookDir, because both are read here. The
		// directory comes from BDBUtil.CheckAndBaseConfigPath and the file name is fixed.
		configPath = BDBUtil.CheckAndBaseConfigPath(this.context,this.bookDir)+File.separator+"runa.cfg";		
	}
	
	/**
	 * The setters store values with no range or null check; nothing reaches disk until saveToFile.
	 */
	public void setIndent(float indent) {
		this.indent = indent;				
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;				
	}
	
	void setOrientation(BDB_DEVICE_ORIENTATION orientation) {
		this.orientation = orientation;	
	}
	
	void setAnimationEffect(PAGE_ANIMATION_EFFECT animationEffect) {
		this.animationEffect = animationEffect;			
	}
		
	public void setAlignMode(PARAGRAPH_ALIGN_MODE alignMode) {
		this.alignMode = alignMode;				
	}
	
	public void setFontName(String fontName) {
		this.fontName = fontName;				
	}
	
	public void setBookStyle(boolean bookStyle) {
		this.bookStyle = bookStyle;				
	}
	
	public void setMargin(float margin) {
		this.margin = margin;				
	}
	
	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;				
	}
	
	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;				
	}
	
	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;				
	}
	
	public void setParagraphMargin(float paragraphMargin) {
		this.paragraphMargin = paragraphMargin;				
	}
	
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public void setTopBottomMargin(float topBottomMargin) {
		this.topBottomMargin = topBottomMargin;				
	}
	
	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		return alignMode;
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public String getFontPath() {
		return fontPath;
	}
	
	public String getFontWeight() {
		return fontWeight;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public float getIndent() {
		return indent;
	}
	
	public boolean isBookStyle() {
		return bookStyle;		
	}	
	
	public BDB_DEVICE_ORIENTATION getOrientation() {
		return orientation;		
	}	
	
	public float getMargin() {
		return margin;
	}
	
	public float getLineHeight() {
		return lineHeight;
	}
	
	public PAGE_ANIMATION_EFFECT getAnimationEffect() {
		return animationEffect;		
	}	
	
	public float getParagraphMargin() {
		return paragraphMargin;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public float getTopBottomMargin() {
		return topBottomMargin;
	}		

	/**
	 * Empty until load has read a version element.
	 */
	public String getVersion() {
		return version;
	}	
	
	/**
	 * A missing file keeps the constructor values. The boolean from loadFromFile is dropped, so a
	 * failed parse goes unreported.
	 */
	void load() {
		if(configPath!="") {
			File file = new File(configPath);
			if(file.exists())
				loadFromFile(file);
		}
	}
	
	/**
	 * Streaming parse: each start tag name is remembered in lastTag, and the next TEXT event is
	 * assigned to the matching field. Example: <fontsize>120</fontsize> sets lastTag to
	 * "fontsize", then the text "120" sets fontSize to 120. Tags with no branch, such as ruev, are
	 * ignored.
	 */
	private boolean loadFromFile(File file) {
		FileInputStream fis;

		boolean ret = true;

		try {
			fis = new FileInputStream(file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(fis, null);
			// Not cleared on end tags. saveToFile writes no whitespace between elements, so each
			// TEXT event belongs to the element just opened. An element with empty text gives no
			// TEXT event, so its field keeps its prior value.
			String lastTag = "";
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String text;
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					lastTag = xpp.getName();
					break;
				}
				case XmlPullParser.TEXT: {
					text = xpp.getText();
					if(lastTag.equals("version"))
						version = text;
					if(lastTag.equals("theme"))
						theme = text;
					else if(lastTag.equals("bookstyle"))
						bookStyle = Boolean.parseBoolean(text);
					else if(lastTag.equals("font"))
						fontName = text;
					else if(lastTag.equals("fontpath"))
						fontPath = text;
					else if(lastTag.equals("fontsize"))
						fontSize = Integer.parseInt(text);
					else if(lastTag.equals("fontweight"))
						fontWeight = text;
					else if(lastTag.equals("lineheight"))
						lineHeight = Float.parseFloat(text);					
					else if(lastTag.equals("margin"))
						margin = Float.parseFloat(text);
					else if(lastTag.equals("tbmargin"))
						topBottomMargin = Float.parseFloat(text);
					else if(lastTag.equals("para_margin"))
						paragraphMargin = Float.parseFloat(text);
					else if(lastTag.equals("align"))
						alignMode = PARAGRAPH_ALIGN_MODE.fromInteger(Integer.parseInt(text));
					else if(lastTag.equals("indent"))
						indent = Float.parseFloat(text);
					else if(lastTag.equals("animation"))
						animationEffect = PAGE_ANIMATION_EFFECT.fromInteger(Integer.parseInt(text));					
					break;
				}
				}
				eventType = xpp.next();
			}
			fis.close();

		} catch (Exception e) {
			// Any parse or I/O error ends the loop here.
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Builds the whole XML document in memory first, then deletes any existing file and writes the
	 * string in one go. All exceptions are caught and ignored, so callers get no failure signal.
	 * Orientation and extraValues are not written.
	 */
	void saveToFile()
	{
		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter sw = new StringWriter();
			
			File file = new File(configPath);
			
			serializer.setOutput(sw);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "ruev");
			
			serializer.startTag("", "version");
			// A fixed literal, not the version field.
			serializer.text("1.0.0.51");
			serializer.endTag("", "version");
			
			serializer.startTag("", "theme");
			serializer.text(theme);
			serializer.endTag("", "theme");			
			
			serializer.startTag("", "theme");
			serializer.text(theme);
			serializer.endTag("", "theme");
			
			serializer.startTag("", "bookstyle");
			serializer.text(Boolean.toString(bookStyle));
			serializer.endTag("", "bookstyle");
			
			serializer.startTag("", "font");
			serializer.text(fontName);
			serializer.endTag("", "font");

			serializer.startTag("", "fontpath");
			serializer.text(fontPath);
			serializer.endTag("", "fontpath");
			
			serializer.startTag("", "fontsize");
			serializer.text(Integer.toString(fontSize));
			serializer.endTag("", "fontsize");

			serializer.startTag("", "fontweight");
			serializer.text(fontWeight);
			serializer.endTag("", "fontweight");	
			
			serializer.startTag("", "lineheight");
			serializer.text(Float.toString(lineHeight));
			serializer.endTag("", "lineheight");

			serializer.startTag("", "margin");
			serializer.text(Float.toString(margin));
			serializer.endTag("", "margin");

			serializer.startTag("", "tbmargin");
			serializer.text(Float.toString(topBottomMargin));
			serializer.endTag("", "tbmargin");

			serializer.startTag("", "para_margin");
			serializer.text(Float.toString(paragraphMargin));
			serializer.endTag("", "para_margin");

			serializer.startTag("", "align");
			// load reads this element with Integer.parseInt, so toIntString must yield an integer
			// string.
			serializer.text(PARAGRAPH_ALIGN_MODE.toIntString(alignMode));
			serializer.endTag("", "align");

			serializer.startTag("", "indent");
			serializer.text(Float.toString(indent));
			serializer.endTag("", "indent");

			serializer.startTag("", "animation");
			// load parses this element with Integer.parseInt, so PAGE_ANIMATION_EFFECT.toString
			// must yield an integer string, or the next load stops at this element.
			serializer.text(PAGE_ANIMATION_EFFECT.toString(animationEffect));
			serializer.endTag("", "animation");

			serializer.endTag("", "ruev");
			
			serializer.endDocument();
			
			String result = sw.toString();
			
			if(file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(result.getBytes());
			fos.close();
		}
		catch (Exception e)
		{
		}
	}	
}
