/*
 * Resets selectionState to 0, then sets continuous selection on the web view: true only when a sub
 * web view exists and this is the main web view, false otherwise.
 */
package com.lanbevia.runaengine.epubviewer;

final class SelectionContinuousRunnable implements Runnable {

	private BDBePubView view;
	private final BDBWebView webView;

	SelectionContinuousRunnable(BDBePubView view, BDBWebView webView) {
		this.view = view;
		this.webView = webView;
	}

	@Override public final void run() {
		this.view.selectionState = 0;
		if (this.view.isSubWebViewExist() && webView == this.view.mainWebView) {
			this.webView.mScriptHelper.SetSelectionContinuously(true);
        } else {
			this.webView.mScriptHelper.SetSelectionContinuously(false);
        }
	}
}
