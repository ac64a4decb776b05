/*
 * Defers a call to the view's invalidateWebView until this runnable is run.
 */
package com.lanbevia.runaengine.epubviewer;

final class InvalidateWebViewRunnable implements Runnable {

	private BDBePubView view;

	InvalidateWebViewRunnable(BDBePubView view) {
		this.view = view;
	}

	@Override public final void run() {
		this.view.invalidateWebView();
	}
}
