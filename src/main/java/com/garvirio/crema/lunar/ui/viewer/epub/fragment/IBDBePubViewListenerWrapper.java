/*
 * Re-posts every viewer callback except OnCurrentEpubPosition onto the main thread and hands it to
 * a matching abstract "OnUI" method that subclasses implement. Each final callback captures its
 * arguments in final locals, wraps the forwarding call in a Runnable and posts it to the one
 * Handler made in the constructor. The engine's calling thread returns at once, and the UI methods
 * run later on the main thread in the order they were posted. OnCurrentEpubPosition stays
 * abstract, so it runs directly on whatever thread calls it. Apart from that Handler, the class
 * keeps no state.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.IBDBePubViewListener;
import com.garvirio.crema.module.util.Log;

public abstract class IBDBePubViewListenerWrapper implements IBDBePubViewListener {

	/**
	 * Bound to the main looper; it is set once in the constructor, and every callback posts
	 * through it, so the UI methods run one after another in post order.
	 */
	private Handler					handler;

	/**
	 * @param activity unused; callbacks are always posted to the main UI thread
	 * @deprecated use the no-argument constructor.
	 */
	@Deprecated
	public IBDBePubViewListenerWrapper(Activity activity){
		// Delegates so the handler is built the same way; the activity argument is never stored or
		// read.
		this();
	}

	/**
	 * Creates a handler that posts the callbacks to the main UI thread.
	 */
	public IBDBePubViewListenerWrapper(){
		// Uses the main looper rather than the current thread's looper, so the wrapper can be
		// built on any thread and still deliver on the main thread.
		handler = new Handler(Looper.getMainLooper());
	}


	/**
	 * OnCurrentEpubPosition is the interface method itself rather than a posted hook, so
	 * subclasses get it synchronously on the engine's thread and must not touch views from it
	 * without switching threads.
	 */
	@Override
	public abstract void OnCurrentEpubPosition(BDBePubPosition ePubPosition);
	/**
	 * The OnUI methods from here on are reached only through a Runnable posted by the matching
	 * final callback, so their bodies run on the main thread.
	 */
	public abstract void OnSelectionDataOnUI(final BDBePubMenuType menuType, final int spineId, final String spinePath, final String Text, final String StartXPath, final int StartOffset, final String EndXPath, final int EndOffset, final String SelectedText, final int x, final int y, final int nWidth, final int nHeight);
	public abstract void OnReadyContentOnUI(boolean result, String errMessage);
	public abstract void OnPrepareContentOnUI();
	public abstract void OnPageChangedOnUI(int curPage, int TotalPage);
	public abstract void OnPageCalcStatusOnUI(int curPage, int TotalPage);
	public abstract void OnPageCalcStartOnUI();
	public abstract void OnPageCalcEndOnUI(int curPage, int TotalPage);
	public abstract void OnGetLastCfiOnUI(String strCfi);
	public abstract void OnAnnotationSelectedOnUI(BDBePubMenuType type, String AnnotationId, int lastYPosition, int leftXPosition);
	public abstract void OnAnnotationDeletedOnUI(int result, String annotationId);
	public abstract void OnAnnotationCreatedOnUI(int result, BDBePubAnnotationItem annotationItem);
	public abstract void OnPreviousPageOnUI(boolean result);
	public abstract void OnNextPageOnUI(boolean result);
	public abstract void OnShowMenuOnUI();
	public abstract void OnAnnotationDataOnUI(BDBePubAnnotationItem annotationItem);
	public abstract void OnGotoPageOnUI(String spinePath, String anchor);
	public abstract void OnSelectImageOnUI(String imagePath);
	public abstract void OnBookmarkExistOnUI(boolean exist);
	public abstract void OnDualPageChangedOnUI(int curPage, int rightPage, int TotalPage);
	public abstract void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem annotationItem);
	public abstract void OnSearchStatusOnUI(int curPage, int TotalPage, Object arr);
	public abstract void OnSearchEndOnUI();
	public abstract void OnSearchStartOnUI();
	public abstract void OnGetSentenceForTTSOnUI(String currentString);
	public abstract void OnEndPageForTTSOnUI(boolean bEOF, boolean bLeft);
	public abstract void OnFileErrorOnUI();
	public abstract void OnXPathToCfiErrorOnUI(String cfi);
	public abstract void OnStartBrowseWithLinkOnUI(String url);

	/**
	 * Final, like every other forwarding callback, so subclasses cannot override the thread hop;
	 * the arguments are final so the anonymous Runnable can capture them.
	 */
	@Override
	public final void OnSelectionData(final BDBePubMenuType menuType, final int spineId, final String spinePath, final String Text, final String StartXPath, final int StartOffset, final String EndXPath, final int EndOffset,
									  final String SelectedText, final int x, final int y, final int nWidth, final int nHeight) {
		// All thirteen selection values are passed through unchanged and in the same order.
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnSelectionDataOnUI(menuType, spineId, spinePath, Text, StartXPath,  StartOffset,  EndXPath,  EndOffset,
						SelectedText,  x,  y,  nWidth,  nHeight);
			}
		});
	}

	@Override
	public final void OnReadyContent(final boolean result, final String errMessage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnReadyContentOnUI(result, errMessage);
			}
		});
	}

	@Override
	public final void OnPrepareContent() {
		handler.post(new Runnable() {
			public void run() {
				OnPrepareContentOnUI();
			}
		});
	}

	@Override
	public final void OnPageChanged(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			public void run() {
				OnPageChangedOnUI(curPage, TotalPage);
			}
		})	;
	}

	@Override
	public final void OnPageCalcStatus(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			public void run() {
				OnPageCalcStatusOnUI(curPage, TotalPage);
			}
		});
	}

	@Override
	public final void OnPageCalcStart() {
		handler.post(new Runnable() {
			public void run() {
				OnPageCalcStartOnUI();
			}
		});
	}

	@Override
	public final void OnPageCalcEnd(final int curPage, final int TotalPage) {
		handler.post(new Runnable() {
			public void run() {
				OnPageCalcEndOnUI(curPage, TotalPage);
			}
		});
	}

	@Override
	public final void OnGetLastCfi(final String strCfi) {
		handler.post(new Runnable() {
			public void run() {
				OnGetLastCfiOnUI(strCfi);
			}
		});
	}

	/**
	 * The color argument is not forwarded; topPos and leftPos arrive in the UI method as
	 * lastYPosition and leftXPosition.
	 */
	@Override
	public final void OnAnnotationSelected(final BDBePubMenuType menuType, final String AnnotationId, final int topPos,
											  final int leftPos, final String color) {
		handler.post(new Runnable() {
			public void run() {
				OnAnnotationSelectedOnUI(menuType, AnnotationId, topPos, leftPos);
			}
		});
	}

	@Override
	public final void OnAnnotationDeleted(final int result, final String AnnotationId) {
		handler.post(new Runnable() {
			public void run() {
				OnAnnotationDeletedOnUI(result, AnnotationId);
			}
		});
	}

	@Override
	public final void OnAnnotationCreated(final int result, final BDBePubAnnotationItem annotationItem) {
		handler.post(new Runnable() {
			public void run() {
				OnAnnotationCreatedOnUI(result, annotationItem);
			}
		});
	}

	/**
	 * The bFling flag is what OnPreviousPageOnUI receives as its result argument; OnNextPage maps
	 * it the same way.
	 */
	@Override
	public final void OnPreviousPage(final boolean bFling) {
		handler.post(new Runnable() {
			public void run() {
				OnPreviousPageOnUI(bFling);
			}
		});
	}

	@Override
	public final void OnNextPage(final boolean bFling) {
		handler.post(new Runnable() {
			public void run() {
				OnNextPageOnUI(bFling);
			}
		});
	}

	@Override
	public final void OnShowMenu() {
		handler.post(new Runnable() {
			public void run() {
				OnShowMenuOnUI();
			}
		});
	}

	@Override
	public final void OnAnnotationData(final BDBePubAnnotationItem annotationItem) {
		// annotationItem must not be null: its AnnotationId is read here on the calling thread
		// before anything is posted, so a null item throws before the UI method is queued.
		Log.i("park", "OnAnnotationData ------------"+annotationItem.AnnotationId);
		handler.post(new Runnable() {
			public void run() {
				OnAnnotationDataOnUI(annotationItem);
			}
		});
	}

	@Override
	public final void OnGotoPage(final String spinePath, final String anchor) {
		handler.post(new Runnable() {
			public void run() {
				OnGotoPageOnUI(spinePath, anchor);
			}
		});
	}

	@Override
	public final void OnSelectImage(final String imagePath) {
		handler.post(new Runnable() {
			public void run() {
				OnSelectImageOnUI(imagePath);
			}
		});
	}

	@Override
	public final void OnBookmarkExist(final boolean exist) {
		handler.post(new Runnable() {
			public void run() {
				OnBookmarkExistOnUI(exist);
			}
		});
	}

	/**
	 * Dual-page layouts report the right-hand page as a separate value; it goes through unchanged
	 * with the current and total counts.
	 */
	@Override
	public final void OnDualPageChanged(final int curPage, final int rightPage, final int TotalPage) {
		handler.post(new Runnable() {
			public void run() {
				OnDualPageChangedOnUI(curPage, rightPage, TotalPage);
			}
		});
	}

	@Override
	public final void OnSearchEnd() {
		handler.post(new Runnable() {
			public void run() {
				OnSearchEndOnUI();
			}
		});
	}

	@Override
	public final void OnSearchStart() {
		handler.post(new Runnable() {
			public void run() {
				OnSearchStartOnUI();
			}
		});
	}

	@Override
	public final void OnGetBookmarkInfo(final BDBePubAnnotationItem annotationItem) {
		handler.post(new Runnable() {
			public void run() {
				OnGetBookmarkInfoOnUI(annotationItem);
			}
		});
	}

	@Override
	public final void OnEndPageForTTS(final boolean bEOF, final boolean bLeft) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				OnEndPageForTTSOnUI(bEOF, bLeft);
			}
		});
	}

	@Override
	public final void OnGetSentenceForTTS(final String currentString) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				OnGetSentenceForTTSOnUI(currentString);
			}
		});
	}

	/**
	 * arr goes through as a plain Object; this class neither casts nor reads it.
	 */
	@Override
	public final void OnSearchStatus(final int curPage, final int TotalPage, final Object arr) {
		handler.post(new Runnable() {
			public void run() {
				OnSearchStatusOnUI(curPage, TotalPage, arr);
			}
		});
	}

	/**
	 * Error callbacks are queued like the rest, so any page or search events posted earlier reach
	 * the UI first.
	 */
	@Override
	public final void OnFileError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnFileErrorOnUI();
			}
		});
	}

	@Override
	public final void OnXPathToCfiError(final String cfi) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnXPathToCfiErrorOnUI(cfi);
			}
		});
	}

	/**
	 * The url is passed through without any check; whether it is opened is left to the subclass.
	 */
	@Override
	public final void OnStartBrowseWithLink(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnStartBrowseWithLinkOnUI(url);
			}
		});
	}
}
