package com.lanbevia.runaengine.epubviewer;

import java.util.List;

import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

public interface IBDBePubViewListener {
	
	// PageCalcStart
	void OnPageCalcStart();
	
	// PageCalcEnd
	void OnPageCalcEnd(int curPage, int TotalPage);
	
	// PageCalcStatus
	void OnPageCalcStatus(int curPage, int TotalPage);
	
	// Search Start
	void OnSearchStart();
	
	// Search End
	void OnSearchEnd();
	
	// Search Status
	void OnSearchStatus(int curPage, int TotalPage, Object arr);
	
	// File error
	void OnFileError();
	
	// Prepare page
	void OnPrepareContent();
	
	// Ready page
	void OnReadyContent(boolean result, String errMessage);
	
	// Get Position
	void OnCurrentEpubPosition(BDBePubPosition position);

	void OnGetLastCfi(String strCfi);

	// Get Data
	void OnAnnotationData(BDBePubAnnotationItem memo);
	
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
	
	void OnSelectionData(BDBePubMenuType menuType, int spineId, String spinePath, String Text, String StartXPath, int StartOffset, String EndXPath, int EndOffset, String SelectedText, int x, int y, int nWidth, int nHeight);
	
	/**
	 * Used in place of OnSelectionData when sharing an annotation that already has an id.
	 */
	void OnAnnotationSelected(BDBePubMenuType menuType, String annotationId, int topPos, int leftPos, String color);
	
	void OnAnnotationCreated(int retCode, BDBePubAnnotationItem result);
	
	void OnAnnotationDeleted(int retCode, String annotataionId);	
	
	// TTS
	void OnGetSentenceForTTS(String readText);
	void OnEndPageForTTS(boolean atFirstLast, boolean atBookLast); 	

	void OnGetBookmarkInfo(BDBePubAnnotationItem memo);
	
	// Error
	void OnXPathToCfiError(String xPath);

	void OnAnchorFired(BDBePubAnchor anchor, boolean fired);

	void OnTypingErrorReportMenuSelected(String selectedText, String paragraph, String fileName);

	// Multimedia
	void OnStartMultiMedia(BDBePubMultimediaItem mediaItem);
	void OnPausedMultiMedia(BDBePubMultimediaItem mediaItem);
	void OnEndedMultiMedia(BDBePubMultimediaItem mediaItem);
	void OnMultimediaTimeUpdate(BDBePubMultimediaItem mediaItem);
	default void OnVideoPlaying(BDBePubMultimediaItem mediaItem) {}
	void onCheckPlayStateMedia(List list);

	void onChangedBrightness(float brightness);

	void onNextPageOnScroll();

	void onPreviousPageOnScroll();

	void onSelection(boolean selecting);

	// Calls the page script makes through BDBePubScriptHelper; each hands on to the callbacks above.
	default boolean IsFlagKeep() { return false; }
	// The numbers here are the spine's own; the view reports the book's page (notifyPageChanged).
	default void OnLoadPageCompleted(int totalPages, int currentPage, float percent, int spineIndex, BDBPAGE_TURN turn) {}
	default void readySentence(String sentence, String cfi, boolean isLast) { if (sentence.length() > 0) OnGetSentenceForTTS(sentence); }
	default void readySelectSentence(BDBePubAnnotationItem item) { OnGetSentenceForTTS(item.SelectedText); }
	default void paragraphReady(String cfi) {}
	default void OnCfiPageNo(String cfi, int pageNo) {}
	default void OnEPUBLinkClicked(String link) { OnStartBrowseWithLink(link); }
	default void OnAnnotationDialogCalled(BDBePubAnnotationItem item) { OnAnnotationData(item); }
	default void OnAnnotationItemRemoved(String text, BDBePubAnnotationItem item) { OnAnnotationDeleted(0, item.AnnotationId); }
	default void OnDeleteBookmarkItem(String text, BDBePubAnnotationItem item) { OnAnnotationDeleted(0, item.AnnotationId); }
	default void OnDeleteAnnotationItem(String text, BDBePubAnnotationItem item) { OnAnnotationDeleted(0, item.AnnotationId); }
}
