/*
 * Opens an EPUB for a BDBePubView off the UI thread and then starts showing it. onPreExecute sends
 * the prepare callback, doInBackground builds a new controller on the view and runs its parsing
 * steps in a fixed order, and onPostExecute, back on the UI thread, restores cached page counts
 * and picks the spine item and load sequence for the main web view from the saved read position.
 * The task reads and writes the view's fields directly, so the view is the state shared across all
 * three phases.
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.AsyncTask;

import com.lanbevia.runaengine.epub.BDBePubController;

import java.util.Iterator;

final class BDBePubLoadTask extends AsyncTask<String, Void, Boolean> {

	private BDBePubView view;

	public BDBePubLoadTask(BDBePubView view) {
		this.view = view;
	}

	/**
	 * Runs on the UI thread before doInBackground, so the prepare callback always precedes
	 * parsing.
	 */
	@Override protected final void onPreExecute() {
        this.view.sendOnPrepareCallback();
		super.onPreExecute();
	}

	/**
	 * Needs exactly one parameter, whose value is never read; any other count returns false. Each
	 * step of the chain runs only if the previous one returned true. A false at any step returns
	 * false with the new controller already on the view. On success, the object version and the
	 * e-book-device flag are set last.
	 */
	@Override protected final Boolean doInBackground(String... params) {
		if (params.length == 1) {
			this.view.controller = new BDBePubController(this.view.activity.getApplicationContext(), this.view.bookId, false,"template", "template_org", "template_bg","template_org_bg","runaengine", this.view.drmHelper);
			
			if (this.view.controller.CheckMimeType()) {
				if (this.view.controller.ParseBaseData()) {
					if (this.view.controller.FileOrdering()) {
						if (this.view.controller.ParseExtra()) {
							this.view.controller.MakeObjVersion(this.view.drmHelper);
							this.view.controller.setIsEbookDevice(this.view.ebookDevice);
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	@Override protected final void onPostExecute(Boolean result) {

		if (result) {
			if (this.view.viewConfig != null) {
				// Cached spine info is keyed by page mode, content size and scroll mode, so
				// changing any of them can yield a different entry or null.
				BDBePubSpineInfo spineInfo = this.view.viewConfig.getSpineInfo(this.view.webViewHelper.pageMode, this.view.contentWidth, this.view.contentHeight, this.view.mUseScrollMode);
				if (spineInfo != null) {
					if(this.view.webViewHelper != null) {
						this.view.webViewHelper.resetAll();
						// all spine items already have a page count: paging is complete
						if (spineInfo.mPages.size() == this.view.controller.Package.SpineData.GetItemCount()) {
							this.view.pageCalcDone = true;
							// Paging counts as done only when every spine item has a cached count.
							// For example, 3 spine items with 3 cached counts take this path,
							// while 2 cached counts take the else branch. The total is read back
							// from the helper after all counts are added.
							Iterator<?> iterator = spineInfo.mPages.keySet().iterator();

							while (iterator.hasNext()) {
								Integer spineIndex = (Integer) iterator.next();
								this.view.webViewHelper.addPageSize(spineIndex.intValue(), ((Integer) spineInfo.mPages.get(spineIndex)).intValue());
							}

							this.view.totalPage = this.view.webViewHelper.getTotalSize();
							if (this.view.mListener != null) {
								this.view.mListener.OnPageCalcEnd(1, this.view.webViewHelper.getTotalSize());
							}

							BDBePubView.updatePageCalcState(this.view, this.view.pageCalcDone);
                        } else {
							// With a partial cache, the known counts are still added, but paging
							// is marked not done and the listener is told that calculation starts.
							Iterator<?> iterator = spineInfo.mPages.keySet().iterator();

							while (iterator.hasNext()) {
								Integer spineIndex = (Integer) iterator.next();
								this.view.webViewHelper.addPageSize(spineIndex.intValue(), ((Integer) spineInfo.mPages.get(spineIndex)).intValue());
							}

							this.view.pageCalcDone = false;
							if (this.view.mListener != null) {
								this.view.mListener.OnPageCalcStart();
							}
                        }
                    }
				} else {
					// With no cached entry at all, calculation starts from scratch.
					if (this.view.mListener != null) {
						this.view.mListener.OnPageCalcStart();
					}
				}
            }

			// With no main web view or script helper there is nothing to load into, so only the
			// page-count handling above takes effect.
			if (this.view.mainWebView == null || this.view.mainWebView.mScriptHelper == null) {
				return;
			}

            // Any missing or out-of-range position falls back to spine 0 at 0 percent. For
            // example, SpineIdx 5 in a book with 5 content files is out of range, since valid
            // indexes are 0 to 4.
            if (this.view.readPosition == null || this.view.controller == null || this.view.readPosition.SpineIdx < 0 || this.view.readPosition.SpineIdx >= this.view.controller.GetContentFileCount() || this.view.readPosition.LastReadPosition == null) {
				this.view.mainWebView.mScriptHelper.ResetData(0, this.view.density);
				this.view.mainWebView.mScriptHelper.startXPath = "";
				this.view.mainWebView.mScriptHelper.progressPercent = 0.0F;
				this.view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
				this.view.loadPageAsync(this.view.mainWebView, 0, false);
            } else {
				// CFI positions load by the stored string; an empty string opens the same spine
				// item at 0 percent instead.
				if (this.view.readPosition.Type == BDB_EPUB_POS_TYPE.CFI) {
					if (this.view.readPosition.LastReadPosition != null && !this.view.readPosition.LastReadPosition.equalsIgnoreCase("")) {
						this.view.mainWebView.ResetData(this.view.readPosition.SpineIdx, this.view.density);
						this.view.mainWebView.mScriptHelper.startXPath = this.view.readPosition.LastReadPosition;
						this.view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
                    } else {
						this.view.mainWebView.ResetData(this.view.readPosition.SpineIdx, this.view.density);
						this.view.mainWebView.mScriptHelper.startXPath = "";
						this.view.mainWebView.mScriptHelper.progressPercent = 0.0F;
						this.view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                    }
                } else if (this.view.readPosition.lastReadPosiStringXPath != null && !this.view.readPosition.lastReadPosiStringXPath.equalsIgnoreCase("")) {
					this.view.mainWebView.ResetData(this.view.readPosition.SpineIdx, this.view.density);
					this.view.mainWebView.mScriptHelper.startXPath = this.view.readPosition.lastReadPosiStringXPath;
					this.view.mainWebView.mScriptHelper.pageMode = this.view.readPosition.Offset;
					this.view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH;
                } else {
					this.view.mainWebView.ResetData(this.view.readPosition.SpineIdx, this.view.density);
					this.view.mainWebView.mScriptHelper.startXPath = "";
					this.view.mainWebView.mScriptHelper.progressPercent = 0.0F;
					this.view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                }

				this.view.loadPageAsync(this.view.mainWebView, this.view.readPosition.SpineIdx, false);
            }
		} else {
			// Failure is reported only while content is still being prepared; the ready state is
			// cleared before the listener hears false.
			if (this.view.mListener != null && this.view.preparingContent) {
				BDBePubView.setReadyState(this.view, false);
				this.view.mListener.OnReadyContent(false, "");
			}
		}

		super.onPostExecute(result);
	}
}
