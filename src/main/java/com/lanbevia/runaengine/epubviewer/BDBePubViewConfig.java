/*
 * Keeps one book's reading-view settings and its cached pagination, and stores both as XML files
 * in the directory that BDBUtil.CheckAndBaseConfigPath returns for the store id. Most layout
 * getters and setters go to a shared BDBePubViewGlobalConfig while useGlobalConfig is on, and to
 * the local fields otherwise. Spine page counts and toc page numbers are cached in two tables
 * under a key that buildStyleKey makes from the orientation, page mode, fit arguments and current
 * style. loadConfigFiles reads the global config, then the settings file, migrating older formats,
 * then the anchors file. saveSettings and saveAnchores write those two files back.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epub.BDBePubMultimedia;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BDBePubViewConfig
{
	/**
	 * Maps a style key from buildStyleKey to the BDBePubSpineInfo cached for it. The key is also
	 * stored as the spine info's Mode and saved as its mode attribute, so keys come back unchanged
	 * after a save and reload. It stays null after the three-argument constructor, which
	 * getSpineInfo and removeSpineInfo both check for.
	 */
	private Hashtable spineInfos=null;
	/**
	 * Maps a style key to a BDBePubTocInfo whose mItems table pairs a toc entry key with its page
	 * number. setTocPage and loadSettings fill it.
	 */
	private Hashtable tocInfos=null;
	private Context context=null;
	/**
	 * The two full constructors set this to <dir>/<uniqueId>.cfg. The three-argument constructor
	 * leaves it empty.
	 */
	private String configPath="";
	/**
	 * Set by every constructor to <dir>/<uniqueId>_anchors.cfg. loadAnchors reads this file and
	 * saveAnchores writes it.
	 */
	private String anchorsPath = "";
	public String m_StoreId="";
	public String m_UniqueId="";
	
	/**
	 * forceFlag and needsSave are only stored and returned here; nothing in this class reads them.
	 */
	private boolean forceFlag=false;
	private boolean needsSave=false;
	private String theme="";
	private BDBePubViewTheme themeList = null;
	private boolean keepBookStyle=true;
	private String font="";
	private String fontPath="";
	private String fontWeight="";
	/**
	 * fontsize is the per-book size. originalFontsize keeps the size passed to the constructor;
	 * recalculateFontsize scales from it, and the global-config migration restores it.
	 */
	private int fontsize=133;
	private int originalFontsize=133;
	/**
	 * The divisor in recalculateFontsize; only setOldFontSize changes it.
	 */
	private float oldFontSize=81;
	private float lineHeight=1.6f;
	private float leftRightMargin=10;
	private PARAGRAPH_ALIGN_MODE alignMode=PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
	private float paragraphMargin=10;
	private float topBottomMargin=10;
	private float indent=0;
	private PAGE_ANIMATION_EFFECT pageEffect=PAGE_ANIMATION_EFFECT.CURL;
	private BDB_DEVICE_ORIENTATION lastViewMode=BDB_DEVICE_ORIENTATION.PORTRAIT;
	private boolean useGlobalConfig=false;
	private BDBePubViewGlobalConfig globalConfig=null;
	
	/**
	 * Set true when anchors must be worked out again: there is no anchors file, the file has
	 * another version, anchor_finished is false, or saveAnchores was called with anchorFinished
	 * false.
	 */
	public boolean mIsNeedAnchorsCal = false;
	public boolean mIsTTSStartSelectionMode = false;
	public java.util.ArrayList mAnnotationArray = new java.util.ArrayList();
	
	/**
	 * loadSettings rebuilds this from the Media section and sorts it at the end of the document;
	 * saveSettings writes it back.
	 */
	public BDBePubMultimedia mMultiMediaList = new BDBePubMultimedia();
	
	public String m_Version="1.0";
	
	/**
	 * Sets only anchorsPath. Context, the cache tables and configPath keep their initial values,
	 * so only the anchor methods have a path to work with.
	 */
	public BDBePubViewConfig(Context context,String storeId,String uniqueId){
		String fileDir = BDBUtil.CheckAndBaseConfigPath(context, storeId);
		this.anchorsPath = fileDir+File.separator+uniqueId+"_anchors.cfg";
	}
	
	/**
	 * originalFontsize takes the given size, so a later font-size migration scales from it.
	 */
	public BDBePubViewConfig(Context context,String storeId,String uniqueId,
			              String font,String fontPath,int fontsize,
			              String fontWeight,
			              float lineHeight,float leftRightMargin,float topBottomMargin,float pMargin,
			              PARAGRAPH_ALIGN_MODE alignMode,float indent,
			              PAGE_ANIMATION_EFFECT pageEffect,BDBePubViewTheme themeList,String theme,
			              boolean useGlobalConfig,
                          BDBePubViewGlobalConfig config
			              ){
		this.context=context;
		this.spineInfos=new Hashtable();
		this.tocInfos = new Hashtable();
		this.theme = theme;
		this.themeList = themeList;
		this.m_StoreId=storeId;
		this.m_UniqueId=uniqueId;
		this.font=font;
		this.fontPath=fontPath;
		this.fontsize=fontsize;
		this.originalFontsize=fontsize;
		this.lineHeight=lineHeight;
		this.leftRightMargin=leftRightMargin;
		this.topBottomMargin=topBottomMargin;
		this.paragraphMargin=pMargin;
		this.alignMode=alignMode;
		this.indent=indent;
		this.pageEffect=pageEffect;
		this.fontWeight=fontWeight;
		this.useGlobalConfig=useGlobalConfig;
		this.globalConfig=config;
		// Without a global config the flag is forced off, so the delegating getters and setters
		// use the local fields instead of dereferencing null.
		if(this.globalConfig==null)
		{
			this.useGlobalConfig=false;
		}
		
		String fileDir = BDBUtil.CheckAndBaseConfigPath(this.context, this.m_StoreId);
		this.configPath=fileDir+File.separator+this.m_UniqueId+".cfg";
		this.anchorsPath = BDBUtil.CheckAndBaseConfigPath(this.context, storeId)+File.separator+uniqueId+"_anchors.cfg";
	}
	
	/**
	 * Same as the full form but with no global config: useGlobalConfig is false and globalConfig
	 * stays null, so loadConfigFiles skips the global load and the save methods skip saveConfig.
	 */
	public BDBePubViewConfig(Context context,String storeId,String uniqueId,
            String font,String fontPath,int fontsize,
            String fontWeight,
            float lineHeight,float leftRightMargin,float topBottomMargin,float pMargin,
            PARAGRAPH_ALIGN_MODE alignMode,float indent,
            PAGE_ANIMATION_EFFECT pageEffect,BDBePubViewTheme themeList,String theme){
		this.context=context;
		this.spineInfos=new Hashtable();
		this.tocInfos = new Hashtable();
		this.theme = theme;
		this.themeList = themeList;
		this.m_StoreId=storeId;
		this.m_UniqueId=uniqueId;
		this.font=font;
		this.fontPath=fontPath;
		this.fontWeight=fontWeight;
		this.fontsize=fontsize;
		this.originalFontsize=fontsize;
		this.lineHeight=lineHeight;
		this.leftRightMargin=leftRightMargin;
		this.topBottomMargin=topBottomMargin;
		this.paragraphMargin=pMargin;
		this.alignMode=alignMode;
		this.indent=indent;
		this.pageEffect=pageEffect;
		this.useGlobalConfig=false;
		String fileDir = BDBUtil.CheckAndBaseConfigPath(this.context, this.m_StoreId);
		this.configPath=fileDir+File.separator+this.m_UniqueId+".cfg";
		this.anchorsPath = BDBUtil.CheckAndBaseConfigPath(this.context, storeId)+File.separator+uniqueId+"_anchors.cfg";
	}
	
	/**
	 * Builds the key that the page and toc caches are stored under, so cached counts are reused
	 * only for the same view mode, page mode, fit flags and style. With book style kept, only the
	 * font size is part of the key, for example "<mode>:SINGLE_PAGE:t:133:3:0:false:". Otherwise
	 * every layout setting is appended. Any new layout setting that changes pagination has to be
	 * added here.
	 */
	private String buildStyleKey(final BDB_EPUB_PAGE_MODE pageMode,final int sip,final int pi,final boolean st){
		
		// The orientation comes from getLastViewMode, so with a global config in use, the
		// orientation stored there selects the cache entries.
		String ret=this.getLastViewMode()+":"+pageMode+":";
		
		if(this.getKeepBookStyle()){
			ret+="t:";
			ret+=this.getFontsize();
			ret+=":";
		}
		else {
			ret+="u:";
		}
		
		ret+=Integer.toString(sip)+":";
		ret+=Integer.toString(pi)+":";
		ret+=Boolean.toString(st)+":";
		if(!this.getKeepBookStyle()){
			ret+=this.getFont()+":";
			ret+=this.getFontsize()+":";
			ret+=this.getFontWeight()+";";
			ret+=this.getLineHeight()+":";
			ret+=this.getLeftRightMargin()+":";
			ret+=this.getTopBottomMargin()+":";
			ret+=this.getAlignMode()+":";
			ret+=this.getParagraphMargin()+":";
			ret+=this.getIndent()+":";
		}

		return ret;
    
	}
	
	/**
	 * Reads the XML that saveSettings writes and returns true only when the whole document was
	 * parsed. Each setting is applied to its field as its text arrives. Spine and toc data is
	 * first gathered in local tables and moved into spineInfos and tocInfos only at the end of the
	 * document. So a failure midway keeps the settings read so far, fills no cache and returns
	 * false.
	 */
	private boolean loadSettings(final File file){
		boolean ret=false;
		Hashtable chapterList=new Hashtable();
		Hashtable tocInfoList = new Hashtable(); 
		try{
			InputStream inputStream=new FileInputStream(file);
			XmlPullParserFactory xmlPullParserFactory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser=xmlPullParserFactory.newPullParser();
			xmlPullParser.setInput(inputStream, null);
			
			int eventType=xmlPullParser.getEventType();
			String key="",sectionKey="";
			String nValue="";
			BDBePubSpineInfo spineInfo=null;
			BDBePubTocInfo tocInfo = null;
			BDBePubMultimediaItem pMultimediaItem = null;
			
			// key holds the last start tag. sectionKey names the enclosing section (spine, Media, anchor
			// or toc), so item tags count only inside their own section.
			while(true){
				if(eventType==XmlPullParser.END_DOCUMENT){
					this.mMultiMediaList.Sort();
					// Only a file already in the current format keeps its page caches. A file of
					// any other version drops them and is migrated instead.
					if(m_Version.equalsIgnoreCase("1.0.0.41"))
					{
						for(Iterator i=chapterList.keySet().iterator();i.hasNext();)
						{
							String spineInfoKey=(String)i.next();
							BDBePubSpineInfo spineInfo2=(BDBePubSpineInfo)chapterList.get(spineInfoKey);
							// Each entry is rebuilt from its pages, so Total is the sum of the
							// spine_item page values; pages 3, 5 and 2 give 10. The totalpage and
							// curpage text in the file is never used.
							BDBePubSpineInfo newSpineInfo=new BDBePubSpineInfo();
							newSpineInfo.Mode = spineInfo2.Mode;
							newSpineInfo.Total = 0;
							newSpineInfo.CurrentPage = spineInfo2.CurrentPage;
							for(Iterator j=spineInfo2.mPages.keySet().iterator();j.hasNext();)
							{
								Integer pkey=(Integer)j.next();
								int pv=(Integer)spineInfo2.mPages.get(pkey);
								newSpineInfo.mPages.put(pkey, pv);
								newSpineInfo.Total += pv;
							}
							this.spineInfos.put(newSpineInfo.Mode, newSpineInfo);
						}
					
						for(Iterator i=tocInfoList.keySet().iterator();i.hasNext();)
						{
							String tocKey =(String)i.next();
							BDBePubTocInfo tocInfo2 = (BDBePubTocInfo)tocInfoList.get(tocKey);
							BDBePubTocInfo newTocInfo = new BDBePubTocInfo();
							newTocInfo.Mode = tocInfo2.Mode;
							for(Iterator j = tocInfo2.mItems.keySet().iterator(); j.hasNext(); )
							{
								String tKey = (String)j.next();
								int tValue=(Integer)tocInfo2.mItems.get(tKey);
								newTocInfo.mItems.put(tKey, tValue);
							}
							this.tocInfos.put(newTocInfo.Mode, newTocInfo);
						}
					}
					else
					{
						int cVersion = Integer.parseInt(m_Version.substring(m_Version.lastIndexOf(".")+1));
						if(cVersion <= 22)
						{
						    if(this.theme.equals("white"))
						    	this.theme = "noTheme";
						}
						if(cVersion <= 37)
						{
							// With the global config in use, the local size goes back to the
							// constructor value, and the global size is rescaled only while the
							// global config reports an empty version. Otherwise the local size
							// read from the file is rescaled, and an unversioned global config
							// gets the constructor size.
							if(this.useGlobalConfig)
							{
								this.fontsize=this.originalFontsize;
								if(TextUtils.isEmpty(this.globalConfig.getVersion()))
									this.globalConfig.setFontsize(this.recalculateFontsize());
							}
							else
							{
								this.fontsize = this.recalculateFontsize();
								if(this.globalConfig!=null && TextUtils.isEmpty(this.globalConfig.getVersion()))
								    this.globalConfig.setFontsize(this.originalFontsize);
							}
						}
						this.m_Version = "1.0.0.41";
					}
					break;
				}
				if(eventType==XmlPullParser.START_TAG){
					key=xmlPullParser.getName();
					// Each spine element opens a new cache entry under its mode attribute, which
					// is the style key it was saved with. The spine_item elements that follow add
					// into the entry opened most recently.
					if(key.equals("spine")){
						sectionKey=xmlPullParser.getName();
						String sMode=xmlPullParser.getAttributeValue(null, "mode");
						spineInfo=new BDBePubSpineInfo();
						spineInfo.Mode=sMode;
						chapterList.put(sMode, spineInfo);
					}else if(key.equals("spine_item")){
						if(sectionKey.equals("spine")){
							String sId=xmlPullParser.getAttributeValue(null, "id");
							String sPages=xmlPullParser.getAttributeValue(null, "page");
							// A missing or non-numeric id or page attribute throws here and ends
							// the whole load as a failure.
							int ivPage=Integer.parseInt(sPages);
							spineInfo=(BDBePubSpineInfo)chapterList.get(spineInfo.Mode);
							if(spineInfo!=null){
								spineInfo.mPages.put(Integer.parseInt(sId), ivPage);
								spineInfo.Total=spineInfo.Total+ivPage;
							}
						}
					}
					else if(key.equals("Media")){
						sectionKey=xmlPullParser.getName();
						// Each Media element replaces the list, so any items read or set before it
						// are dropped.
						mMultiMediaList = new BDBePubMultimedia();
					}
					else if(key.equals("MediaItem")){
						if(sectionKey.equals("Media")){
							pMultimediaItem = new BDBePubMultimediaItem();
							pMultimediaItem.Spine = Integer.parseInt(xmlPullParser.getAttributeValue(null, "spine"));
							pMultimediaItem.Index = Integer.parseInt(xmlPullParser.getAttributeValue(null, "index"));
							pMultimediaItem.Path = xmlPullParser.getAttributeValue(null, "path");
							pMultimediaItem.Type = xmlPullParser.getAttributeValue(null, "type");
							pMultimediaItem.Filename = xmlPullParser.getAttributeValue(null, "filename");
							pMultimediaItem.Position = xmlPullParser.getAttributeValue(null, "CFI");
							pMultimediaItem.IsPlay = false;
							pMultimediaItem.IsPlayNowView = false;
							pMultimediaItem.DurationTime = -1.0d;
							pMultimediaItem.CurrentTime = -1.0d;
							// When two items share a spine and index, the first one read is kept.
							if(null == mMultiMediaList.getItem(pMultimediaItem.Spine, pMultimediaItem.Index))
							{
								mMultiMediaList.setItem(pMultimediaItem);
							}
						}
					}
					else if(key.equals("anchor")){
						sectionKey=xmlPullParser.getName();
					}
					else if(key.equals("toc"))
					{
						sectionKey = xmlPullParser.getName();
						// Toc entries are keyed like spine entries, by the style key saved as
						// their mode.
						String tMode=xmlPullParser.getAttributeValue(null, "mode");
						tocInfo=new BDBePubTocInfo();
						tocInfo.Mode=tMode;
						tocInfoList.put(tMode, tocInfo);
					}
					else if(key.equals("toc_item"))
					{
						if(sectionKey.equals("toc"))
						{
							String tId=xmlPullParser.getAttributeValue(null, "id");
							String sPages=xmlPullParser.getAttributeValue(null, "page");
							int ivPage=Integer.parseInt(sPages);
							tocInfo=(BDBePubTocInfo)tocInfoList.get(tocInfo.Mode);
							if(tocInfo!=null){
								tocInfo.mItems.put(tId, ivPage);
							}
						}
					}
				}
				else if(eventType==XmlPullParser.TEXT){
					nValue=xmlPullParser.getText();
					
					// Text is matched against the name of the last start tag.
					if(key.equals("version"))
						this.m_Version = nValue;
					
					if(key.equals("theme")){
						this.theme=nValue;
					}
					else if(key.equals("bookstyle")){
						this.keepBookStyle=Boolean.parseBoolean(nValue);
					}
					else if(key.equals("font")){
						this.font=nValue;
					}
					else if(key.equals("fontpath")){
						this.fontPath=nValue;
					}
					else if(key.equals("fontsize")){
						// The numeric elements here have no fallback: a bad value throws and ends
						// the load, and the elements already applied stay in place.
						this.fontsize=Integer.parseInt(nValue);
					}
					else if(key.equals("fontweight")){
						this.fontWeight=nValue;
					}
					else if(key.equals("lineheight")){
						this.lineHeight=Float.parseFloat(nValue);
					}
					else if(key.equals("margin")){
						this.leftRightMargin=Float.parseFloat(nValue);
					}
					else if(key.equals("tbmargin")){
						this.topBottomMargin=Float.parseFloat(nValue);
					}
					else if(key.equals("para_margin")){
						this.paragraphMargin=Float.parseFloat(nValue);
					}
					else if(key.equals("align")){
						// saveSettings writes this with PARAGRAPH_ALIGN_MODE.toIntString; it is
						// read back through Integer.parseInt and fromInteger.
						this.alignMode=PARAGRAPH_ALIGN_MODE.fromInteger(Integer.parseInt(nValue));
					}
					else if(key.equals("indent")){
						this.indent=Float.parseFloat(nValue);
					}
					else if(key.equals("animation")){
						this.pageEffect=PAGE_ANIMATION_EFFECT.fromInteger(Integer.parseInt(nValue));
					}
					else if(key.equals("curpage") && sectionKey.equals("spine")){
						
					}
					else if(key.equals("totalpage")){
					}
				}
				else if(eventType==XmlPullParser.END_TAG){
					// key still holds the name of the last start tag
					if(key.equals("spine")){
						sectionKey="";
					}
				}
				eventType=xmlPullParser.next();
			}
			inputStream.close();
			ret=true;
		}catch(Exception ex){
		}
		finally
		{
			// The local tables are cleared in every case. The entries moved into the caches are
			// new objects with their own page tables, so clearing doesn't touch them.
			chapterList.clear();
			tocInfoList.clear();
		}
		return ret;
	}
	
	/**
	 * Reads the anchors file into anchorList and decides mIsNeedAnchorsCal. Returns true only if
	 * the document was parsed to its end.
	 */
	private boolean loadAnchors(final File file,BDBePubAnchorList anchorList)
	{
		boolean ret=false;
		try
		{
			InputStream inputStream=new FileInputStream(file);
			XmlPullParserFactory xmlPullParserFactory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser=xmlPullParserFactory.newPullParser();
			xmlPullParser.setInput(inputStream, null);
			
			int eventType=xmlPullParser.getEventType();
			String key="";
			String sectionKey="";
			String nValue="";
			String version="";
			while(true)
			{
				if(eventType==XmlPullParser.END_DOCUMENT)
				{
					if(TextUtils.isEmpty(version) || !version.equalsIgnoreCase("1.0.0.37"))
					{
						mIsNeedAnchorsCal = true;
					}
					break;
				}
				if(eventType==XmlPullParser.START_TAG)
				{
					key=xmlPullParser.getName();
					// Spine elements and their items are passed over without being read.
					if(key.equals("spine") || (key.equals("spine_item") && sectionKey.equals("spine")) )
					{
					}
					else if(key.equals("anchor"))
					{
						sectionKey=xmlPullParser.getName();
					}
					else if(key.equals("anchor_item") && sectionKey.equals("anchor"))
					{
						String aspine=xmlPullParser.getAttributeValue(null, "aspine");
						String aId=xmlPullParser.getAttributeValue(null, "aid");
						String ahref=xmlPullParser.getAttributeValue(null,"ahref");
						String atext=xmlPullParser.getAttributeValue(null, "atext");
						String atspine=xmlPullParser.getAttributeValue(null, "atspine");
						String atId=xmlPullParser.getAttributeValue(null, "atid");
						String athref=xmlPullParser.getAttributeValue(null,"athref");
						String attext=xmlPullParser.getAttributeValue(null, "attext");
						String type=xmlPullParser.getAttributeValue(null, "atype");
						String remark=xmlPullParser.getAttributeValue(null,"ReMark");
						BDBePubAnchor anchor=new BDBePubAnchor();
						// The add comes only after every field is parsed. So an error in one item,
						// such as a non-numeric spine or a missing atype or ReMark attribute,
						// drops just that anchor, and parsing goes on with the next element.
						try
						{
							anchor.SpineIdx=Integer.parseInt(aspine);
							anchor.TargetSpineIdx=Integer.parseInt(atspine);
							anchor.Id=aId;
							anchor.TargetId=atId;
							anchor.Href=ahref;
							anchor.TargetHref=athref;
							anchor.Text=atext;
							anchor.TargetText=attext;
							if(type.equalsIgnoreCase("true"))
								anchor.isInsideLink=true;
							else
								anchor.isInsideLink=false;
							if(remark.equalsIgnoreCase("true"))
								anchor.isRemark=true;
							else
								anchor.isRemark=false;
							anchorList.AddAnchor(anchor);
							int attsn = Integer.parseInt(aspine);
							try
							{
								// Sets the anchor status of the source spine to true. A failure
								// here is ignored, and the anchor stays added.
								anchorList.setAnchorStatusBySpineNo(attsn, true);
							}
							catch (Exception e) {
								
							}
						}
						catch(Exception ex)
						{}
					}
				}
				else if(eventType==XmlPullParser.TEXT)
				{
					nValue=xmlPullParser.getText();
					if(key.equals("version"))
						version = nValue;
					else if(key.equals("anchor_finished"))
						this.mIsNeedAnchorsCal = nValue.equals("false") ? true : false;
				}
				eventType=xmlPullParser.next();
			}
			inputStream.close();
			ret=true;
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Removes the cache entry for the current style key; does nothing when the table is null.
	 */
	private synchronized void removeSpineInfo(BDB_EPUB_PAGE_MODE pageMode,int index,int styleIndex,boolean isTwoPageEnable){
		if(spineInfos!=null){
			String key=buildStyleKey(pageMode, index, styleIndex,isTwoPageEnable);
			spineInfos.remove(key);
		}
	}
	
	/**
	 * Takes the current size as a percentage of oldFontSize, rounds it down to a multiple of 5,
	 * and applies that factor to originalFontsize. Example with size 100, oldFontSize 81 and
	 * originalFontsize 133: 100/81*100 rounds to 123, which drops to 120, giving 1.20; 133*1.20 is
	 * 159.6, which rounds to 160.
	 */
	private int recalculateFontsize()
	{
		float oldf = Math.round(this.getFontsize() / oldFontSize * 100);
		float newf = (oldf - (oldf % 5)) / 100;
		float newfv = originalFontsize * newf;
		return Math.round(Math.round(newfv * 100) / 100f);
	}

	/**
	 * Returns the page cached for key under the current style key. Returns 0 when the style or the
	 * key has no entry, or when the lookup throws, so a stored 0 and a missing entry look the same
	 * to the caller.
	 */
	final int getTocPage(String key,BDB_EPUB_PAGE_MODE pageMode,int index,int styleIndex,boolean isTwoPageEnable)
	{
		int ret=0;
		String sKey=buildStyleKey(pageMode, index, styleIndex,isTwoPageEnable);
		try
		{
			BDBePubTocInfo tocInfo=(BDBePubTocInfo)this.tocInfos.get(sKey);
			if(tocInfo!=null)
			{
				Integer value=(Integer)tocInfo.mItems.get(key);
				if(value!=null)
					ret=value;
			}
		}
		catch(Exception e)
		{}
		return ret;
	}

	/**
	 * Returns null when the table was never created or the current style has no entry, so changing
	 * any setting in the key makes this return null.
	 */
	final BDBePubSpineInfo getSpineInfo(BDB_EPUB_PAGE_MODE pageMode,int index,int styleIndex,boolean isTwoPageEnable)
	{
		if(spineInfos==null)
			return null;
		String key=buildStyleKey(pageMode, index, styleIndex,isTwoPageEnable);
		return (BDBePubSpineInfo)spineInfos.get(key);
	}

	/**
	 * Like the other delegating setters, this writes to the global config while it is in use and
	 * leaves the local field unchanged. The value goes into every style key.
	 */
	final void setLastViewMode(BDB_DEVICE_ORIENTATION val)
	{
		if(this.useGlobalConfig)
			this.globalConfig.setLastViewMode(val);
		else
		    this.lastViewMode=val;	
	}

	/**
	 * The global config loads first because loadSettings reads its version when it migrates the
	 * font size. A missing settings file leaves the constructor values, and a missing anchors file
	 * marks the anchors for recalculation.
	 */
	final void loadConfigFiles(BDBePubAnchorList anchorList){
		if(this.globalConfig!=null)
		{
			this.globalConfig.loadConfig();
		}
		
		if(this.configPath!=""){
			File file=new File(this.configPath);
			if(file!=null){
				if(file.exists()){
					loadSettings(file);
				}
			}
		}
		if(anchorsPath != null)
		{
			File file = new File(this.anchorsPath);
			if(file!=null){
				if(file.exists()){
					loadAnchors(file,anchorList);
				}
				else
				{
					mIsNeedAnchorsCal = true;
				}
			}
		}
	}

	final void setPageEffect(PAGE_ANIMATION_EFFECT val){
		if(this.useGlobalConfig)
			this.globalConfig.setPageEffect(val);
		else
		    this.pageEffect=val;
	}

	/**
	 * Stores pageNo for key under the current style key. If the style has no toc info yet, one is
	 * created with its Mode set to that key. Errors, such as a null table, are dropped silently.
	 */
	final void setTocPage(String key,int pageNo,BDB_EPUB_PAGE_MODE pageMode,int index,int styleIndex,boolean isTwoPageEnable)
	{
		String sKey=buildStyleKey(pageMode, index, styleIndex,isTwoPageEnable);
		try
		{
			BDBePubTocInfo tocInfo=(BDBePubTocInfo)this.tocInfos.get(sKey);
			if(tocInfo!=null)
			{
				Integer pages=(Integer)tocInfo.mItems.get(key);
				if(pages!=null)
				{
					tocInfo.mItems.remove(key);
				}
				tocInfo.mItems.put(key, pageNo);
			}
			else
			{
				BDBePubTocInfo tocInfo2=new BDBePubTocInfo();
				tocInfo2.Mode=sKey;
				tocInfo2.mItems.put(key, pageNo);
				this.tocInfos.put(sKey, tocInfo2);
			}
		}catch(Exception ex){}
	}

	/**
	 * Replaces the current style's cache entry with a new spine info that holds a copy of the
	 * pageList entries, so later changes to pageList don't reach the cache. A null or empty list
	 * stores an entry with no pages. Total is not set here; after a save and reload it is rebuilt
	 * from the pages.
	 */
	final void setSpineInfo(Hashtable<Integer,Integer> pageList,BDB_EPUB_PAGE_MODE pageMode,boolean forceFlag,int index,int styleIndex,boolean isTwoPageEnable){
		String key=buildStyleKey(pageMode, index, styleIndex,isTwoPageEnable);
		try{
			removeSpineInfo(pageMode, index, styleIndex,isTwoPageEnable);
			BDBePubSpineInfo spineInfo=new BDBePubSpineInfo();
			spineInfo.Mode=key;
			if(pageList!=null && pageList.size()>0){
				for(Iterator iter=pageList.keySet().iterator();iter.hasNext();){
					int k=(Integer)iter.next();
					int v=pageList.get(k);
					spineInfo.mPages.put(k,v);
				}
			}
			spineInfos.put(key,spineInfo);
		}catch(Exception ex)
		{ 
		}
	}

	final void setForceFlag(boolean value){
		this.forceFlag=value;
	}

	final boolean getForceFlag(){
		return this.forceFlag;
	}

	final void setNeedsSave(boolean value){
		this.needsSave=value;
	}

	final boolean getNeedsSave(){
		return this.needsSave;
	}

	/**
	 * Writes the per-book fields directly, not through the getters. With a global config in use,
	 * the local values are saved here and the shared ones through globalConfig.saveConfig at the
	 * end. The whole document is built in memory before the old file is replaced. Any exception is
	 * dropped and the method returns normally.
	 */
	final void saveSettings(boolean ignoreUseGlobal){
		String key="";
		try{
			XmlSerializer xmlSerializer=Xml.newSerializer();
			StringWriter stringWriter=new StringWriter();
			File file = new File(this.configPath);
			 xmlSerializer.setOutput(stringWriter);
			 xmlSerializer.startDocument("UTF-8",true);
			 xmlSerializer.startTag("", "ruev");
			 
			 xmlSerializer.startTag("", "version");
			 // Always the current format, so the next loadSettings keeps the caches written below
			 // instead of migrating.
			 xmlSerializer.text("1.0.0.41");
			 xmlSerializer.endTag("", "version");
			 
			 xmlSerializer.startTag("", "theme");
			 xmlSerializer.text(this.theme);
			 xmlSerializer.endTag("", "theme");
			 
			 xmlSerializer.startTag("", "theme");
			 xmlSerializer.text(this.theme);
			 xmlSerializer.endTag("", "theme");
			 
			 xmlSerializer.startTag("","bookstyle");
			 xmlSerializer.text(Boolean.toString(this.keepBookStyle));
			 xmlSerializer.endTag("", "bookstyle");
			 
			 xmlSerializer.startTag("","useglobal");
			 xmlSerializer.text(Boolean.toString(this.useGlobalConfig));
			 xmlSerializer.endTag("", "useglobal");
			 
			 xmlSerializer.startTag("","font");
			 xmlSerializer.text(this.font);
			 xmlSerializer.endTag("", "font");
			 
			 xmlSerializer.startTag("", "fontpath");
			 xmlSerializer.text(this.fontPath);
			 xmlSerializer.endTag("", "fontpath");
			 
			 xmlSerializer.startTag("","fontsize");
			 xmlSerializer.text(Integer.toString(this.fontsize));
			 xmlSerializer.endTag("", "fontsize");
			 
			 xmlSerializer.startTag("","fontweight");
			 xmlSerializer.text(this.fontWeight);
			 xmlSerializer.endTag("", "fontweight");
			 
			 xmlSerializer.startTag("","lineheight");
			 xmlSerializer.text(Float.toString(this.lineHeight));
			 xmlSerializer.endTag("", "lineheight");
			 
			 xmlSerializer.startTag("","margin");
			 xmlSerializer.text(Float.toString(this.leftRightMargin));
			 xmlSerializer.endTag("", "margin");
			 
			 xmlSerializer.startTag("","tbmargin");
			 xmlSerializer.text(Float.toString(this.topBottomMargin));
			 xmlSerializer.endTag("", "tbmargin");
			 
			 xmlSerializer.startTag("","para_margin");
			 xmlSerializer.text(Float.toString(this.paragraphMargin));
			 xmlSerializer.endTag("", "para_margin");
			 
			 xmlSerializer.startTag("","align");
			 xmlSerializer.text(PARAGRAPH_ALIGN_MODE.toIntString(this.alignMode));
			 xmlSerializer.endTag("", "align");
			 
			 xmlSerializer.startTag("","indent");
			 xmlSerializer.text(Float.toString(this.indent));
			 xmlSerializer.endTag("", "indent");
			 
			 xmlSerializer.startTag("","animation");
			 xmlSerializer.text(PAGE_ANIMATION_EFFECT.toString(this.pageEffect));
			 xmlSerializer.endTag("", "animation");
			 
			 xmlSerializer.startTag("", "Media");
			 // Only the location attributes are saved; play state and times are not, and
			 // loadSettings resets them.
			 if(this.mMultiMediaList.getList().size()>0)
			 {
				 for (BDBePubMultimediaItem item : (List<BDBePubMultimediaItem>) this.mMultiMediaList.getList()) 
				 {
					 xmlSerializer.startTag("", "MediaItem");
					 xmlSerializer.attribute("", "spine", "" + item.Spine);
					 xmlSerializer.attribute("", "index", "" + item.Index);
					 xmlSerializer.attribute("", "path", "" + item.Path);
					 xmlSerializer.attribute("", "type", "" + item.Type);
					 xmlSerializer.attribute("","filename", "" + item.Filename);
					 xmlSerializer.attribute("","CFI", "" + item.Position);
					 xmlSerializer.endTag("", "MediaItem");
				 }
			 }
			 xmlSerializer.endTag("", "Media");
			 		 
			 if(spineInfos!=null)
			 {
			 for(Iterator iter=spineInfos.keySet().iterator();iter.hasNext();)
			 {
				 key=(String)iter.next();
				 BDBePubSpineInfo spineInfo=(BDBePubSpineInfo)spineInfos.get(key);
				 if(spineInfo!=null){
					 xmlSerializer.startTag("", "spine");
					 // The mode is the style key, which loadSettings uses as the cache key on
					 // reload.
					 xmlSerializer.attribute("", "mode", spineInfo.Mode);
					 
					 // Written for each spine, though loadSettings rebuilds Total from the
					 // spine_item pages and never reads this text.
					 xmlSerializer.startTag("", "totalpage");
					 xmlSerializer.text(Integer.toString(spineInfo.Total));
					 xmlSerializer.endTag("", "totalpage");
					 
					 xmlSerializer.startTag("", "curpage");
					 xmlSerializer.text(Integer.toString(spineInfo.CurrentPage));
					 xmlSerializer.endTag("", "curpage");
					 
					 for(Iterator iter2=spineInfo.mPages.keySet().iterator();iter2.hasNext();)
					 {
						 Integer tId=(Integer)iter2.next();
						 Integer tValue=(Integer)spineInfo.mPages.get(tId);
						 
						 xmlSerializer.startTag("", "spine_item");
						 xmlSerializer.attribute("", "id", Integer.toString(tId));
						 xmlSerializer.attribute("", "page", Integer.toString(tValue));
						 xmlSerializer.endTag("", "spine_item");
					 }
					 
					 xmlSerializer.endTag("", "spine");
				 }
			 }
			 }
			 
			 if(tocInfos!=null)
			 {
				 for(Iterator iter3=this.tocInfos.keySet().iterator();iter3.hasNext();)
				 {
				      key=(String)iter3.next();
					  BDBePubTocInfo tocInfo=(BDBePubTocInfo)this.tocInfos.get(key);
					  if(tocInfo!=null)
					  {
						  xmlSerializer.startTag("", "toc");
						  xmlSerializer.attribute("", "mode", tocInfo.Mode);
						  for(Iterator iter2=tocInfo.mItems.keySet().iterator();iter2.hasNext();)
						  {
								String k=(String)iter2.next();
								Integer pageIndex=(Integer)tocInfo.mItems.get(k);
								xmlSerializer.startTag("", "toc_item");
								xmlSerializer.attribute("","id", k);
								xmlSerializer.attribute("","page", pageIndex.toString());
								xmlSerializer.endTag("", "toc_item");
						  }
						  xmlSerializer.endTag("", "toc");
					  }
				 }
			 }
			 
			 xmlSerializer.endTag("", "ruev");
			 xmlSerializer.endDocument();
			 String xmlString=stringWriter.toString();
			 // The old file is deleted only after the full document has been serialized into the
			 // string.
			 if(file!=null)
			 {
				 if(file.exists())
					 file.delete();
				 FileOutputStream out=new FileOutputStream(file);
				 out.write(xmlString.getBytes());
				 out.close();
			 }
			 if(this.globalConfig!=null)
				 this.globalConfig.saveConfig();
		}catch(Exception ex){
		}
	}

	/**
	 * Builds a new config from the getters, so with a global config in use, the copy's local
	 * fields take the global values. The global config is copied through its own copy method,
	 * while themeList is shared by reference. The caches, keepBookStyle, lastViewMode, media list,
	 * anchor flags and version are not passed and start from their initial values. The copy's
	 * originalFontsize becomes the current size.
	 */
	public  BDBePubViewConfig copy()
	{
		BDBePubViewConfig ret;
		ret=new BDBePubViewConfig(this.context,this.m_StoreId,this.m_UniqueId,
				this.getFont(),this.getFontPath(),this.getFontsize(),
				this.getFontWeight(),
				this.getLineHeight(),this.getLeftRightMargin(),this.getTopBottomMargin(),
				this.getParagraphMargin(),
				this.getAlignMode(),this.getIndent(),
				this.getPageEffect(),
				this.getThemeList(),
				this.getTheme(),
				this.getUseGlobalConfig(),
				this.globalConfig==null ? null : this.globalConfig.copy());
		return ret;
	}
	
	/**
	 * The layout getters from here return the global config's value while useGlobalConfig is on,
	 * and the local field otherwise. The local fields keep their own values, so turning the flag
	 * off with setUseGlobalConfig brings the per-book settings back.
	 */
	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		if(this.useGlobalConfig)
		   return this.globalConfig.getAlignMode();
		return alignMode;
	}

	/**
	 * Colors come from themeList for the current theme name. With no list, the defaults are a
	 * white background, black text and no forced color.
	 */
	public String getBackColor() {
		if(themeList!=null){
			return themeList.getBackgroundColor(this.getTheme());
		}
		return "#FFFFFF";
	}

	public String getFont() {
		if(this.useGlobalConfig)
		   return this.globalConfig.getFont();
		return font;
	}

	public String getFontColor() {
		if(themeList!=null){
			return themeList.getForegroundColor(this.getTheme());
		}
		return "#000000";
	}
	
	public String getFontPath() {
		if(this.useGlobalConfig)
		  return this.globalConfig.getFontPath();
		return fontPath;
	}

	public String getFontWeight()
	{
		if(this.useGlobalConfig)
		  return this.globalConfig.getFontWeight();
		return fontWeight;
	}

	/**
	 * The font size goes into every style key, so changing it, here or in the global config,
	 * changes which spine and toc cache entries are found.
	 */
	public int getFontsize() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getFontsize();
		return fontsize;
	}

	public BDBePubViewGlobalConfig getGlobalConfig() {
		return globalConfig;
	}

	public float getIndent() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getIndent();
		return indent;
	}

	public boolean getKeepBookStyle() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getKeepBookStyle();
		return keepBookStyle;
	}

	public BDB_DEVICE_ORIENTATION getLastViewMode() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getLastViewMode();
		return lastViewMode;
	}

	public float getLeftRightMargin() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getLeftRightMargin();
		return leftRightMargin;
	}
	

	public float getLineHeight() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getLineHeight();
		return lineHeight;
	}
	

	public PAGE_ANIMATION_EFFECT getPageEffect() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getPageEffect();
		return pageEffect;
	}

	public float getParagraphMargin() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getParagraphMargin();
		return paragraphMargin;
	}

	public String getTheme() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getTheme();
		return theme;
	}

	public BDBePubViewTheme getThemeList() {
		return themeList;
	}

	public float getTopBottomMargin() {
		if(this.useGlobalConfig)
			 return this.globalConfig.getTopBottomMargin();
		return topBottomMargin;
	}

	public boolean getUseGlobalConfig() {
		return useGlobalConfig;
	}

	public boolean isFontForceColor() {
		if(themeList!=null){
			return themeList.getForceFontColor(this.getTheme());
		}
		return false;
	}
	
	/**
	 * Sets mIsNeedAnchorsCal to the opposite of anchorFinished before writing, so the flag changes
	 * even if the write fails.
	 */
	public void saveAnchores(BDBePubAnchorList anchorlist,boolean anchorFinished)
	{
		this.mIsNeedAnchorsCal = !anchorFinished;
		try{
			XmlSerializer xmlSerializer=Xml.newSerializer();
			StringWriter stringWriter=new StringWriter();
			File file = new File(this.anchorsPath);
			 xmlSerializer.setOutput(stringWriter);
			 xmlSerializer.startDocument("UTF-8",true);
			 xmlSerializer.startTag("", "ruev");
			 
			 xmlSerializer.startTag("", "version");
			 // This must match the version string that loadAnchors accepts, or every load asks for
			 // recalculation.
			 xmlSerializer.text("1.0.0.37");
			 xmlSerializer.endTag("", "version");
			 
			 xmlSerializer.startTag("", "anchor_finished");
			 xmlSerializer.text(anchorFinished ? "true" : "false");
			 xmlSerializer.endTag("", "anchor_finished");
			
			 if(anchorlist != null)
			 {
				 if(null != anchorlist)
				 {
					 if(anchorlist.anchors.size() > 0)
					 {
						 // With a non-empty list the anchor element is written even when no anchor
						 // qualifies, leaving it empty.
						 xmlSerializer.startTag("", "anchor");				 
						 for(int i = 0; i < anchorlist.anchors.size(); i++)
						 {
							 BDBePubAnchor anchor = anchorlist.anchors.get(i);
							 // Only anchors with isInsideLink set are saved, so atype is always
							 // written as true. Null href and text fields are written as empty
							 // strings.
							 if(null != anchor && anchor.isInsideLink)
							 {
								 xmlSerializer.startTag("", "anchor_item");
								 xmlSerializer.attribute("", "aspine", Integer.toString(anchor.SpineIdx));
								 xmlSerializer.attribute("", "aid", anchor.Id);
								 xmlSerializer.attribute("", "ahref", anchor.Href == null ? "" : anchor.Href);
								 xmlSerializer.attribute("", "atext", anchor.Text == null ? "" : anchor.Text);
								 
								 xmlSerializer.attribute("", "atspine", Integer.toString(anchor.TargetSpineIdx));
								 xmlSerializer.attribute("", "atid", anchor.TargetId );
								 xmlSerializer.attribute("", "athref", anchor.TargetHref == null ? "" :anchor.TargetHref);
								 xmlSerializer.attribute("", "attext", anchor.TargetText == null ? "" :anchor.TargetText);
								 xmlSerializer.attribute("", "atype", anchor.isInsideLink ? "true" : "false");
								 xmlSerializer.attribute("", "ReMark", anchor.isRemark ? "true" : "false");	
								 xmlSerializer.endTag("", "anchor_item");
							 }
						 }
						 xmlSerializer.endTag("", "anchor");
					 }
				 }					 
			 }			 
			 xmlSerializer.endTag("", "ruev");
			 xmlSerializer.endDocument();
			 String xmlString=stringWriter.toString();
			 if(file!=null)
			 {
				 if(file.exists())
					 file.delete();
				 FileOutputStream out=new FileOutputStream(file);
				 out.write(xmlString.getBytes());
				 out.close();
			 }
			 // Saves the global config as well, as saveSettings does.
			 if(this.globalConfig!=null)
				 this.globalConfig.saveConfig();
		}catch(Exception ex){
		}
	}

	public void setAlignMode(PARAGRAPH_ALIGN_MODE alignMode) {
		if(this.useGlobalConfig)
			this.globalConfig.setAlignMode(alignMode);
		else
		   this.alignMode = alignMode;
	}

	public void setFont(String font) {
		if(this.useGlobalConfig)
			this.globalConfig.setFont(font);
		else
		   this.font = font;
	}

	public void setFontPath(String fontPath) {
		if(this.useGlobalConfig)
			this.globalConfig.setFontPath(fontPath);
		else
		   this.fontPath = fontPath;
	}

	public void setFontWeight(String fontWeight) {
		if(this.useGlobalConfig)
			this.globalConfig.setFontWeight(fontWeight);
		else
		   this.fontWeight = fontWeight;
	}

	public void setFontsize(int fontsize) {
		if(this.useGlobalConfig)
			this.globalConfig.setFontsize(fontsize);	
		else
		   this.fontsize = fontsize;
	}

	public void setIndent(float indent) {
		if(this.useGlobalConfig)
			this.globalConfig.setIndent(indent);
		else
		   this.indent = indent;
	}

	public void setKeepBookStyle(boolean keepBookStyle) {
		if(this.useGlobalConfig)
			this.globalConfig.setKeepBookStyle(keepBookStyle);	
		else
		this.keepBookStyle = keepBookStyle;
	}

	public void setLeftRightMargin(float leftRightMargin) {
		if(this.useGlobalConfig)
			this.globalConfig.setLeftRightMargin(leftRightMargin);	
		else
		   this.leftRightMargin = leftRightMargin;
	}

	public void setLineHeight(float lineHeight) {
		if(this.useGlobalConfig)
			this.globalConfig.setLineHeight(lineHeight);	
		else
		   this.lineHeight = lineHeight;
	}
	
	/**
	 * Affects only later recalculateFontsize calls, which run during the loadSettings migration.
	 */
	public void setOldFontSize(float oldFontSize) {
		this.oldFontSize = oldFontSize;
	}

	public void setParagraphMargin(float paragraphMargin) {
		if(this.useGlobalConfig)
			this.globalConfig.setParagraphMargin(paragraphMargin);	
		else
		   this.paragraphMargin = paragraphMargin;
	}

	public void setTheme(String theme) {
		if(this.useGlobalConfig)
			this.globalConfig.setTheme(theme);	
		else
		    this.theme = theme;
	}

	public void setTopBottomMargin(float topBottomMargin) {
		if(this.useGlobalConfig)
			this.globalConfig.setTopBottomMargin(topBottomMargin);	
		else
		    this.topBottomMargin = topBottomMargin;
	}

	/**
	 * Changes only the routing flag; no values are copied between the local and global fields.
	 */
	public void setUseGlobalConfig(boolean useGlobalConfig) {
		this.useGlobalConfig = useGlobalConfig;
	}

	/**
	 * RemoveAll is called on the held list before it is replaced. Since copy hands the same
	 * themeList to the new config, that call reaches every config sharing the list. Passing in the
	 * list already held runs RemoveAll on it before keeping it.
	 */
	public void set_ThemeList(BDBePubViewTheme themeList) {
		if(this.themeList!=null){
			this.themeList.RemoveAll();
			this.themeList=null;
		}
		this.themeList = themeList;
	}
	
}
