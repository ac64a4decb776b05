package com.lanbevia.runaengine.epub;

import android.content.Context;

import com.lanbevia.runaengine.common.ResourceLoader;
import com.lanbevia.runaengine.epubviewer.ContentResolver;
import com.lanbevia.runaengine.epubviewer.EpubSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Paths and parsed package data for one unpacked book; most page calls need initLoader() first,
 * since pageLoader starts null.
 */
public class EpubBook {
	private String rootPath;
	private String contentDir;
	public String coverPath;
	public ContainerParser containerParser;
	public BDBePubPackage opfPackage;
	public List < String > contentFiles;
	private EpubPageLoader pageLoader;
	private BDBEPUBTocType tocType;

	public EpubBook(Context context, String rootDir, boolean useNativeBuffers) {
		rootPath = "";
		contentDir = "";
		coverPath = "";
		containerParser = new ContainerParser();
		opfPackage = new BDBePubPackage();
		contentFiles = new ArrayList < String >();
		pageLoader = null;
		tocType = BDBEPUBTocType.NONE;
		rootPath = rootDir;
	}

	public EpubBook(Context main, String bookRoot, boolean isOverlayFont, String tempDirFullPath, String fullFontFilePath, String originalBookPath, String fontFilePath, String language, ContentResolver resolver) {
		rootPath = "";
		contentDir = "";
		coverPath = "";
		containerParser = new ContainerParser();
		opfPackage = new BDBePubPackage();
		contentFiles = new ArrayList < String >();
		pageLoader = null;
		tocType = BDBEPUBTocType.NONE;
		rootPath = bookRoot;
	}

	/**
	 * Throws if initLoader() has not run.
	 */
	public Object getValue(String key) {
		return pageLoader.getValue(key);
	}

	public String getStringAt(int index) {
		return pageLoader.getStringAt(index);
	}

	public String buildPageHtml(Context context, int ApubpagePosition, EpubSettings settings, float screenWidthDp, int screenHeightDp, int top, boolean mAnnotateMode, boolean mIsNightMode, boolean mIsNightModeUAOverride, boolean mUseVerticalLayout) {
		return pageLoader.buildPageHtml(ApubpagePosition, context, settings, screenWidthDp, screenHeightDp, top, mAnnotateMode, mIsNightMode, mIsNightModeUAOverride, mUseVerticalLayout);
	}

	// Joins a relative path onto a base path, stepping up one base segment per ".."
	public String resolveRelativePath(String basePath, String relativePath) {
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

	public void initLoader(ContentResolver ApubResolver) {
		pageLoader = new EpubPageLoader(this, ApubResolver);
		pageLoader.loadToc();
	}

	public void setNightMode(boolean isNightMode) {
		pageLoader.setNightMode(isNightMode);
	}

	public boolean isEpubMimetype() {
		String ApubMimePath = rootPath + File.separator + "mimetype";

		if(!ResourceLoader.exists(ApubMimePath))
			return false;

		byte[] ApubFileContent = ResourceLoader.readFile(ApubMimePath);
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

		String ApubSpine = opfPackage.getSpineEntry(ApubDocData);

		// A bare file name with no exact match is tried as a suffix of the spine keys.
		if(ApubSpine == null && ApubDocData.lastIndexOf("/") == -1)
			ApubSpine = opfPackage.findSpineKeyEndingWith(ApubDocData);

		int ApubIndex = -1;
		if(ApubSpine != null && ApubSpine.equals("") == false) {
			BDBePubSpineItem ApubSpineItem = opfPackage.spine.getItem(ApubDocData);

			if(ApubSpineItem != null)
				ApubIndex = ApubSpineItem.index;
		}

		return ApubIndex;
	}

	public String toRelativePath(String from, String to) {
		String outStr = resolveRelativePath(from, to);
		// Removes the package base path and its separator; throws if the resolved path is shorter
		// than that prefix.
		outStr = outStr.substring(opfPackage.getBasePath().length() + 1, outStr.length());

		return outStr;
	}

	public boolean collectContentFiles() {
		String ApubDir = contentDir + File.separator;

		// Unmatched entries are removed first so spine indices below refer only to items that have
		// a manifest entry.
		ListIterator ApubIter = opfPackage.spine.items.listIterator();

		// Drop spine entries without a manifest item
		while(ApubIter.hasNext()) {
			BDBePubSpineItem ApubItem = (BDBePubSpineItem) ApubIter.next();
			BDBePubManifestItem ApubMfItem = opfPackage.manifest.getItem(ApubItem.idref);

			if(ApubMfItem == null) {
				ApubIter.remove();
				opfPackage.spine.itemsByIdref.remove(ApubItem.idref);
			} else
				opfPackage.spine.idrefsByHref.put(ApubMfItem.href, ApubItem.idref);
		}

		int ApubCount = opfPackage.spine.size();
		boolean ApubSuc = false;
		// Files missing on disk are skipped, so contentFiles may be shorter than the spine; true
		// if at least one exists.
		for(int ApubTemp = 0; ApubTemp < ApubCount; ApubTemp++) {
			String ApubHand = opfPackage.spine.get(ApubTemp).idref;
			BDBePubManifestItem ApubItem = opfPackage.manifest.getItem(ApubHand);

			if(ApubItem != null) {
				String ApubPath = ApubDir + ApubItem.href;

				if(ResourceLoader.exists(ApubPath)) {
					contentFiles.add(ApubPath);
					ApubSuc = true;
				}
			}
		}

		return ApubSuc;
	}

	// Looks for the cover in the metadata, then the manifest, then the guide
	public boolean findCover() {
		String ApubDir = contentDir + File.separator;
		boolean ApubSuc = false;
		String ApubCover = "";

		int ApubCount = opfPackage.metadata.metas.size();
		for(int ApubTemp = 0; ApubTemp < ApubCount; ApubTemp++) {
			MetaInfo ApubMeta = opfPackage.metadata.metas.get(ApubTemp);

			if(ApubMeta != null)
				if(ApubMeta.name != null && ApubMeta.name != "") {
					String ApubLower = ApubMeta.name.toLowerCase();

					// The last matching meta wins, since the loop does not stop on a match.
					if(ApubLower.equalsIgnoreCase(BDBePubMetaType.COVER.toString()) || ApubLower.equalsIgnoreCase(BDBePubMetaType.COVERIMAGE.toString())) {
						ApubCover = ApubMeta.value;
					}
				}
		}

		if(ApubCover != "") {
			BDBePubManifestItem ApubItem = opfPackage.manifest.getItem(ApubCover);

			if(ApubItem != null) {
				coverPath = ApubDir + ApubItem.href;

				if(ResourceLoader.exists(coverPath))
					ApubSuc = true;
			}
		}

		if(ApubSuc == false) {
			for(int ApubTemp = 0; ApubTemp < opfPackage.manifest.size(); ApubTemp++) {
				BDBePubManifestItem ApubItem = opfPackage.manifest.get(ApubTemp);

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
						coverPath = ApubDir + File.separator + ApubHref;
						// The manifest and guide paths add a second separator, which this
						// collapses.
						coverPath = coverPath.replace("//", "/");

						if(ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_JPEG.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_GIF.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_PNG.toString())) {
							if(ResourceLoader.exists(coverPath)) {
								ApubSuc = true;
								break;
							}
						}
					} else if(ApubId.contains(ApubCoverImgStr)) {
						coverPath = ApubDir + File.separator + ApubHref;
						coverPath = coverPath.replace("//", "/");

						if(ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_JPEG.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_GIF.toString()) || ApubMimetype.equalsIgnoreCase(BDBePubMimeType.IMAGE_PNG.toString())) {
							if(ResourceLoader.exists(coverPath)) {
								ApubSuc = true;
								break;
							}
						}
					}
				}
			}
		}

		if(ApubSuc == false) {
			for(int ApubTemp = 0; ApubTemp < opfPackage.guide.size(); ApubTemp++) {
				GuideReference ApubItem = opfPackage.guide.get(ApubTemp);

				if(ApubItem != null) {
					String ApubType = ApubItem.type;
					String ApubHref = ApubItem.href;
					String ApubCoverStr = BDBePubMetaType.COVER.toString().toLowerCase();
					String ApubCoverImgStr = BDBePubMetaType.COVERIMAGE.toString().toLowerCase();
					ApubType = ApubType.toLowerCase();

					// Guide entries are accepted without a media type check.
					if(ApubType.contains(ApubCoverStr)) {
						coverPath = ApubDir + File.separator + ApubHref;
						coverPath = coverPath.replace("//", "/");

						if(ResourceLoader.exists(coverPath)) {
							ApubSuc = true;

							break;
						}
					} else if(ApubType.contains(ApubCoverImgStr)) {
						coverPath = ApubDir + ApubHref;

						if(ResourceLoader.exists(coverPath)) {
							ApubSuc = true;

							break;
						}
					}
				}
			}
		}

		return ApubSuc;
	}

	public boolean parseContainer() {
		String ApubDir = rootPath + File.separator;
		String ApubContainer = ApubDir + "META-INF" + File.separator + "container.xml";

		if(!ResourceLoader.exists(ApubContainer))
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
						if(!ResourceLoader.exists(ApubFile))
							continue;

						if(opfPackage.parse(ApubFile)) {
							if(contentDir == "")
								contentDir = ApubFile.substring(0, ApubFile.lastIndexOf(File.separator));

							opfPackage.getVersion();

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
	public void close() {
		opfPackage.release();
		opfPackage = null;
		containerParser.release();
		containerParser = null;

		contentFiles.clear();
		contentFiles = null;

		if(pageLoader != null) {
			pageLoader.close();
			pageLoader = null;
		}
	}

	public EpubPageLoader getPageLoader() {
		return pageLoader;
	}

	public String getContentDir() {
		return contentDir;
	}

	public String getBaseDir() {
		return pageLoader.getBaseDir();
	}

	public Object getTocData() {
		if(pageLoader != null)
			return pageLoader.getTocData();

		return null;
	}

	public BDBEPUBTocType getTocType() {
		return tocType;
	}
}
