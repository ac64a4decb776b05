package com.lanbevia.runaengine.epubviewer;

import java.util.List;

import com.lanbevia.runaengine.epub.PageEntry;

public interface ReaderListener {
	
	// Called with true when a selection menu is shown
	void onMenuVisibilityChanged(boolean visible);
	
	// PageCalcStart
	void OnPageCalcStart();
	
	// PageCalcEnd
	void OnPageCalcEnd(int pageCount, int maxFontSize);
	
	// PageCalcStatus
	void OnPageCalcStatus(int current, int total);
	
	// Search Start
	void OnSearchStart();
	
	// Search End
	void OnSearchEnd();
	
	// Search Status
	void OnSearchStatus(int current, int total, Object content);
	
	// File error
	void OnFileError();
	
	// Prepare page
	void OnPrepareContent();
	
	// Ready page
	void OnReadyContent(boolean final_,String callId);
	
	// Get Position
	void OnCurrentEpubPosition(EpubPosition position);

	// Get Data
	void OnAnnotationData(Annotation2 memo);
	
	// Get Bookmark
	void OnBookmarkExist(boolean value);	

	// Select Image
	void OnSelectImage(String imageFileName);	
	
	// ShowPopup
	void OnShowMenu();

	void OnNextPage(boolean dualPage);
	
	void OnPreviousPage(boolean dualPage);
	
	void OnPageChanged(int currentPage, int pageCount);
	
	void OnDualPageChanged(int leftPage, int rightPage, int pageCount);
	
	void OnStartBrowseWithLink(String fileName);
	
	void OnGotoPage(String pagePartName,String fragment);
	
	/**
	 * AnnotationMainMenu passes arguments in the declared order. AnnotationShareMenu fills the
	 * same slots with selectedText, startPage, chapterTitle, endPage, note, startOffset,
	 * endOffset, lineIndex and rangeLength, so the meaning of each slot depends on menuType.
	 */
	void OnSelectionData(BDBePubMenuType menuType, int pageIndex, String beginXpath, String endXpath,  String chapterTitle, int new_rangeStart, String note, int new_rangeEnd, String selectedText, int x, int y, int startOffset, int endOffset);
	
	/**
	 * Used in place of OnSelectionData when sharing an annotation that already has an id.
	 */
	void OnAnnotationSelected(BDBePubMenuType menuType, String annotationId, int startOffset, int endOffset, String note);
	
	void OnAnnotationCreated(int retCode, Annotation2 result);
	
	void OnAnnotationDeleted(int retCode, String annotataionId);	
	
	// TTS
	void OnTTSPageOver(String cfi);	
	void OnStartTTSPageCfi(String cfi);
	void OnGetSentenceForTTS(String readText);
	void OnEndPageForTTS(boolean atFirstLast, boolean atBookLast); 	

	void OnGetBookmarkInfo(Annotation2 memo);
	
	// Error
	void OnXPathToCfiError(String xPath);
	
	void onZoomChanged(float scaleX);

	void onChapterLoaded(PageEntry entry);

	void onChapterRemoved(PageEntry uri);

	void onChapterChanged(PageEntry prev);
	
	void onChaptersLoaded(List<PageEntry> chapterInfosList);
	
	void onChapterSelected(PageEntry info);

	void onSelectionChanged(PageAnchor start, boolean isLast);

	void onSearchResult(String keyword, String cfi, String chapterUri);

	void onContentUpdated();

	void onRefreshed();
}
