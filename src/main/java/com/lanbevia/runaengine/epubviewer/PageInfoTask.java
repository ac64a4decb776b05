package com.lanbevia.runaengine.epubviewer;

/**
 * Asks the page script for the current position (cfi, xpath, offset) of the web view.
 */
final class PageInfoTask implements Runnable {
	private final BDBWebView webView;

	PageInfoTask(BDBWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void run() {
		if (webView.mScriptHelper != null) {
			webView.mScriptHelper.getCurrentPageInfo(false);
		}
	}
}
