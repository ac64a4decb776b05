package com.lanbevia.runaengine.epub;

import android.content.Context;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Paths and parsed package data for one unpacked book; most page calls need ParseExtra() first,
 * since pageLoader starts null.
 */
public class BDBePubController {
	private String rootPath;
	private String contentDir;
	public String CoverImgPath;
	public ContainerParser containerParser;
	public BDBePubPackage Package;
	public List < String > ContentFileList;
	private BDBePubEntry pageLoader;
	private IBDBePubDrmHelper drmHelper;
	private BDBEPUBTocType tocType;

	public BDBePubController(Context context, String rootDir, boolean useNativeBuffers) {
		rootPath = "";
		contentDir = "";
		CoverImgPath = "";
		containerParser = new ContainerParser();
		Package = new BDBePubPackage();
		ContentFileList = new ArrayList < String >();
		pageLoader = null;
		tocType = BDBEPUBTocType.NONE;
		rootPath = rootDir;
	}

	public BDBePubController(Context main, String bookRoot, boolean isOverlayFont, String tempDirFullPath, String fullFontFilePath, String originalBookPath, String fontFilePath, String language, IBDBePubDrmHelper resolver) {
		rootPath = "";
		contentDir = "";
		CoverImgPath = "";
		containerParser = new ContainerParser();
		Package = new BDBePubPackage();
		ContentFileList = new ArrayList < String >();
		pageLoader = null;
		tocType = BDBEPUBTocType.NONE;
		rootPath = bookRoot;
		drmHelper = resolver;
	}

	public String MakePage(Context context, int ApubpagePosition, BDBePubViewConfig settings, float screenWidthDp, int screenWidth, int screenHeightDp, boolean mAnnotateMode, boolean mIsNightMode, boolean mIsNightModeUAOverride, boolean mUseVerticalLayout) {
		return pageLoader.MakePage(ApubpagePosition, context, settings, screenWidthDp, screenWidth, screenHeightDp, mAnnotateMode, mIsNightMode, mIsNightModeUAOverride, mUseVerticalLayout);
	}

	// Joins a relative path onto a base path, stepping up one base segment per ".."
	public String myPathToAbPath(String basePath, String relativePath) {
		String ApubOutStr = "";

		// Any path with "./" or no ".." is simply appended after stripping "./".
		if(relativePath.startsWith("./") || relativePath.indexOf("..") == -1) {
			String ApubRelativeDir = relativePath.replace("./", "");

			ApubOutStr = basePath + File.separator + ApubRelativeDir;
		} else {
			// Only ".." segments at the front are expected; the count is taken over the whole path
			// but segments are skipped from its start.
			String[] base = basePath.split(File.separator);
			String[] relative = relativePath.split(File.separator);

			int ApubBackCount = 0;
			for(String ApubTempStr: relative)
				if(ApubTempStr.equals(".."))
					ApubBackCount++;

			for(int ApubTemp = 0; ApubTemp < base.length - ApubBackCount; ApubTemp++)
				ApubOutStr += base[ApubTemp] + File.separator;

			for(int ApubTemp = ApubBackCount; ApubTemp < relative.length; ApubTemp++)
				if(relative.length - 1 != ApubTemp)
					ApubOutStr = ApubOutStr + relative[ApubTemp] + File.separator;
				else
					ApubOutStr += relative[ApubTemp];
		}

		return ApubOutStr;
	}

	public void setTocType(BDBEPUBTocType tocType) {
		this.tocType = tocType;
	}

	public String MakeFolder(String basePath, String relativePath) {
		return myPathToAbPath(basePath, relativePath);
	}

	public boolean ParseExtra() {
		pageLoader = new BDBePubEntry(this, drmHelper);
		pageLoader.Parse();
		return true;
	}

	public void MakeObjVersion(IBDBePubDrmHelper ApubResolver) {
		drmHelper = ApubResolver;
		pageLoader = new BDBePubEntry(this, ApubResolver);
		pageLoader.Parse();
	}

	public void setIsEbookDevice(boolean isEbook) {
		pageLoader.setIsEbookDevice(isEbook);
	}

	public boolean CheckMimeType() {
		String ApubMimePath = rootPath + File.separator + "mimetype";

		if(!BDBUtil.IsFileExist(ApubMimePath))
			return false;

		byte[] ApubFileContent = BDBUtil.ReadFile(ApubMimePath);
		String ApubMimetype = new String(ApubFileContent);
		ApubMimetype = ApubMimetype.trim();
		
		// Drops a leading byte-order mark so the comparison is against the bare mimetype text.
		if(ApubMimetype.startsWith("\uFEFF")) {
			ApubMimetype = ApubMimetype.substring(1);
		}
		
		if(ApubMimetype.equals(BDBePubMimeType.EPUB.toString()))
			return true;

		return false;
	}

	public int getSpineIndex(String ApubDocData) {
		// Paths climbing with ".." are first rewritten relative to the package base path.
		if(ApubDocData.startsWith(".."))
			ApubDocData = toRelativePath(getBaseDir(), ApubDocData);

		String ApubSpine = Package.getManifestItemIdByHref(ApubDocData);

		// A bare file name with no exact match is tried as a suffix of the spine keys.
		if(ApubSpine == null && ApubDocData.lastIndexOf("/") == -1)
			for(Object ApubKey : Package.SpineData.mItemIdByHref.keySet())
				if(((String) ApubKey).endsWith(ApubDocData))
					ApubSpine = (String) Package.SpineData.mItemIdByHref.get(ApubKey);

		int ApubIndex = -1;
		if(ApubSpine != null && ApubSpine.equals("") == false) {
			BDBePubSpineItem ApubSpineItem = Package.SpineData.GetItem(ApubSpine);

			if(ApubSpineItem != null)
				ApubIndex = ApubSpineItem.index;
		}

		return ApubIndex;
	}

	public String toRelativePath(String from, String to) {
		String outStr = myPathToAbPath(from, to);
		// Removes the package base path and its separator; throws if the resolved path is shorter
		// than that prefix.
		outStr = outStr.substring(Package.getOPFpath().length() + 1, outStr.length());

		return outStr;
	}

	public boolean FileOrdering() {
		String ApubDir = contentDir + File.separator;

		// Unmatched entries are removed first so spine indices below refer only to items that have
		// a manifest entry.
		ListIterator ApubIter = Package.SpineData.mItems.listIterator();

		// Drop spine entries without a manifest item
		while(ApubIter.hasNext()) {
			BDBePubSpineItem ApubItem = (BDBePubSpineItem) ApubIter.next();
			ManifestItem ApubMfItem = Package.Manifest.findItem(ApubItem.idHref);

			if(ApubMfItem == null) {
				ApubIter.remove();
				Package.SpineData.mItemsByKey.remove(ApubItem.idHref);
			} else
				Package.SpineData.mItemIdByHref.put(ApubMfItem.href, ApubItem.idHref);
		}

		int ApubCount = Package.SpineData.GetItemCount();
		boolean ApubSuc = false;
		// Files missing on disk are skipped, so ContentFileList may be shorter than the spine; true
		// if at least one exists.
		for(int ApubTemp = 0; ApubTemp < ApubCount; ApubTemp++) {
			String ApubHand = Package.SpineData.GetItem(ApubTemp).idHref;
			ManifestItem ApubItem = Package.Manifest.findItem(ApubHand);

			if(ApubItem != null) {
				String ApubPath = ApubDir + ApubItem.href;

				if(BDBUtil.IsFileExist(ApubPath)) {
					ContentFileList.add(ApubPath);
					ApubSuc = true;
				}
			}
		}

		return ApubSuc;
	}

	// Looks for the cover in the metadata, then the manifest, then the guide
	public boolean FindCover() {
		String ApubDir = contentDir + File.separator;
		boolean ApubSuc = false;
		String ApubCover = "";

		int ApubCount = Package.Metadata.Meta.size();
		for(int ApubTemp = 0; ApubTemp < ApubCount; ApubTemp++) {
			BDBePubMeta ApubMeta = Package.Metadata.Meta.get(ApubTemp);

			if(ApubMeta != null)
				if(ApubMeta.Name != null && ApubMeta.Name != "") {
					String ApubLower = ApubMeta.Name.toLowerCase();

					// The last matching meta wins, since the loop does not stop on a match.
					if(ApubLower.equalsIgnoreCase(BDBePubMetaType.COVER.toString()) || ApubLower.equalsIgnoreCase(BDBePubMetaType.COVERIMAGE.toString())) {
						ApubCover = ApubMeta.Value;
					}
				}
		}

		if(ApubCover != "") {
			ManifestItem ApubItem = Package.Manifest.findItem(ApubCover);

			if(ApubItem != null) {
				CoverImgPath = ApubDir + ApubItem.href;

				if(BDBUtil.IsFileExist(CoverImgPath))
					ApubSuc = true;
			}
		}

		if(ApubSuc == false) {
			for(int ApubTemp = 0; ApubTemp < Package.Manifest.getItemCount(); ApubTemp++) {
				ManifestItem ApubItem = Package.Manifest.getItem(ApubTemp);

				if(ApubItem != null) {
					String ApubId = ApubItem.id;
					String ApubHref = ApubItem.href;
					String ApubMimetype = ApubItem.mediaType;
					ApubMimetype = ApubMimetype.toLowerCase();

					String ApubCoverStr = BDBePubMetaType.COVER.toString().toLowerCase();
					String ApubCoverImgStr = BDBePubMetaType.COVERIMAGE.toString().toLowerCase();
					ApubId = ApubId.toLowerCase();
					// Manifest ids are matched by substring, and only JPEG, GIF or PNG items
					// count.
					if(ApubId.contains(ApubCoverStr)) {
						CoverImgPath = ApubDir + File.separator + ApubHref;
						// The manifest and guide paths add a second separator, which this
						// collapses.
						CoverImgPath = CoverImgPath.replace("//", "/");

						if(ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_JPEG.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_GIF.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_PNG.toString())) {
							if(BDBUtil.IsFileExist(CoverImgPath)) {
								ApubSuc = true;
								break;
							}
						}
					} else if(ApubId.contains(ApubCoverImgStr)) {
						CoverImgPath = ApubDir + File.separator + ApubHref;
						CoverImgPath = CoverImgPath.replace("//", "/");

						if(ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_JPEG.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_GIF.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_PNG.toString())) {
							if(BDBUtil.IsFileExist(CoverImgPath)) {
								ApubSuc = true;
								break;
							}
						}
					}
				}
			}
		}

		if(ApubSuc == false) {
			for(int ApubTemp = 0; ApubTemp < Package.GuideData.size(); ApubTemp++) {
				GuideReference ApubItem = Package.GuideData.get(ApubTemp);

				if(ApubItem != null) {
					String ApubType = ApubItem.type;
					String ApubHref = ApubItem.href;
					String ApubCoverStr = BDBePubMetaType.COVER.toString().toLowerCase();
					String ApubCoverImgStr = BDBePubMetaType.COVERIMAGE.toString().toLowerCase();
					ApubType = ApubType.toLowerCase();

					// Guide entries are accepted without a media type check.
					if(ApubType.contains(ApubCoverStr)) {
						CoverImgPath = ApubDir + File.separator + ApubHref;
						CoverImgPath = CoverImgPath.replace("//", "/");

						if(BDBUtil.IsFileExist(CoverImgPath)) {
							ApubSuc = true;

							break;
						}
					} else if(ApubType.contains(ApubCoverImgStr)) {
						CoverImgPath = ApubDir + ApubHref;

						if(BDBUtil.IsFileExist(CoverImgPath)) {
							ApubSuc = true;

							break;
						}
					}
				}
			}
		}

		return ApubSuc;
	}

	public boolean ParseBaseData() {
		String ApubDir = rootPath + File.separator;
		String ApubContainer = ApubDir + "META-INF" + File.separator + "container.xml";

		if(!BDBUtil.IsFileExist(ApubContainer))
			return false;

		// Uses every root file of package type that exists; contentDir comes from the first one
		// parsed.
		if(containerParser.parse(ApubContainer)) {
			int ApubCount = containerParser.getRootFileCount();
			if(ApubCount > 0) {
				boolean ApubSuc = false;
				for(int ApubTemp = 0; ApubTemp < ApubCount; ApubTemp++) {
					RootFile ApubItem = containerParser.getRootFile(ApubTemp);

					if(ApubItem.getMediaType() == BDBePubMimeType.OEBPS_PACKAGE) {
						String ApubFile = ApubDir + ApubItem.getFullPath();
						if(!BDBUtil.IsFileExist(ApubFile))
							continue;

						if(Package.Parse(ApubFile)) {
							if(contentDir == "")
								contentDir = ApubFile.substring(0, ApubFile.lastIndexOf(File.separator));

							Package.GetVersion();

							ApubSuc = true;
						}
					}
				}

				return ApubSuc;
			}
		}

		return false;
	}

	/**
	 * Always returns true.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Null fields afterwards make any later call on this book throw.
	 */
	public void dismis() {
		Package.clear();
		Package = null;
		containerParser.release();
		containerParser = null;

		ContentFileList.clear();
		ContentFileList = null;

		if(pageLoader != null) {
			pageLoader.dismis();
			pageLoader = null;
		}
	}

	public BDBePubEntry getBDBePubEntry() {
		return pageLoader;
	}

	public String getHomeDir() {
		return contentDir;
	}

	public String getBaseDir() {
		return contentDir;
	}

	public Object getTocList() {
		if(pageLoader != null)
			return pageLoader.getTocList();

		return null;
	}

	public Object getToc(String href) {
		return pageLoader.getToc(href);
	}

	public String getTocFilePath() {
		return pageLoader.getTocFilePath();
	}

	public String getFilename(int page) {
		return pageLoader.getFilename(page);
	}

	public int GetContentFileCount() {
		return ContentFileList.size();
	}

	public BDBEPUBTocType getTocType() {
		return tocType;
	}
}
