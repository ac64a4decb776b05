/*
 * Shows a share popup with up to three targets, forwards a tap to the ReaderListener and then
 * closes popups through bookView. The choice of callback depends on annotationId. When it is null
 * or empty, the full selection data go to OnSelectionData. Otherwise only the id, the offsets and
 * the note go to OnAnnotationSelected. All state is fixed in the constructor, so every tap on the
 * same menu sends the same data.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.ResourceLoader;

public class AnnotationShareMenu extends EpubOverlayView {
	private final View facebookButton;
	private final View twitterButton;
	private final View evernoteButton;
	private final String startCfi;
	private final String endCfi;
	private final String note;
	private final int startOffset;
	private final int endOffset;
	private final int lineIndex;
	private final int rangeLength;
	private final int pageIndex;
	private final String selectedText;
	private final String chapterTitle;
	private final int startPage; 
	private final int endPage;
	/**
	 * Selects the callback for each button. TextUtils.isEmpty treats null and "" alike, so both
	 * take the OnSelectionData path.
	 */
	private final String annotationId;

	/**
	 * Package-private, so the menu can only be created from this package.
	 */
	AnnotationShareMenu(Context context, ReaderListener listener, int pageIndex, String startCfi, String endCfi,String selectedText, int startPage,String chapterTitle,int endPage, String note, int startOffset, int endOffset, int lineIndex, int rangeLength, String annotationId) {
		super(context, listener);
		this.startCfi = startCfi;
		this.endCfi = endCfi;
		this.note = note;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.lineIndex = lineIndex;
		this.rangeLength = rangeLength;
		this.pageIndex = pageIndex;
		this.selectedText = selectedText;
		this.startPage = startPage;
		this.chapterTitle = chapterTitle;
		this.endPage = endPage;
		this.annotationId = annotationId;		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceLoader.getLayoutId(context, "annotation_share_menu"), this);
		bindCloseButton();
		
		// The facebook and twitter buttons are used without a null check, so the layout must
		// contain them. The evernote button is optional and gets no listener if absent.
		facebookButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_facebook"));
		facebookButton.setOnClickListener(facebookClickListener);
		
		twitterButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_twitter"));
		twitterButton.setOnClickListener(twitterClickListener);
		
		evernoteButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_evernote"));
		if(evernoteButton!=null) {
			evernoteButton.setOnClickListener(evernoteClickListener);
		}
	}
	

	@Override
	public void onReset() {
		super.onReset();
	}

	/**
	 * The listener call and the popup clearing are guarded separately, so a null listener still
	 * closes the popup. Example: annotationId "" sends OnSelectionData(FACEBOOK_MENU, pageIndex,
	 * ...); annotationId "a1" sends OnAnnotationSelected(FACEBOOK_MENU, "a1", startOffset,
	 * endOffset, note).
	 */
	private final View.OnClickListener facebookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener!=null) {
				if(TextUtils.isEmpty(annotationId))
					listener.OnSelectionData(BDBePubMenuType.FACEBOOK_MENU, pageIndex, startCfi, endCfi, selectedText, startPage, chapterTitle, endPage, note, startOffset, endOffset, lineIndex, rangeLength);
				else
					listener.OnAnnotationSelected(BDBePubMenuType.FACEBOOK_MENU, annotationId, startOffset, endOffset , note);
			}
			if(webView!=null&&bookView!=null) {
				bookView.clearPopups(webView,true);			
			}
		}
	};
	
	/**
	 * Same flow as the facebook handler, with TWITTER_MENU.
	 */
	private final View.OnClickListener twitterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener!=null) {
				if(TextUtils.isEmpty(annotationId))
					listener.OnSelectionData(BDBePubMenuType.TWITTER_MENU, pageIndex, startCfi, endCfi, selectedText, startPage, chapterTitle, endPage, note, startOffset, endOffset, lineIndex, rangeLength);
				else
					listener.OnAnnotationSelected(BDBePubMenuType.TWITTER_MENU, annotationId, startOffset, endOffset , note);
			}	
			if(webView!=null&&bookView!=null) {
				bookView.clearPopups(webView,true);			
			}
		}
	};		
	
	/**
	 * Same flow as the facebook handler, with EVERNOTE_MENU; it is only attached when the layout
	 * has the evernote button.
	 */
	private final View.OnClickListener evernoteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener!=null) {
				if(TextUtils.isEmpty(annotationId))
					listener.OnSelectionData(BDBePubMenuType.EVERNOTE_MENU, pageIndex, startCfi, endCfi, selectedText, startPage, chapterTitle, endPage, note, startOffset, endOffset, lineIndex, rangeLength);
				else
					listener.OnAnnotationSelected(BDBePubMenuType.EVERNOTE_MENU, annotationId, startOffset, endOffset , note);
			}	
			if(webView!=null&&bookView!=null) {
				bookView.clearPopups(webView,true);				
			}
		}
	};		
}
