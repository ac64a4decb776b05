/*
 * Builds the popup menu shown over a text selection in the book view and turns each button tap
 * into an action on that selection. The constructor inflates the layout, binds the buttons to the
 * listener fields below, and tells the ReaderListener that the menu is visible. The memo,
 * highlight, search and tts taps pass the stored selection data, plus the x/y from setPosition, to
 * listener.OnSelectionData with a BDBePubMenuType. They then ask bookView to clear popups through
 * webView. The buttons are split into panels, prev/next taps step through them by changing
 * menuState, and updateButtons maps that state to view visibility.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.ResourceLoader;

public class AnnotationMainMenu extends EpubOverlayView {
	private final View highlightButton;
	private final View memoButton;
	private final View searchButton; 
	private final View ttsButton;
	private final View typingErrorButton;
	private final View continueButton;
	private final String startCfi;
	private final String endCfi;
	private final String selectedText;
	private final int chapterIndex;
	private final int lineIndex;
	private final int startOffset;
	private final int endOffset;
	private final int pageIndex;
	private final String chapterTitle;
	private final String annotationNote;
	private final int rangeStart;
	private final int rangeEnd;
	private final View firstMenu;
	private final View secondMenu;
	private final View prevButtonArea;
	private final View nextButtonArea;
	/**
	 * Read by updateButtons. When false the tts button is hidden, and nothing in this class shows
	 * it again.
	 */
	boolean ttsEnabled;
	/**
	 * In state 1, true shows both panels at once and hides the next area. Since state 0's next
	 * leads to 1, state 2 is then never reached.
	 */
	boolean secondMenuFirst;	
	/**
	 * Picks the start state (true starts at 0, false at 1) and whether the prev area shows in
	 * state 1.
	 */
	boolean showPrevArea;	
	boolean shareEnabled;
	/**
	 * Panel index: 0 shows only the continue-selection button and the next area, 1 shows the first
	 * panel, and any other value shows the second panel with the prev area. It only moves by one
	 * per prev/next tap and has no bounds check. Hiding prev in state 0 (and in state 1 when
	 * showPrevArea is false) and next in state 2 keeps it within 0 to 2.
	 */
	int menuState = 0;
	/**
	 * Screen position sent with each OnSelectionData call. It stays 0,0 unless setPosition runs
	 * before the tap.
	 */
	private int x;
	private int y;
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}	

	/**
	 * The parameter order differs from the field order (chapterTitle, rangeStart, annotationNote
	 * and rangeEnd sit between the CFIs and selectedText), so callers must match arguments by
	 * position.
	 */
	public AnnotationMainMenu(Context context, ReaderListener listener,
			int pageIndex, String startCfi, String endCfi, String chapterTitle, int rangeStart, String annotationNote, int rangeEnd, String selectedText, int chapterIndex, int lineIndex, int startOffset, int endOffset, boolean secondMenuFirst, boolean shareEnabled, boolean ttsEnabled, boolean showPrevArea) {
		super(context,listener);
		
		this.startCfi = startCfi;
		this.endCfi = endCfi;
		this.selectedText = selectedText;
		this.chapterIndex = chapterIndex;
		this.lineIndex = lineIndex;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.pageIndex = pageIndex;
		this.chapterTitle = chapterTitle;
		this.annotationNote = annotationNote;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.ttsEnabled = ttsEnabled;
		this.showPrevArea = showPrevArea;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceLoader.getLayoutId(context, "annotation_main_menu"), this);
		bindCloseButton();
		highlightButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_add_highlight"));
		// The click listener fields are instance initializers, which run after super() and before
		// the rest of this body, so they are already non-null when attached here.
		highlightButton.setOnClickListener(highlightClickListener);
		
		// These views are null-checked here, but updateButtons calls setVisibility on
		// continueButton, both panels and both button areas without a check. The layout must
		// therefore contain them; only the typing-error button is truly optional.
		continueButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_continue_selection"));
		if(continueButton!=null)
			continueButton.setOnClickListener(continueSelectionClickListener);
		
		memoButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_add_memo"));
		memoButton.setOnClickListener(memoClickListener);
		
		searchButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_search"));
		searchButton.setOnClickListener(searchClickListener);
		
		ttsButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_tts"));
		ttsButton.setOnClickListener(ttsClickListener);
		
		typingErrorButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_typing_error"));
		if(typingErrorButton!=null)
			typingErrorButton.setOnClickListener(typingErrorClickListener);
		
		firstMenu = findViewById(ResourceLoader.getViewId(context, "ll_first_menu"));
		secondMenu = findViewById(ResourceLoader.getViewId(context, "ll_second_menu"));
		prevButtonArea = findViewById(ResourceLoader.getViewId(context, "ll_prev_btn_area"));
		if(prevButtonArea!=null) prevButtonArea.setOnClickListener(prevClickListener);		
		nextButtonArea = findViewById(ResourceLoader.getViewId(context, "ll_next_btn_area"));
		if(nextButtonArea!=null) nextButtonArea.setOnClickListener(nextClickListener);		
		this.secondMenuFirst = secondMenuFirst;
		this.shareEnabled = shareEnabled;
		// Example: showPrevArea true opens on state 0 (continue button only), false opens on state
		// 1 with the prev area hidden.
		menuState = showPrevArea?0:1;

		// Must run after secondMenuFirst and showPrevArea are assigned and all views are found,
		// because updateButtons reads them.
		updateButtons();
		if(listener!=null)
			listener.onMenuVisibilityChanged(true);
	}
	
	/**
	 * Trace with secondMenuFirst false and showPrevArea true: 0 (continue + next), then next gives
	 * 1 (first panel, prev and next), then next gives 2 (second panel, prev only), and prev
	 * returns to 1.
	 */
	private void updateButtons() {		
		if(!ttsEnabled)
			ttsButton.setVisibility(View.GONE);
		switch(menuState) {
		case 0:
			continueButton.setVisibility(View.VISIBLE);
			firstMenu.setVisibility(View.GONE);
			secondMenu.setVisibility(View.GONE);
			nextButtonArea.setVisibility(View.VISIBLE);
			prevButtonArea.setVisibility(View.GONE);
			break;
		
		case 1:
			continueButton.setVisibility(View.GONE);
			firstMenu.setVisibility(View.VISIBLE);
			if(secondMenuFirst) {
				secondMenu.setVisibility(View.VISIBLE);
				nextButtonArea.setVisibility(View.GONE);
			}else {
				secondMenu.setVisibility(View.GONE);
				nextButtonArea.setVisibility(View.VISIBLE);
			}
			if(showPrevArea)		
				prevButtonArea.setVisibility(View.VISIBLE);
			else
				prevButtonArea.setVisibility(View.GONE);
			break;
			
		default:
			continueButton.setVisibility(View.GONE);
			firstMenu.setVisibility(View.GONE);
			secondMenu.setVisibility(View.VISIBLE);
			nextButtonArea.setVisibility(View.GONE);		
			prevButtonArea.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * The listener call and the popup clearing are guarded separately. A null listener still
	 * closes the menu, and a missing webView or bookView still delivers the data.
	 */
	private final View.OnClickListener memoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(listener!=null)
				listener.OnSelectionData(BDBePubMenuType.ADD_MEMO_MENU, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd, selectedText, x, y, startOffset, endOffset);
			if(webView!=null && bookView!=null)
				bookView.clearPopups(webView,true);
		}
	};

	/**
	 * Same flow as the memo handler, with ADD_HIGHLIGHT_MENU.
	 */
	private final View.OnClickListener highlightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(listener!=null)
				listener.OnSelectionData(BDBePubMenuType.ADD_HIGHLIGHT_MENU, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd,selectedText, x, y, startOffset, endOffset);
			if(webView!=null && bookView!=null)
				bookView.clearPopups(webView,true);
		}
	};
	
	/**
	 * Does not notify the listener. It closes the popups first and then asks bookView to continue
	 * the selection in webView; if either is unset, the tap does nothing.
	 */
	private final View.OnClickListener continueSelectionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(webView!=null && bookView!=null) {
				bookView.clearPopups(webView,true);
				bookView.setSelectionContinuously(webView);
			}
		}
	};

	/**
	 * Same flow as the memo handler, with SEARCH_MENU.
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(listener!=null)
				listener.OnSelectionData(BDBePubMenuType.SEARCH_MENU, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd, selectedText, x, y, startOffset, endOffset);
			if(webView!=null && bookView!=null)
				bookView.clearPopups(webView,true);
		}
	};
	
	private final View.OnClickListener shareClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(webView!=null && bookView!=null) {
				bookView.clearPopups(webView,true);
				if(shareEnabled) {
					listener.OnSelectionData(BDBePubMenuType.SHARE_MENU, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd, selectedText, x, y, startOffset, endOffset);
				}else { 
					bookView.showAnnotationPopup(webView, listener, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd, selectedText, chapterIndex, lineIndex, startOffset, endOffset,null);
				}
			}
		}
	};	
	
	/**
	 * Same flow as the memo handler, with TTS_MENU.
	 */
	private final View.OnClickListener ttsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(listener!=null)
				listener.OnSelectionData(BDBePubMenuType.TTS_MENU, pageIndex, startCfi, endCfi, chapterTitle, rangeStart, annotationNote, rangeEnd,selectedText, x, y, startOffset, endOffset);
			if(webView!=null && bookView!=null)
				bookView.clearPopups(webView,true);
		}
	};
	
	private final View.OnClickListener typingErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// Unlike the other handlers, this one does not close the popup.
			if(webView!=null)
				webView.pageController.reportTypingError(startCfi,endCfi);			
		}
	};
	/**
	 * Steps back one panel and reapplies visibility; see menuState for the range.
	 */
	private final View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			menuState--;
			updateButtons();
		}
	};
	/**
	 * Steps forward one panel and reapplies visibility.
	 */
	private final View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			menuState++;
			updateButtons();			
		}
	};
	
	
	@Override
	public void onReset() {
		super.onReset();
	}

}
